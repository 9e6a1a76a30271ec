/*
 * Sign-in contract: takes the user's details and returns the signed-in User, or throws when the
 * service refuses.
 */
package com.valmelia.booking.lib.network;

import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;

public interface AuthService {

    /**
     * Signs in on the web service; blocks, and throws when the service refuses.
     */
    User login(UserDetails details);
}
