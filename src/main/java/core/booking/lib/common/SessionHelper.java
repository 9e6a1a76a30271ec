package core.booking.lib.common;

import com.google.inject.Singleton;

/**
 * The session's helper, handed to the registration presenter; nothing reads from it yet.
 */
@Singleton
public class SessionHelper {
}
