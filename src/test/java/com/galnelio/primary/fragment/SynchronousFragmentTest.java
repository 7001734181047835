package com.galnelio.primary.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.activity.ResourceActivity2;
import com.galnelio.primary.bean.DetailResource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J4: OK on a grade tile of the Synchronous tab lists that grade's courses by subject tab in
 * ResourceActivity2; OK on a course opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class SynchronousFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        App.TOKEN = "1";
    }

    @Test
    public void gradeTileListsItsCoursesBySubjectAndOpensOne() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Backend.signIn("sync-code");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("togo", "no")).setup().windowFocusChanged(true).get();
        main.findViewById(R.id.tv_primary).requestFocus();
        // Down enters the tiles on the first one (七年级).
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourceActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("七年级", next.getStringExtra("p1"));

        ResourceActivity2 list = Robolectric.buildActivity(ResourceActivity2.class, next)
                .setup().windowFocusChanged(true).get();
        final GridView courses = list.findViewById(R.id.gv_content);
        GridView subjects = list.findViewById(R.id.gv_title);
        Backend.waitFor(() -> courses.getCount() == 1);
        assertEquals(3, subjects.getCount());
        assertEquals("语文", subjects.getItemAtPosition(0));
        assertEquals("TB0701YW", code(courses, 0));
        assertEquals("1/1", ((TextView) list.findViewById(R.id.tv_page)).getText().toString());

        // Up to the subject tabs, right to 数学, down into its courses, OK on the first.
        press(list, KeyEvent.KEYCODE_DPAD_UP);
        press(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("TB0701SX", code(courses, 0));
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TB0701SX", ((DetailResource) detail.getSerializableExtra("detail")).getResourceCode());
        assertEquals("output/TB0701SX.jpg", detail.getStringExtra("imgUrl"));
    }

    private static String code(GridView grid, int position) {
        return ((DetailResource) grid.getItemAtPosition(position)).getResourceCode();
    }

    // A key of the remote through the window's input stages, as the system delivers it (they also
    // move focus on a D-pad key nothing consumed).
    private static void press(Activity screen, int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
