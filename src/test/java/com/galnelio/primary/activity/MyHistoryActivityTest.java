package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.utils.DB;
import com.galnelio.primary.utils.DataBaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/**
 * J10: the watch history of a non-VIP user: a free episode watched today, a paid one earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHistoryActivityTest {
    private MyHistoryActivity activity;

    @Before
    public void setUp() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        App.ISVIP = false;
        // DataBaseOpenHelper keeps one helper per name for the whole process: a fresh name.
        App.DBNAME = "history" + System.nanoTime();
        Context context = RuntimeEnvironment.getApplication();
        DB.saveProgress(context, episode("TB0701SX0001", 250000), 250000);
        DB.saveProgress(context, episode("TB0701SX0002", 5000), 5000);
        // Watched two days ago: the time column holds Date.toString() text.
        ContentValues earlier = new ContentValues();
        earlier.put("time", new Date(System.currentTimeMillis() - 2 * 86400000L).toString());
        DataBaseOpenHelper.getInstance(context, App.DBNAME, 1, new ArrayList<String>()).getWritableDatabase()
                .update("history", earlier, "ID=?", new String[]{"TB0701SX-TB0701SX0002"});

        activity = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        App.ISVIP = false;
    }

    @Test
    public void okOnTodaysFreeEpisodeOpensTheCourseAtItsProgress() {
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.today)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.earlier)).getAdapter().getItemCount());

        press(KeyEvent.KEYCODE_DPAD_CENTER);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(250000, next.getIntExtra("history", 0));
        assertEquals("TB0701SX", ((DetailResource) next.getSerializableExtra("detail")).getResourceCode());
    }

    @Test
    public void nonVipOkOnAnEarlierPaidEpisodeGetsThePurchasePrompt() {
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ByVIPDialogActivity.class.getName(), next.getComponent().getClassName());
    }

    // A key of the remote as the window delivers it: to the activity, and for an unhandled arrow
    // the focus moves to the next view in that direction (what ViewRootImpl does on a device).
    private void press(int code) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecordItem episode(String code, int progress) {
        String id = "TB0701SX-" + code;
        return new RecordItem(600000, "TB0701SX", id, id, code, "第1讲 正数和负数", progress, "", "output/TB0701SX.jpg");
    }
}
