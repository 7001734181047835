/*
 * Drives LunchActivity through its countdown, the OK key and the restore of a saved login, against
 * the server behind the Backend rule. The countdown test advances the main looper in virtual time
 * to read the label, then polls in real time for the hand-over. The VIP test plants a registered
 * unionid and stale VIP values, lets the activity recompute them from the server, then pays
 * through the server's order and notify endpoints and has the activity fetch the goods again.
 */
package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Date;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The splash: its countdown and hand-over to the main screen, OK on it, and the VIP rule as
 * LunchActivity applies it when it restores a saved login: App.ISVIP follows the user's paid
 * goods from get_goods.
 */
@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void handsOverToTheMainScreenAfterSixSeconds() throws Exception {
        final LunchActivity activity = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // 5.5 s of virtual time on the main looper leaves the label at 1秒后跳转 in a six-second
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("1秒后跳转", ((TextView) activity.findViewById(R.id.text)).getText().toString());

        // The hand-over comes from a java.util.Timer thread after 6 s of real time.
        Backend.waitFor(() -> activity.isFinishing());
        // The timed hand-over passes togo=no, whereas the OK path below passes yes.
        Intent next = Remote.assertNextScreen(activity, MainActivity.class);
        assertEquals("no", next.getStringExtra("togo"));
    }

    @Test
    public void okWhenLoggedOutOpensTheMainScreenThenLogin() {
        LunchActivity activity = Remote.startScreen(LunchActivity.class, new Intent()).get();
        // Nothing is saved, so App.TOKEN stays empty and OK leads on to login.
        assertEquals("", App.TOKEN);
        Remote.dispatchKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        MainActivity main = Remote.openNextScreen(activity, MainActivity.class).get();
        assertEquals("yes", main.getIntent().getStringExtra("togo"));
        assertTrue(activity.isFinishing());
        // Told togo=yes, MainActivity starts LoginActivity for a result, not with a plain start.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void userIsVipOnlyOnceAnOrderIsPaid() throws Exception {
        // Saving the new user's unionid under the unionid key of the db2 preferences is what
        // LunchActivity restores the login from on start.
        String unionid = Backend.register("vip-code");
        MySharedPreferencesUtils.putString("db2", "unionid", unionid);
        // Stale values from an earlier session that the goods must overwrite.
        App.ISVIP = true;
        GoodsManager.end = new Date();

        LunchActivity activity = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // A new user has no paid goods, so the stale true becomes false and the stale end date
        // gives 0 days.
        Backend.waitFor(() -> !App.ISVIP);
        assertEquals("套餐剩余：0天", App.VIPTIME);

        // Plan 149 is ordered with the token the activity obtained on restore, and getVIPTime is
        // then called by hand to fetch the goods again.
        pay(App.TOKEN, "149");
        activity.getVIPTime();
        Backend.waitFor(() -> App.ISVIP);
    }

    // The order/pay request and the pay service's call of the notify URL.
    private void pay(String token, String planId) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The order names one unit of the plan, a provider and a method; the response's notifyUrl
        // is then called as the pay service would, and a 200 there is taken as the order paid.
        String body = "{\"goods\":[{\"id\":\"" + planId + "\",\"count\":1}],\"name\":\"1个月套餐\",\"provider\":\"Dbpay\",\"method\":\"OTHER\"}";
        Request order = new Request.Builder()
                .url(backend.server.baseUrl() + "/us/api/v1/order/pay?token=" + token)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        String notifyUrl;
        // try-with-resources closes each response so its connection is released.
        try (Response response = client.newCall(order).execute()) {
            notifyUrl = JSONObject.parseObject(response.body().string()).getString("notifyUrl");
        }
        try (Response response = client.newCall(new Request.Builder().url(notifyUrl).build()).execute()) {
            assertEquals(200, response.code());
        }
    }
}
