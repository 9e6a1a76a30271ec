/*
 * Guice singleton that gives the app id and resource strings through the injected Context.
 */
package app.booking.shared.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;

/**
 * The app's configuration: its id, and the brand's texts by resource.
 */
@Singleton
public class Configuration {

    private final Context context;
    private final String appId;

    @Inject
    public Configuration(Context context) {
        this.context = context;
        // Read once at construction; getAppId returns this cached value.
        appId = context.getString(R.string.app_id);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The args fill the resource's format placeholders.
     */
    public String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }
}
