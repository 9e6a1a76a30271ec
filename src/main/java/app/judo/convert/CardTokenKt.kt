/*
 * Copies a CardToken's four fields, in constructor order, into the app's CardDetails.
 */
package app.judo.convert

import app.judo.model.CardDetails
import com.judopay.judokit.android.api.model.response.CardToken

fun CardToken.toCardDetails() = CardDetails(lastFour, token, type, endDate)
