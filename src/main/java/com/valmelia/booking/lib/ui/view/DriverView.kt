/*
 * Inflates a driver card layout and gives setters that write the driver name, vehicle name and
 * photo into its child views or toggle whether each is shown.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valmelia.booking.lib.R
import de.hdodenhof.circleimageview.CircleImageView

class DriverView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(context, R.layout.view_driver, this)
    }

    fun setDriverName(name: String) {
        findViewById<TextView>(R.id.text_driver_name).text = name
    }

    fun setDriverNameVisible(visible: Boolean) {
        // Hiding uses INVISIBLE rather than GONE, so the name keeps its space and the rest of the
        // card does not shift; the photo and vehicle setters do the same.
        findViewById<TextView>(R.id.text_driver_name).visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setDriverPhoto(photo: ByteArray) {
        // Glide decodes the raw bytes as a bitmap and sets it on the circular image view from the
        // inflated layout, so the photo may appear after this call returns.
        Glide.with(this).asBitmap().load(photo).into(
            findViewById<CircleImageView>(R.id.image_driver_photo)
        )
    }

    fun setDriverPhotoVisible(visible: Boolean) {
        findViewById<CircleImageView>(R.id.image_driver_photo).visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setVehicleName(name: String) {
        findViewById<TextView>(R.id.text_vehicle_name).text = name
    }

    fun setVehicleNameVisible(visible: Boolean) {
        findViewById<TextView>(R.id.text_vehicle_name).visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }
}
