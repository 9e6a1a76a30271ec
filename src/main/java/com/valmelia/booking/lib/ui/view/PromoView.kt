/*
 * Inflates a promo block with two modes. One shows an add prompt alone; the other shows a header,
 * separator, promo text and description. The text setters fill the last two views and hide them
 * when given nothing.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.utils.views.setVisible

class PromoView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(context, R.layout.v_booking_promo, this)
    }

    /**
     * True shows only the add prompt and hides the other four views; false does the reverse.
     */
    fun setAddMode(visible: Boolean) {
        setVisible(findViewById(R.id.text_promo_add), visible)
        setVisible(findViewById(R.id.text_promo_header), !visible)
        setVisible(findViewById(R.id.header_separator), !visible)

        setVisible(findViewById(R.id.text_promo), !visible)
        setVisible(findViewById(R.id.text_promo_description), !visible)
    }

    fun setPromoText(text: String?) {
        // Null, empty or whitespace-only text hides the view and keeps its old text. Non-blank
        // text is set but does not show the view again. The description setter below works the
        // same way.
        if (text.isNullOrBlank()) {
            setVisible(findViewById(R.id.text_promo), false)
        } else {
            findViewById<TextView>(R.id.text_promo).text = text
        }
    }

    fun setPromoDescriptionText(text: String?) {
        if (text.isNullOrBlank()) {
            setVisible(findViewById(R.id.text_promo_description), false)
        } else {
            findViewById<TextView>(R.id.text_promo_description).text = text
        }
    }
}
