/*
 * Drives LoginActivity under Robolectric by following a sign-in redirect in its web view, then
 * checks the result code, the toast and the QR-refresh dialog. The first test uses the server
 * behind the Backend rule. The failure tests point OkHttp.SERVER_PROPERTY at a refused port, or at
 * a local HttpServer built by tokenAnswers, which answers get_token and register with a chosen
 * status and records each register password in the shared passwords list. tearDown stops that
 * server after every test. signInAndAssertQrRefreshedWith polls with Backend.waitFor until both
 * the toast and the dialog match.
 */
package com.galnelio.primary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSON;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.Backend;
import com.galnelio.primary.Remote;
import com.galnelio.primary.net.OkHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login through LoginActivity: the sign-in page's redirect carries the code; an unknown user is
 * registered, signed in and saved, and the screen says 登录成功 and returns RESULT_OK. A failed
 * sign-in says why and shows a new QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void redirectWithCodeSignsTheNewUserInAndReturnsOk() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The redirect carries code=login-code and state=STATE as query parameters, and the
        // activity is expected to sign in with that code.
        Remote.signInThroughRedirect(activity, "https://www.learning-portal.example/us?code=login-code&state=STATE");

        // RESULT_OK is what the screen that started LoginActivity for a result receives once the
        // login is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Backend.assertLoginSaved();
    }

    private static final String REDIRECT = "https://www.learning-portal.example/us?code=login-code&state=STATE";
    private HttpServer tokenServer;
    /**
     * A CopyOnWriteArrayList is used because the HttpServer handler thread appends while the test
     * thread reads the size inside waitFor; each entry is the password field of one register
     * request, in arrival order.
     */
    private final List<String> passwords = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // The field is null when the test never called tokenAnswers; stop(0) closes the server
        // without a grace period.
        if (tokenServer != null) {
            tokenServer.stop(0);
        }
    }

    @Test
    public void networkErrorAfterTheScanSaysSoAndRefreshesTheQrCode() throws Exception {
        // Port 1 on loopback normally refuses connections, so the request fails before any HTTP
        // answer and the network message is expected.
        System.setProperty(OkHttp.SERVER_PROPERTY, "http://127.0.0.1:1");
        signInAndAssertQrRefreshedWith("登录失败，请检查网络");
    }

    @Test
    public void tokenRefusedForTooManyUsersSaysSoAndRefreshesTheQrCode() throws Exception {
        // A 422 from get_token carrying the too-many-users text; the expected toast is that text
        // with a try-later suffix appended.
        tokenAnswers(422, "太多的用户使用此账号");
        signInAndAssertQrRefreshedWith("太多的用户使用此账号，请稍后再试");
    }

    @Test
    public void tokenServerErrorSaysLoginFailedAndRefreshesTheQrCode() throws Exception {
        // A 500 is not told apart from a transport failure: the expected toast is the same as for
        // the refused port.
        tokenAnswers(500, "Internal Server Error");
        signInAndAssertQrRefreshedWith("登录失败，请检查网络");
    }

    @Test
    public void everyNewUserIsRegisteredWithAPasswordOfItsOwn() throws Exception {
        // This get_token message leads the app to register the user; register then answers with
        // the same 422 status and the already-exists message.
        tokenAnswers(422, "无此用户或用户名/密码/第三方信息错误");
        for (int i = 0; i < 2; i++) {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Remote.followLink(activity.findViewById(R.id.webview), REDIRECT);
            // The count is copied into an effectively final local so the lambda can capture it:
            // round 0 waits for one password, round 1 for two.
            int registered = i + 1;
            Backend.waitFor(() -> passwords.size() == registered);
        }
        // Two registrations must have sent two different passwords, so a fixed or reused password
        // fails here.
        assertNotEquals(passwords.get(0), passwords.get(1));
    }

    private static void signInAndAssertQrRefreshedWith(String toast) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Remote.followLink(activity.findViewById(R.id.webview), REDIRECT);
        Backend.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The toast is compared first, so the dialog is only read once the toast matches; at
            // that point the latest dialog must exist and be a ProgressDialog, or the cast throws.
            return toast.equals(ShadowToast.getTextOfLatestToast()) && dialog.isShowing()
                    && "正在更新登录二维码…".equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
        });
    }

    // In place of the stand-in: the sign-in code gives a user, get_token answers with the status and
    // message, and register (its password kept) with the status and 用户名或手机号码已经存在.
    private void tokenAnswers(int status, String message) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the property; a backlog
        // of 0 takes the system default.
        tokenServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tokenServer.createContext("/", exchange -> {
            // Requests are told apart only by path suffix; any other path, such as the code
            // exchange, gets the 200 user JSON.
            boolean token = exchange.getRequestURI().getPath().endsWith("/get_token");
            boolean register = exchange.getRequestURI().getPath().endsWith("/register");
            if (register) {
                // The whole request body is read and parsed as JSON, and only its password field
                // is kept.
                passwords.add(JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("password"));
            }
            byte[] body = (token || register ? "{\"message\":\"" + (register ? "用户名或手机号码已经存在" : message) + "\"}"
                    : "{\"unionid\":\"o123456789012345678901234567\",\"openid\":\"o1\",\"nickname\":\"n\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count: 用户名或手机号码已经存在 is 12
            // characters but 36 bytes.
            exchange.sendResponseHeaders(token || register ? status : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tokenServer.start();
        // The property is set after start, so the app only sees the address once the server
        // accepts connections.
        System.setProperty(OkHttp.SERVER_PROPERTY, "http://127.0.0.1:" + tokenServer.getAddress().getPort());
    }
}
