/*
 * Marker for payments awaiting verification; ThreeDSRequired carries the API service and
 * verification model that check needs.
 */
package app.booking.core.payment.model

import com.judopay.judokit.android.api.JudoApiService
import com.judopay.judokit.android.ui.cardverification.CardVerificationModel

/**
 * A payment that waits for the card holder's 3-D Secure verification.
 */
interface Required3ds

class ThreeDSRequired(val judoApiService: JudoApiService, val cardVerificationModel: CardVerificationModel) : Required3ds
