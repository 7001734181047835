/*
 * Adapts OkHttp's Callback so that subclasses receive only a status and the body text, choosing a
 * path by HTTP code: 200 goes to the abstract onResponse, 404 shows a toast and calls refresh, and
 * 422 or any other code goes to onFailure with the server's message. On 422 it also inspects the
 * body to renew an expired token through Http.getToken or to reset the stored login, reading and
 * writing the db2 preferences and App.TOKEN.
 */
package com.galnelio.primary.net;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galnelio.primary.App;
import com.galnelio.primary.utils.MyActivityManager;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class LogCallBack implements Callback {
    public abstract void onResponse(Call call, int status, String json);
    public abstract void refresh();

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A response body can be read only once, so it is captured here and shared by every
        // branch.
        String json = response.body().string();
        if (response.code() == 422) {
            try {
                // Uses the message field when the body is a JSON object, otherwise the raw body;
                // if the object has no message field, the IOException carries null.
                onFailure(call, new IOException(JSONObject.isValidObject(json) ? JSONObject.parseObject(json).getString("message") : json));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("TAG", "422 ===" + MySharedPreferencesUtils.getString("db2", "token", ""));

            // The stored and global tokens are cleared first, then a new token is requested with
            // the saved unionid. On a 200 reply the inner callback saves it and calls the outer
            // callback's refresh(). The inner onFailure is empty, so a failed renewal leaves the
            // token empty.
            if (json.contains("not valid")) {

                //token
                MySharedPreferencesUtils.putString("db2", "token", "");
                App.TOKEN = "";
                Http.getToken("weixin",MySharedPreferencesUtils.getString("db2","unionid",""), new LogCallBack() {
                    @Override
                    public void onResponse(Call call, int status, String json) {
                        //token
                        String token = JSONObject.parseObject(json).getString("token");
                        MySharedPreferencesUtils.putString("db2", "token", token);
                        App.TOKEN = token;

                    LogCallBack.this.refresh();

                    }

                    @Override
                    public void refresh() {
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                });
            } else if (json.contains("太多的用户使用此账号")) {
                // When no token is stored, the saved unionid, openid, nickname and token are all
                // cleared; otherwise the global token is restored from storage.
                if (MySharedPreferencesUtils.getString("db2","token","").isEmpty()){
                    MySharedPreferencesUtils.putString("db2","unionid","");
                    MySharedPreferencesUtils.putString("db2","openid","");
                    MySharedPreferencesUtils.putString("db2","nickname","");
                    MySharedPreferencesUtils.putString("db2", "token", "");
                    App.TOKEN = "";
                }else {
                    App.TOKEN = MySharedPreferencesUtils.getString("db2", "token", "");
                }


            }
        } else if (response.code() == HttpURLConnection.HTTP_OK) {
            onResponse(call,response.code(), json);
        } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
            MyActivityManager.getInstance().showToast("服务器失去响应，请稍后再试");

            refresh();
        } else {
            try {
                onFailure(call, new IOException(JSONObject.isValidObject(json) ? JSONObject.parseObject(json).getString("message") : json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
