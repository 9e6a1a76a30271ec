package app.judo.model

/**
 * A registered card: its last four digits as cardNumber, the card token, type and end date.
 */
data class CardDetails(val cardNumber: String?, val token: String?, val type: Int, val endDate: String?)
