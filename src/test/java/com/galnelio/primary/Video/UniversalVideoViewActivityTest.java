/*
 * Drives the full-screen player activity under Robolectric against the Backend rule's server. Each
 * test signs a user in, registers episode media info of a fixed length, then starts the player
 * from the detail screen's full-screen button or from a hand-built intent. Playback time moves
 * only when the main looper clock is advanced, so positions, seek steps and the end-of-episode
 * countdown are all checked in looper milliseconds. The cases cover seeking and VIP autoplay with
 * the result handed back to the detail screen, a two-step Back out of fullscreen, and the non-VIP
 * prompt at the end together with the saved progress and history.
 */
package com.galnelio.primary.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.utils.ACache;
import com.galnelio.primary.utils.DB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UniversalVideoViewActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void fullScreenSeeksAutoplaysNextForVipAndBackResumesDetailThere() throws Exception {
        Backend.signIn("full-vip");
        // Every episode reports 60000 ms here, and the idle arithmetic later in this test that
        // reaches the end depends on that length.
        backend.addEpisodeMediaInfo(60000);
        ActivityController<DetailActivity> detailController = Remote.openCourse();
        DetailActivity detail = detailController.get();
        UniversalVideoView detailVideo = detail.findViewById(R.id.videoView);
        Remote.buyVip(detail);
        // Four seconds of looper time, so the full-screen intent carries a progress of at least
        // 4000 ms, which is asserted just below.
        idle(Duration.ofSeconds(4));

        Remote.pressOk(detail, detail.findViewById(R.id.tv_full_screen));
        idle(Duration.ZERO);
        Intent full = shadowOf(detail).getNextStartedActivity();
        // A missing extra reads as -1 and fails the check below.
        int progress = full.getIntExtra("progress", -1);
        assertTrue(progress >= 4000);
        // The host takes the covered screen's surface away.
        detailController.pause().stop();
        detailVideo.surfaceDestroyed(detailVideo.getHolder());

        UniversalVideoViewActivity player = Robolectric.buildActivity(UniversalVideoViewActivity.class, full).setup().get();
        UniversalVideoView video = player.findViewById(R.id.videoView);
        Backend.waitFor(() -> video.isPlaying());
        // 500 ms of slack, because the player resumes near the handed-over progress rather than at
        // that exact millisecond.
        assertEquals(progress, video.getCurrentPosition(), 500);
        idle(Duration.ofSeconds(3));
        // Three seconds in, the position is progress + 3000. Right lands at progress + 13000, so
        // one step seeks 10 s forward. Left then returns to progress + 3000, 10 s back.
        Remote.dispatchKey(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(progress + 13000, video.getCurrentPosition(), 500);
        Remote.dispatchKey(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(progress + 3000, video.getCurrentPosition(), 500);

        // To the end, then the 6 s countdown and the next episode.
        idle(Duration.ofMillis(60000 - progress - 3000));
        // From progress + 3000, idling 60000 - progress - 3000 ms reaches the 60000 ms end
        // exactly. For example, progress 4200 idles 52800 ms.
        assertEquals("后自动播放下一集", ((TextView) player.findViewById(R.id.tv_autoPlayText)).getText().toString());
        // Eight seconds covers the 6 s countdown with 2 s to spare.
        idle(Duration.ofSeconds(8));
        Backend.waitFor(() -> video.isPlaying());
        assertEquals("第2讲 有理数", ((TextView) player.findViewById(R.id.uvv_title)).getText().toString());
        idle(Duration.ofSeconds(2));
        // Taken 2 s into episode 2, so the detail screen can be checked for resuming at this same
        // point.
        int position = video.getCurrentPosition();

        Remote.dispatchKey(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
        // The player's result is handed to the detail screen by hand, because separately built
        // Robolectric activities do not pass results to each other.
        shadowOf(detail).receiveResult(full, 1, null);
        detailController.restart().resume();
        // Restores the surface that was removed before the player started, so the detail video can
        // play again.
        detailVideo.surfaceCreated(detailVideo.getHolder());
        Backend.waitFor(() -> detailVideo.isPlaying());
        assertEquals("第2讲 有理数", ((TextView) detail.findViewById(R.id.detailTitle)).getText().toString());
        assertEquals(position, detailVideo.getCurrentPosition(), 500);

        // At its end the detail screen autoplays the episode after the one it resumed.
        idle(Duration.ofMillis(60000 - position + 8000));
        // The idle of 60000 - position + 8000 ms runs past episode 2's end and its 6 s countdown.
        Remote.waitForEpisodePlaying(detail, "第3讲 数轴");
    }

    @Test
    public void backInFullscreenLeavesItFirstAndTheNextBackFinishes() throws Exception {
        Backend.signIn("full-keys");
        backend.addEpisodeMediaInfo(20000);
        // The list is static and shared by every test, so it is cleared to stop episodes from an
        // earlier test from remaining in it.
        UniversalVideoViewActivity.list.clear();
        UniversalVideoViewActivity.list.add(episode("TB0701SX0001", "第1讲 正数和负数"));
        Intent full = new Intent(App.getInstance(), UniversalVideoViewActivity.class)
                .putExtra("video_url", backend.videoUrl("TB0701SX0001")).putExtra("detail", UniversalVideoViewActivity.list.get(0));
        UniversalVideoViewActivity player = Remote.startScreen(UniversalVideoViewActivity.class, full).get();
        UniversalVideoView video = player.findViewById(R.id.videoView);
        Backend.waitFor(() -> video.isPlaying());
        // Fullscreen is turned on directly on the view, giving the first Back something to leave.
        video.setFullscreen(true);
        // Goes through the window's input stages rather than dispatchKeyEvent. The first Back only
        // leaves fullscreen, and the activity keeps running.
        Remote.press(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.isFinishing());
        Remote.press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
    }

    @Test
    public void nonVipUserAtTheEndGetsThePurchasePromptAndEpisodeRestartsFromZero() throws Exception {
        // The full-screen player as DetailActivity starts it, for a user who is not (or no longer) VIP.
        Backend.signIn("full-free");
        backend.addEpisodeMediaInfo(20000);
        UniversalVideoViewActivity.list.clear();
        UniversalVideoViewActivity.list.add(episode("TB0701SX0001", "第1讲 正数和负数"));
        UniversalVideoViewActivity.list.add(episode("TB0701SX0002", "第2讲 有理数"));
        Intent full = new Intent(App.getInstance(), UniversalVideoViewActivity.class)
                .putExtra("video_url", backend.videoUrl("TB0701SX0001")).putExtra("video_title", "第1讲 正数和负数")
                .putExtra("progress", 15000).putExtra("detail", UniversalVideoViewActivity.list.get(0));
        UniversalVideoViewActivity player = Robolectric.buildActivity(UniversalVideoViewActivity.class, full).setup().get();
        UniversalVideoView video = player.findViewById(R.id.videoView);
        Backend.waitFor(() -> video.isPlaying());

        idle(Duration.ofSeconds(5));
        // At the end a non-VIP user is sent to ByVIPDialogActivity instead of the autoplay
        // countdown.
        Remote.assertNextScreen(player, ByVIPDialogActivity.class);
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
        ACache cache = ACache.get(player);
        // The cache holds progress "0", so the episode restarts from zero next time. The history
        // still records the full 20000 ms.
        assertEquals("0", cache.getAsString("progress"));
        assertEquals("TB0701SX0001", cache.getAsString("resourceCode"));
        assertEquals(20000, DB.getHistoryList(player, 1, 999, false).get(0).getProgress());
    }

    /**
     * Builds an episode under the course code TB0701SX, with only the code and name the player
     * reads.
     */
    private static DetailResource episode(String code, String name) {
        DetailResource episode = new DetailResource();
        episode.setResourceCode(code);
        episode.setParentCode("TB0701SX");
        episode.setName(name);
        return episode;
    }

    /**
     * Advances the main looper clock by the given time and runs the tasks that fall due.
     * Duration.ZERO runs only what is already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
