package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.adapter.ChildViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ResourceActivity has no caller; opened with a grade (extra p1) it lists that grade's
 * courses of the first subject tab, and OK on a course opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Remote.TV_SCREEN)
public class ResourceActivityTest {

    @Test
    public void gradeExtraListsItsCoursesAndOkOpensOne() throws Exception {
        // The grade reaches the screen only through the "p1" extra. With 七年级 the screen lists
        // seventh-grade courses.
        ResourceActivity screen = Remote.startScreen(ResourceActivity.class, new Intent().putExtra("p1", "七年级")).get();
        final RecyclerView subjects = screen.findViewById(R.id.resBanner);
        RecyclerView courses = screen.findViewById(R.id.gv_title);
        // The wait is on the tab count, not the course count. The course asserts run only once
        // both subject tabs are in.
        Backend.waitFor(() -> subjects.getAdapter().getItemCount() == 2);
        // Tabs in the order the courses bring them (数学, 语文); the first tab's course is shown.
        assertEquals(1, courses.getAdapter().getItemCount());
        assertEquals("TB0701SX", ((ChildViewAdapter) courses.getAdapter()).getList().get(0).getResourceCode());
        // One course on one page reads "1/1" (current page / page count).
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.tv_page)).getText().toString());

        // Focus starts on the subject tab; down to the course, OK opens it.
        Remote.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        // One DOWN is enough: the grade has one course here, directly below the focused tab.
        Remote.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextCourse(screen, "TB0701SX");
    }
}
