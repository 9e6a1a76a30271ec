/*
 * Moxy view contract shared by screens: error display and a progress indicator.
 */
package app.booking.lib.core.mvp;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;

public interface BaseView extends MvpView {

    void showError(BookingException exception);

    /**
     * Both progress calls share the "progress" tag, so the view state keeps only the latest of the
     * two and replays it when the view reattaches.
     */
    @StateStrategyType(value = AddToEndSingleStrategy.class, tag = "progress")
    void showProgress();

    @StateStrategyType(value = AddToEndSingleStrategy.class, tag = "progress")
    void hideProgress();
}
