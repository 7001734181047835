package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * J8 through LoginActivity: the sign-in page's redirect carries the code; an unknown user is
 * registered, signed in and saved, and the screen says 登录成功 and returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        App.TOKEN = "1";
    }

    @Test
    public void redirectWithCodeSignsTheNewUserInAndReturnsOk() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Under Robolectric the page loads nothing: hand its WebViewClient the redirect as the
        // sign-in page does once the user has scanned the QR code.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://www.learning-portal.example/us?code=login-code&state=STATE");

        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() && "登录成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String unionid = MySharedPreferencesUtils.getString("db2", "unionid", "");
        assertEquals(28, unionid.length());
        assertEquals(unionid, App.DBNAME);
        assertFalse(MySharedPreferencesUtils.getString("db2", "openid", "").isEmpty());
        assertFalse(MySharedPreferencesUtils.getString("db2", "nickname", "").isEmpty());
        assertFalse(App.TOKEN.isEmpty());
        assertEquals(App.TOKEN, MySharedPreferencesUtils.getString("db2", "token", ""));
    }
}
