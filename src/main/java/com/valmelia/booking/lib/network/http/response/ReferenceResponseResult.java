/*
 * Gson fills id and refname from JSON keys of the same names; id is a Long, so it stays null when
 * absent.
 */
package com.valmelia.booking.lib.network.http.response;

/**
 * One value of a reference type's list, as the service sends it.
 */
public class ReferenceResponseResult {

    private Long id;
    private String refname;

    public Long getId() {
        return id;
    }

    public String getRefname() {
        return refname;
    }
}
