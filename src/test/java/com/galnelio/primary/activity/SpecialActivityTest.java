/*
 * Opens SpecialActivity with 必考点解析 and 作文指导 as extras p1 and p2, waits for its two subject tabs,
 * then checks the title, the order of the course list and the page label before pressing OK on the
 * first course.
 */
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
import com.galnelio.primary.bean.DetailResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * SpecialActivity has no caller; opened with two key words (extras p1, p2) it lists the
 * 专题课堂 courses whose names hold p1 and any course whose name holds p2; OK on one opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Remote.TV_SCREEN)
public class SpecialActivityTest {

    @Test
    public void keyWordExtrasListTheirCoursesAndOkOpensOne() throws Exception {
        SpecialActivity screen = Remote.startScreen(SpecialActivity.class,
                new Intent().putExtra("p1", "必考点解析").putExtra("p2", "作文指导")).get();
        final RecyclerView subjects = screen.findViewById(R.id.resBanner);
        RecyclerView courses = screen.findViewById(R.id.gv_title);
        // The tabs fill asynchronously, so the test polls until there are two before reading the
        // list.
        Backend.waitFor(() -> subjects.getAdapter().getItemCount() == 2);
        assertEquals("必考点解析", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        List<DetailResource> list = ((ChildViewAdapter) courses.getAdapter()).getList();
        // Three courses in a fixed order, with ZT0901YY first, which is the one OK must open.
        assertEquals(3, list.size());
        assertEquals("ZT0901YY", list.get(0).getResourceCode());
        assertEquals("ZT0901YW", list.get(1).getResourceCode());
        assertEquals("ZT0701YW", list.get(2).getResourceCode());
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.tv_page)).getText().toString());

        // Focus starts on the tabs; one press down reaches the first course.
        Remote.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextCourse(screen, "ZT0901YY");
    }
}
