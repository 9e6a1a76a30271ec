package booking.client.app.core;

import com.google.inject.Singleton;

/**
 * The sign-in's repository, handed to the login presenter with its other dependencies; nothing
 * reads from it yet.
 */
@Singleton
public class AuthRepository {
}
