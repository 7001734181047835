package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Video.UniversalVideoView;
import com.galnelio.primary.Video.UniversalVideoViewActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.manager.FavManager;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.DB;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void reset() {
        DangBeiPayActivity.setPaidForTest(false);
        App.ISVIP = false;
        GoodsManager.end = new Date();
    }

    @Test
    public void vipUserPlaysAPageTwoEpisodeFavouritesAndResumesItFromHistoryThenAutoplaysNext() throws Exception {
        ActivityController<DetailActivity> controller = openCourse("detail-vip");
        DetailActivity activity = controller.get();
        buyVip(activity);

        // Page 9-10, OK on episode 9 (VIP): play auth with the token, then the signed URL.
        RecyclerView tabs = activity.findViewById(R.id.resBanner);
        RecyclerView grid = activity.findViewById(R.id.gv_title);
        assertTrue(tabs.getChildAt(0).requestFocus());
        assertTrue(tabs.getChildAt(1).requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        press(activity, grid.getChildAt(0));
        playing(activity, "第9讲 有理数的除法");

        TextView collect = activity.findViewById(R.id.detailCollect);
        assertEquals("收藏", collect.getText().toString());
        press(activity, collect);
        assertEquals("已收藏", collect.getText().toString());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Keyed "parentCode-resourceCode"; the course lists give a course no parent code.
        assertTrue(FavManager.hasFav(activity, "null-TB0701SX"));

        press(activity, activity.findViewById(R.id.tv_full_screen));
        shadowOf(Looper.getMainLooper()).idle();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(UniversalVideoViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(url("TB0701SX0009"), full.getStringExtra("video_url"));

        // Back after 5 s: the progress is in the history, and the history opens the episode there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        RecordItem row = DB.getHistoryList(activity, 1, 999, false).get(0);
        assertEquals("TB0701SX-TB0701SX0009", row.getId());
        assertEquals(5000, row.getProgress(), 500);
        DetailResource episode = AssetsUtils.getResByPCAndRC(row.getParentCode(), row.getCode());
        DetailActivity.startForResult(activity, episode, episode.getCover(), row.getProgress());
        DetailActivity resumed = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        UniversalVideoView video = playing(resumed, "第9讲 有理数的除法");
        assertEquals(row.getProgress(), video.getCurrentPosition(), 500);

        // At the end a 6 s countdown, then the next episode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000 - row.getProgress()));
        assertEquals("后自动播放下一集", ((TextView) resumed.findViewById(R.id.tv_autoPlayText)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        playing(resumed, "第10讲 有理数的乘方");
    }

    @Test
    public void nonVipUserPagesToAPaidEpisodeAndIsSentToBuyAPlan() throws Exception {
        DetailActivity activity = openCourse("detail-free").get();
        RecyclerView tabs = activity.findViewById(R.id.resBanner);
        RecyclerView grid = activity.findViewById(R.id.gv_title);
        assertEquals("集数: 10集", ((TextView) activity.findViewById(R.id.detailJS)).getText().toString());
        assertEquals(2, tabs.getChildCount());
        assertEquals("9-10", ((TextView) tabs.getChildAt(1).findViewById(R.id.resBack)).getText().toString());
        assertEquals(8, grid.getChildCount());

        // Up from the grid lands on the page tab last used, right moves to the next page.
        assertTrue(tabs.getChildAt(0).requestFocus());
        assertTrue(tabs.getChildAt(1).requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        // Down from the buttons onto the first tab goes back to the page in use.
        assertTrue(activity.findViewById(R.id.detailCollect).requestFocus());
        tabs.getChildAt(0).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(1).isFocused());
        assertEquals(2, grid.getChildCount());
        View ninth = grid.getChildAt(0);
        assertEquals("第9讲 有理数的除法", ((TextView) ninth.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("VIP", ((TextView) ninth.findViewById(R.id.itemTips)).getText().toString());

        press(activity, ninth);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你尚未购买任何套餐，无法观看此视频", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        View buy = dialog.findViewById(R.id.dialog_positive);
        assertTrue(buy.isFocused());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(VIPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private ActivityController<DetailActivity> openCourse(String user) throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Backend.signIn(user);
        for (int i = 1; i <= 10; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(String.format("TB0701SX%04d", i))),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        DetailResource course = new DetailResource();
        course.setResourceCode("TB0701SX");
        course.setName("七年级数学");
        course.setSubject("数学");
        Intent intent = new Intent(App.getInstance(), DetailActivity.class)
                .putExtra("detail", course).putExtra("imgUrl", "output/TB0701SX.jpg");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        playing(controller.get(), "第1讲 正数和负数");
        return controller;
    }

    private static UniversalVideoView playing(DetailActivity activity, String episode) throws Exception {
        UniversalVideoView video = activity.findViewById(R.id.videoView);
        TextView title = activity.findViewById(R.id.detailTitle);
        Backend.waitFor(() -> title.getText().toString().equals(episode) && video.isPlaying());
        return video;
    }

    private String url(String code) {
        return backend.server.baseUrl() + "/rsapi/v1/vod/" + code + ".mp4";
    }

    private static void press(android.app.Activity activity, View view) {
        assertTrue(view.requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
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
