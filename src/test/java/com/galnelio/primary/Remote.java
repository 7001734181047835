package com.galnelio.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Video.UniversalVideoView;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.activity.VIPActivity;
import com.galnelio.primary.bean.DetailResource;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does with the remote in a test: keys, the screens they open (started as the system
 * starts them on a TV) and the walks that several tests take.
 */
public class Remote {
    /** The resource qualifiers of a 1920x1080 TV screen, for {@code @Config(qualifiers = ...)}. */
    public static final String TV_SCREEN = "w960dp-h540dp-land-television-xhdpi";

    /**
     * A key of the remote, delivered to the focused window through its input stages as the system
     * delivers it (the stages also move focus on a D-pad key nothing consumed). The window needs
     * focus: see {@link #startScreen}.
     */
    public static void press(Activity screen, int keyCode) {
        // Down, then up, with the looper idled after each, so whatever the down posts runs before
        // the up arrives.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Sent through ViewRootImpl rather than dispatchKeyEvent, so the input stages run,
            // focus moves included.
            screen.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A key (down, then up) handed straight to a screen's dispatchKeyEvent, then the main looper idled. */
    public static void dispatchKey(Window.Callback screen, int keyCode) {
        // Skips the input stages: an unconsumed D-pad key moves no focus here.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK on the view, focused first. */
    public static void pressOk(Activity screen, View view) {
        // Fails if the view cannot take focus, instead of pressing OK on whatever has it.
        assertTrue(view.requestFocus());
        dispatchKey(screen, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** A screen started and shown with window focus, out of touch mode as a TV driven by its remote. */
    public static <T extends Activity> ActivityController<T> startScreen(Class<T> screen, Intent intent) {
        // Set before the activity is built. Outside touch mode, views that are focusable but not
        // focusable in touch mode can take focus, as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Window focus is what press() needs to deliver keys.
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
    }

    /** The main screen as the splash starts it after its countdown. */
    public static ActivityController<MainActivity> startMainScreen() {
        return startScreen(MainActivity.class, new Intent().putExtra("togo", "no"));
    }

    /**
     * The main screen with the tab focused (its page shown); the screens the start opened by
     * itself (logged out, the Me tab prompts a login) are set aside.
     */
    public static ActivityController<MainActivity> startMainScreenOnTab(int tab) {
        ActivityController<MainActivity> controller = startMainScreen();
        // Focusing a tab shows its page.
        controller.get().findViewById(tab).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops what the start opened by itself, such as the login prompt, so assertNextScreen
        // sees only what the test causes.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /** The intent of the next screen that {@code from} started, asserted to be for {@code screen}. */
    public static Intent assertNextScreen(Activity from, Class<?> screen) {
        // Each call takes one intent off the queue. If nothing was started, the next line fails
        // with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The intent of the next screen that {@code from} started, asserted to open the course (or
     * episode) {@code resourceCode} in DetailActivity.
     */
    public static Intent assertNextCourse(Activity from, String resourceCode) {
        Intent detail = assertNextScreen(from, DetailActivity.class);
        assertEquals(resourceCode, ((DetailResource) detail.getSerializableExtra("detail")).getResourceCode());
        return detail;
    }

    /** The next screen that {@code from} started, asserted to be {@code screen}, started. */
    public static <T extends Activity> ActivityController<T> openNextScreen(Activity from, Class<T> screen) {
        return startScreen(screen, assertNextScreen(from, screen));
    }

    /**
     * A link handed to the page's WebViewClient as the page follows it (under Robolectric a WebView
     * loads nothing); true where the client takes the link over.
     */
    public static boolean followLink(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * The sign-in page's redirect with the code (once the user has scanned the QR code) followed on
     * a login screen, until the screen says 登录成功 and finishes.
     */
    public static void signInThroughRedirect(Activity loginScreen, String redirectUrl) throws Exception {
        followLink(loginScreen.findViewById(R.id.webview), redirectUrl);
        // It needs both the screen finishing and the toast, since either alone may come from
        // another path.
        Backend.waitFor(() -> loginScreen.isFinishing() && "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * 七年级数学 opened as the course lists open it, until its free first episode plays (the test
     * gives the media info: Backend.addEpisodeMediaInfo).
     */
    public static ActivityController<DetailActivity> openCourse() throws Exception {
        // The fields a course list fills in before it opens the detail screen.
        DetailResource course = new DetailResource();
        course.setResourceCode("TB0701SX");
        course.setName("七年级数学");
        course.setSubject("数学");
        Intent intent = new Intent(App.getInstance(), DetailActivity.class)
                .putExtra("detail", course).putExtra("imgUrl", "output/TB0701SX.jpg");
        ActivityController<DetailActivity> controller = startScreen(DetailActivity.class, intent);
        waitForEpisodePlaying(controller.get(), "第1讲 正数和负数");
        return controller;
    }

    /** Waits until the detail screen plays the episode; returns its video view. */
    public static UniversalVideoView waitForEpisodePlaying(DetailActivity detail, String episode) throws Exception {
        UniversalVideoView video = detail.findViewById(R.id.videoView);
        TextView title = detail.findViewById(R.id.detailTitle);
        // Checks the title as well as isPlaying, so a different episode still playing does not
        // satisfy it.
        Backend.waitFor(() -> title.getText().toString().equals(episode) && video.isPlaying());
        return video;
    }

    /**
     * The user buys the year plan: 订购套餐 opens VIPActivity, the pay stand-in pays, and the VIP
     * screen's result comes back to the detail screen.
     */
    public static void buyVip(DetailActivity detail) throws Exception {
        // Set before the pay screen is built, so it reports a payment.
        DangBeiPayActivity.setPaidForTest(true);
        pressOk(detail, detail.findViewById(R.id.tv_buy_vip));
        // The detail screen starts VIP for a result; the intent is kept to hand that result back.
        Intent vipIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class, vipIntent).setup().get();
        TextView price = vip.findViewById(R.id.textView4);
        // Waits for the prices from the server before choosing the year plan.
        Backend.waitFor(() -> price.getText().toString().startsWith("￥"));
        pressOk(vip, vip.findViewById(R.id.year));
        ShadowActivity shadowVip = shadowOf(vip);
        // peek leaves the intent queued for the get on the next line.
        Backend.waitFor(() -> shadowVip.peekNextStartedActivityForResult() != null);
        Intent pay = shadowVip.getNextStartedActivityForResult().intent;
        DangBeiPayActivity payScreen = Robolectric.buildActivity(DangBeiPayActivity.class, pay).setup().get();
        Backend.waitFor(() -> payScreen.isFinishing());
        // Robolectric delivers no result between screens by itself, so each one is handed back
        // here.
        shadowVip.receiveResult(pay, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        Backend.waitFor(() -> vip.isFinishing());
        shadowVip.clearNextStartedActivities();
        // Only the result code goes back to the detail screen; the data is null.
        shadowOf(detail).receiveResult(vipIntent, shadowOf(vip).getResultCode(), null);
        Backend.waitFor(() -> App.ISVIP);
    }
}
