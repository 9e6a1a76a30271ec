/*
 * The provider's consumer token, carried inside a PaymentResult.
 */
package app.judo.model

data class ConsumerDetails(val consumerToken: String?)
