package com.galnelio.primary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.Login2Activity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.bean.DetailResource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A link of the recommend page (`…?rscode=<package code>`), as its WebView hands it to the
 * fragment's WebViewClient, opens that course; logged out it opens the login, an unknown code
 * toasts. (Robolectric's WebView loads no page, so the test follows the link the page would.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Remote.TV_SCREEN)
public class RecommendFragment2Test {
    /**
     * The course code is appended directly after rscode=.
     */
    private static final String LINK = "http://www.content-host.example/app/cfgpage/cztbpy/detail.html?rscode=";

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Test
    public void pageLinkOpensTheCourse() throws Exception {
        Backend.signIn("recommend-code");
        // The trailing &from=index must not become part of the course code.
        assertTrue(follow(LINK + "TB0701SX&from=index"));
        Intent detail = Remote.assertNextCourse(main, "TB0701SX");
        assertEquals("七年级数学同步精讲（人教版）", ((DetailResource) detail.getSerializableExtra("detail")).getName());
        // The image path goes to the course screen as a relative path.
        assertEquals("output/TB0701SX.jpg", detail.getStringExtra("imgUrl"));
    }

    @Test
    public void loggedOutLinkOpensTheLoginAndUnknownCodeToasts() throws Exception {
        // No sign-in has happened yet, so this link opens the login instead of the course.
        follow(LINK + "TB0701SX");
        Remote.assertNextScreen(main, Login2Activity.class);

        Backend.signIn("recommend-code");
        // XX0000 matches no course.
        follow(LINK + "XX0000");
        // An unknown code starts no screen; it only toasts.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("查找不到资源", ShadowToast.getTextOfLatestToast());
    }

    // The main screen on the Recommend tab; the link goes to the WebViewClient the fragment set.
    private boolean follow(String url) {
        // The main screen is created on the first link only. Both links in a test then go through
        // the same screen and fragment.
        if (main == null) {
            main = Remote.startMainScreenOnTab(R.id.tv_child).get();
        }
        // The Recommend fragment is the one in mainFragment when started on tv_child.
        RecommendFragment2 recommend = (RecommendFragment2) main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        WebView page = recommend.getView().findViewById(R.id.wv);
        return Remote.followLink(page, url);
    }
}
