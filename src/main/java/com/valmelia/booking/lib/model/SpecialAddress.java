/*
 * An Address with one extra field, notes, which Address.copy does not copy, so copying from a
 * SpecialAddress drops them.
 */
package com.valmelia.booking.lib.model;

/**
 * A saved favourite address; its alias is the name the user gave it, its notes are for the driver.
 */
public class SpecialAddress extends Address {

    private String notes;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
