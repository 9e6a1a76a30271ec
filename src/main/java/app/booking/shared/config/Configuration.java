package app.booking.shared.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;

@Singleton
public class Configuration {

    private final String appId;

    @Inject
    public Configuration(Context context) {
        appId = context.getString(R.string.app_id);
    }

    public String getAppId() {
        return appId;
    }
}
