/*
 * Opens ByVIPDialogActivity and checks that the buy button has focus first. OK on it must start
 * VIPActivity while the prompt stays open, and OK on the back button must then finish the prompt.
 * At the end the controller drives the prompt through pause, stop and destroy.
 */
package com.galnelio.primary.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.VIPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The purchase prompt: OK on buy opens VIPActivity and keeps the prompt; OK on back closes
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class ByVIPDialogActivityTest {

    @Test
    public void buyOpensTheVipScreenAndBackClosesThePrompt() {
        ActivityController<ByVIPDialogActivity> controller = Remote.startScreen(ByVIPDialogActivity.class, new Intent());
        ByVIPDialogActivity dialog = controller.get();
        assertTrue(dialog.findViewById(R.id.request).isFocused());
        Remote.dispatchKey(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextScreen(dialog, VIPActivity.class);
        assertFalse(dialog.isFinishing());

        Remote.pressOk(dialog, dialog.findViewById(R.id.back));
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();
    }
}
