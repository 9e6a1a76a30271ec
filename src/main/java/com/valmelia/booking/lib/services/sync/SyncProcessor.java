package com.valmelia.booking.lib.services.sync;

import com.google.inject.Singleton;

/**
 * The sync of the signed-in user's data, handed to the sign-in presenters with its notificator;
 * nothing is synced through it yet.
 */
@Singleton
public class SyncProcessor {

    @Singleton
    public static class SyncNotificator {
    }
}
