/*
 * Frees registerCard from depending on Activity: any screen that can start for a result.
 */
package app.booking.core.payment.model

import android.content.Intent

/**
 * The screen that opens the provider's card form and gets its result.
 */
interface StartPaymentActivity {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
