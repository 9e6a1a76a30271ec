/*
 * Helpers for TextViews. styleLinks recolours the text's existing URL spans with the link colour,
 * and setText pairs the text with the view's visibility.
 */
package com.valmelia.booking.lib.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valmelia.booking.lib.R;

public class TextViewUtils {

    /**
     * Colours each link of the text in the link colour; the links stay tappable.
     */
    public static void styleLinks(TextView textView, Context context) {
        // The copy keeps the text's spans, so the URLSpans found next are the ones already in the
        // view.
        SpannableString text = new SpannableString(textView.getText());
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            // A colour span is added over each link's range while the URLSpan stays, so taps still
            // open the link.
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.link)),
                    text.getSpanStart(link), text.getSpanEnd(link), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }

    /** Sets the text, and hides the view while there is none. */
    public static void setText(TextView view, String text) {
        view.setText(text);
        // Null and "" both hide the view, and GONE frees its space in the layout.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
