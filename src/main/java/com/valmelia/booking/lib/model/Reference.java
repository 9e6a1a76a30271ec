/*
 * Mutable reference value attached to a business booking. The no-argument constructor leaves the
 * type null, so set a type before calling getReferenceTypeId. remoteId is set but never read in
 * this class.
 */
package com.valmelia.booking.lib.model;

/**
 * A reference a business booking carries (a cost centre and the like): its type and value, and
 * the id of the value when it was picked from the service's list.
 */
public class Reference extends ParcelableModel {

    private ReferenceType referenceType;
    private String value;
    private Long remoteId;

    public Reference() {
    }

    public Reference(ReferenceType referenceType) {
        this.referenceType = referenceType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(ReferenceType referenceType) {
        this.referenceType = referenceType;
    }

    public long getReferenceTypeId() {
        // Throws NullPointerException when no type has been set.
        return referenceType.getId();
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }
}
