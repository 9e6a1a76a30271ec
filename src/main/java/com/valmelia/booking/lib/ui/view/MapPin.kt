/*
 * Draws a map pin with four states: loading, available, unavailable and error. Each state has a
 * public method that shows or hides the progress bar, the two text lines, the favourite icon and
 * the not-available sign. Some of these methods also swap the pin drawables. Each method sets only
 * the children it names, so what is shown can depend on earlier calls. The text setters change
 * content only; whether the text appears comes from the last state call.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.valmelia.booking.lib.R

/**
 * Only this two-argument constructor exists, so the pin is built from XML attributes rather than
 * from a Context alone.
 */
class MapPin(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.v_map_pin, this)
        findViewById<RelativeLayout>(R.id.pin_layout).background =
            ContextCompat.getDrawable(context, R.drawable.map_pin)
        // Turning off horizontal scrolling lets the bottom text wrap onto more lines instead of
        // staying on one scrolling line.
        findViewById<AppCompatTextView>(R.id.pin_bottom_text).setHorizontallyScrolling(false)
    }

    /**
     * Shared by showAvailable and setUnavailable. It clears the progress bar and the sign, and
     * restores the normal drawables. Then true shows only the favourite icon, while false hides it
     * and shows both text lines.
     */
    private fun setAvailable(available: Boolean) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.pin_layout).background =
            ContextCompat.getDrawable(context, R.drawable.map_pin)
        findViewById<ImageView>(R.id.pin_bottom_layout).setImageResource(R.drawable.map_pin_bottom)

        if (available) {
            findViewById<ImageView>(R.id.iv_favorite).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pin_top_text).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.pin_bottom_text).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_favorite).visibility = View.GONE
            findViewById<TextView>(R.id.pin_top_text).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.pin_bottom_text).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_not_available_sign).visibility = View.GONE
    }

    fun hideProgress() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    fun setUnavailable() {
        setAvailable(false)
    }

    fun showError() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.pin_layout).background =
            ContextCompat.getDrawable(context, R.drawable.map_pin_error)
        findViewById<ImageView>(R.id.pin_bottom_layout).setImageResource(R.drawable.map_pin_bottom_error)
        findViewById<TextView>(R.id.pin_top_text).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.pin_bottom_text).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_not_available_sign).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_favorite).visibility = View.GONE
    }

    fun showAvailable() {
        setAvailable(true)
    }

    /**
     * Leaves the pin drawables untouched, so after showError the error background stays while
     * loading.
     */
    fun showLoading() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pin_top_text).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.pin_bottom_text).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_not_available_sign).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_favorite).visibility = View.GONE
    }

    /**
     * Changes only the text; after showAvailable or showLoading this view stays hidden until
     * setUnavailable.
     */
    fun setBottomText(string: String) {
        findViewById<AppCompatTextView>(R.id.pin_bottom_text).setText(string)
    }

    fun setTopText(time: String) {
        findViewById<TextView>(R.id.pin_top_text).text = time
    }
}
