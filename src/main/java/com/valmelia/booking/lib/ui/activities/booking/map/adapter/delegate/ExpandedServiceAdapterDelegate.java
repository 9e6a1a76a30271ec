/*
 * Builds the expanded service card, a FullServiceView from v_pager_car_expanded with its parameter
 * table, and binds service, active state and response time.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.FullServiceView;

import com.valmelia.booking.lib.R;

public class ExpandedServiceAdapterDelegate extends ServiceAdapterDelegate<FullServiceView> {

    @Override
    public void bind(FullServiceView view, BookingService service, String responseTime, boolean isActive) {
        // Same order as the other delegates: bind, then response time, so setResponseTime's
        // visibility wins over the hiding done by setActive.
        view.bind(service, isActive);
        view.setResponseTime(responseTime);
    }

    @Override
    public FullServiceView createView(Context context) {
        return new FullServiceView(context, R.layout.v_pager_car_expanded);
    }

}
