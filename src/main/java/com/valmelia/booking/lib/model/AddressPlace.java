/*
 * A Place built from an Address the service found; it adds nothing to Place itself.
 */
package com.valmelia.booking.lib.model;

/**
 * The place of an address the service found.
 */
public class AddressPlace extends Place {

    public AddressPlace(Address address) {
        super(address);
    }
}
