/*
 * A view that can show a BookingException, separate from BaseView.
 */
package booking.client.app.core.error;

import com.valmelia.booking.lib.exception.BookingException;

public interface ErrorView {

    void showError(BookingException exception);
}
