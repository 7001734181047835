package com.galnelio.primary.fragment;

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
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.activity.SpecialActivity2;
import com.galnelio.primary.adapter.ChildViewAdapter;
import com.galnelio.primary.bean.DetailResource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J5: OK on a tile of the Special or the Micro tab lists, in SpecialActivity2, the courses of its
 * category whose names hold the tile's key words (and of its subjects); OK on a course opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class SpecialFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        App.TOKEN = "1";
    }

    @Test
    public void topicAndMicroTilesListTheirCoursesAndOpenOne() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Backend.signIn("special-code");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("togo", "no")).setup().windowFocusChanged(true).get();
        main.findViewById(R.id.tv_junior).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the tab focuses the first tile; tile 5 is 必考点解析 of 英语 / 物理.
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 5; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<SpecialActivity2> topic = open(shadowOf(main).getNextStartedActivity());
        assertEquals("必考点解析", ((TextView) topic.get().findViewById(androidx.media.R.id.title)).getText().toString());
        assertEquals("[ZT0901YY]", codes(topic.get()));
        // Down from the subject tab to the course, OK opens it.
        press(topic.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        press(topic.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = shadowOf(topic.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZT0901YY", ((DetailResource) detail.getSerializableExtra("detail")).getResourceCode());
        press(topic.get(), KeyEvent.KEYCODE_BACK);
        topic.pause().stop().destroy();

        // Back on the main screen: up to the tab row, right to the Micro tab, down into its tiles,
        // right to tile 1 (微课堂3+1:初中英语).
        press(main, KeyEvent.KEYCODE_DPAD_UP);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<SpecialActivity2> micro = open(shadowOf(main).getNextStartedActivity());
        assertEquals("[WK0801YY]", codes(micro.get()));
    }

    private static ActivityController<SpecialActivity2> open(Intent intent) throws Exception {
        assertEquals(SpecialActivity2.class.getName(), intent.getComponent().getClassName());
        ActivityController<SpecialActivity2> controller = Robolectric.buildActivity(SpecialActivity2.class, intent)
                .setup().windowFocusChanged(true);
        final RecyclerView courses = controller.get().findViewById(R.id.gv_title);
        Backend.waitFor(() -> courses.getAdapter().getItemCount() > 0);
        return controller;
    }

    private static String codes(SpecialActivity2 screen) {
        RecyclerView courses = screen.findViewById(R.id.gv_title);
        List<DetailResource> list = ((ChildViewAdapter) courses.getAdapter()).getList();
        StringBuilder codes = new StringBuilder();
        for (DetailResource resource : list) {
            codes.append(codes.length() == 0 ? "" : ", ").append(resource.getResourceCode());
        }
        return "[" + codes + "]";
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
