/*
 * The calls a card takes from ServicesAdapter and its delegate: binding, active state, error,
 * progress and response time.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import com.valmelia.booking.lib.model.BookingService;

/**
 * A service card.
 */
public interface IServiceView {

    void bind(BookingService service, boolean active);

    void setActive(boolean isActive);

    void setError(boolean isError);

    void setProgress(boolean progress);

    void setResponseTime(String response);
}
