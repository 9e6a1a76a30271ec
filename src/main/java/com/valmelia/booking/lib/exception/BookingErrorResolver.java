package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.apache.commons.lang3.StringUtils;

/**
 * The text shown for an error: the server's own message, else a generic one for its kind.
 */
public class BookingErrorResolver {

    public String getErrorMessage(BookingException e) {
        if (StringUtils.isNotBlank(e.getCustomErrorMessage())) {
            return e.getCustomErrorMessage();
        }
        boolean network = e instanceof CommunicationException && ((CommunicationException) e).isNetworkError()
                || e.getCause() instanceof CommunicationException && ((CommunicationException) e.getCause()).isNetworkError();
        return ResourceStrings.getString(network ? R.string.error_network : R.string.error_default);
    }
}
