package com.valmelia.booking.lib.services

/**
 * Why a pre-authorisation is voided; the value is sent as the void's comment.
 */
enum class PreAuthVoidType(val value: String?)
