package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.manager.FavManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J11: 13 favourite 同步精讲 courses (two pages) and one 专题课堂 course, as DetailActivity saves
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavActivity2Test {
    private MyFavActivity2 activity;

    @Test
    public void favouritesByTabAndPageOpenTheChosenCourse() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        App.DBNAME = "fav" + System.nanoTime();
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 13; i++) {
            favourite(context, String.format("TB07%02dSX", i), "同步精讲");
        }
        favourite(context, "ZT0701YW", "专题课堂");

        activity = Robolectric.buildActivity(MyFavActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gv_content);
        TextView page = activity.findViewById(R.id.tv_page);
        assertEquals("1/2", page.getText().toString());
        assertEquals(12, grid.getAdapter().getCount());

        // Down through the two rows to the page arrows, OK: the second page.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("2/2", page.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        String last = ((DetailResource) grid.getAdapter().getItem(0)).getResourceCode();

        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(last, ((DetailResource) next.getSerializableExtra("detail")).getResourceCode());

        // Up to the tabs, right: the 专题课堂 tab.
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1/1", page.getText().toString());
        assertEquals("ZT0701YW", ((DetailResource) grid.getAdapter().getItem(0)).getResourceCode());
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

    private static void favourite(Context context, String code, String type) {
        DetailResource course = new DetailResource();
        course.setResourceCode(code);
        course.setName(code);
        course.setType(type);
        course.setRspver("人教版");
        course.setCover("output/" + code + ".jpg");
        FavManager.putHashMapData(context, course.getParentCode() + "-" + code, course);
    }
}
