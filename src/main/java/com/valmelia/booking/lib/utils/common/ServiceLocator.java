/*
 * A process-wide holder of one ResourceStrings, created with the class and returned on every call.
 * Its methods work only after ResourceStrings.init has given them a context.
 */
package com.valmelia.booking.lib.utils.common;

import com.valmelia.booking.lib.utils.resources.ResourceStrings;

/**
 * Hands out the app's shared helpers where injection does not reach.
 */
public class ServiceLocator {

    private static final ServiceLocator DEFAULT = new ServiceLocator();

    private final ResourceStrings formatUtilities = new ResourceStrings();

    public static ServiceLocator getDefaultInstance() {
        return DEFAULT;
    }

    public ResourceStrings getFormatUtilities() {
        return formatUtilities;
    }
}
