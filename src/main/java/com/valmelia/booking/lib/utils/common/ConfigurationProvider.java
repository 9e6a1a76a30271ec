/*
 * An eager singleton that looks up the Configuration from the application's injector on every
 * call. It works only once the application and its injector exist.
 */
package com.valmelia.booking.lib.utils.common;

import app.booking.lib.core.BookingApplication;
import app.booking.shared.config.Configuration;

/**
 * The app's configuration (its id, the brand's texts), for code without the injector at hand.
 */
public class ConfigurationProvider {

    private static final ConfigurationProvider INSTANCE = new ConfigurationProvider();

    public static ConfigurationProvider getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        // No instance is cached here; whether the same one comes back each time depends on the
        // injector's binding.
        return BookingApplication.getInstance().getInjector().getInstance(Configuration.class);
    }
}
