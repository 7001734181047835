package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;

import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.eventbusbean.LoginEventBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J8 through Login2Activity: the sign-in page's redirect signs the new user in, saves it and
 * posts LoginEventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class Login2ActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Listener listener = new Listener();

    public static class Listener {
        volatile int logins;

        @Subscribe
        public void onLogin(LoginEventBus event) {
            logins++;
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void redirectWithCodeSignsTheNewUserInAndPostsLoginEvent() throws Exception {
        EventBus.getDefault().register(listener);
        Login2Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        Remote.signInThroughRedirect(activity, "https://www.login.example/us?code=login2-code&state=STATE");

        assertEquals(1, listener.logins);
        Backend.assertLoginSaved();
    }
}
