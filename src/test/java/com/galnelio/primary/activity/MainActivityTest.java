package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewRootImpl;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.dialog.FinishDialogActivity;
import com.galnelio.primary.fragment.MeFragment;
import com.galnelio.primary.fragment.MicroFragment;
import com.galnelio.primary.fragment.RecommendFragment2;
import com.galnelio.primary.fragment.SpecialFragment;
import com.galnelio.primary.fragment.SynchronousFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The main screen as the remote drives it on a TV-sized screen: the tabs switch their page on
 * focus, the clock runs, Back opens the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void setUp() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent intent = new Intent().putExtra("togo", "no");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @After
    public void resetLogin() {
        App.TOKEN = "1";
        App.DBNAME = null;
        App.PERIOD = "1";
    }

    @Test
    public void focusingEachTabShowsItsPage() throws Exception {
        // Left from the start tab (Recommend on a TV; Robolectric's detached views count as in
        // touch mode, so onCreate's requestFocus there fails and the first tab, Me, takes it).
        press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        assertPage(MeFragment.class, R.id.tv_main);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(RecommendFragment2.class, R.id.tv_child);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(SynchronousFragment.class, R.id.tv_primary);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(SpecialFragment.class, R.id.tv_junior);
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(MicroFragment.class, R.id.tv_high);

        final TextView clock = main.findViewById(R.id.time);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clock.getText().toString().matches("\\d\\d:\\d\\d");
            }
        });
    }

    @Test
    public void backOpensTheExitDialogWhoseConfirmFinishesEveryScreen() {
        press(main, KeyEvent.KEYCODE_BACK);
        FinishDialogActivity dialog = openNext(main);
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isFinishing());
        assertFalse(main.isFinishing());

        press(main, KeyEvent.KEYCODE_BACK);
        dialog = openNext(main);
        // To 确定退出 (focused at start on a TV; here the first button, 取消, takes focus).
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(dialog.isFinishing());
        assertTrue(main.isFinishing());
    }

    private void assertPage(Class<? extends Fragment> page, int tab) {
        assertEquals(tab, main.getWindow().getDecorView().findFocus().getId());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        assertEquals(page, shown.getClass());
    }

    private FinishDialogActivity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FinishDialogActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FinishDialogActivity.class, next).setup().windowFocusChanged(true).get();
    }

    // A key of the remote, delivered to the focused window through its input stages as the
    // system delivers it (the stages also move focus on a D-pad key nothing consumed).
    private static void press(Activity screen, int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ViewRootImpl root = screen.getWindow().getDecorView().getViewRootImpl();
            root.dispatchInputEvent(new KeyEvent(action, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
