/*
 * Serializable passenger record set once through the constructor. The fields have no setters, so
 * changing a name, phone or e-mail needs a new Passenger.
 */
package com.valmelia.booking.lib.model;

/**
 * The person a booking is made for (the booker): name, phone and e-mail.
 */
public class Passenger extends ParcelableModel {

    private String name;
    private String phone;
    private String email;

    public Passenger(String name, String phone, String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
