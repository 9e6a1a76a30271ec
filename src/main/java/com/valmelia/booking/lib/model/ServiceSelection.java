/*
 * Fixed pair of a chosen service and its response time range. It is neither Serializable nor
 * Parcelable, so it cannot be put into a bundle as it is.
 */
package com.valmelia.booking.lib.model;

/**
 * A service chosen in the services dialog, with how soon it could come there.
 */
public class ServiceSelection {

    private final BookingService service;
    private final ResponseTimeRange responseTimeRange;

    public ServiceSelection(BookingService service, ResponseTimeRange responseTimeRange) {
        this.service = service;
        this.responseTimeRange = responseTimeRange;
    }

    public BookingService getService() {
        return service;
    }

    public ResponseTimeRange getResponseTimeRange() {
        return responseTimeRange;
    }
}
