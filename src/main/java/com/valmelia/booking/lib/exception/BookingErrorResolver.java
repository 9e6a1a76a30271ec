package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;

/**
 * The text shown for a failure: the service's own message, else the one of its code (1037: an
 * invalid e-mail), else one for a lost connection or a general one.
 */
public class BookingErrorResolver {

    public String getErrorMessage(BookingException exception) {
        if (StringUtils.isNotBlank(exception.getCustomErrorMessage())) {
            return exception.getCustomErrorMessage();
        }
        if ("1037".equals(exception.getCode())) {
            return ResourceStrings.getString(R.string.error_invalid_email);
        }
        return ResourceStrings.getString(exception.getCause() instanceof IOException ? R.string.error_connection : R.string.error_general);
    }
}
