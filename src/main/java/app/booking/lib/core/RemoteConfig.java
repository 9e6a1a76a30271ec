package app.booking.lib.core;

import android.content.Context;
import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;

/**
 * The brand's settings for the profile screens (resources).
 */
@Singleton
public class RemoteConfig {

    private final Resources resources;

    @Inject
    public RemoteConfig(Context context) {
        resources = context.getResources();
    }

    public boolean isNameEditable() {
        return resources.getBoolean(R.bool.name_editable);
    }

    /**
     * ISO 3166 code of the country whose dial code a new phone number gets, e.g. "GB".
     */
    public String getDefaultCountry() {
        return resources.getString(R.string.default_country);
    }
}
