package com.valmelia.booking.lib.model;

/**
 * A reference a business booking carries (a cost centre and the like): its value.
 */
public class Reference extends ParcelableModel {

    private String value;

    public String getValue() {
        return value;
    }
}
