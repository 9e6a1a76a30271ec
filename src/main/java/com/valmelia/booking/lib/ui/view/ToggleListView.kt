/*
 * Shows a titled vertical list of text variants in which tapping one row marks it with a flag,
 * clears the flag on every other row, and reports the row's index and text to a listener. The
 * inflated toggle_list layout puts a header child at position 0 of list_container, followed by one
 * ItemView per variant, so a variant's child position is its index plus one. The chosen index
 * lives in selectedIndex and goes through Android's saved-state cycle. On restore, a row is
 * re-flagged only when a matching row already exists in the container.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valmelia.booking.lib.R

class ToggleListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The setter pushes the text into the list_title view, so the initial empty value is never
     * written to the view.
     */
    var title: String = ""
        set(value) {
            findViewById<TextView>(R.id.list_title).text = value
            field = value
        }
    /**
     * Receives the zero-based position in the list last passed to addVariants, together with that
     * variant's text.
     */
    var onSelectListener: ((index: Int, variant: String) -> Unit)? = null

    /**
     * A value of -1 means no row is chosen. addVariants does not reset this value.
     */
    private var selectedIndex = -1

    init {
        // With this view as the root, the layout's children are attached directly under this
        // LinearLayout.
        inflate(context, R.layout.toggle_list, this)

        // Android only calls the save and restore hooks below for views that have an id.
        isSaveEnabled = true
    }

    /**
     * Replaces every variant row with new rows. Flags on the old rows are lost when those rows are
     * removed.
     */
    fun addVariants(variants: List<String>) {
        val container = findViewById<LinearLayout>(R.id.list_container)

        // remove all item except the Header
        while (container.childCount > 1) {
            // Removing position 1 shifts the next row down, so the loop ends with only the header
            // left.
            container.removeViewAt(1)
        }

        variants.forEachIndexed { index, variant ->
            val item = ItemView(context).apply {
                setVariant(variant)

                // Click handler for the row: clear the flag on every ItemView child (the safe cast
                // skips the header), flag this row, record its index and forward it.
                onSelectListener = {
                    (this@ToggleListView.findViewById<LinearLayout>(R.id.list_container)).apply {
                        for (i in 0 until childCount) {
                            (getChildAt(i) as? ItemView)?.setSelect(false)
                        }
                    }
                    setSelect(true)
                    selectedIndex = index
                    this@ToggleListView.onSelectListener?.invoke(index, variant)
                }
            }

            container.addView(item)
        }
    }

    /**
     * State of any other type is ignored completely, and super is not called for it either. For
     * example, a saved index of 2 re-flags the container child at position 3.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            selectedIndex = state.selectedIndex
            // restore selection
            val container = findViewById<LinearLayout>(R.id.list_container)
            if (container.childCount >= selectedIndex + 1 && selectedIndex != -1) {
                (container.getChildAt(selectedIndex + 1) as? ItemView)?.setSelect(true) // +1 for title item
            }
        }
    }
    /**
     * Wraps the parent's state so only the selected index is added on top of it.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)
        // save state
        ss.selectedIndex = selectedIndex
        return ss
    }

    /**
     * Saved state for ToggleListView
     */
    private class SavedState : BaseSavedState {
        var selectedIndex = -1

        constructor(parcel: Parcelable?) : super(parcel)

        /**
         * The parent reads its part of the parcel first, so this read must match the order used in
         * writeToParcel.
         */
        constructor(parcel: Parcel) : super(parcel) {
            selectedIndex = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(selectedIndex)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Individual item of Toggle list
     */
    class ItemView @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : LinearLayout(context, attrs, defStyleAttr) {

        /**
         * Called on a tap anywhere in the row. The owning list sets it in addVariants.
         */
        var onSelectListener: (() -> Unit)? = null

        init {
            inflate(context, R.layout.toggle_item, this)
            setOnClickListener { onSelectListener?.invoke() }
        }

        fun setVariant(variant: String): ItemView = apply {
            findViewById<TextView>(R.id.text_item).text = variant
        }

        fun setSelect(isSelected: Boolean) {
            // INVISIBLE keeps the flag's space in the layout, so a row's text does not shift when
            // it is selected.
            findViewById<ImageView>(R.id.selected_flag).visibility = (if (isSelected) View.VISIBLE else View.INVISIBLE)
        }
    }
}
