package com.galnelio.primary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.Login2Activity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.bean.DetailResource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J3: a link of the recommend page (`…?rscode=<package code>`), as its WebView hands it to the
 * fragment's WebViewClient, opens that course; logged out it opens the login, an unknown code
 * toasts. (Robolectric's WebView loads no page, so the test follows the link the page would.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class RecommendFragment2Test {
    private static final String LINK = "http://www.content-host.example/app/cfgpage/cztbpy/detail.html?rscode=";

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @After
    public void tearDown() {
        App.TOKEN = "1";
    }

    @Test
    public void pageLinkOpensTheCourse() throws Exception {
        Backend.signIn("recommend-code");
        assertTrue(follow(LINK + "TB0701SX&from=index"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailResource course = (DetailResource) detail.getSerializableExtra("detail");
        assertEquals("TB0701SX", course.getResourceCode());
        assertEquals("七年级数学同步精讲（人教版）", course.getName());
        assertEquals("output/TB0701SX.jpg", detail.getStringExtra("imgUrl"));
    }

    @Test
    public void loggedOutLinkOpensTheLoginAndUnknownCodeToasts() throws Exception {
        follow(LINK + "TB0701SX");
        assertEquals(Login2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Backend.signIn("recommend-code");
        follow(LINK + "XX0000");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("查找不到资源", ShadowToast.getTextOfLatestToast());
    }

    // The main screen on the Recommend tab; the link goes to the WebViewClient the fragment set.
    private boolean follow(String url) {
        if (main == null) {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("togo", "no"))
                    .setup().windowFocusChanged(true).get();
            main.findViewById(R.id.tv_child).requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
            // Set aside what the start opened by itself (logged out, the Me tab prompts a login).
            while (shadowOf(main).getNextStartedActivity() != null) {
                // drop it
            }
        }
        RecommendFragment2 recommend = (RecommendFragment2) main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        WebView page = recommend.getView().findViewById(R.id.wv);
        WebViewClient client = shadowOf(page).getWebViewClient();
        return client.shouldOverrideUrlLoading(page, url);
    }
}
