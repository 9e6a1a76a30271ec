/*
 * Base class for the account screen tests. Each test gets a fresh server holding the two accounts
 * from TestApp. The helpers launch a screen, fill and click its views, and read back texts and
 * started intents. They idle the main looper after each step, so results posted to the main thread
 * are in place for the next assertion.
 */
package com.valmelia.booking.lib.ui.activities.account;

import static android.os.Looper.getMainLooper;
import static com.valmelia.booking.lib.TestApp.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.arellomobile.mvp.MvpFacade;
import com.arellomobile.mvp.PresenterStore;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.bookingserver.BookingServer;

/**
 * Shared set-up of the account screens' tests: the stand-in server with one private and one
 * business account, and helpers that drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTest {

    /**
     * The class name of the screen that a successful sign-in or activation is expected to start.
     */
    protected static final String MAIN = PickupScreenActivity.class.getName();
    protected BookingServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    /** Moxy's presenter store is static: the screens of one test must not meet those of another. */
    @After
    public void stopServer() {
        server.stop();
        // Replacing the store drops every presenter the test created, so a later test's screens
        // get new ones.
        MvpFacade.getInstance().setPresenterStore(new PresenterStore());
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    protected static LoginManager loginManager() {
        return TestApp.get(LoginManager.class);
    }

    /**
     * setText runs the text watchers synchronously, which is what lets LoginTest read a copied
     * e-mail at once.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent started(Activity activity) {
        // peek leaves the intent queued until get removes it, so each call consumes exactly one
        // started intent, in order.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
