/*
 * Turns a BookingException into user-facing text by checking, in order, a non-blank custom
 * message, a network failure, the first error code and the server error type, then falling back to
 * a generic unknown-error string.
 */
package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The text shown for an error: the server's own message first, else the message of its code or
 * type.
 */
public class BookingErrorResolver {

    /**
     * Both maps are filled once in the static block and only read afterwards.
     */
    private static final Map<Integer, Integer> CODES = new HashMap<>();
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        CODES.put(ValidationException.EMPTY_EMAIL, R.string.error_empty_email);
        CODES.put(ValidationException.EMPTY_PASSWORD, R.string.error_empty_password);
        CODES.put(ValidationException.EMPTY_ACCOUNT_NUMBER, R.string.error_empty_account_number);
        CODES.put(ValidationException.INVALID_NAME, R.string.error_invalid_name);
        CODES.put(ValidationException.INVALID_EMAIL, R.string.error_invalid_email);
        CODES.put(1037, R.string.error_invalid_email);
        CODES.put(ValidationException.SHORT_PASSWORD, R.string.error_short_password);
        CODES.put(ValidationException.WRONG_PASSWORD, R.string.error_wrong_confirmation_password);
        CODES.put(ValidationException.WRONG_CODE, R.string.error_wrong_confirmation_code);
        TYPES.put("NOT_ACTIVATED", R.string.error_not_activated);
        TYPES.put("USER_ALREADY_EXISTS", R.string.error_user_exists);
    }

    public String getErrorMessage(BookingException exception) {
        if (StringUtils.isNotBlank(exception.getCustomErrorMessage())) {
            return exception.getCustomErrorMessage();
        }
        // A network failure counts whether the exception itself or its direct cause is the
        // CommunicationException.
        boolean network = exception instanceof CommunicationException && ((CommunicationException) exception).isNetworkError()
                || exception.getCause() instanceof CommunicationException && ((CommunicationException) exception.getCause()).isNetworkError();
        // When network is true, the code and type are not consulted. Code 0, the value when no
        // code was added, has no entry. So a server error with type "USER_ALREADY_EXISTS" and no
        // code falls through to TYPES and resolves to error_user_exists.
        Integer message = network
                ? Integer.valueOf(R.string.error_network) : CODES.get(exception.getCode());
        if (message == null) {
            message = TYPES.get(exception.getOriginalType());
        }
        return ResourceStrings.getString(message != null ? message : R.string.error_unknown);
    }
}
