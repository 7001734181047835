/*
 * Runs a QR-code login through the WeChat open platform. One WebView loads the QR connect page,
 * and injected JavaScript passes the QR image path to showDescription, which shows that image in a
 * second WebView. When the page redirects with an authorization code, Http.firstLogin trades it
 * for user info, which is saved under the "db2" preferences. getToken then fetches an app token,
 * and registers the user through setRegister first if the server reports no such user. Success
 * stores the token, returns RESULT_OK and finishes. Most failures toast, show a refresh dialog in
 * the shared pd field and call initWebView again.
 */
package com.galnelio.primary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.galnelio.primary.conf.StartActRequestCode;
import com.google.gson.Gson;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.WXInfo;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;

import okhttp3.Call;

/**
 * The activity also serves as the JavaScript bridge object for the main WebView, so
 * showDescription is reachable from page script.
 */
public class LoginActivity extends BaseActivity {
    private ImageView bg,scan,smell;
    private TextView title,textView2,textView3;
    private WebView webView;
    private WebView loginQR;
    /**
     * Screen size in pixels, read in init and used only to scale view margins.
     */
    int width;
    int height;
    /**
     * Holds the dialog currently on screen. Each retry path assigns a new dialog here before
     * reloading, and HandlerListening and onDestroy dismiss whatever this field holds at that
     * moment.
     */
    private ProgressDialog pd;
    /**
     * The LOGIN request code lets the caller's onActivityResult recognise the RESULT_OK set after
     * a token is obtained.
     */
    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), StartActRequestCode.LOGIN);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
       pd = new ProgressDialog(this);
        pd.setTitle( "配置信息");
        pd.setMessage("正在同步数据…");
        // The dialog stays up until the base handler gets a message, for example when the QR
        // WebView reaches 100 percent progress; HandlerListening then dismisses it.
        pd.show();
        init();
        initWebView();
    }
    public void init(){
        WindowManager wm = getWindowManager();
        //获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        webView = findViewById(R.id.webview);
        loginQR = findViewById(R.id.loginQR);
        bg = findViewById(R.id.bg);
        scan = findViewById(R.id.scan);
        title = findViewById(R.id.title);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        smell = findViewById(R.id.smell);
        // Margins are fractions of the screen, truncated by the int cast. On a 1080x1920 display
        // the title gets a left margin of 95 (1080*0.088=95.04) and a top margin of 106
        // (1920*0.0555=106.56).
        setImageView(title,(int) (width*0.088),(int) (height*0.0555));
        setImageView(loginQR,(int) (width*0.088),(int) (height*0.1851));
        setImageView(bg,(int) (width*0.0625),(int) (height*0.0833));
        setImageView(scan,(int) (width*0.4),(int) (height*0.385));
        setImageView(textView2,(int) (width*0.471),(int) (height*0.37));
        setImageView(textView3,(int) (width*0.471),0);
        // This view is offset from the right and bottom rather than from the left and top. The
        // cast requires a ConstraintLayout parent, otherwise it throws ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) smell.getLayoutParams();
        params.setMargins(0,0,(int) (width*0.01),(int) (height*0.018));
        smell.setLayoutParams(params);
    }
    /**
     * Sets only the left and top margins and zeroes the right and bottom ones. It requires a
     * ConstraintLayout parent and tags the view with "image".
     */
    private void setImageView(View view, int leftMargin, int topMargin ){
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(leftMargin,topMargin,0,0);
        view.setLayoutParams(params);
        view.setTag("image");
    }
    /**
     * Each retry calls this again, which reloads the QR page and reinstalls settings, the bridge
     * and both clients, so every call starts a fresh login attempt.
     */
    private void initWebView(){
        // After the user scans, the page navigates to the redirect URI with code and state query
        // parameters, and shouldOverrideUrlLoading below intercepts that navigation.
        webView.loadUrl("https://open.weixin.qq.com/connect/qrconnect?appid=YOUR_WECHAT_APP_ID&redirect_uri=" +
                "https://www.learning-portal.example/us&response_type=code&scope=snsapi_login&state=STATE");
        WebSettings webSettings = webView.getSettings();
        // Network images are blocked in this view; the QR image is shown in loginQR instead,
        // loaded from the src that showDescription receives.
        webSettings.setBlockNetworkImage(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setFocusable(false);
        // Exposed as window.java_obj, which is the name the onPageFinished script calls.
        webView.addJavascriptInterface(this, "java_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // A URL that contains "code" but is off the WeChat host counts as the redirect. Any
              // other navigation reloads the current page, and true is always returned, so the
              // WebView never follows a link itself.
              if(url.contains("code")&&!url.contains("weixin.qq.com")){
                  // Takes the text between the last "code=" and the last "&state". For
                  // "...?code=ABC123&state=STATE" this gives "ABC123". If "&state" is absent the
                  // end index is -1 and substring throws StringIndexOutOfBoundsException.
                  String  authCode = url.substring(url.lastIndexOf("code=")+5,url.lastIndexOf("&state"));
                  Http.firstLogin(authCode, new LogCallBack() {
                      @Override
                      public void refresh() {
                      }
                      @Override
                      public void onFailure(Call call, IOException e) {
                          // On a network failure the user sees a toast, a new refresh dialog, and
                          // a freshly loaded QR page to scan again.
                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  CustomToast.showToast(LoginActivity.this, "登录失败，请检查网络");
                                  pd = ProgressDialog.show(LoginActivity.this, "刷新中", "正在更新登录二维码…");
                                  initWebView();
                              }
                          });
                      }
                      @Override
                      public void onResponse(Call call, int code, String result) {
                          Log.i("TAG","resule="+result);
                          if(code==HttpURLConnection.HTTP_OK){
                          // The unionid becomes the preference value, App.DBNAME and the login
                          // identity passed to getToken.
                          WXInfo wxInfo = new Gson().fromJson(result, WXInfo.class);
                          MySharedPreferencesUtils.putString("db2","unionid",wxInfo.getUnionid());
                          MySharedPreferencesUtils.putString("db2","openid",wxInfo.getOpenid());
                          MySharedPreferencesUtils.putString("db2","nickname",wxInfo.getNickname());
                          App.DBNAME = wxInfo.getUnionid();
                          getToken("weixin", wxInfo.getUnionid(),wxInfo.getNickname());
                          }
                          else {
                              runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      CustomToast.showToast(LoginActivity.this, "code=" + code + ",错误码=" + result);
                                      pd = ProgressDialog.show(LoginActivity.this, "刷新中", "正在更新登录二维码…");
                                      initWebView();
                                  }
                              });

                          }
                      }
                  });
              }
              else{
                  view.reload();
              }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("webview", "error" + error.toString());
                // Cancelling aborts the load on any certificate error instead of proceeding.
                handler.cancel();
            }
            // The injected script reads the src of the img whose class is exactly "qrcode
            // lightBorder". If no such element exists, querySelector returns null, the script
            // throws inside the page and showDescription is never called.
            @Override
            public void onPageFinished(WebView view, String url) {
                // hand the QR image path over to showDescription
                view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('img[class=\"qrcode lightBorder\"]').getAttribute('src'));");
                super.onPageFinished(view, url);
            }
        });
        WebSettings webSettings2= loginQR.getSettings();
        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings2.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings2.setBuiltInZoomControls(true);
        webSettings2.setUseWideViewPort(true);
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setLoadWithOverviewMode(true);
        loginQR.setFocusable(false);
        loginQR.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("webview", "error" + error.toString());
                handler.cancel();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks every navigation inside the QR view.
                return true;
            }
        });
        loginQR.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Full progress means the QR image has loaded; the empty message makes
                // HandlerListening dismiss the dialog.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
    /**
     * Script calls arrive on a WebView background thread, so loadUrl is posted to the UI thread.
     */
    @JavascriptInterface
    public void showDescription(final String src) {
        // Only relative paths starting with "/" are accepted, and they are prefixed with the
        // WeChat open-platform origin; a null or absolute src is ignored.
        if (src != null&&loginQR!=null&&src.startsWith("/")) {
            final String qrUrl = "https://open.weixin.qq.com"+src;
            Uri qrUri = Uri.parse(qrUrl);
            // The joined URL is parsed again, and the method returns unless the scheme is https
            // and the host is exactly the expected one.
            if (!"https".equals(qrUri.getScheme()) || !"open.weixin.qq.com".equals(qrUri.getHost())) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginQR.loadUrl(qrUrl);
                }
            });
        }
    }
    /**
     * The name argument is used only if the user has to be registered first.
     */
    private void getToken(String method,final String unionid,String name) {
        Http.getToken(method, unionid, new LogCallBack() {
            @Override
            public void refresh() {
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so contains never throws. The
                // no-such-user text triggers auto-registration with a 32-character hex password (a
                // UUID without dashes) and a mobile value cut from the first 20 characters of
                // unionid; a shorter unionid would make substring throw.
                if(String.valueOf(e.getMessage()).contains("无此用户或用户名/密码/第三方信息错误")) {
                    setRegister(unionid,UUID.randomUUID().toString().replace("-", ""),unionid.substring(0,20),name);
                }else if(String.valueOf(e.getMessage()).contains("太多的用户使用此账号")){
                    handler.sendMessage(setToastMessage("太多的用户使用此账号，请稍后再试"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd = ProgressDialog.show(LoginActivity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(LoginActivity.this, "登录失败，请检查网络");
                            pd = ProgressDialog.show(LoginActivity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call,int code, String result ) {
                Log.i("TAG","LoginActivity  getToken");
                // The dialog is dismissed before the body is parsed. The status code is not
                // checked here; the body is read for a "token" field whatever the code.
                handler.sendEmptyMessage(0);
                JSONObject json = JSONObject.parseObject(result);
                String token = json.getString("token");
                MySharedPreferencesUtils.putString("db2","token",token);
                App.TOKEN = token;
                handler.sendMessage(setToastMessage("登录成功"));
                App.getInstance().setStartTime();
                Intent intent = new Intent();
                // The empty intent only carries RESULT_OK back to the caller that used
                // startForResult.
                setResult(RESULT_OK, intent);
                LoginActivity.this.finish();
            }
        });
    }
    /**
     * userName is passed twice, as the user name and as the last argument. The generated password
     * is not kept anywhere in this class.
     */
    private void setRegister(final String userName,String password,String mobile,String nickname){
        Http.setRegister(userName,password,mobile,nickname,userName ,new LogCallBack() {
            @Override
            public void refresh() {
            }
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("TAG", "登录失败");
                // An existing-user failure only shows a toast; no new QR page is loaded.
                if(String.valueOf(e.getMessage()).contains("用户名或手机号码已经存在")){
                    handler.sendMessage(setToastMessage("自动注册失败，该用户名已经存在"));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(LoginActivity.this, "登录失败，请检查网络");
                            pd = ProgressDialog.show(LoginActivity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call,int code, String result ) {
                Log.i("TAG","LoginActivity 注册信息="+result);
                if(code==HttpURLConnection.HTTP_OK) {
                    Log.i("TAG","LoginActivity 注册成功");
                    // Both 200 and 422 continue to getToken with the same unionid, so an account
                    // that already exists still logs in.
                    getToken("weixin", userName,nickname);
                }else if(code==422) {
                    Log.i("TAG","LoginActivity 注册失败：用户名或手机号码已经存在");
                    getToken("weixin", userName,nickname);
                }
                else{
                    Log.i("TAG","LoginActivity 不知道什么原因导致注册失败，此时应该提示用户重新登录");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(LoginActivity.this, "新用户注册失败，请稍后再试");
                            pd = ProgressDialog.show(LoginActivity.this, "刷新中", "正在更新登录二维码…");
                            initWebView();
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the main WebView's history and dismisses the dialog; with no history,
        // the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            handler.sendEmptyMessage(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void HandlerListening( Message msg) {
        pd.dismiss();
    }
    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-visible dialog from outliving the activity window.
        pd.dismiss();
        super.onDestroy();
    }
}
