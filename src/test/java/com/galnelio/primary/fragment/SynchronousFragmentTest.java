package com.galnelio.primary.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.activity.ResourceActivity2;
import com.galnelio.primary.bean.DetailResource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * OK on a grade tile of the Synchronous tab lists that grade's courses by subject tab in
 * ResourceActivity2; OK on a course opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Remote.TV_SCREEN)
public class SynchronousFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void gradeTileListsItsCoursesBySubjectAndOpensOne() throws Exception {
        Backend.signIn("sync-code");
        MainActivity main = Remote.startMainScreenOnTab(R.id.tv_primary).get();
        // Down enters the tiles on the first one (七年级).
        Remote.press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        ResourceActivity2 list = Remote.openNextScreen(main, ResourceActivity2.class).get();
        // The grade tile passes the grade as "p1", the same extra ResourceActivity reads.
        assertEquals("七年级", list.getIntent().getStringExtra("p1"));
        final GridView courses = list.findViewById(R.id.gv_content);
        GridView subjects = list.findViewById(R.id.gv_title);
        // Waits on the courses. The subject tabs are filled by the time the courses are.
        Backend.waitFor(() -> courses.getCount() == 1);
        // Three tabs here, 语文 first. The first subject's single course is shown first.
        assertEquals(3, subjects.getCount());
        assertEquals("语文", subjects.getItemAtPosition(0));
        assertEquals("TB0701YW", code(courses, 0));
        assertEquals("1/1", ((TextView) list.findViewById(R.id.tv_page)).getText().toString());

        // Up to the subject tabs, right to 数学, down into its courses, OK on the first.
        Remote.press(list, KeyEvent.KEYCODE_DPAD_UP);
        // Moving focus to 数学 switches the listed courses without OK.
        Remote.press(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("TB0701SX", code(courses, 0));
        Remote.press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = Remote.assertNextCourse(list, "TB0701SX");
        // The image path passes through unchanged to the course screen.
        assertEquals("output/TB0701SX.jpg", detail.getStringExtra("imgUrl"));
    }

    /**
     * Grid items are DetailResource; the cast fails on any other item type.
     */
    private static String code(GridView grid, int position) {
        return ((DetailResource) grid.getItemAtPosition(position)).getResourceCode();
    }
}
