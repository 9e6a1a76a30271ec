package com.valmelia.booking.lib.services.sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Keeps the app's screens in step with the bookings the service holds; handed to the sign-in
 * presenters with its notificator.
 */
@Singleton
public class SyncProcessor {

    public static final String ACTION_BOOKINGS_UPDATED = "com.magenta.booking.android.extra.bookings_updated";

    /**
     * Tells the screens that follow bookings that the bookings changed.
     */
    @Singleton
    public static class SyncNotificator {

        private final Context context;

        @Inject
        public SyncNotificator(Context context) {
            this.context = context;
        }

        public void notifyBookingsUpdated() {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_BOOKINGS_UPDATED));
        }
    }
}
