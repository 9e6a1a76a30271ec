/*
 * Shows the helper's country codes in a single-choice list built in code, checks the country
 * passed in the intent, and hands the tapped one back to the caller as the activity result. The
 * same "data" extra key carries the country in and out, so intent() and the result reader must
 * agree on it.
 */
package com.valmelia.booking.lib.ui.activities.account.countrycode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.utils.CountryCodeHelper;

import java.util.List;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Lists the countries with their dial codes, the given one checked; a tap returns the country in
 * the "data" extra with RESULT_OK.
 */
public class CountryCodeSelectorActivity extends BaseActivity {

    @Inject
    CountryCodeHelper countryCodeHelper;

    /**
     * The country travels as a Parcelable extra and may be null, in which case onCreate finds no
     * index and checks nothing.
     */
    public static Intent intent(Context context, CountryCode selected) {
        return new Intent(context, CountryCodeSelectorActivity.class).putExtra("data", selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CountryCode> codes = countryCodeHelper.getCountryCodes();
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, codes));
        // indexOf relies on CountryCode equality. A country missing from the list gives -1, and
        // the list then stays unchecked at the top.
        int selected = codes.indexOf(getIntent().<CountryCode>getParcelableExtra("data"));
        if (selected >= 0) {
            list.setItemChecked(selected, true);
            list.setSelection(selected);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // codes is the same list the adapter shows, so position maps straight to the tapped
            // country.
            setResult(RESULT_OK, new Intent().putExtra("data", codes.get(position)));
            finish();
        });
        setContentView(list);
    }
}
