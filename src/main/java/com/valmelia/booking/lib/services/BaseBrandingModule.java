package com.valmelia.booking.lib.services;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.payment.providers.PaymentProvider;
import app.booking.core.payment.PaymentGateway;
import app.booking.core.payment.model.PropertiesProvider;
import app.booking.core.payment.model.VoidClient;

import app.booking.shared.payment.CardSecureProvider;

/**
 * The library's bindings; a brand's module adds its own after these.
 */
public class BaseBrandingModule implements Module {

    @Override
    public void configure(Binder binder) {
        binder.bind(CardSecureProvider.class).to(WsClient.class);
        binder.bind(VoidClient.class).to(WsClient.class);
        binder.bind(PropertiesProvider.class).to(BookingPropertiesProvider.class);
        binder.bind(PaymentGateway.class).to(PaymentProvider.class);
        // The map's point while the user's position is unknown: central London.
        binder.bind(LatLng.class).annotatedWith(DefaultLocation.class).toInstance(new LatLng(51.5074, -0.1278));
    }
}
