/*
 * Builds the collapsed service card from v_pager_car_collapsed and binds a service, its active
 * state and its response time.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.ServiceView;

import com.valmelia.booking.lib.R;

public class CollapsedServiceAdapterDelegate extends ServiceAdapterDelegate<ServiceView> {

    @Override
    public void bind(ServiceView view, BookingService service, String responseTime, boolean isActive) {
        // bind runs first because it calls setActive, which hides the time for an inactive
        // service. setResponseTime then shows it again unless the card is in error, so swapping
        // the two calls changes what is visible.
        view.bind(service, isActive);
        view.setResponseTime(responseTime);
    }

    @Override
    public ServiceView createView(Context context) {
        return new ServiceView(context, R.layout.v_pager_car_collapsed);
    }

}
