/*
 * Shows note text in an inflated layout and forwards taps on that text view, rather than on the
 * whole layout, to the listener kept by the overridden setOnClickListener.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valmelia.booking.lib.R

class BookingNotes : LinearLayout {

    var note: String? = ""
        set(value) {
            // Null is shown as empty text but is still stored as null.
            findViewById<TextView>(R.id.text_booking_notes).text = value ?: ""
            field = value
        }

    private var clickListener: OnClickListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(context, R.layout.booking_notes, this)

        // The listener is read at tap time, so one set after construction still applies.
        findViewById<TextView>(R.id.text_booking_notes).setOnClickListener { v ->
            clickListener?.onClick(v)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }
}
