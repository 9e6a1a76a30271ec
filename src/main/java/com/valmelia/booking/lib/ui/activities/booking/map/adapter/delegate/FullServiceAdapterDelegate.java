/*
 * Builds the full service card without icon-holder tinting, using a FullServiceViewNoColor from
 * v_pager_car_full, and binds service, active state and response time.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.FullServiceViewNoColor;

import com.valmelia.booking.lib.R;

public class FullServiceAdapterDelegate extends ServiceAdapterDelegate<FullServiceViewNoColor> {

    @Override
    public void bind(FullServiceViewNoColor view, BookingService service, String responseTime, boolean isActive) {
        // bind resets visibility through setActive; setResponseTime then shows the time unless the
        // card is in error.
        view.bind(service, isActive);
        view.setResponseTime(responseTime);
    }

    @Override
    public FullServiceViewNoColor createView(Context context) {
        return new FullServiceViewNoColor(context, R.layout.v_pager_car_full);
    }

}
