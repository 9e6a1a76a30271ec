package com.valmelia.booking.gtc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class GtcWelcomeActivityTest {

    private BookingServer server;
    private SharedPreferences migration;

    @Before
    public void setUp() {
        server = BookingServer.start(8192);
        server.addPrivateAccount("ann@example.com", "secret1", "Ann", "+441234");
        server.addBusinessAccount("C42", "bob@acme.com", "secret2", "Bob", "+445678");
        migration = RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensTheWelcome() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GtcWelcomeActivity.class.getName(), launch.getComponent().getClassName());

        GtcWelcomeActivity activity = Robolectric.buildActivity(GtcWelcomeActivity.class, launch).setup().get();
        assertEquals("Log in", ((Button) activity.findViewById(R.id.button_login)).getText().toString());
        assertEquals("Register", ((Button) activity.findViewById(R.id.button_register)).getText().toString());
    }

    @Test
    public void migratedUsersAreSignedInAndTheStoredDataCleared() {
        migration.edit()
                .putString("private_email", "ann@example.com").putString("private_password", "secret1")
                .putString("business_company_id", "C42").putString("business_email", "bob@acme.com")
                .putString("business_password", "secret2").commit();

        GtcWelcomeActivity activity = Robolectric.buildActivity(GtcWelcomeActivity.class).setup().get();
        await(() -> migration.getAll().isEmpty());

        assertEquals(Arrays.asList("ann@example.com", "bob@acme.com"), server.signIns());
        LoginManager loginManager = loginManager();
        assertTrue(loginManager.hasCorrectAuthInfo());
        assertEquals(Profile.BUSINESS, loginManager.getCurrentUser().getProfile());
        assertTrue("kept across restarts", new LoginManager(RuntimeEnvironment.getApplication(), null).hasCorrectAuthInfo());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedPasswordSignsNobodyInAndKeepsTheStoredData() {
        migration.edit().putString("private_email", "ann@example.com").putString("private_password", "wrong").commit();

        GtcWelcomeActivity activity = Robolectric.buildActivity(GtcWelcomeActivity.class).setup().get();
        await(() -> ShadowLog.getLogsForTag("Migrating").stream().anyMatch(log -> log.msg.equals("Failed migrate process")));

        assertTrue(server.signIns().isEmpty());
        assertEquals("ann@example.com", migration.getString("private_email", null));
        assertNull(loginManager().getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    private static LoginManager loginManager() {
        return ((BookingApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(LoginManager.class);
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
