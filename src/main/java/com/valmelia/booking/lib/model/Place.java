/*
 * Wraps one Address and reads its alias, source, details and coordinates straight through to it,
 * so a Place reflects later changes to that Address. getDescription returns the address's details,
 * not its formatted text.
 */
package com.valmelia.booking.lib.model;

/**
 * A place the user can choose: an address, with the favourite's name when it is one.
 */
public class Place extends ParcelableModel {

    private final Address addressReference;

    public Place(Address address) {
        this.addressReference = address;
    }

    public Address getAddressReference() {
        return addressReference;
    }

    public String getAlias() {
        return addressReference.getAlias();
    }

    public String getSource() {
        return addressReference.getSource();
    }

    public String getDescription() {
        return addressReference.getDetails();
    }

    public double getLatitude() {
        return addressReference.getLatitude();
    }

    public double getLongitude() {
        return addressReference.getLongitude();
    }
}
