/*
 * Detects changes to bookings by comparing each fetched booking's Gson JSON with the last JSON
 * recorded for its id, and broadcasts a local intent when they differ. Screens record what they
 * show through seen, so a sync that fetches the same state stays quiet. Both paths share the map
 * of known states and lock on it.
 */
package com.valmelia.booking.lib.services.sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Keeps the app's screens in step with the bookings the service holds; handed to the sign-in
 * presenters with its notificator.
 */
@Singleton
public class SyncProcessor {

    /**
     * Only receivers registered with LocalBroadcastManager in this app's process get this
     * broadcast.
     */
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

    private final WsClient wsClient;
    private final SyncNotificator notificator;
    /**
     * Maps a booking id to the JSON of its last known state. Entries are never removed.
     */
    private final Map<Long, String> known = new HashMap<>();

    @Inject
    public SyncProcessor(WsClient wsClient, SyncNotificator notificator) {
        this.wsClient = wsClient;
        this.notificator = notificator;
    }

    /** The booking as a screen shows it: a later sync tells only of what changed after. */
    public void seen(Booking booking) {
        synchronized (known) {
            // Entries are keyed by getRemoteId(), so this silences syncBooking only when that id
            // equals the one syncBooking is later called with.
            known.put(booking.getRemoteId(), new Gson().toJson(booking));
        }
    }

    /** Fetches the booking; when the service's copy changed since the last fetch, tells the screens. */
    public Observable<Booking> syncBooking(long bookingId) {
        return wsClient.getBooking(bookingId).doOnNext(booking -> {
            // The whole JSON is compared, so any field change, even one no screen shows, triggers
            // a broadcast.
            String state = new Gson().toJson(booking);
            synchronized (known) {
                // put returns the previous JSON, or null the first time. So a first fetch of an
                // unseen booking always notifies, and the same state fetched twice notifies once.
                if (!state.equals(known.put(bookingId, state))) {
                    notificator.notifyBookingsUpdated();
                }
            }
        });
    }
}
