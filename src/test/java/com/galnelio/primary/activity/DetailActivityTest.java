/*
 * Exercises the course detail screen against the Backend rule. A signed-in user opens 七年级数学
 * through Remote.openCourse, whose ten episodes are paged as 1-8 and 9-10, and may buy VIP first.
 * The test then moves focus between the page tabs and the episode grid as a remote would. Cases
 * check VIP playback of a page-two episode with favouriting, resuming from history and autoplay.
 * They also check that an episode chosen while the server is slow still plays after the page
 * changes. The last case checks that a free user choosing a paid episode gets the purchase dialog,
 * which leads to VIPActivity.
 */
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

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.Video.UniversalVideoView;
import com.galnelio.primary.Video.UniversalVideoViewActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.manager.FavManager;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.DB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void vipUserPlaysAPageTwoEpisodeFavouritesAndResumesItFromHistoryThenAutoplaysNext() throws Exception {
        Backend.signIn("detail-vip");
        // Each episode reports 20000 ms. The end-of-episode idle below is computed from this
        // length.
        backend.addEpisodeMediaInfo(20000);
        ActivityController<DetailActivity> controller = Remote.openCourse();
        DetailActivity activity = controller.get();
        Remote.buyVip(activity);

        // Page 9-10, OK on episode 9 (VIP): play auth with the token, then the signed URL.
        RecyclerView tabs = activity.findViewById(R.id.resBanner);
        RecyclerView grid = activity.findViewById(R.id.gv_title);
        // Focus goes to the first tab and then the second, which switches the grid to page 9-10.
        // The idle lets the posted page change run.
        assertTrue(tabs.getChildAt(0).requestFocus());
        assertTrue(tabs.getChildAt(1).requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        // On page 9-10 the grid's first child is episode 9.
        Remote.pressOk(activity, grid.getChildAt(0));
        Remote.waitForEpisodePlaying(activity, "第9讲 有理数的除法");

        TextView collect = activity.findViewById(R.id.detailCollect);
        assertEquals("收藏", collect.getText().toString());
        Remote.pressOk(activity, collect);
        assertEquals("已收藏", collect.getText().toString());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Keyed "parentCode-resourceCode"; the course lists give a course no parent code.
        assertTrue(FavManager.hasFav(activity, "null-TB0701SX"));

        Remote.pressOk(activity, activity.findViewById(R.id.tv_full_screen));
        Intent full = Remote.assertNextScreen(activity, UniversalVideoViewActivity.class);
        // The player gets the signed URL that the backend gives for episode TB0701SX0009.
        assertEquals(backend.videoUrl("TB0701SX0009"), full.getStringExtra("video_url"));

        // Back after 5 s: the progress is in the history, and the history opens the episode there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only ACTION_DOWN is sent, and the screen is already finishing on it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        RecordItem row = DB.getHistoryList(activity, 1, 999, false).get(0);
        // The history id joins the parent code and the episode code, here course TB0701SX and
        // episode TB0701SX0009.
        assertEquals("TB0701SX-TB0701SX0009", row.getId());
        // Five seconds of looper time gives about 5000 ms of progress, within 500 ms.
        assertEquals(5000, row.getProgress(), 500);
        DetailResource episode = AssetsUtils.getResByPCAndRC(row.getParentCode(), row.getCode());
        // Resumes as the history list would: the episode is looked up from the row's codes and
        // started with the row's progress. The new screen is built from the intent this call
        // started.
        DetailActivity.startForResult(activity, episode, episode.getCover(), row.getProgress());
        DetailActivity resumed = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        UniversalVideoView video = Remote.waitForEpisodePlaying(resumed, "第9讲 有理数的除法");
        assertEquals(row.getProgress(), video.getCurrentPosition(), 500);

        // At the end a 6 s countdown, then the next episode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000 - row.getProgress()));
        // Idling 20000 - progress ms reaches the end, and by then the history row holds the full
        // 20000 ms.
        assertEquals("后自动播放下一集", ((TextView) resumed.findViewById(R.id.tv_autoPlayText)).getText().toString());
        assertEquals(20000, DB.getHistoryList(resumed, 1, 999, false).get(0).getProgress());
        // Eight seconds covers the 6 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Remote.waitForEpisodePlaying(resumed, "第10讲 有理数的乘方");
    }

    @Test
    public void episodeChosenBeforeMovingToAnotherPageTabIsTheOneThatPlays() throws Exception {
        Backend.signIn("detail-slow");
        backend.addEpisodeMediaInfo(20000);
        DetailActivity activity = Remote.openCourse().get();
        Remote.buyVip(activity);
        RecyclerView tabs = activity.findViewById(R.id.resBanner);
        RecyclerView grid = activity.findViewById(R.id.gv_title);
        // A slow server: its one request thread waits on a request still arriving.
        try (Socket slow = new Socket("127.0.0.1", backend.server.port())) {
            // Sends a request line with no terminating blank line, so the server keeps waiting on
            // it. The 300 ms sleep gives it time to pick the socket up.
            slow.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
            Thread.sleep(300);
            // Episode 2 is chosen on page one while the server is held. The page then moves to
            // 9-10 before any answer arrives.
            Remote.pressOk(activity, grid.getChildAt(1));
            assertTrue(tabs.getChildAt(0).requestFocus());
            assertTrue(tabs.getChildAt(1).requestFocus());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The socket closes at the end of the try block, which releases the server. The episode
        // chosen first, not one from the new page, must play.
        Remote.waitForEpisodePlaying(activity, "第2讲 有理数");
    }

    @Test
    public void nonVipUserPagesToAPaidEpisodeAndIsSentToBuyAPlan() throws Exception {
        Backend.signIn("detail-free");
        backend.addEpisodeMediaInfo(20000);
        DetailActivity activity = Remote.openCourse().get();
        RecyclerView tabs = activity.findViewById(R.id.resBanner);
        RecyclerView grid = activity.findViewById(R.id.gv_title);
        assertEquals("集数: 10集", ((TextView) activity.findViewById(R.id.detailJS)).getText().toString());
        assertEquals(2, tabs.getChildCount());
        assertEquals("9-10", ((TextView) tabs.getChildAt(1).findViewById(R.id.resBack)).getText().toString());
        // Ten episodes make two tabs, and the first page shows 8 of them.
        assertEquals(8, grid.getChildCount());

        // Up from the grid lands on the page tab last used, right moves to the next page.
        assertTrue(tabs.getChildAt(0).requestFocus());
        assertTrue(tabs.getChildAt(1).requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        // Down from the buttons onto the first tab goes back to the page in use.
        assertTrue(activity.findViewById(R.id.detailCollect).requestFocus());
        // The result is not asserted, because focus ends on the second tab instead, as checked
        // next.
        tabs.getChildAt(0).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(1).isFocused());
        // The page in use, 9-10, shows 2 episodes.
        assertEquals(2, grid.getChildCount());
        View ninth = grid.getChildAt(0);
        assertEquals("第9讲 有理数的除法", ((TextView) ninth.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("VIP", ((TextView) ninth.findViewById(R.id.itemTips)).getText().toString());

        Remote.pressOk(activity, ninth);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你尚未购买任何套餐，无法观看此视频", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        View buy = dialog.findViewById(R.id.dialog_positive);
        // The buy button holds focus, so DPAD_CENTER sent to the dialog presses it.
        assertTrue(buy.isFocused());
        Remote.dispatchKey(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextScreen(activity, VIPActivity.class);
    }
}
