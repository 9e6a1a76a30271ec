/*
 * Static helpers shared by the UI and service tests, all acting on the Robolectric application and
 * on the instances its injector hands out. A typical test calls startServer, optionally signIn and
 * placeBooking, then launches a screen and drives it with view, text, click and find. It uses
 * await for results that arrive from background threads. signIn and placeBooking go through the
 * app's own LoginManager and WsClient, so they need a running server.
 */
package com.valmelia.booking.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

/**
 * Shared test setup: the stand-in server with Ann (private, a UK mobile) and Bob (business C42), a
 * signed-in user, the app's singletons, the remote config's stored switches, waiting for background
 * work, and the screen helpers the tests share.
 */
public final class TestApp {

    public static BookingServer startServer() {
        // Both accounts are seeded on every start. The caller owns the returned server and has to
        // stop it to free port 8180.
        BookingServer server = BookingServer.start(8180);
        server.addPrivateAccount("ann@example.com", "secret1", "Ann", "+447400123456");
        server.addBusinessAccount("C42", "bob@acme.com", "secret2", "Bob", "+33612345678");
        return server;
    }

    public static void signIn(Profile profile) {
        // Any profile other than PRIVATE signs in the business account, under company id C42.
        boolean ann = profile == Profile.PRIVATE;
        get(LoginManager.class).login(LoginManager.createUserDetails(profile, ann ? null : "C42",
                ann ? "ann@example.com" : "bob@acme.com", ann ? "secret1" : "secret2", "gtc"));
    }

    /** The signed-in user's booking 1001 of service 1 (Saloon): 1 Baker Street to 2 Bond Street. */
    public static void placeBooking() {
        get(WsClient.class).createBooking(newBooking()).toBlocking().first();
    }

    /** A new booking of service 1 (Saloon) from 1 Baker Street to 2 Bond Street. */
    public static Booking newBooking() {
        Booking booking = new Booking();
        // Gson's fromJson accepts these lenient literals, with unquoted keys and single quotes,
        // and fills Address directly. The pickup stop is set on its own, while further stops are
        // appended to the stop list.
        booking.setPickupStop(new BookingStop(new Place(new Gson().fromJson("{address:'1 Baker Street',latitude:51.5,longitude:-0.12}", Address.class))));
        booking.getStops().add(new BookingStop(new Place(new Gson().fromJson("{address:'2 Bond Street',latitude:51.51,longitude:-0.14}", Address.class))));
        // Only remoteId and name are given for the service.
        booking.setServiceRecord(new Gson().fromJson("{remoteId:1,name:'Saloon'}", BookingService.class));
        return booking;
    }

    public static <T> T get(Class<T> type) {
        // Asks the application's injector on every call, so tests see the same instances the
        // screens use wherever a type is bound as a singleton.
        return app().getInjector().getInstance(type);
    }

    public static BookingApplication app() {
        return (BookingApplication) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences.Editor remoteConfig() {
        // Mode 0 is MODE_PRIVATE. The editor comes back uncommitted, so the caller has to call
        // apply or commit for the switches to be stored.
        return app().getSharedPreferences("remote_config", 0).edit();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view of a screen (an Activity) or of a view. */
    public static <T extends View> T view(Object root, int id) {
        // The explicit type argument lets callers assign the result to any View subtype. A wrong
        // id or type surfaces only as a ClassCastException at the caller.
        return root instanceof Activity ? ((Activity) root).<T>findViewById(id) : ((View) root).<T>findViewById(id);
    }

    /** The shown text view (under root) that reads text, or null. */
    public static View find(View root, String text) {
        // isShown requires this view and all its ancestors to be visible and attached, so a text
        // inside a hidden container never matches.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        View found = null;
        // The loop stops at the first match, so the first matching view in depth-first order wins.
        // A view that is not a ViewGroup and does not match yields null.
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    public static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Clicks the view and idles the main looper; hands back the root. */
    public static <T> T click(T root, int id) {
        view(root, id).performClick();
        // Idling runs whatever the click posted to the main thread before the caller's next step.
        // Work on other threads still needs await.
        shadowOf(getMainLooper()).idle();
        return root;
    }

    public static void await(BooleanSupplier condition) {
        // Up to 10 seconds of idling the main looper and yielding, after which the loop fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
