/*
 * Small view helpers for Kotlin callers, with @JvmName top-level wrappers for Java callers. They
 * cover visibility, clearing backgrounds, cursor placement, one-sided padding and toolbar setup on
 * a BaseActivity.
 */
@file:JvmName("ViewExtensionsKt")
package com.valmelia.booking.lib.utils.views

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.valmelia.booking.lib.ui.view.EchoToolbar
import app.booking.lib.core.ui.base.BaseActivity

fun Activity?.hasToolbar(): Boolean = (this as? BaseActivity)?.toolbar != null

fun EditText.moveCursorToEnd() = this.setSelection(this.text.length)

fun View.clearBackground() {
    // Resource id 0 removes the background entirely.
    setBackgroundResource(0)
}

@JvmName("clearBackgroundOf")
fun clearBackground(view: View) = view.clearBackground()

/**
 * Uses the inner toolbar of EchoToolbar as the action bar, blanks the action bar's own title and
 * shows the up arrow. The title text is then set on EchoToolbar itself. A null toolbar does
 * nothing.
 */
fun BaseActivity.setupToolbar(toolbar: EchoToolbar?, titleResId: Int) {
    toolbar?.apply {
        this@setupToolbar.setSupportActionBar(toolbar.toolbar)
        supportActionBar?.setTitle(null)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(getString(titleResId))
    }
}

inline fun View.setVisible(isVisible: Boolean) {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, isVisible: Boolean) = view.setVisible(isVisible)

/**
 * A null view is a no-op that returns null. The other three paddings are kept.
 */
fun setPaddingBottom(view: View?, padding: Int) =
    view?.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)

fun setPaddingTop(view: View?, padding: Int) =
    view?.setPadding(view.paddingLeft, padding, view.paddingRight, view.paddingBottom)
