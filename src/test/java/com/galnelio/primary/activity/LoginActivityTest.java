package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J8 through LoginActivity: the sign-in page's redirect carries the code; an unknown user is
 * registered, signed in and saved, and the screen says 登录成功 and returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void redirectWithCodeSignsTheNewUserInAndReturnsOk() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Remote.signInThroughRedirect(activity, "https://www.learning-portal.example/us?code=login-code&state=STATE");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Backend.assertLoginSaved();
    }
}
