/*
 * Seeds a fresh history database with two episodes of course TB0701SX, moves the second one's time
 * back two days by a direct update, and opens MyHistoryActivity as a non-VIP user. The first test
 * checks the today and earlier lists and that OK on today's episode opens its course at the saved
 * progress; the second moves down to the earlier paid episode and expects the purchase prompt.
 * tearDown calls Backend.resetStaticState after each test.
 */
package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.utils.DB;
import com.galnelio.primary.utils.DataBaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/**
 * The watch history of a non-VIP user: a free episode watched today, a paid one earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHistoryActivityTest {
    private MyHistoryActivity activity;

    @Before
    public void setUp() {
        // ISVIP is static and could be left true by another test, so it is set before the screen
        // reads it.
        App.ISVIP = false;
        // DataBaseOpenHelper keeps one helper per name for the whole process: a fresh name.
        App.DBNAME = "history" + System.nanoTime();
        Context context = RuntimeEnvironment.getApplication();
        // 250000 is the progress the course screen must later receive as its history extra.
        DB.saveProgress(context, Backend.watchedEpisode("TB0701SX0001", 250000), 250000);
        DB.saveProgress(context, Backend.watchedEpisode("TB0701SX0002", 5000), 5000);
        // Watched two days ago: the time column holds Date.toString() text.
        ContentValues earlier = new ContentValues();
        // 2 * 86400000 ms is two days; the long literal keeps the product from overflowing int.
        earlier.put("time", new Date(System.currentTimeMillis() - 2 * 86400000L).toString());
        // The row id joins the course code and episode code with a hyphen.
        DataBaseOpenHelper.getInstance(context, App.DBNAME, 1, new ArrayList<String>()).getWritableDatabase()
                .update("history", earlier, "ID=?", new String[]{"TB0701SX-TB0701SX0002"});

        activity = Remote.startScreen(MyHistoryActivity.class, new Intent()).get();
        // idle runs the queued main-thread work so both lists are filled before any test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Backend.resetStaticState();
    }

    @Test
    public void okOnTodaysFreeEpisodeOpensTheCourseAtItsProgress() {
        // One row in each list: today's is the first episode, the earlier one the backdated
        // second.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.today)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.earlier)).getAdapter().getItemCount());

        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        Intent next = Remote.assertNextCourse(activity, "TB0701SX");
        assertEquals(250000, next.getIntExtra("history", 0));
    }

    @Test
    public void nonVipOkOnAnEarlierPaidEpisodeGetsThePurchasePrompt() {
        // Down moves focus from today's row into the earlier list.
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        Remote.assertNextScreen(activity, ByVIPDialogActivity.class);
    }
}
