package com.galnelio.primary.net;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous GET and POST on one shared client. Results go to the okhttp3 Callback given, on
 * OkHttp's own thread.
 * <p>
 * When the Java system property {@value #SERVER_PROPERTY} is set (e.g. http://127.0.0.1:8123),
 * every request's scheme, host and port are replaced by the property's; path and query stay.
 * Without it the URLs are used as given.
 */
public class OkHttp {
    public static final String SERVER_PROPERTY = "app.server";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One shared client, so connections and threads are pooled. The interceptor is
     * application-level and sees every GET and POST before it is sent.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = url(request.url());
                    // url(HttpUrl) returns the same object when there is no override, so the
                    // request is rebuilt only when something changed.
                    if (url != request.url()) {
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    /**
     * GET with the params appended to the query string.
     */
    public static void get(String url, Map<String, Object> params, Callback callback) throws IOException, OkHttpException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new OkHttpException("无效的地址: " + url);
        }
        // A query already in the URL (e.g. where={id:1}) is re-added parameter by parameter so
        // characters such as { } are percent-encoded like the params.
        HttpUrl.Builder builder = httpUrl.newBuilder().query(null);
        for (int i = 0; i < httpUrl.querySize(); i++) {
            builder.addQueryParameter(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null"; parameters follow the
                // map's iteration order.
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * POST with the params sent as a JSON object body.
     */
    public static void post(String url, Map<String, Object> params, Callback callback) throws OkHttpException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new OkHttpException("无效的地址: " + url);
        }
        String json;
        try {
            json = JSON.toJSONString(params);
        } catch (Exception e) {
            throw new OkHttpException("参数转换失败", e);
        }
        Request request = new Request.Builder().url(httpUrl).post(RequestBody.create(JSON_TYPE, json)).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The URL the app really calls: with {@value #SERVER_PROPERTY} set, its scheme, host and port
     * in place of the given ones; otherwise (or for a URL that does not parse) the URL unchanged.
     */
    public static String url(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        HttpUrl rewritten = url(httpUrl);
        // When nothing is rewritten, the caller's own string is returned, not HttpUrl's normalised
        // form.
        return rewritten == httpUrl ? url : rewritten.toString();
    }

    private static HttpUrl url(HttpUrl url) {
        // Read on every request, so setting or clearing the property at run time affects all later
        // calls.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl base = HttpUrl.parse(server);
        if (base == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }
}
