package app.booking.lib.core.mvp;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.exception.BookingException;

public interface BaseView extends MvpView {

    void showError(BookingException e);

    void showProgress();

    void hideProgress();
}
