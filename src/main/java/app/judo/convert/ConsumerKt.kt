/*
 * Wraps a JudoKit Consumer's consumer token in the app's ConsumerDetails.
 */
package app.judo.convert

import app.judo.model.ConsumerDetails
import com.judopay.judokit.android.api.model.response.Consumer

fun Consumer.toConsumerDetails() = ConsumerDetails(consumerToken = consumerToken)
