/*
 * Sends screen events to AnalyticsLogger with the label as the only parameter, under the key
 * "label"; each call builds fresh params.
 */
package booking.app.core.common;

import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.utils.AnalyticsParams;

/**
 * The screens' analytics tracker: an event with its label.
 */
public class AnalyticsTracker {

    public void trackEvent(String event, String label) {
        AnalyticsParams params = new AnalyticsParams();
        params.putString("label", label);
        AnalyticsLogger.logEvent(event, params.build());
    }
}
