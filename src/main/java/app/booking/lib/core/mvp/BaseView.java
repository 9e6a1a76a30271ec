package app.booking.lib.core.mvp;

import com.arellomobile.mvp.MvpView;

public interface BaseView extends MvpView {
}
