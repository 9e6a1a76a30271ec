/*
 * Serializable name and value pair with getters only; this class never assigns its fields.
 */
package com.valmelia.booking.lib.model;

import java.io.Serializable;

/**
 * One line of a service's description, such as "Seats: 4".
 */
public class ServiceParameter implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
