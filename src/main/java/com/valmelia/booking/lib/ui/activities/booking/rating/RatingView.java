/*
 * setRating takes the stars with a message, and openRateJourney starts rating the booking with the
 * given id.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

/**
 * Where a finished journey's rating shows and where it is given.
 */
public interface RatingView {

    void setRating(float rating, String message);

    void setRatingVisible(boolean visible);

    void setRateVisible(boolean visible);

    void openRateJourney(long bookingId);

    void setLoading(boolean isLoading);
}
