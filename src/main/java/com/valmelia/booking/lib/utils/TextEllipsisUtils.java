/*
 * Tells from a TextView's layout whether its text is cut off. Before the first layout there is no
 * layout, and the answer is false.
 */
package com.valmelia.booking.lib.utils;

import android.text.Layout;
import android.widget.TextView;

public class TextEllipsisUtils {

    /** True when the laid-out text does not fit and its end is cut off. */
    public static boolean isEllipsized(TextView view) {
        Layout layout = view.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // The text counts as cut off if the last line carries an ellipsis or there are more lines
        // than the view may show.
        return lines > 0 && (layout.getEllipsisCount(lines - 1) > 0 || lines > view.getMaxLines());
    }
}
