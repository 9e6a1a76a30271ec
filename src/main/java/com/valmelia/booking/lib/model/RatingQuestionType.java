/*
 * Read-only rating question, identified by id, with a name to show and a required flag.
 */
package com.valmelia.booking.lib.model;

/**
 * One thing a journey is rated on (the driving, the car...), with stars; a required one must be
 * answered.
 */
public class RatingQuestionType extends ParcelableModel {

    private long id;
    private String name;
    private boolean required;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }
}
