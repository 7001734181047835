package com.galnelio.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.OkHttp;
import com.galnelio.primary.net.Reply;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Test rule: the server stand-in on loopback with the app's URLs pointed at it (the app.server
 * setting), plus the steps a test needs around it.
 */
public class Backend extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty(OkHttp.SERVER_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(OkHttp.SERVER_PROPERTY);
        server.stop();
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
        App.TOKEN = JSONObject.parseObject(token.await().json).getString("token");
        App.DBNAME = unionid;
        MySharedPreferencesUtils.putString("db2", "unionid", unionid);
        MySharedPreferencesUtils.putString("db2", "nickname", "微信用户");
        MySharedPreferencesUtils.putString("db2", "token", App.TOKEN);
        return unionid;
    }

    /** Runs the main looper until the condition holds (10 s at most), then asserts it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
