/*
 * Drives sign-in through Http and LogCallBack against the Backend rule's server. An unknown
 * unionid gets no token until it is registered, and registering it twice is refused. A stale token
 * is replaced by a new one that is also saved, and a 500 with an HTML body reaches onFailure.
 * Reply collects each answer and waits up to ten seconds for it.
 */
package com.galnelio.primary.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.galnelio.primary.App;
import com.galnelio.primary.Backend;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;


/**
 * The sign-in chain of LoginActivity/Login2Activity through Http and LogCallBack, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void unknownUserIsRegisteredAndThenGetsAToken() throws Exception {
        Reply info = new Reply();
        Http.firstLogin("code-1", info);
        String unionid = JSONObject.parseObject(info.await().json).getString("unionid");
        // The unionid returned by the first login is expected to be 28 characters long;
        // setRegister below passes its first 20 characters as one argument.
        assertEquals(28, unionid.length());

        Reply unknown = new Reply();
        Http.getToken("weixin", unionid, unknown);
        // Before the user is registered, getToken's refusal arrives as the failure message, not as
        // a 200 body.
        assertEquals("无此用户或用户名/密码/第三方信息错误", unknown.await().failure);

        Reply register = new Reply();
        Http.setRegister(unionid, "12345678", unionid.substring(0, 20), "微信用户", unionid, register);
        assertEquals(200, register.await().status);

        Reply token = new Reply();
        Http.getToken("weixin", unionid, token);
        assertFalse(JSONObject.parseObject(token.await().json).getString("token").isEmpty());
    }

    @Test
    public void secondRegisterOfTheSameUserIsRefused() throws Exception {
        // Backend.register has already registered the user for this code, so the call below is the
        // duplicate.
        String unionid = Backend.register("code-2");

        Reply again = new Reply();
        Http.setRegister(unionid, "12345678", unionid.substring(0, 20), "微信用户", unionid, again);
        assertEquals("用户名或手机号码已经存在", again.await().failure);
    }

    @Test
    public void tokenThatIsNotValidIsReplacedForTheSavedUser() throws Exception {
        String unionid = Backend.register("code-3");
        // The unionid saved under db2 gives the token refresh a user to act on; App.TOKEN and the
        // saved token both start as stale.
        MySharedPreferencesUtils.putString("db2", "unionid", unionid);
        MySharedPreferencesUtils.putString("db2", "token", "stale");
        App.TOKEN = "stale";

        Reply userInfo = new Reply();
        Http.getUserInfo("stale", userInfo);
        assertTrue(userInfo.await().failure.contains("not valid"));
        // LogCallBack then fetches a new token for the saved unionid on its own.
        Backend.waitFor(() -> !App.TOKEN.isEmpty() && !App.TOKEN.equals("stale"));
        assertFalse(App.TOKEN.isEmpty());
        assertNotEquals("stale", App.TOKEN);
        // The new token must also be written to the db2 preferences, not only set in App.TOKEN.
        assertEquals(App.TOKEN, MySharedPreferencesUtils.getString("db2", "token", ""));

        Reply retried = new Reply();
        Http.getUserInfo(App.TOKEN, retried);
        assertEquals(200, retried.await().status);
    }

    @Test
    public void errorStatusWithABodyThatIsNotJsonReachesOnFailure() throws Exception {
        Reply reply = new Reply();
        // onResponse is given a built 500 response directly, with no request sent. Its HTML body
        // cannot parse as JSON, and the whole text is expected back as the failure message.
        reply.onResponse(null, new Response.Builder().request(new Request.Builder().url(backend.server.baseUrl()).build())
                .protocol(Protocol.HTTP_1_1).code(500).message("Internal Server Error")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html>Internal Server Error</html>")).build());
        assertEquals("<html>Internal Server Error</html>", reply.await().failure);
    }
}
