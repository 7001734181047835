/*
 * Login screen that shows a scannable QR code and turns the scan result into a stored token. A
 * hidden webView loads the QR-connect page, and when it finishes, injected script passes the QR
 * image path to showDescription through the java_obj bridge. showDescription loads that image into
 * loginQR, whose 100% progress sends a handler message that dismisses the progress dialog. When
 * the page later redirects with a code, firstLogin saves the profile and calls getToken. On
 * success getToken stores the token, posts LoginEventBus and finishes; some failures fall through
 * to setRegister, which retries getToken. Each failure path shows a new dialog and calls
 * initWebView again to refresh the QR code.
 */
package com.galnelio.primary.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.WXInfo;
import com.galnelio.primary.eventbusbean.LoginEventBus;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class Login2Activity extends BaseActivity {
    private WebView webView;
    private ProgressDialog pd;
    private WebView loginQR;

    /**
     * Screen size in pixels from initView; every margin is computed as a fraction of it.
     */
    int width;
    int height;
    private ImageView bg;
    private ImageView scan;
    private TextView title;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private ImageView smell;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        initView();
        pd = new ProgressDialog(this);
        pd.setTitle("配置信息");
        pd.setMessage("正在同步数据…");
        pd.show();
        initWebView();
    }

    @Override
    public void HandlerListening(Message msg) {
        // Any message dismisses the dialog, including the login-success messages sent in getToken.
        if (pd.isShowing())
            pd.dismiss();
    }

    private void initView() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);//获取屏幕分辨率
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        webView = (WebView) findViewById(R.id.webview);
        loginQR = (WebView) findViewById(R.id.loginQR);
        bg = (ImageView) findViewById(R.id.bg);
        scan = (ImageView) findViewById(R.id.scan);
        title = (TextView) findViewById(R.id.title);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        smell = (ImageView) findViewById(R.id.smell);
        // Example on a 1920x1080 screen: left = (int)(1920*0.088) = 168, top = (int)(1080*0.0555)
        // = 59.
        setImageView(title, (int) (width * 0.088), (int) (height * 0.0555));
        setImageView(loginQR, (int) (width * 0.088), (int) (height * 0.1851));
        setImageView(bg, (int) (width * 0.0625), (int) (height * 0.0833));
        setImageView(scan, (int) (width * 0.4), (int) (height * 0.385));
        setImageView(textView1, (int) (width * 0.4), (int) (height * 0.185));
        setImageView(textView2, (int) (width * 0.471), (int) (height * 0.37));
        // textView3 shares textView2's left offset but gets a top margin of 0.
        setImageView(textView3, (int) (width * 0.471), 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) smell.getLayoutParams();
        // smell is offset from the right and bottom edges instead of the top-left.
        layoutParams.setMargins(0, 0, (int) (width * 0.01), (int) (height * 0.018));
        smell.setLayoutParams(layoutParams);

    }

    /**
     * Sets left and top margins and zeroes right and bottom. The view's parent must be a
     * ConstraintLayout, or the cast fails.
     */
    private void setImageView(View view, int left, int top) {
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        constraintLayoutParams.setMargins(left, top, 0, 0);
        view.setLayoutParams(constraintLayoutParams);
        view.setTag("image");
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        String urls = "https://open.weixin.qq.com/connect/qrconnect?appid=YOUR_WECHAT_APP_ID&redirect_uri=https://www.login.example/us&response_type=code&scope=snsapi_login&state=STATE";
        webView.loadUrl(urls);
        WebSettings webSettings = webView.getSettings();
        //不加载网络图片
        webSettings.setBlockNetworkImage(true);
        //设置JS可用
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setFocusable(false);
        // Exposes this activity to page script as window.java_obj; only methods marked
        // @JavascriptInterface, here showDescription, are callable.
        webView.addJavascriptInterface(this, "java_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A redirect off the QR host that carries a code is the scan result. For
                // ".../us?code=abc123&state=STATE", the substring runs from after the last "code="
                // to the last "&state", giving "abc123". The URL must contain "&state" after
                // "code=" for this to work.
                if (url.contains("code") && !url.contains("weixin.qq.com")) {
                    //截取code=到&state中间
                    String code = url.substring(url.lastIndexOf("code=") + 5, url.lastIndexOf("&state"));
                    firstLogin(code);
                } else {
                    // Any other navigation reloads the current page instead. Returning true below
                    // keeps the WebView from navigating itself in both cases.
                    view.reload();
                }
                return true;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("webview", "error" + error.toString());
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                //从官方网页中截取二维码图片的 URL 并交给 showDescription
                view.loadUrl("javascript:window.java_obj.showDescription(" +
                        "document.querySelector('img[class=\"qrcode lightBorder\"]').getAttribute('src'));");
                super.onPageFinished(view, url);
            }
        });


        WebSettings loginQRSettings = loginQR.getSettings();
        loginQRSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕
        loginQRSettings.setLoadWithOverviewMode(true);
        //缓存
        loginQRSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置可以支持缩放
        loginQRSettings.setBuiltInZoomControls(true);
        // 将图片调整到合适的大小
        loginQRSettings.setUseWideViewPort(true);
        //设置JS可用
        loginQRSettings.setJavaScriptEnabled(true);
        // Returning true from shouldOverrideUrlLoading below keeps loginQR on the image and
        // follows no links.
        loginQRSettings.setLoadWithOverviewMode(true);
        loginQR.setFocusable(false);
        loginQR.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("webview", "error" + error.toString());
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        loginQR.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Full load of the QR image sends an empty message, and HandlerListening dismisses
                // the progress dialog.
                if (newProgress == 100) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void showDescription(final String url) {
        final String httpUrl = "https://open.weixin.qq.com";
        if (url != null && loginQR != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginQR.loadUrl(httpUrl + url);
                }
            });
        }

    }

    /**
     * 根据code获取用户信息的方法
     *
     * @param code 用户授权后信息中的code信息
     */
    private void firstLogin(String code) {
        // UI work inside these callbacks is wrapped in runOnUiThread; stores and chained requests
        // are made directly.
        Http.firstLogin(code, new LogCallBack() {
            @Override
            public void onResponse(Call call, int code, String result) {
                if (code == HttpURLConnection.HTTP_OK) {
                    WXInfo wxInfo = new Gson().fromJson(result, WXInfo.class);
                    // Profile fields go to the "db2" preferences; getToken's failure branches
                    // clear them again.
                    MySharedPreferencesUtils.putString("db2", "unionid", wxInfo.getUnionid());
                    MySharedPreferencesUtils.putString("db2", "openid", wxInfo.getOpenid());
                    MySharedPreferencesUtils.putString("db2", "nickname", wxInfo.getNickname());
                    //用unionid作为dbname的标识
                    App.DBNAME = wxInfo.getUnionid();
                    getToken("weixin", wxInfo.getUnionid(), wxInfo.getNickname());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(Login2Activity.this, "code=" + code + ",错误码=" + result);
                            // Replaces pd with a refresh dialog. initWebView reloads the QR code,
                            // and the next 100% progress on loginQR dismisses it.
                            pd = ProgressDialog.show(Login2Activity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(Login2Activity.this, "登录失败，请检查网络");
                        pd = ProgressDialog.show(Login2Activity.this, "刷新中", "正在更新登录二维码…");
                        initWebView();
                    }
                });
            }

            @Override
            public void refresh() {
            }
        });
    }

    private void getToken(final String type, final String unionid, final String nickname) {
        Http.getToken(type, unionid, new LogCallBack() {
            @Override
            public void onResponse(Call call, int code, String result) {
                Log.i("TAG", "LoginActivity  getToken=" + result);
                if (code == HttpURLConnection.HTTP_OK) {
                    // Dismisses whatever dialog is showing before the success toast is queued.
                    handler.sendEmptyMessage(0);
                    // Reads the "token" field of the response body and keeps it in preferences and
                    // in App.TOKEN.
                    String token = JSONObject.parseObject(result).getString("token");
                    MySharedPreferencesUtils.putString("db2", "token", token);
                    App.TOKEN = token;
                    handler.sendMessage(setToastMessage("登录成功"));
                    // Subscribers to LoginEventBus are told of the login before this screen
                    // finishes.
                    EventBus.getDefault().post(new LoginEventBus());
                    finish();

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so the contains checks never
                // throw.
                if (String.valueOf(e.getMessage()).contains("太多的用户使用此账号")) {
                    // Dismisses the current dialog before the runnable shows the refresh dialog.
                    handler.sendEmptyMessage(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = ProgressDialog.show(Login2Activity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                            CustomToast.showToast(Login2Activity.this, "太多的用户使用此账号,请稍后再试");
                            //清空下数据
                            MySharedPreferencesUtils.putString("db2", "unionid", "");
                            MySharedPreferencesUtils.putString("db2", "openid", "");
                            MySharedPreferencesUtils.putString("db2", "nickname", "");
                        }
                    });


                } else if (String.valueOf(e.getMessage()).contains("connect ECONNREFUSED")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = ProgressDialog.show(Login2Activity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                            CustomToast.showToast(Login2Activity.this, "错误连接,系统没有找到对应token");
                        }
                    });
                    //清空下数据
                    MySharedPreferencesUtils.putString("db2", "unionid", "");
                    MySharedPreferencesUtils.putString("db2", "openid", "");
                    MySharedPreferencesUtils.putString("db2", "nickname", "");
                } else {
                    //其余失败都走注册通道，用户已存在时会返回422并直接获取token
                    setRegister(unionid, UUID.randomUUID().toString().replace("-", ""), unionid.substring(0, 20), nickname);
                }
            }

            @Override
            public void refresh() {
            }
        });
    }

    /**
     * 注册新账号
     *
     * @param unionid
     * @param password
     * @param phone
     * @param nickname
     */
    private void setRegister(final String unionid, String password, String phone, final String nickname) {
        // unionid is passed both as the first argument and again before the callback.
        Http.setRegister(unionid, password, phone, nickname, unionid, new LogCallBack() {
            @Override
            public void onResponse(Call call, int code, String result) {
                Log.i("TAG", "LoginActivity 注册信息=" + result);
                // Success leads to getToken. If getToken fails again for a reason other than the
                // two matched messages, setRegister runs again, which can loop.
                if (code == HttpURLConnection.HTTP_OK) {
                    //注册成功后直接登录
                    Log.i("TAG", "LoginActivity 注册成功");
                    getToken("weixin", unionid, nickname);
                } else if (code == 422) {
                    //用户已经存在那就直接登录
                    Log.i("TAG", "LoginActivity 注册失败：用户名或手机号码已经存在");
                    // A 422 is treated as "user already exists", so the flow goes straight to
                    // getToken.
                    getToken("weixin", unionid, nickname);
                } else {
                    //原因不明的注册失败，提示用户重新登录
                    Log.i("TAG", "LoginActivity 不知道什么原因导致注册失败，此时应该提示用户重新登录");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(Login2Activity.this, "新用户注册失败，请稍后再试");
                            pd = ProgressDialog.show(Login2Activity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("TAG", "登录失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(Login2Activity.this, "登录失败，请检查网络");
                        pd = ProgressDialog.show(Login2Activity.this, "刷新中", "正在更新登录二维码…");
                        initWebView();
                        // The refresh dialog is dismissed as soon as it is shown, so this path
                        // reloads the QR code with no dialog visible.
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
            }

            @Override
            public void refresh() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the hidden page has history, Back closes the screen instead of navigating back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            finish();
            return true;
        }
        // Otherwise Back also dismisses a showing dialog before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && pd.isShowing()) {
            pd.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        pd.dismiss();
        super.onDestroy();
    }


}
