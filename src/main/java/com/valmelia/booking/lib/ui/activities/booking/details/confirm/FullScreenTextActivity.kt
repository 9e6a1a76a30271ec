/*
 * Shows a title in the toolbar and a block of body text on a full screen, both read from an intent
 * built by createIntent.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.valmelia.booking.lib.R
import app.booking.lib.core.ui.base.BaseActivity

class FullScreenTextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_full_screen_text)

        // An intent without these extras yields null from getStringExtra for the title and the
        // body.
        configureToolbar(true, intent.getStringExtra(EXTRA_TITLE))
        findViewById<TextView>(R.id.textBody)
                .text = intent.getStringExtra(EXTRA_BODY)
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_BODY = "extra_body"

        @JvmStatic
        fun createIntent(context: Context, title: String, bodyText: String): Intent {
            return Intent(context, FullScreenTextActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_BODY, bodyText)
        }
    }
}
