/*
 * Base class that lets plain serializable models travel as Parcelables. writeToParcel writes the
 * whole object with Java serialization, and the shared CREATOR reads it back, returning the
 * concrete subclass that was written. Every field of a subclass must therefore be serializable,
 * and each read yields a new copy rather than the original object.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A model that travels in intents and bundles: its parcel holds its serialized form, so each
 * subclass is both Parcelable and Serializable.
 */
public abstract class ParcelableModel implements Parcelable, Serializable {

    public static final Creator<ParcelableModel> CREATOR = new Creator<ParcelableModel>() {
        @Override
        public ParcelableModel createFromParcel(Parcel in) {
            return (ParcelableModel) in.readSerializable();
        }

        @Override
        public ParcelableModel[] newArray(int size) {
            return new ParcelableModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
