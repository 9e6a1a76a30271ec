/*
 * Hosts the favorite-address editor screen. The static intent builders pack a name type, a
 * from-profile flag and an optional place into extras, and onCreate turns those extras into
 * fragment arguments. On a fresh start it builds the editor fragment and commits it synchronously
 * into the container; after recreation it finds the existing fragment by its class-name tag
 * instead. The fragment later calls returnAddress to hand the saved favorite back as RESULT_OK
 * data and close the screen. Back presses first close an open dialog tagged "dialog_" before
 * normal back handling runs.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.ui.dialogs.BaseDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

public class FavoriteEditorActivity extends BaseActivity {

    // defaultNameType: 1 = home, 2 = work, 3 = other favorite
    private String buildTitle(int defaultNameType, Place place) {

        // An existing place wins over the name type, so editing always titles the screen with the
        // place's alias, whatever type was passed.
        if (place != null) {
            return getString(R.string.edit_favorite, place.getAlias());
        }

        switch (defaultNameType) {
            case 1:
                return getString(R.string.add_home_title);
            case 2:
                return getString(R.string.add_work_title);
            case 3:
                return getString(R.string.add_new_favorite_title);
            default:
                // Any type other than 1, 2 or 3 gives a null title.
                return null;
        }
    }

    /**
     * Only home and work get a prefilled name; type 3 and every other value return null, so a new
     * favorite starts unnamed.
     */
    private String getDefaultName(int defaultNameType) {
        switch (defaultNameType) {
            case 1:
                return getString(R.string.home);
            case 2:
                return getString(R.string.work);
            default:
                return null;
        }
    }

    // The from-profile flag has a key of its own, apart from the place
    public static Intent createIntentWithFlag(Context context, int defaultNameType, boolean isFromProfile) {
        return new Intent(context, FavoriteEditorActivity.class)
                .putExtra("extra_default_name", defaultNameType)
                .putExtra("extra_from_profile", isFromProfile);
    }

    // Editing a place counts as coming from the profile
    public static Intent createIntentForPlace(Context context, int defaultNameType, Place place) {
        return new Intent(context, FavoriteEditorActivity.class)
                .putExtra("extra_default_name", defaultNameType)
                .putExtra("extra_from_profile", true)
                .putExtra("extra_place", (Parcelable) place);
    }

    /**
     * Assigned in onCreate, either from a new instance or from the fragment manager lookup after
     * recreation.
     */
    protected FavoriteEditorFragment editorFragment;

    /**
     * Called by the editor fragment after a save; the caller reads the favorite from the "data"
     * extra.
     */
    public void returnAddress(SpecialAddress savedFavorite) {
        Intent intent = new Intent();
        intent.putExtra("data", (Parcelable) savedFavorite);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        // Only a first launch creates the fragment; after recreation the fragment manager has
        // already restored it, so it is looked up instead of added again.
        if (savedInstanceState == null) {
            Place placeExtra = getIntent().getParcelableExtra("extra_place");

            // A missing name type defaults to 3 and a missing from-profile flag to true. For
            // example, createIntentWithFlag with type 3 and no place gives a null default name and
            // the new-favorite title.
            editorFragment = FavoriteEditorFragment.newInstance(
                    getDefaultName(getIntent().getIntExtra("extra_default_name", 3)),
                    buildTitle(getIntent().getIntExtra("extra_default_name", 3), placeExtra),
                    placeExtra,
                    getIntent().getBooleanExtra("extra_from_profile", true)
            );

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, editorFragment, FavoriteEditorFragment.class.getName());
            // commitNow runs the transaction synchronously, so the fragment is in the manager
            // before onCreate returns.
            transaction.commitNow();
        } else {
            //noinspection ConstantConditions
            editorFragment = (FavoriteEditorFragment) getSupportFragmentManager().findFragmentByTag(FavoriteEditorFragment.class.getName());
        }

        injectViews();
    }

    @Override
    public void onBackPressed() {
        // Finds the edit warning or error dialog that the fragment adds under "dialog_";
        // dismissing it brings the keyboard back and keeps the user on this screen.
        BaseDialogFragment dialog = (CommunicationErrorDialog) getSupportFragmentManager().findFragmentByTag("dialog_");
        if (dialog != null) {
            dialog.dismissDialog();
            KeyboardUtils.showKeyboard(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void injectViews() {
        configureToolbar();
        // The title is recomputed from the intent, not from the fragment, so it still matches the
        // name type and place after recreation.
        toolbar.setTitle(buildTitle(getIntent().getIntExtra("extra_default_name", 3),
                                    getIntent().getParcelableExtra("extra_place")));

        super.injectViews();
    }
}
