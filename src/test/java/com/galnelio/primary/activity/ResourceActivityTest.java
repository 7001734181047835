package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.adapter.ChildViewAdapter;
import com.galnelio.primary.bean.DetailResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J16: ResourceActivity has no caller; opened with a grade (extra p1) it lists that grade's
 * courses of the first subject tab, and OK on a course opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class ResourceActivityTest {

    @Test
    public void gradeExtraListsItsCoursesAndOkOpensOne() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ResourceActivity screen = Robolectric.buildActivity(ResourceActivity.class,
                new Intent().putExtra("p1", "七年级")).setup().windowFocusChanged(true).get();
        final RecyclerView subjects = screen.findViewById(R.id.resBanner);
        RecyclerView courses = screen.findViewById(R.id.gv_title);
        Backend.waitFor(() -> subjects.getAdapter().getItemCount() == 2);
        // Tabs in the order the courses bring them (数学, 语文); the first tab's course is shown.
        assertEquals(1, courses.getAdapter().getItemCount());
        assertEquals("TB0701SX", ((ChildViewAdapter) courses.getAdapter()).getList().get(0).getResourceCode());
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.tv_page)).getText().toString());

        // Focus starts on the subject tab; down to the course, OK opens it.
        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TB0701SX", ((DetailResource) detail.getSerializableExtra("detail")).getResourceCode());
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
