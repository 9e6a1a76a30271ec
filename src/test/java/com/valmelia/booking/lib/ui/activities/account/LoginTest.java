package com.valmelia.booking.lib.ui.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AccountTest {

    private AuthActivity open(boolean business) {
        return launch(AuthActivity.class, AuthActivity.createIntent(RuntimeEnvironment.getApplication(), true, business));
    }

    private View form(AuthActivity activity, int page) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).requireView();
    }

    @Test
    public void signsInWithAPrivateAndABusinessAccountAndOpensTheMainScreen() {
        AuthActivity activity = open(false);
        View personal = form(activity, 0);
        type(personal, R.id.et_email, "ann@example.com");
        type(personal, R.id.et_password, "secret1");
        assertEquals("copied to the other form", "ann@example.com", text(form(activity, 1), R.id.et_email));
        click(personal, R.id.login_button);

        Intent main = started(activity);
        assertEquals(MAIN, main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(loginManager().isLoggedInAs(Profile.PRIVATE));

        activity = open(true);
        View business = form(activity, 1);
        assertEquals(View.VISIBLE, business.findViewById(R.id.et_account_no).getVisibility());
        type(business, R.id.et_account_no, "C42");
        type(business, R.id.et_email, "bob@acme.com");
        type(business, R.id.et_password, "secret2");
        click(business, R.id.login_button);
        assertEquals(MAIN, started(activity).getComponent().getClassName());
        assertEquals("C42", loginManager().getCurrentAccountInfo().getNumber());
    }
}
