package com.galnelio.primary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.activity.VIPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J15: the purchase prompt: OK on buy opens VIPActivity and keeps the prompt; OK on back closes
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class ByVIPDialogActivityTest {

    @Test
    public void buyOpensTheVipScreenAndBackClosesThePrompt() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<ByVIPDialogActivity> controller = Robolectric.buildActivity(ByVIPDialogActivity.class).setup();
        ByVIPDialogActivity dialog = controller.get();
        assertTrue(dialog.findViewById(R.id.request).isFocused());
        pressOk(dialog);
        assertEquals(VIPActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.back).requestFocus();
        pressOk(dialog);
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();
    }

    private static void pressOk(ByVIPDialogActivity dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
