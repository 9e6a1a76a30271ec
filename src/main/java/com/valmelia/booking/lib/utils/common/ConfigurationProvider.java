package com.valmelia.booking.lib.utils.common;

import app.booking.lib.core.BookingApplication;

/**
 * The app's configuration: the brand's texts, for code without a context at hand.
 */
public class ConfigurationProvider {

    private static final ConfigurationProvider INSTANCE = new ConfigurationProvider();

    public static ConfigurationProvider getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return new Configuration(BookingApplication.getInstance());
    }
}
