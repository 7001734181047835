/*
 * Counts LoginEventBus posts with a Listener registered on the default EventBus. tearDown
 * unregisters it after each test, so no subscriber carries over. The network-error case replaces
 * the client's server address before the activity starts, so the exchange after the redirect is
 * not answered by the Backend rule's server.
 */
package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.eventbusbean.LoginEventBus;
import com.galnelio.primary.net.OkHttp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login through Login2Activity: the sign-in page's redirect signs the new user in, saves it and
 * posts LoginEventBus; a network error says so and shows a new QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class Login2ActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Listener listener = new Listener();

    public static class Listener {
        /**
         * Volatile, so a count made on the posting thread is seen by the test thread.
         */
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

        // A single redirect must post exactly one login event.
        assertEquals(1, listener.logins);
        Backend.assertLoginSaved();
    }

    @Test
    public void networkErrorAfterTheScanSaysSoAndRefreshesTheQrCode() throws Exception {
        System.setProperty(OkHttp.SERVER_PROPERTY, "http://127.0.0.1:1");
        Login2Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        Remote.followLink(activity.findViewById(R.id.webview), "https://www.login.example/us?code=login2-code&state=STATE");
        // Waits until the failure toast is shown and the latest dialog, a ProgressDialog, is
        // showing the QR refresh message.
        Backend.waitFor(() -> "登录失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && ShadowDialog.getLatestDialog().isShowing()
                && "正在更新登录二维码…".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }
}
