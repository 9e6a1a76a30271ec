package app.booking.lib.core.mvp;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.exception.BookingException;

public interface BaseView extends MvpView {

    void showProgress();

    void hideProgress();

    void showError(BookingException e);
}
