/*
 * Each request goes through handle, which merges the JSON body and the query parameters in params
 * and passes the path to route. The result is written as JSON, or as plain text when a handler
 * returns a String. A Failure becomes its own status with a message body, and a RuntimeException
 * becomes a 500. Many routes first look up the caller through user, which maps tokens handed out
 * by token to users created by register. An order made by pay stays unpaid until its notify URL is
 * fetched. notifyPaid then marks it paid once and adds goods that start at the latest end among
 * the user's goods, or now, so purchases stack. isVip and playAuth read those goods. playUrl
 * checks the appid, a timestamp within 300 seconds and a SHA-1 sign before giving a URL under the
 * request's base.
 */
package stubs.server;

// Stand-in for the app's backend, which can't be had: the account, goods, order and play service
// under /us/api/v1/..., the video service under /rsapi/v1/... and the pay notify URL. A small HTTP
// server on loopback (JDK com.sun.net.httpserver) that keeps users, tokens, orders and paid goods
// in memory and computes every answer from the request. The VIP plans come from plans.json beside
// this file, the course packages from the app's assets folder (rsp-apk.json, <package code>.json).
// Errors the app reads are 422 with {"message": ...}. Only paths are matched: the app's base URLs
// are pointed here by the System property app.server (see OkHttp). Default files are resolved
// against the working directory, the project root.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StubServer {
    // The key pair Http.getVideoUrl signs with.
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final long SIGN_WINDOW_SECONDS = 300;
    private static final String NOTIFY_PATH = "/us/api/v1/order/notify/";
    private static final int PAID = 3;
    private static final int UNPAID = 1;
    // The app reads these times with DateUtils.TZtoDate: milliseconds and a trailing Z are needed.
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ORDER_NO_TIME =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
    private static final Pattern PACKAGE_CODE = Pattern.compile("[A-Za-z0-9_-]+");

    private static class User {
        final JSONObject info = new JSONObject(true);
        String unionid;
        final List<JSONObject> orders = new ArrayList<>();
        final List<JSONObject> goods = new ArrayList<>();
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final File assetsDir;
    private final JSONArray plans;
    // Requests are handled one at a time on the server's dispatcher thread (no executor is set),
    // so this state needs no locking.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastOrderId;

    private StubServer(int port, File assetsDir, File plansFile) throws IOException {
        this.assetsDir = assetsDir;
        this.plans = JSON.parseArray(new String(Files.readAllBytes(plansFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 = a free one) with the course data of src/main/assets. */
    public static StubServer start(int port) throws IOException {
        return start(port, new File("src/main/assets"));
    }

    public static StubServer start(int port, File assetsDir) throws IOException {
        return new StubServer(port, assetsDir, new File("stubs/java/stubs/server/plans.json"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port [assets folder]. Prints the base URL to give the app as app.server. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stubServer = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println(stubServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        String type = "application/json; charset=utf-8";
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Object answer = route(exchange.getRequestURI().getPath(), params(exchange),
                    host == null ? baseUrl() : "http://" + host);
            if (answer instanceof String) {
                text = (String) answer;
                type = "text/plain; charset=utf-8";
            } else {
                text = JSON.toJSONString(answer);
            }
        } catch (Failure f) {
            status = f.status;
            text = message(f.getMessage()).toJSONString();
        } catch (RuntimeException e) {
            status = 500;
            text = message(e.toString()).toJSONString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object route(String path, JSONObject p, String base) throws Failure {
        switch (path) {
            case "/us/api/v1/start/get_oauthinfo/wxopenweb":
                return oauthInfo(p.getString("code"));
            case "/us/api/v1/start/register":
                return register(p);
            case "/us/api/v1/start/get_token":
                return token(p);
            case "/us/api/v1/manage/get":
                return user(p).info;
            case "/us/api/v1/manage/logout":
                user(p);
                tokens.remove(p.getString("token"));
                return message("退出成功");
            case "/us/api/v1/cache/find_goods":
                return findGoods(p.getString("type"), p.getString("data"));
            case "/us/api/v1/list/get_goods":
                return goods(user(p), p.getString("goodsid"), p.getString("goodscode"));
            case "/us/api/v1/list/get_rspkg":
                user(p);
                return packages(p.getString("rspkgcode"));
            case "/us/api/v1/list/get_rs":
                user(p);
                return episodes(p.getString("rspkgcode"));
            case "/us/api/v1/list/get_rspkgdetail":
                user(p);
                return packageDetail(p.getString("rspkgcode"));
            case "/us/api/v1/order/pay":
                return pay(user(p), p, base);
            case "/us/api/v1/order/refresh_consume":
                return where(user(p).orders, p.getString("where"));
            case "/us/api/v1/order/get_consume":
                return paidOrders(user(p));
            case "/us/api/v1/play/get_rsplayauth":
                return playAuth(p.getString("rscode"), isVip(user(p)));
            case "/rsapi/v1/vodplayauth_getfree":
                return playAuth(p.getString("rscode"), false);
            case "/rsapi/v1/vodplay_geturl":
                return playUrl(p, base);
            default:
                if (path.startsWith(NOTIFY_PATH)) {
                    return notifyPaid(path.substring(NOTIFY_PATH.length()));
                }
                throw new Failure(404, "not found: " + path);
        }
    }

    // --- sign-in, users and tokens ---

    // The sign-in page's code stands for one user: the same code always gives the same ids.
    private JSONObject oauthInfo(String code) throws Failure {
        if (isEmpty(code)) {
            throw new Failure(422, "invalid code");
        }
        JSONObject info = new JSONObject(true);
        info.put("unionid", "o" + base64(sha1("unionid:" + code)));
        info.put("openid", "o" + base64(sha1("openid:" + code)));
        info.put("nickname", "微信用户" + hex(sha1("nickname:" + code)).substring(0, 4));
        return info;
    }

    private JSONObject register(JSONObject p) throws Failure {
        String username = p.getString("username");
        String mobile = p.getString("mobilephone");
        if (isEmpty(username)) {
            throw new Failure(422, "用户名不能为空");
        }
        for (User u : users.values()) {
            if (username.equals(u.info.getString("username"))
                    || !isEmpty(mobile) && mobile.equals(u.info.getString("mobilephone"))) {
                throw new Failure(422, "用户名或手机号码已经存在");
            }
        }
        User user = new User();
        JSONObject providerData = p.getJSONObject("providerdata");
        user.unionid = providerData == null ? null : providerData.getString("unionid");
        user.info.put("username", username);
        user.info.put("displayName", isEmpty(p.getString("displayname")) ? username : p.getString("displayname"));
        user.info.put("mobilephone", mobile);
        user.info.put("email", p.getString("email"));
        user.info.put("provider", p.getString("provider"));
        user.info.put("profileImageURL", "");
        users.put(username, user);
        return user.info;
    }

    private JSONObject token(JSONObject p) throws Failure {
        JSONObject providerData = p.getJSONObject("providerdata");
        String unionid = providerData == null ? null : providerData.getString("unionid");
        for (User u : users.values()) {
            if (!isEmpty(unionid) && unionid.equals(u.unionid)
                    && String.valueOf(p.getString("provider")).equals(u.info.getString("provider"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String token = hex(bytes);
                tokens.put(token, u);
                JSONObject answer = new JSONObject();
                answer.put("token", token);
                return answer;
            }
        }
        throw new Failure(422, "无此用户或用户名/密码/第三方信息错误");
    }

    private User user(JSONObject p) throws Failure {
        String token = p.getString("token");
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw new Failure(422, "token " + token + " is not valid");
        }
        return user;
    }

    // --- plans, orders and goods ---

    // type "where" with data such as { isRegisterFree: 'false', code: 'G_SE_DB_2*'}: every field
    // must match, * stands for any text.
    private JSONArray findGoods(String type, String data) throws Failure {
        if (!"where".equals(type)) {
            throw new Failure(422, "不支持的查询: " + type);
        }
        JSONObject where = parseWhere(data);
        JSONArray found = new JSONArray();
        for (int i = 0; i < plans.size(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (matches(plan, where)) {
                found.add(plan);
            }
        }
        return found;
    }

    private JSONArray goods(User user, String goodsId, String goodsCode) {
        JSONArray found = new JSONArray();
        for (JSONObject g : user.goods) {
            if ((isEmpty(goodsId) || goodsId.equals(g.getString("goodsId")))
                    && (isEmpty(goodsCode) || goodsCode.equals(g.getString("goodsCode")))) {
                found.add(g);
            }
        }
        return found;
    }

    // Body: the app's PayBean (goods [{id, count, ...}], name, provider, method). The money comes
    // from the plans, not from the prices sent.
    private JSONObject pay(User user, JSONObject p, String base) throws Failure {
        JSONArray items = p.getJSONArray("goods");
        if (items == null || items.isEmpty()) {
            throw new Failure(422, "订单没有商品");
        }
        JSONArray lines = new JSONArray();
        BigDecimal money = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject plan = plan(item.getString("id"));
            int count = item.getIntValue("count");
            if (plan == null || count < 1) {
                throw new Failure(422, "无此商品或数量错误: " + item.getString("id"));
            }
            JSONObject line = new JSONObject(true);
            line.put("goodsId", plan.getIntValue("id"));
            line.put("goodsName", plan.getString("name"));
            line.put("goodsCode", plan.getString("code"));
            line.put("goodsDuration", plan.getString("duration"));
            line.put("price", plan.getString("price"));
            line.put("count", count);
            lines.add(line);
            money = money.add(new BigDecimal(plan.getString("price")).multiply(BigDecimal.valueOf(count)));
        }
        Instant now = Instant.now();
        int id = ++lastOrderId;
        JSONObject order = new JSONObject(true);
        order.put("id", id);
        order.put("consumeOrderNo", ORDER_NO_TIME.format(now) + String.format("%06d", id));
        order.put("status", UNPAID);
        order.put("name", p.getString("name"));
        order.put("provider", p.getString("provider"));
        order.put("method", p.getString("method"));
        order.put("money", money.toPlainString());
        order.put("goods", lines);
        order.put("createdAt", TIME.format(now));
        user.orders.add(order);

        JSONObject answer = new JSONObject(true);
        answer.put("consumeId", id);
        answer.put("consumeOrderNo", order.getString("consumeOrderNo"));
        answer.put("notifyUrl", base + NOTIFY_PATH + order.getString("consumeOrderNo"));
        answer.put("money", order.getString("money"));
        return answer;
    }

    // The pay service calls the notify URL once the order is paid: status 3, and each plan's goods
    // for the user, valid for the plan's duration from now or from the end of the user's goods.
    private String notifyPaid(String orderNo) throws Failure {
        for (User user : users.values()) {
            for (JSONObject order : user.orders) {
                if (!orderNo.equals(order.getString("consumeOrderNo"))) {
                    continue;
                }
                if (order.getIntValue("status") != PAID) {
                    Instant now = Instant.now();
                    order.put("status", PAID);
                    order.put("paymentAt", TIME.format(now));
                    JSONArray lines = order.getJSONArray("goods");
                    for (int i = 0; i < lines.size(); i++) {
                        JSONObject line = lines.getJSONObject(i);
                        Instant begin = now;
                        for (JSONObject g : user.goods) {
                            Instant end = Instant.parse(g.getString("endAt"));
                            if (end.isAfter(begin)) {
                                begin = end;
                            }
                        }
                        Period period = Period.parse(line.getString("goodsDuration")).multipliedBy(line.getIntValue("count"));
                        JSONObject g = new JSONObject(true);
                        g.put("goodsId", line.getIntValue("goodsId"));
                        g.put("goodsName", line.getString("goodsName"));
                        g.put("goodsCode", line.getString("goodsCode"));
                        g.put("goodsDuration", line.getString("goodsDuration"));
                        g.put("consumeId", order.getIntValue("id"));
                        g.put("beginAt", TIME.format(begin));
                        g.put("endAt", TIME.format(begin.atZone(ZoneOffset.UTC).plus(period).toInstant()));
                        user.goods.add(g);
                    }
                }
                return "success";
            }
        }
        throw new Failure(404, "无此订单: " + orderNo);
    }

    // The user's paid orders, newest first (only they have a paymentAt).
    private JSONArray paidOrders(User user) {
        JSONArray found = new JSONArray();
        for (int i = user.orders.size() - 1; i >= 0; i--) {
            if (user.orders.get(i).getIntValue("status") == PAID) {
                found.add(user.orders.get(i));
            }
        }
        return found;
    }

    private JSONArray where(List<JSONObject> rows, String data) throws Failure {
        JSONObject where = parseWhere(data);
        JSONArray found = new JSONArray();
        for (JSONObject row : rows) {
            if (matches(row, where)) {
                found.add(row);
            }
        }
        return found;
    }

    private boolean isVip(User user) {
        Instant now = Instant.now();
        for (JSONObject g : user.goods) {
            if (Instant.parse(g.getString("endAt")).isAfter(now)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject plan(String id) {
        for (int i = 0; i < plans.size(); i++) {
            if (String.valueOf(plans.getJSONObject(i).get("id")).equals(id)) {
                return plans.getJSONObject(i);
            }
        }
        return null;
    }

    // --- playing ---

    // Codes ending in 0001 are free; others need a VIP user.
    private JSONObject playAuth(String rscode, boolean vip) throws Failure {
        if (isEmpty(rscode)) {
            throw new Failure(422, "缺少 rscode");
        }
        if (!rscode.endsWith("0001") && !vip) {
            throw new Failure(403, "你尚未购买任何套餐，无法观看此视频");
        }
        long expire = Instant.now().getEpochSecond() + 3600;
        JSONObject data = new JSONObject(true);
        data.put("vid", rscode);
        data.put("playauth", base64(("vid=" + rscode + "&expire=" + expire).getBytes(StandardCharsets.UTF_8)));
        JSONObject answer = new JSONObject();
        answer.put("data", data);
        return answer;
    }

    // The sign is Http.getVideoUrl's: SHA-1 (lowercase hex) of
    // "appid=<appid>&rscode=<rscode>&timestamp=<seconds>" followed by the secret.
    private JSONObject playUrl(JSONObject p, String base) throws Failure {
        String appid = p.getString("appid");
        String rscode = p.getString("rscode");
        String timestamp = p.getString("timestamp");
        String sign = p.getString("sign");
        if (isEmpty(appid) || isEmpty(rscode) || isEmpty(timestamp) || isEmpty(sign)) {
            throw new Failure(422, "缺少参数");
        }
        if (!APP_ID.equals(appid)) {
            throw new Failure(403, "appid 无效");
        }
        long seconds;
        try {
            seconds = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            throw new Failure(403, "timestamp 无效");
        }
        if (Math.abs(Instant.now().getEpochSecond() - seconds) > SIGN_WINDOW_SECONDS) {
            throw new Failure(403, "timestamp 已过期");
        }
        String expected = hex(sha1("appid=" + appid + "&rscode=" + rscode + "&timestamp=" + timestamp + APP_SECRET));
        if (!expected.equals(sign)) {
            throw new Failure(403, "sign 错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("rscode", rscode);
        data.put("rsplayurl", base + "/rsapi/v1/vod/" + rscode + ".mp4");
        JSONObject answer = new JSONObject();
        answer.put("data", data);
        return answer;
    }

    // --- course data (the app's assets) ---

    private JSONArray packages(String code) throws Failure {
        JSONArray all = readArray("rsp-apk.json");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            if (isEmpty(code) || code.equals(all.getJSONObject(i).getString("rspcode"))) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONArray episodes(String code) throws Failure {
        if (isEmpty(code) || !PACKAGE_CODE.matcher(code).matches()) {
            throw new Failure(422, "rspkgcode 无效");
        }
        return readArray(code + ".json");
    }

    private JSONObject packageDetail(String code) throws Failure {
        JSONArray found = isEmpty(code) ? new JSONArray() : packages(code);
        if (found.isEmpty()) {
            throw new Failure(422, "无此资源包: " + code);
        }
        JSONObject detail = new JSONObject(true);
        detail.putAll(found.getJSONObject(0));
        detail.put("rs", episodes(code));
        return detail;
    }

    // A missing file is an empty list (the data may not be written yet).
    private JSONArray readArray(String name) throws Failure {
        File file = new File(assetsDir, name);
        if (!file.isFile()) {
            return new JSONArray();
        }
        try {
            return JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new Failure(500, name + ": " + e);
        }
    }

    // --- helpers ---

    // GET parameters from the query string, POST parameters from the JSON body.
    private static JSONObject params(HttpExchange exchange) throws IOException {
        JSONObject p = new JSONObject();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                p.putAll(JSON.parseObject(body));
            } catch (JSONException e) {
                // An unreadable body leaves only the query parameters.
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return p;
    }

    // The app's filters are loose JSON: { isRegisterFree: 'false', code: 'G_SE_DB_2*'}, {id:5}.
    private static JSONObject parseWhere(String data) throws Failure {
        if (isEmpty(data)) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(data);
        } catch (JSONException e) {
            throw new Failure(422, "查询条件无效: " + data);
        }
    }

    private static boolean matches(JSONObject row, JSONObject where) {
        for (Map.Entry<String, Object> entry : where.entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\\*", -1);
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                regex.append(i == 0 ? "" : ".*").append(Pattern.quote(parts[i]));
            }
            if (!String.valueOf(row.get(entry.getKey())).matches(regex.toString())) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject message(String text) {
        JSONObject m = new JSONObject();
        m.put("message", text);
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    // 20 bytes give 27 characters, so "o" + base64(sha1) is a 28-character id.
    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
