/*
 * Application entry that publishes itself as a static instance and builds the Guice injector that
 * screens use to inject their members.
 */
package app.booking.lib.core;

import android.app.Application;
import android.content.Context;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.valmelia.booking.lib.services.BrandingModule;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

public class BookingApplication extends Application {

    private static BookingApplication instance;

    /**
     * Whether the data the screens need is there. No sync runs ahead of the screens: the
     * availability answers bring the services, so it is ready from the start.
     */
    public volatile boolean syncReady = true;

    private Injector injector;

    public static BookingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that static lookups such as ServerSettings can find it; before onCreate,
        // getInstance returns null.
        instance = this;
        ResourceStrings.init(this);
        // Binding Context to this application means injected classes such as Configuration hold
        // the application, not an activity.
        injector = Guice.createInjector(new BrandingModule(this), binder -> binder.bind(Context.class).toInstance(this));
    }

    public Injector getInjector() {
        return injector;
    }
}
