package com.valmelia.booking.lib.model;

/**
 * A saved favourite address; its alias is the name the user gave it.
 */
public class SpecialAddress extends Address {
}
