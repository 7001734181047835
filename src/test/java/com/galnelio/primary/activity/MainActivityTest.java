package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.dialog.FinishDialogActivity;
import com.galnelio.primary.fragment.MeFragment;
import com.galnelio.primary.fragment.MicroFragment;
import com.galnelio.primary.fragment.RecommendFragment2;
import com.galnelio.primary.fragment.SpecialFragment;
import com.galnelio.primary.fragment.SynchronousFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen as the remote drives it on a TV-sized screen: the tabs switch their page on
 * focus, the clock runs, Back opens the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Remote.TV_SCREEN)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void setUp() {
        // Every test starts from a freshly opened main screen.
        main = Remote.startMainScreen().get();
    }

    @Test
    public void focusingEachTabShowsItsPage() throws Exception {
        // Left from the start tab (Recommend on a TV; Robolectric's detached views count as in
        // touch mode, so onCreate's requestFocus there fails and the first tab, Me, takes it).
        Remote.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        assertPage(MeFragment.class, R.id.tv_main);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(RecommendFragment2.class, R.id.tv_child);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(SynchronousFragment.class, R.id.tv_primary);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(SpecialFragment.class, R.id.tv_junior);
        Remote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPage(MicroFragment.class, R.id.tv_high);

        final TextView clock = main.findViewById(R.id.time);
        // The clock text is polled until it reads as two digits, a colon and two digits.
        Backend.waitFor(() -> clock.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void backOpensTheExitDialogWhoseConfirmFinishesEveryScreen() {
        Remote.press(main, KeyEvent.KEYCODE_BACK);
        FinishDialogActivity dialog = Remote.openNextScreen(main, FinishDialogActivity.class).get();
        // Back in the dialog closes only the dialog, and the main screen stays.
        Remote.press(dialog, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isFinishing());
        assertFalse(main.isFinishing());

        Remote.press(main, KeyEvent.KEYCODE_BACK);
        dialog = Remote.openNextScreen(main, FinishDialogActivity.class).get();
        // To 确定退出 (focused at start on a TV; here the first button, 取消, takes focus).
        Remote.press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(dialog.isFinishing());
        // Confirming closes the main screen as well as the dialog.
        assertTrue(main.isFinishing());
    }

    private void assertPage(Class<? extends Fragment> page, int tab) {
        // The focused view is found through the decor view, so the check follows the remote's
        // focus rather than a stored field.
        assertEquals(tab, main.getWindow().getDecorView().findFocus().getId());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        assertEquals(page, shown.getClass());
    }
}
