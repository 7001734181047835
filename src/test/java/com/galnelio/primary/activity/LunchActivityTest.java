package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The VIP rule as LunchActivity applies it when it restores a saved login: App.ISVIP follows the
 * user's paid goods from get_goods.
 */
@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void userIsVipOnlyOnceAnOrderIsPaid() throws Exception {
        String unionid = Backend.register("vip-code");
        MySharedPreferencesUtils.putString("db2", "unionid", unionid);
        // Stale values from an earlier session that the goods must overwrite.
        App.ISVIP = true;
        GoodsManager.end = new Date();

        LunchActivity activity = Robolectric.buildActivity(LunchActivity.class).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !App.ISVIP;
            }
        });
        assertEquals("套餐剩余：0天", App.VIPTIME);

        pay(App.TOKEN, "149");
        activity.getVIPTIme();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.ISVIP;
            }
        });
    }

    // The order/pay request and the pay service's call of the notify URL.
    private void pay(String token, String planId) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String body = "{\"goods\":[{\"id\":\"" + planId + "\",\"count\":1}],\"name\":\"1个月套餐\",\"provider\":\"Dbpay\",\"method\":\"OTHER\"}";
        Request order = new Request.Builder()
                .url(backend.server.baseUrl() + "/us/api/v1/order/pay?token=" + token)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        String notifyUrl;
        try (Response response = client.newCall(order).execute()) {
            notifyUrl = JSONObject.parseObject(response.body().string()).getString("notifyUrl");
        }
        try (Response response = client.newCall(new Request.Builder().url(notifyUrl).build()).execute()) {
            assertEquals(200, response.code());
        }
    }
}
