/*
 * Inflates a search-bar layout with two properties: one sets the shown text, the other switches
 * between a tappable look with icon and background and a plain, non-clickable one.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.utils.views.clearBackground

class EchoSearchView : LinearLayout {

    var searchText: String = ""
        set(value) {
            findViewById<TextView>(R.id.text_search).text = value
            field = value
        }

    var searchClickable: Boolean = true
        set(value) {
            // Clickability is set on this outer view, while the icon and background change on
            // inner children.
            isClickable = value
            // GONE, not INVISIBLE, so the text takes the icon's space when the bar is not
            // clickable.
            findViewById<ImageView>(R.id.search_icon).visibility =
                if (value) View.VISIBLE else View.GONE
            if (value) {
                findViewById<LinearLayout>(R.id.container_search_view)
                    .setBackgroundResource(R.drawable.pickup_address_background)
            } else {
                clearBackground(findViewById<LinearLayout>(R.id.container_search_view))
            }
            field = value
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {

        View.inflate(context, R.layout.view_search, this)
    }
}
