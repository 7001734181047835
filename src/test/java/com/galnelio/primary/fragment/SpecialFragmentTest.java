package com.galnelio.primary.fragment;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.activity.SpecialActivity2;
import com.galnelio.primary.adapter.ChildViewAdapter;
import com.galnelio.primary.bean.DetailResource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * OK on a tile of the Special or the Micro tab lists, in SpecialActivity2, the courses of its
 * category whose names hold the tile's key words (and of its subjects); OK on a course opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Remote.TV_SCREEN)
public class SpecialFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void topicAndMicroTilesListTheirCoursesAndOpenOne() throws Exception {
        Backend.signIn("special-code");
        MainActivity main = Remote.startMainScreenOnTab(R.id.tv_junior).get();
        // OK on the tab focuses the first tile; tile 5 is 必考点解析 of 英语 / 物理.
        Remote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // Five RIGHTs from tile 0 reach tile 5.
        for (int i = 0; i < 5; i++) {
            Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        Remote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<SpecialActivity2> topic = open(main);
        assertEquals("必考点解析", ((TextView) topic.get().findViewById(R.id.title)).getText().toString());
        // One course only: the tile's subjects narrow the 必考点解析 matches as well as its key words.
        assertEquals("[ZT0901YY]", codes(topic.get()));
        // Down from the subject tab to the course, OK opens it.
        Remote.press(topic.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(topic.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextCourse(topic.get(), "ZT0901YY");
        // BACK, then destroy, so the main screen is the active one for the key presses below.
        Remote.press(topic.get(), KeyEvent.KEYCODE_BACK);
        topic.pause().stop().destroy();

        // Back on the main screen: up to the tab row, right to the Micro tab, down into its tiles,
        // right to tile 1 (微课堂3+1:初中英语).
        Remote.press(main, KeyEvent.KEYCODE_DPAD_UP);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // One RIGHT from tile 0 reaches tile 1.
        Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<SpecialActivity2> micro = open(main);
        assertEquals("[WK0801YY]", codes(micro.get()));
    }

    // The list the main screen opened, once its courses are in.
    private static ActivityController<SpecialActivity2> open(MainActivity main) throws Exception {
        // SpecialActivity2 is the screen that OK on a tile started.
        ActivityController<SpecialActivity2> controller = Remote.openNextScreen(main, SpecialActivity2.class);
        final RecyclerView courses = controller.get().findViewById(R.id.gv_title);
        // Courses load after the screen opens. Reading them before they arrive would see an empty
        // list.
        Backend.waitFor(() -> courses.getAdapter().getItemCount() > 0);
        return controller;
    }

    private static String codes(SpecialActivity2 screen) {
        RecyclerView courses = screen.findViewById(R.id.gv_title);
        List<DetailResource> list = ((ChildViewAdapter) courses.getAdapter()).getList();
        StringBuilder codes = new StringBuilder();
        for (DetailResource resource : list) {
            // The separator goes only between codes, so the result matches List.toString, e.g.
            // "[A, B]".
            codes.append(codes.length() == 0 ? "" : ", ").append(resource.getResourceCode());
        }
        return "[" + codes + "]";
    }
}
