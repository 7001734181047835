package com.galnelio.primary.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.VIPActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.utils.ACache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UniversalVideoViewActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void reset() {
        DangBeiPayActivity.setPaidForTest(false);
        App.ISVIP = false;
        GoodsManager.end = new Date();
    }

    @Test
    public void fullScreenSeeksAutoplaysNextForVipAndBackResumesDetailThere() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Backend.signIn("full-vip");
        media(60000);
        ActivityController<DetailActivity> detailController = openCourse();
        DetailActivity detail = detailController.get();
        UniversalVideoView detailVideo = detail.findViewById(R.id.videoView);
        buyVip(detail);
        idle(Duration.ofSeconds(4));

        press(detail, detail.findViewById(R.id.tv_full_screen));
        idle(Duration.ZERO);
        Intent full = shadowOf(detail).getNextStartedActivity();
        int progress = full.getIntExtra("progress", -1);
        assertTrue(progress >= 4000);
        // The host takes the covered screen's surface away.
        detailController.pause().stop();
        detailVideo.surfaceDestroyed(detailVideo.getHolder());

        UniversalVideoViewActivity player = Robolectric.buildActivity(UniversalVideoViewActivity.class, full).setup().get();
        UniversalVideoView video = player.findViewById(R.id.videoView);
        Backend.waitFor(() -> video.isPlaying());
        assertEquals(progress, video.getCurrentPosition(), 500);
        idle(Duration.ofSeconds(3));
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(progress + 13000, video.getCurrentPosition(), 500);
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(progress + 3000, video.getCurrentPosition(), 500);

        // To the end, then the 6 s countdown and the next episode.
        idle(Duration.ofMillis(60000 - progress - 3000));
        assertEquals("后自动播放下一集", ((TextView) player.findViewById(R.id.tv_autoPlayText)).getText().toString());
        idle(Duration.ofSeconds(8));
        Backend.waitFor(() -> video.isPlaying());
        assertEquals("第2讲 有理数", ((TextView) player.findViewById(R.id.uvv_title)).getText().toString());
        idle(Duration.ofSeconds(2));
        int position = video.getCurrentPosition();

        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
        shadowOf(detail).receiveResult(full, 1, null);
        detailController.restart().resume();
        detailVideo.surfaceCreated(detailVideo.getHolder());
        Backend.waitFor(() -> detailVideo.isPlaying());
        assertEquals("第2讲 有理数", ((TextView) detail.findViewById(R.id.detailTitle)).getText().toString());
        assertEquals(position, detailVideo.getCurrentPosition(), 500);
    }

    @Test
    public void nonVipUserAtTheEndGetsThePurchasePromptAndEpisodeRestartsFromZero() throws Exception {
        // The full-screen player as DetailActivity starts it, for a user who is not (or no longer) VIP.
        Backend.signIn("full-free");
        media(20000);
        UniversalVideoViewActivity.list.clear();
        UniversalVideoViewActivity.list.add(episode("TB0701SX0001", "第1讲 正数和负数"));
        UniversalVideoViewActivity.list.add(episode("TB0701SX0002", "第2讲 有理数"));
        Intent full = new Intent(App.getInstance(), UniversalVideoViewActivity.class)
                .putExtra("video_url", url("TB0701SX0001")).putExtra("video_title", "第1讲 正数和负数")
                .putExtra("progress", 15000).putExtra("detail", UniversalVideoViewActivity.list.get(0));
        UniversalVideoViewActivity player = Robolectric.buildActivity(UniversalVideoViewActivity.class, full).setup().get();
        UniversalVideoView video = player.findViewById(R.id.videoView);
        Backend.waitFor(() -> video.isPlaying());

        idle(Duration.ofSeconds(5));
        assertEquals(ByVIPDialogActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
        ACache cache = ACache.get(player);
        assertEquals("0", cache.getAsString("progress"));
        assertEquals("TB0701SX0001", cache.getAsString("resourceCode"));
    }

    private static DetailResource episode(String code, String name) {
        DetailResource episode = new DetailResource();
        episode.setResourceCode(code);
        episode.setParentCode("TB0701SX");
        episode.setName(name);
        return episode;
    }

    private void media(int durationMs) {
        for (int i = 1; i <= 10; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(String.format("TB0701SX%04d", i))),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    private String url(String code) {
        return backend.server.baseUrl() + "/rsapi/v1/vod/" + code + ".mp4";
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Activity activity, View view) {
        assertTrue(view.requestFocus());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    // 七年级数学 opened as the course lists open it; its free first episode starts playing.
    private static ActivityController<DetailActivity> openCourse() throws Exception {
        DetailResource course = new DetailResource();
        course.setResourceCode("TB0701SX");
        course.setName("七年级数学");
        course.setSubject("数学");
        Intent intent = new Intent(App.getInstance(), DetailActivity.class)
                .putExtra("detail", course).putExtra("imgUrl", "output/TB0701SX.jpg");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        UniversalVideoView video = controller.get().findViewById(R.id.videoView);
        Backend.waitFor(() -> video.isPlaying());
        return controller;
    }

    // The user buys the year plan: 订购套餐 opens VIPActivity, the pay stand-in pays, and the
    // VIP screen's result comes back to the detail screen.
    private static void buyVip(DetailActivity detail) throws Exception {
        DangBeiPayActivity.setPaidForTest(true);
        press(detail, detail.findViewById(R.id.tv_buy_vip));
        Intent vipIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class, vipIntent).setup().get();
        TextView price = vip.findViewById(R.id.textView4);
        Backend.waitFor(() -> price.getText().toString().startsWith("￥"));
        press(vip, vip.findViewById(R.id.year));
        ShadowActivity shadowVip = shadowOf(vip);
        Backend.waitFor(() -> shadowVip.peekNextStartedActivityForResult() != null);
        Intent pay = shadowVip.getNextStartedActivityForResult().intent;
        DangBeiPayActivity payScreen = Robolectric.buildActivity(DangBeiPayActivity.class, pay).setup().get();
        Backend.waitFor(() -> payScreen.isFinishing());
        shadowVip.receiveResult(pay, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        Backend.waitFor(() -> vip.isFinishing());
        shadowVip.clearNextStartedActivities();
        shadowOf(detail).receiveResult(vipIntent, shadowOf(vip).getResultCode(), null);
        Backend.waitFor(() -> App.ISVIP);
    }
}
