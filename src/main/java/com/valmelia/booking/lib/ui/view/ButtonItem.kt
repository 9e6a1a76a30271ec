package com.valmelia.booking.lib.ui.view

import java.io.Serializable

/**
 * A button a dialog offers: its text, the code it reports, and whether it is a positive one.
 */
data class ButtonItem @JvmOverloads constructor(
    val text: String,
    val onClickCode: Int,
    val positive: Boolean = true
) : Serializable
