package com.valmelia.booking.lib.ui.activities.account.registration;

/**
 * Held by some registration steps; nothing is injected through it.
 */
public interface RegistrationInjector {
}
