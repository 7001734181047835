package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.eventbusbean.LoginEventBus;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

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
        App.TOKEN = "1";
    }

    @Test
    public void redirectWithCodeSignsTheNewUserInAndPostsLoginEvent() throws Exception {
        EventBus.getDefault().register(listener);
        final Login2Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Under Robolectric the page loads nothing: hand its WebViewClient the redirect as the
        // sign-in page does once the user has scanned the QR code.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://www.login.example/us?code=login2-code&state=STATE");

        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() && "登录成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, listener.logins);
        String unionid = MySharedPreferencesUtils.getString("db2", "unionid", "");
        assertEquals(28, unionid.length());
        assertEquals(unionid, App.DBNAME);
        assertFalse(MySharedPreferencesUtils.getString("db2", "openid", "").isEmpty());
        assertFalse(MySharedPreferencesUtils.getString("db2", "nickname", "").isEmpty());
        assertFalse(App.TOKEN.isEmpty());
        assertEquals(App.TOKEN, MySharedPreferencesUtils.getString("db2", "token", ""));
    }
}
