/*
 * ServicesAdapter calls createView and then bind for each page. V is both a View, so it can join
 * the pager, and an IServiceView, so it can take updates.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate;

import android.content.Context;
import android.view.View;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.IServiceView;

/**
 * Makes and binds one kind of service card.
 */
public abstract class ServiceAdapterDelegate<V extends View & IServiceView> {

    public abstract void bind(V view, BookingService service, String responseTime, boolean isActive);

    public abstract V createView(Context context);
}
