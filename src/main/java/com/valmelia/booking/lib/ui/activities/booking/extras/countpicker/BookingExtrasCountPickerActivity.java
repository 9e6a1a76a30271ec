/*
 * Hosts the count picker fragment for one booking extra and returns the chosen extra as an
 * activity result. createIntent puts the extra under "extra_value". onCreate adds the fragment on
 * first creation or looks it up by tag after recreation, then sets the toolbar title from the same
 * extra. The fragment calls returnExtra, which sets RESULT_OK with the extra under "data" and
 * finishes with a slide-down animation.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.model.BookingExtra;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

public class BookingExtrasCountPickerActivity extends BaseActivity {

    private static final String fragmentTag = BookingExtraCountPickerFragment.class.getName();

    public static Intent createIntent(Context context, BookingExtra extra) {
        // The cast selects the Parcelable overload of putExtra.
        return new Intent(context, BookingExtrasCountPickerActivity.class).putExtra("extra_value", (Parcelable) extra);
    }

    private BookingExtraCountPickerFragment countPickerFragment;

    @Override
    public void finish() {
        // Every finish, including the one in returnExtra, goes through this not_move/slide_down
        // transition.
        overridePendingTransition(R.anim.not_move, R.anim.slide_down);
        super.finish();
    }

    @Override
    protected void injectViews() {
        configureToolbar();
        // Reads the extra from the intent again; a launch without "extra_value" fails here on
        // getName().
        toolbar.setTitle(((BookingExtra) getIntent().getParcelableExtra("extra_value")).getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        if (savedInstanceState == null) {
            BookingExtra extra = getIntent().getParcelableExtra("extra_value");
            countPickerFragment = BookingExtraCountPickerFragment.newInstance(extra);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, countPickerFragment, fragmentTag);
            // commitNow attaches the fragment synchronously, so it is in place before injectViews
            // runs.
            transaction.commitNow();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // found by tag instead of being added a second time.
            countPickerFragment = (BookingExtraCountPickerFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }
        injectViews();
    }

    public void returnExtra(BookingExtra extra) {
        // Callers read the returned extra under the "data" key.
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) extra));
        this.finish();
    }
}
