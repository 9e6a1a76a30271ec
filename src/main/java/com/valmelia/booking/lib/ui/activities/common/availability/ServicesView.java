/*
 * Commands the availability presenter sends: the address found at the point, whether the chosen
 * service can come and in how many minutes, its response-time range and any warning.
 */
package com.valmelia.booking.lib.ui.activities.common.availability;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.ResponseTimeRange;

import app.booking.lib.core.mvp.BaseView;

/**
 * What the availability check shows. Each answer is shown once: the view keeps it, and a later
 * answer replaces it.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface ServicesView extends BaseView {

    /** callable: a tap on the warning may call the operations team. */
    void showWarning(String warning, boolean callable);

    void hideWarning();

    void setAvailable();

    void setNotAvailable();

    /**
     * Receives the minimum estimated minutes as text.
     */
    void setTimeValueText(String minutes);

    void onAddressReceived(Address address);

    /** The chosen service cannot come now; prebookable: it can still be booked for later. */
    void showCheckBookingAvailabilityError(boolean prebookable);

    /**
     * Receives null when the service cannot come.
     */
    void setResponseTimeRange(ResponseTimeRange range);
}
