/*
 * Adds markers to a GoogleMap and remembers each in one list so clear() can take them all off.
 * drawRoute adds a plain marker per point and builds bounds around them, returning both;
 * drawRouteWithStops is the same call with its arguments swapped. showPin and showPoint add single
 * markers to the same list outside any result.
 */
package com.valmelia.booking.lib.ui.view;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valmelia.booking.lib.model.MapPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a route's points on a map, one marker each, and tells the area that holds them all.
 */
public class RouteMapDrawer {

    public static class RouteResult {

        private final LatLngBounds bounds;
        private final List<Marker> markers;

        RouteResult(LatLngBounds bounds, List<Marker> markers) {
            this.bounds = bounds;
            this.markers = markers;
        }

        /** Null when the route has no point. */
        public LatLngBounds getBounds() {
            return bounds;
        }

        public List<Marker> getMarkers() {
            return markers;
        }
    }

    /**
     * Grows across routes, pins and points until clear(), and may hold markers of different maps.
     */
    private final List<Marker> drawn = new ArrayList<>();

    public RouteResult drawRouteWithStops(List<LatLng> points, GoogleMap map) {
        return drawRoute(map, points);
    }

    public RouteResult drawRoute(GoogleMap map, List<LatLng> points) {
        List<Marker> markers = new ArrayList<>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : points) {
            markers.add(map.addMarker(new MarkerOptions().position(point)));
            bounds.include(point);
        }
        drawn.addAll(markers);
        // LatLngBounds.Builder.build throws when no point was included, so an empty route gets
        // null bounds and an empty marker list.
        return new RouteResult(points.isEmpty() ? null : bounds.build(), markers);
    }

    /** A pin with the given picture standing on the point (the bearing and offset are the vehicle's). */
    public void showPin(GoogleMap map, MapPoint point, Double bearing, Double offset, Bitmap bitmap) {
        // Anchor (0.5, 1) is the bottom centre of the picture.
        drawn.add(map.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 1f)));
    }

    public void showPoint(GoogleMap map, MapPoint point) {
        drawn.add(map.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))));
    }

    /** Takes every marker drawn so far off its map. */
    public void clear() {
        for (Marker marker : drawn) {
            marker.remove();
        }
        drawn.clear();
    }
}
