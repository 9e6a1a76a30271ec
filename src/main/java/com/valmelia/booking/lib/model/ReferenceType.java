/*
 * Read-only reference type, identified by id. The two flags are the rules a reference of this type
 * must meet, but this class only holds them.
 */
package com.valmelia.booking.lib.model;

/**
 * A kind of reference an account's bookings carry: whether it must be given, and whether its
 * value must be one of the service's list.
 */
public class ReferenceType extends ParcelableModel {

    private long id;
    private String name;
    private boolean mandatory;
    private boolean mustBeInList;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isMustBeInList() {
        return mustBeInList;
    }
}
