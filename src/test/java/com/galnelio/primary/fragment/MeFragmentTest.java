package com.galnelio.primary.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.activity.LoginActivity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.activity.MyFavActivity2;
import com.galnelio.primary.activity.MyHistoryActivity;
import com.galnelio.primary.activity.VIPActivity;
import com.galnelio.primary.activity.VIPHistoryActivity;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.dialog.LoginOutActivity;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.utils.DB;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/**
 * The Me tab of the main screen: the user panel, the last history rows, the tiles and the
 * history rows' free / VIP branches; logged out, OK on a tile opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        // GOTOLOGIN is static. Restoring it to true gives the next test the default login-prompt
        // behaviour.
        MeFragment.GOTOLOGIN = true;
    }

    @Test
    public void meTabShowsTheUserAndHistoryAndItsTilesOpenTheirScreens() throws Exception {
        Backend.signIn("me-code");
        // No goods for this user: the VIP state must not be left over from an earlier test.
        GoodsManager.end = new Date();
        App.ISVIP = false;
        // Seven watched episodes, the free first one last: the tab lists the newest six.
        for (int i = 2; i <= 8; i++) {
            // i = 2..7 saves TB0701SX0002..0007. i = 8 saves TB0701SX0001 last, so the free
            // episode is the newest. Of seven saves, six show: 0001, 0007 … 0003, and 0002 drops
            // out as the oldest.
            String code = "TB0701SX000" + (i == 8 ? 1 : i);
            // The trailing 1000 comes back as the "history" extra when the episode is opened.
            DB.saveProgress(RuntimeEnvironment.getApplication(), new RecordItem(600000, "TB0701SX",
                    "TB0701SX-" + code, "TB0701SX-" + code, code, "第" + i + "讲", 1000, "", ""), 1000);
        }
        ActivityController<MainActivity> controller = Remote.startMainScreenOnTab(R.id.tv_main);
        MainActivity main = controller.get();
        final TextView userName = main.findViewById(R.id.userName);
        final TextView payText = main.findViewById(R.id.payText);
        Backend.waitFor(() -> "微信用户".equals(userName.getText().toString())
                && "套餐剩余：0天".equals(payText.getText().toString()));
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals("0分钟", me.time.getText().toString());
        ListView history = main.findViewById(R.id.showListView);
        // Six rows of seven saved episodes: newest first, the oldest dropped.
        assertEquals(6, history.getAdapter().getCount());
        assertEquals("TB0701SX0001", ((RecordItem) history.getAdapter().getItem(0)).getCode());
        assertEquals("TB0701SX0003", ((RecordItem) history.getAdapter().getItem(5)).getCode());

        // Down from the Me tab enters the history list; OK on the free episode opens it, OK on a
        // paid one (not VIP) the purchase prompt.
        Remote.dispatchKey(main, KeyEvent.KEYCODE_DPAD_DOWN);
        // The first history row is the free episode TB0701SX0001, which opens without VIP.
        Remote.dispatchKey(main, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = Remote.assertNextCourse(main, "TB0701SX");
        assertEquals(1000, detail.getIntExtra("history", 0));
        // The second row (TB0701SX0007) is paid, and the user is not VIP, so the purchase prompt
        // opens.
        Remote.dispatchKey(main, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.dispatchKey(main, KeyEvent.KEYCODE_DPAD_CENTER);
        Remote.assertNextScreen(main, ByVIPDialogActivity.class);

        // Tiles and screens pair by index; keep both arrays in the same order.
        int[] tiles = {R.id.centerHistory, R.id.centerCollect, R.id.centerPay, R.id.centerInformation, R.id.centerVipHis};
        Class<?>[] screens = {MyHistoryActivity.class, MyFavActivity2.class, VIPActivity.class, LoginOutActivity.class, VIPHistoryActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Remote.pressOk(main, main.findViewById(tiles[i]));
            Remote.assertNextScreen(main, screens[i]);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void loggedOutOkOnATileOpensTheLoginScreen() throws Exception {
        // An empty token is the logged-out state.
        App.TOKEN = "";
        // Showing the tab logged out prompts for the login once by itself; that one is set aside.
        ActivityController<MainActivity> controller = Remote.startMainScreenOnTab(R.id.tv_main);
        MainActivity main = controller.get();
        // This checks the login screen opened by the tile, not the one the tab opened by itself.
        Remote.pressOk(main, main.findViewById(R.id.centerCollect));
        Remote.assertNextScreen(main, LoginActivity.class);
        controller.pause().stop().destroy();
    }
}
