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

import java.util.List;

/**
 * J16: SpecialActivity has no caller; opened with two key words (extras p1, p2) it lists the
 * 专题课堂 courses whose names hold p1 and any course whose name holds p2; OK on one opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class SpecialActivityTest {

    @Test
    public void keyWordExtrasListTheirCoursesAndOkOpensOne() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SpecialActivity screen = Robolectric.buildActivity(SpecialActivity.class,
                new Intent().putExtra("p1", "必考点解析").putExtra("p2", "作文指导")).setup().windowFocusChanged(true).get();
        final RecyclerView subjects = screen.findViewById(R.id.resBanner);
        RecyclerView courses = screen.findViewById(R.id.gv_title);
        Backend.waitFor(() -> subjects.getAdapter().getItemCount() == 2);
        assertEquals("必考点解析", ((TextView) screen.findViewById(androidx.media.R.id.title)).getText().toString());
        List<DetailResource> list = ((ChildViewAdapter) courses.getAdapter()).getList();
        assertEquals(3, list.size());
        assertEquals("ZT0901YY", list.get(0).getResourceCode());
        assertEquals("ZT0901YW", list.get(1).getResourceCode());
        assertEquals("ZT0701YW", list.get(2).getResourceCode());
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.tv_page)).getText().toString());

        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZT0901YY", ((DetailResource) detail.getSerializableExtra("detail")).getResourceCode());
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
