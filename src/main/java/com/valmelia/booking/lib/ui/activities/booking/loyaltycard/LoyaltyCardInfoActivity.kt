/*
 * Shows a loyalty card's number, formatted balance, program name and program description on a
 * read-only screen. createIntent puts the card into the intent as a Parcelable, and onCreate reads
 * it back under the same key.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView
import com.valmelia.booking.lib.R
import app.booking.lib.core.ui.base.BaseActivity
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.ui.view.EchoToolbar
import com.valmelia.booking.lib.utils.common.ServiceLocator
import com.valmelia.booking.lib.utils.views.setupToolbar

class LoyaltyCardInfoActivity : BaseActivity() {

    companion object {
        /**
         * Private, so createIntent is the only way to build an intent this screen can read.
         */
        private val EXTRA_LOYALTY_CARD_KEY = "loyalty_card"

        @JvmStatic
        fun createIntent(context: Context, loyaltyCard: LoyaltyCard): Intent {
            return Intent(context, LoyaltyCardInfoActivity::class.java)
                    .putExtra(EXTRA_LOYALTY_CARD_KEY, loyaltyCard as Parcelable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_loyalty_card_info)
        setupToolbar(findViewById<EchoToolbar>(R.id.echoToolbar), R.string.loyalty_card_screen_title)

        val loyaltyCard = intent.getParcelableExtra<LoyaltyCard>(EXTRA_LOYALTY_CARD_KEY)
        // Without a card, the text views keep whatever the layout gives them.
        if (loyaltyCard != null) {
            findViewById<TextView>(R.id.textNumber).text = getString(R.string.loyalty_card_number, loyaltyCard.number)
            // The balance goes through the shared currency formatter, the same one the payment
            // screen uses.
            findViewById<TextView>(R.id.textBalance).text = ServiceLocator.getDefaultInstance().formatUtilities.formatCurrency(loyaltyCard.balance)
            findViewById<TextView>(R.id.textProgramName).text = loyaltyCard.programName
            findViewById<TextView>(R.id.textProgramDescription).text = loyaltyCard.programDescription
        }
    }
}
