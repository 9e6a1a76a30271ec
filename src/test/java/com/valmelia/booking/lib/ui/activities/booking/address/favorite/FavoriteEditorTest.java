/*
 * Tests the favourite editor. A new favourite gets a name, an address from the address picker and
 * notes from the input screen; it is then saved to the server and to SpecialAddressProvider and
 * returned. Editing Home hides the name field, takes the address from the geocoding screen, and
 * saves only once a warning dialog is confirmed. pickedWith and nextStarted tap a field, check
 * which screen it starts and feed a Place back. awaitSaved waits for the editor to finish and
 * reads the SpecialAddress it returns.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import static com.valmelia.booking.lib.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.addressgeocoding.AddressGeocodingActivity;
import com.valmelia.booking.lib.ui.activities.booking.notes.InputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteEditorTest {

    /**
     * Started in the field initialiser, so each test instance has its own server, stopped in
     * tearDown.
     */
    private final BookingServer server = startServer();
    private FavoriteEditorActivity activity;

    @Before
    public void setUp() {
        signIn(Profile.PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewFavouriteIsNamedPlacedAndNotedThenSavedAndReturned() {
        AddressActivity addressPick = launch(AddressActivity.class, AddressActivity.createIntent(app(), new Booking(), null, 2, true));
        click(addressPick, R.id.add_favorite);
        // Opened with the picker's add-favourite intent, so the editor starts in add mode.
        activity = launch(FavoriteEditorActivity.class, shadowOf(addressPick).getNextStartedActivityForResult().intent);
        assertEquals("Add a favourite", text(activity, R.id.toolbar_title));
        ((EditText) view(activity, R.id.name)).setText("Gym");

        // The address field opens the address picker, and its Place result fills the field.
        pickedWith(R.id.address, AddressActivity.class, place("2 Bond Street"));
        assertEquals("2 Bond Street", text(activity, R.id.address));
        Intent notes = nextStarted(R.id.add_address_notes, InputActivity.class);
        InputActivity input = launch(InputActivity.class, notes);
        ((EditText) input.findViewById(R.id.text)).setText("Ring twice");
        click(input, R.id.done);
        // The input screen's result is delivered by hand, because Robolectric does not pass it
        // back on its own.
        shadowOf(activity).receiveResult(notes, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("Ring twice", text(activity, R.id.text_booking_notes));

        click(activity, R.id.action_set);
        SpecialAddress saved = awaitSaved();
        assertEquals("Gym", saved.getAlias());
        assertEquals("Ring twice", saved.getNotes());
        // The server keeps one favourite for the signed-in user, mapping its alias to its address.
        assertEquals(Collections.singletonMap("Gym", "2 Bond Street"), server.favorites("ann@example.com"));
        assertEquals("Gym", get(SpecialAddressProvider.class).getAll().get(0).getAlias());
    }

    @Test
    public void homeKeepsItsNameAndAnEditFromTheProfileIsSavedOnlyOnceTheWarningIsConfirmed() {
        // Gson's default lenient reading accepts the unquoted names and single quotes in this
        // JSON.
        SpecialAddress home = new Gson().fromJson("{alias: 'Home', address: '5 Home Road'}", SpecialAddress.class);
        activity = launch(FavoriteEditorActivity.class, FavoriteEditorActivity.createIntentForPlace(app(), 1, new Place(home)));
        assertEquals("Edit Home", text(activity, R.id.toolbar_title));
        // Home's name is fixed, so the name field is hidden.
        assertEquals(View.GONE, view(activity, R.id.name).getVisibility());
        // For Home the address field opens the geocoding screen rather than the address picker.
        pickedWith(R.id.address, AddressGeocodingActivity.class, place("6 Home Road"));

        click(activity, R.id.action_set);
        // Nothing reaches the server before the warning is answered.
        assertTrue(server.favorites("ann@example.com").isEmpty());
        View warning = activity.getSupportFragmentManager().findFragmentByTag("dialog_").requireView();
        assertEquals("This changes your saved favourite for every booking. Save it?", text(warning, R.id.message));
        ((ViewGroup) warning.findViewById(R.id.button_container)).getChildAt(0).performClick();
        assertEquals("6 Home Road", awaitSaved().getAddress());
        assertEquals(Collections.singletonMap("Home", "6 Home Road"), server.favorites("ann@example.com"));
    }

    private void pickedWith(int id, Class<?> picker, Place place) {
        // Taps the field, checks which screen it started, then returns the given place under data
        // with RESULT_OK.
        shadowOf(activity).receiveResult(nextStarted(id, picker), Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) place));
    }

    private Intent nextStarted(int id, Class<?> type) {
        click(activity, id);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private SpecialAddress awaitSaved() {
        // Saving finishes asynchronously, so the test waits for the editor to finish before
        // reading its result.
        await(() -> activity.isFinishing());
        return shadowOf(activity).getResultIntent().getParcelableExtra("data");
    }

    private static Place place(String text) {
        // Builds a Place holding only address text, with the other fields left at their defaults;
        // the text is spliced into the JSON, so it must not contain a single quote.
        return new Place(new Gson().fromJson("{address: '" + text + "'}", Address.class));
    }
}
