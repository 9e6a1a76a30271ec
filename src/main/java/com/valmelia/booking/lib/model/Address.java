/*
 * Mutable address record with text, details, coordinates, a source tag, a user alias and an
 * airport flag. Subclasses such as BookingStop fill themselves from another Address through the
 * protected copy. It travels in parcels through ParcelableModel's serialization.
 */
package com.valmelia.booking.lib.model;

/**
 * An address with its point; source tells where it came from (for example the service's
 * reverse geocoding or the user).
 */
public class Address extends ParcelableModel {

    private String address;
    private String details;
    private double latitude;
    private double longitude;
    private String source;
    private String alias;
    private boolean airport;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The address, then its details when it has any. */
    public String getFormattedAddress() {
        // Example: address "1 High St" with details "Flat 2" gives "1 High St, Flat 2". Null or
        // empty details give the address alone, which may itself be null.
        return details == null || details.isEmpty() ? address : address + ", " + details;
    }

    /** Whether a point is elsewhere than this address's point. */
    public boolean isDifferentLocation(com.valmelia.booking.lib.utils.LatLng2 point) {
        // Compares coordinates exactly, so a point that differs by any fraction of a degree in
        // either coordinate counts as elsewhere.
        return point.latitude != latitude || point.longitude != longitude;
    }

    public String getDetails() {
        return details;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isAirport() {
        return airport;
    }

    /**
     * Copies every field, the airport flag included, so all of the receiver's earlier values are
     * overwritten.
     */
    protected void copy(Address other) {
        address = other.address;
        details = other.details;
        latitude = other.latitude;
        longitude = other.longitude;
        source = other.source;
        alias = other.alias;
        airport = other.airport;
    }
}
