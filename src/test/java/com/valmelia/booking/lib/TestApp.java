package com.valmelia.booking.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

/**
 * Shared test setup: the stand-in server with Ann (private, a UK mobile) and Bob (business C42), a
 * signed-in user, the app's singletons, and waiting for background work.
 */
public final class TestApp {

    public static BookingServer startServer() {
        BookingServer server = BookingServer.start(8180);
        server.addPrivateAccount("ann@example.com", "secret1", "Ann", "+447400123456");
        server.addBusinessAccount("C42", "bob@acme.com", "secret2", "Bob", "+33612345678");
        return server;
    }

    public static void signIn(Profile profile) {
        boolean ann = profile == Profile.PRIVATE;
        get(LoginManager.class).login(LoginManager.createUserDetails(profile, ann ? null : "C42",
                ann ? "ann@example.com" : "bob@acme.com", ann ? "secret1" : "secret2", "gtc"));
    }

    public static <T> T get(Class<T> type) {
        return ((BookingApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(type);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
