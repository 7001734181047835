/*
 * Signs a user in, opens the main screen on the Me tab and opens LoginOutActivity twice from the
 * account tile. The first time, OK on the first-focused button cancels, and the token and saved
 * unionid must be unchanged; the second time, OK on the request button signs out. The test then
 * polls for the toast, the dialog finishing and Recommend back on the main screen, checks that the
 * saved login keys are empty, and asks the server for user info with the old token.
 */
package com.galnelio.primary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.fragment.RecommendFragment2;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.Reply;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/**
 * The logout dialog opened from the Me tab's account tile: cancel changes nothing; confirm
 * signs out on the server, clears the saved login and brings the main screen back to Recommend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOutActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void cancelKeepsTheLoginAndConfirmSignsOut() throws Exception {
        String unionid = Backend.signIn("logout-code");
        // Kept before sign-out so the old token can still be tried against the server afterwards.
        final String token = App.TOKEN;
        ActivityController<MainActivity> controller = Remote.startMainScreenOnTab(R.id.tv_main);
        final MainActivity main = controller.get();

        // Cancel (the button focused first): the dialog closes, the login stays.
        LoginOutActivity dialog = openFromAccountTile(main);
        Remote.dispatchKey(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(dialog.isFinishing());
        assertEquals(token, App.TOKEN);
        assertEquals(unionid, MySharedPreferencesUtils.getString("db2", "unionid", ""));

        final LoginOutActivity confirm = openFromAccountTile(main);
        Remote.pressOk(confirm, confirm.findViewById(R.id.request));
        Backend.waitFor(() -> confirm.isFinishing() && "退出成功".equals(ShadowToast.getTextOfLatestToast())
                && main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof RecommendFragment2);
        assertEquals("", App.TOKEN);
        for (String key : new String[]{"unionid", "openid", "nickname", "token"}) {
            // With x as the default, a return of "" means the key is stored as empty rather than
            // absent.
            assertEquals("", MySharedPreferencesUtils.getString("db2", key, "x"));
        }
        // Focus lands on tv_child, the Recommend tab.
        assertTrue(main.findViewById(R.id.tv_child).isFocused());
        Reply old = new Reply();
        Http.getUserInfo(token, old);
        // await blocks until the call answers; a failure message holding not valid shows the old
        // token no longer works.
        assertTrue(old.await().failure.contains("not valid"));
        controller.pause().stop().destroy();
    }

    private static LoginOutActivity openFromAccountTile(MainActivity main) {
        // pressOk sends OK to the account tile, which opens the logout dialog.
        Remote.pressOk(main, main.findViewById(R.id.centerInformation));
        return Remote.openNextScreen(main, LoginOutActivity.class).get();
    }
}
