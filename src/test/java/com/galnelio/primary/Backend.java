package com.galnelio.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.OkHttp;
import com.galnelio.primary.net.Reply;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Date;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Test rule: the server stand-in on loopback with the app's URLs pointed at it (the app.server
 * setting), plus the steps a test needs around it. After each test the app's static state is back
 * to its start.
 */
public class Backend extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port; baseUrl() reports the one it got.
        server = StubServer.start(0);
        System.setProperty(OkHttp.SERVER_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(OkHttp.SERVER_PROPERTY);
        server.stop();
        // Done last, so the next test starts logged out, not VIP and unpaid.
        resetStaticState();
    }

    /** The login, VIP and pay state that the app keeps in static fields, back to its start values. */
    public static void resetStaticState() {
        App.TOKEN = "1";
        App.PERIOD = "1";
        App.VIPTIME = null;
        App.ISVIP = false;
        App.DBNAME = null;
        GoodsManager.end = new Date();
        DangBeiPayActivity.setPaidForTest(false);
    }

    /** The video URL the server hands out for an episode code. */
    public String videoUrl(String episodeCode) {
        return server.baseUrl() + "/rsapi/v1/vod/" + episodeCode + ".mp4";
    }

    /**
     * Robolectric's MediaPlayer plays a data source only with media info: the host's part, given
     * for the videos of the ten episodes of TB0701SX.
     */
    public void addEpisodeMediaInfo(int durationMs) {
        // Codes TB0701SX0001 to TB0701SX0010, because %04d pads the number to four digits.
        for (int i = 1; i <= 10; i++) {
            // Built from videoUrl so the data source matches the URL the player is handed.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl(String.format("TB0701SX%04d", i))),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /** A new user registered on the server for the sign-in code; returns the unionid. */
    public static String register(String code) throws InterruptedException {
        Reply info = new Reply();
        Http.firstLogin(code, info);
        String unionid = JSONObject.parseObject(info.await().json).getString("unionid");
        Reply register = new Reply();
        Http.setRegister(unionid, "12345678", unionid.substring(0, 20), "微信用户", unionid, register);
        assertEquals(200, register.await().status);
        return unionid;
    }

    /** A registered user signed in and saved as the login screens save one. */
    public static String signIn(String code) throws InterruptedException {
        String unionid = register(code);
        Reply token = new Reply();
        Http.getToken("weixin", unionid, token);
        // The server's token replaces the "1" start value.
        App.TOKEN = JSONObject.parseObject(token.await().json).getString("token");
        App.DBNAME = unionid;
        // The same "db2" keys that assertLoginSaved reads back.
        MySharedPreferencesUtils.putString("db2", "unionid", unionid);
        MySharedPreferencesUtils.putString("db2", "nickname", "微信用户");
        MySharedPreferencesUtils.putString("db2", "token", App.TOKEN);
        return unionid;
    }

    /** Asserts the login that the login screens save: unionid, openid, nickname and token. */
    public static void assertLoginSaved() {
        String unionid = MySharedPreferencesUtils.getString("db2", "unionid", "");
        assertEquals(28, unionid.length());
        assertEquals(unionid, App.DBNAME);
        assertFalse(MySharedPreferencesUtils.getString("db2", "openid", "").isEmpty());
        assertFalse(MySharedPreferencesUtils.getString("db2", "nickname", "").isEmpty());
        assertFalse(App.TOKEN.isEmpty());
        assertEquals(App.TOKEN, MySharedPreferencesUtils.getString("db2", "token", ""));
    }

    /** A history row of an episode of TB0701SX watched to the given progress, as the player saves it. */
    public static RecordItem watchedEpisode(String code, int progress) {
        String id = "TB0701SX-" + code;
        return new RecordItem(600000, "TB0701SX", id, id, code, "第1讲 正数和负数", progress, "", "output/TB0701SX.jpg");
    }

    /** Runs the main looper until the condition holds (10 s at most), then asserts it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall clock. Each round runs the main looper's due tasks, then sleeps 20
        // ms so background threads can post theirs.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails here.
        assertTrue(condition.call());
    }
}
