/*
 * Keeps the markers of the last render in a list; render takes them all off their map before
 * adding one marker per vehicle at its latitude and longitude, drawn with the vehicle pin. An
 * empty list therefore just clears the previous vehicles.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows vehicles on a map: each render replaces the markers of the one before.
 */
public class VehicleMapRenderer {

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Lets the injector build this with a Context.
     */
    @Inject
    public VehicleMapRenderer(Context context) {
        this.context = context;
    }

    public void render(GoogleMap map, List<VehicleInfo> vehicles) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (VehicleInfo vehicle : vehicles) {
            // The pin picture is loaded from the resource again for each vehicle on every render.
            markers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(AppUtils.loadBitmap(context, R.drawable.map_pin_vehicle)))));
        }
    }
}
