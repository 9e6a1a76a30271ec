/*
 * Supplies one id, token and secret for card registration and another set for payments, plus
 * sandbox and address-check switches.
 */
package app.booking.core.payment.model

/**
 * The brand's accounts at the payment provider: one to register cards, one to take payments.
 */
interface PropertiesProvider {
    val isSandbox: Boolean
    val registerId: String
    val registerToken: String
    val registerSecret: String
    val paymentId: String
    val paymentToken: String
    val paymentSecret: String
    val paymentConsumerReference: String
    val isEnabledCheckAvs: Boolean
}
