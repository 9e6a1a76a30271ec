/*
 * A process-wide holder of its own ResourceStrings, separate from ServiceLocator's.
 * ResourceStrings keeps only static state, so both format the same way.
 */
package com.valmelia.booking.lib.utils.format;

import com.valmelia.booking.lib.utils.resources.ResourceStrings;

/**
 * Hands out the app's date and number formatter.
 */
public class FormatterFactory {

    private static final FormatterFactory INSTANCE = new FormatterFactory();
    private final ResourceStrings formatter = new ResourceStrings();

    public static FormatterFactory getInstance() {
        return INSTANCE;
    }

    public ResourceStrings getFormatter() {
        return formatter;
    }
}
