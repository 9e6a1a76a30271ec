/*
 * Serves a few settings from fixed values and from the brand's resource files, read through the
 * application resources captured once at construction.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;

/**
 * Settings the service may tune, until then the brand's (resources): how long the map must rest
 * before its point is looked up, and the profile screens' settings.
 */
@Singleton
public class RemoteConfig {

    private final Resources resources;

    @Inject
    public RemoteConfig(Context context) {
        resources = context.getResources();
    }

    public Long getMapDragDelay() {
        // This is a fixed value of 300, not read from resources.
        return 300L;
    }

    public boolean isNameEditable() {
        // Whether the profile screen lets the user edit their name, taken from the brand's bool
        // resource.
        return resources.getBoolean(R.bool.name_editable);
    }

    /**
     * ISO 3166 code of the country whose dial code a new phone number gets, e.g. "GB".
     */
    public String getDefaultCountry() {
        return resources.getString(R.string.default_country);
    }
}
