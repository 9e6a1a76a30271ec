/*
 * Read-only record of a bookable service. Null lists come back as empty lists and a null name as
 * an empty string, so callers need no null checks. Equality and hash use only remoteId, so two
 * records with the same id but different names or extras are equal and collapse into one in sets
 * and maps.
 */
package com.valmelia.booking.lib.model;

import java.util.Collections;
import java.util.List;

/**
 * A service (class of vehicle) that can be booked; two records of one service are equal.
 */
public class BookingService extends ParcelableModel {

    private long remoteId;
    private String name;
    private String description;
    private VehicleTypeIcon vehicleTypeIcon;
    private List<ServiceParameter> serviceParameters;
    private List<BookingExtra> extras;

    public long getRemoteId() {
        return remoteId;
    }

    /** The name as shown: without surrounding blanks. */
    public String getFilteredServiceName() {
        return name == null ? "" : name.trim();
    }

    public String getDescription() {
        return description;
    }

    public VehicleTypeIcon getVehicleTypeIcon() {
        return vehicleTypeIcon;
    }

    public List<ServiceParameter> getServiceParameters() {
        // The list from Collections.emptyList is immutable, so adding to it throws.
        return serviceParameters == null ? Collections.emptyList() : serviceParameters;
    }

    /** The extras (child seat, pet) that can be asked for with the service. */
    public List<BookingExtra> getExtras() {
        return extras == null ? Collections.emptyList() : extras;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookingService && ((BookingService) o).remoteId == remoteId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(remoteId);
    }
}
