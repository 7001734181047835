package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Remote;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.manager.FavManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 13 favourite 同步精讲 courses (two pages) and one 专题课堂 course, as DetailActivity saves
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavActivity2Test {

    @Test
    public void favouritesByTabAndPageOpenTheChosenCourse() {
        App.DBNAME = "fav" + System.nanoTime();
        Context context = RuntimeEnvironment.getApplication();
        // %02d pads to two digits, so the codes run from TB0701SX to TB0713SX.
        for (int i = 1; i <= 13; i++) {
            favourite(context, String.format("TB07%02dSX", i), "同步精讲");
        }
        favourite(context, "ZT0701YW", "专题课堂");

        MyFavActivity2 activity = Remote.startScreen(MyFavActivity2.class, new Intent()).get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gv_content);
        TextView page = activity.findViewById(R.id.tv_page);
        // Twelve per page: 13 courses give pages of 12 and 1, hence 1/2 now and 2/2 with a single
        // item later.
        assertEquals("1/2", page.getText().toString());
        assertEquals(12, grid.getAdapter().getCount());

        // Down through the two rows to the page arrows, OK: the second page.
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("2/2", page.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        // The only item on page two, kept to check that OK opens exactly that course.
        String last = ((DetailResource) grid.getAdapter().getItem(0)).getResourceCode();

        // Up from the arrows returns focus to that single item.
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextCourse(activity, last);

        // Up to the tabs, right: the 专题课堂 tab.
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // A single 专题课堂 favourite fits on one page.
        assertEquals("1/1", page.getText().toString());
        assertEquals("ZT0701YW", ((DetailResource) grid.getAdapter().getItem(0)).getResourceCode());
    }

    private static void favourite(Context context, String code, String type) {
        DetailResource course = new DetailResource();
        course.setResourceCode(code);
        course.setName(code);
        course.setType(type);
        course.setRspver("人教版");
        course.setCover("output/" + code + ".jpg");
        // getParentCode is read from a course on which it was never set, so the key prefix is
        // whatever DetailResource holds by default.
        FavManager.putHashMapData(context, course.getParentCode() + "-" + code, course);
    }
}
