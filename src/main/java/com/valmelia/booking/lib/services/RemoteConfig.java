package com.valmelia.booking.lib.services;

import com.google.inject.Singleton;

/**
 * Settings the service may tune: how long the map must rest before its point is looked up.
 */
@Singleton
public class RemoteConfig {

    public Long getMapDragDelay() {
        return 300L;
    }
}
