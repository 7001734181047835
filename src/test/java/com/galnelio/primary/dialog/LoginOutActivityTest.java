package com.galnelio.primary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.fragment.RecommendFragment2;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.Reply;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/**
 * J14: the logout dialog opened from the Me tab's account tile: cancel changes nothing; confirm
 * signs out on the server, clears the saved login and brings the main screen back to Recommend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOutActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        App.TOKEN = "1";
    }

    @Test
    public void cancelKeepsTheLoginAndConfirmSignsOut() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        String unionid = Backend.signIn("logout-code");
        final String token = App.TOKEN;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("togo", "no")).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.tv_main).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel (the button focused first): the dialog closes, the login stays.
        LoginOutActivity dialog = openFromAccountTile(main);
        pressOk(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(token, App.TOKEN);
        assertEquals(unionid, MySharedPreferencesUtils.getString("db2", "unionid", ""));

        final LoginOutActivity confirm = openFromAccountTile(main);
        confirm.findViewById(R.id.request).requestFocus();
        pressOk(confirm);
        Backend.waitFor(() -> confirm.isFinishing() && "退出成功".equals(ShadowToast.getTextOfLatestToast())
                && main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof RecommendFragment2);
        assertEquals("", App.TOKEN);
        for (String key : new String[]{"unionid", "openid", "nickname", "token"}) {
            assertEquals("", MySharedPreferencesUtils.getString("db2", key, "x"));
        }
        assertTrue(main.findViewById(R.id.tv_child).isFocused());
        Reply old = new Reply();
        Http.getUserInfo(token, old);
        assertTrue(old.await().failure.contains("not valid"));
        controller.pause().stop().destroy();
    }

    private static LoginOutActivity openFromAccountTile(MainActivity main) {
        main.findViewById(R.id.centerInformation).requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOutActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginOutActivity.class, next).setup().get();
    }

    private static void pressOk(Activity dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
