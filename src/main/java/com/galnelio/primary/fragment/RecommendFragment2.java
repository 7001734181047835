/*
 * Shows a remote recommendation page in a WebView and turns the page's link clicks into native
 * navigation, either to a login screen or to a resource detail screen. setUp configures and loads
 * the WebView and parses the local catalog asset rsp-apk.json into col. MyWebViewClient intercepts
 * each URL the page tries to load, looks up its rscode in col and starts DetailActivity. The page
 * size is pushed into the page through a JavaScript Resize call, both after the first layout and
 * after each page load. The destroyed flag, set in onMyHolderActivityDestroyed, keeps the delayed
 * scroll away from a destroyed WebView.
 */
package com.galnelio.primary.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.Login2Activity;
import com.galnelio.primary.activity.MainActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.eventbusbean.WebViewNotification;
import com.galnelio.primary.net.StringUtils;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RecommendFragment2 extends BaseFragment implements View.OnFocusChangeListener {

    WebView mWebView;
    /**
     * Measured WebView width in pixels; it stays 0 until the first layout that reports a nonzero
     * width.
     */
    int webViewWidth;
    public String info;
    /**
     * Parsed catalog entries; this stays null if the asset text contains the read-error message.
     */
    JSONArray col;
    /**
     * The delayed scroll posted in onPageFinished checks this flag, so it must be set before the
     * WebView is destroyed.
     */
    protected boolean destroyed;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_recommend2;
    }

    @Override
    protected void setUp(View view) {
        destroyed = false;
        mWebView = (WebView) view.findViewById(R.id.wv);
        mWebView.loadUrl("http://www.content-host.example/app/cfgpage/cztbpy/index.html");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // With caching off, each load fetches the page again.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        // Build.VERSION.SDK is the API level as a string; level 10 and below use NARROW_COLUMNS,
        // newer levels use NORMAL.
        if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        } else {
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // 缩放
        mWebSettings.setUseWideViewPort(true);
        // Sends the size only once, on the first layout pass with a nonzero width; for example, a
        // 1920x900 view runs javascript:Resize(1920,900);.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (webViewWidth <= 0 && mWebView.getMeasuredWidth() != 0) {
                webViewWidth = mWebView.getMeasuredWidth();
                mWebView.loadUrl("javascript:Resize(" + webViewWidth + ","
                        + mWebView.getMeasuredHeight() + ");");
            }
        });

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setOnKeyListener(rootViewKeyListener);
        mWebView.setOnFocusChangeListener(this);

        // When the read fails, col stays null and every later lookup shows the not-found toast.
        info = StringUtils.readAssetsText(getActivity(), "rsp-apk.json");
        if (!info.contains("读取错误，请检查文件名")) {
            col = JSONObject.parseArray(info);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Log.i("TAG", "获取到焦点");
        } else {
            Log.i("TAG", "失去焦点");
            ((MainActivity) getActivity()).change = false;
            EventBus.getDefault().post(new WebViewNotification());
        }
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method returns true on every path, so the WebView never navigates by itself;
            // each link becomes a native action or does nothing.
            Log.d(TAG, "shouldOverrideUrlLoading() called with: url = [" + url + "]");

            if (MySharedPreferencesUtils.getString("db2", "unionid", "").isEmpty()) {
                Intent intent = new Intent(getActivity(), Login2Activity.class);
                startActivity(intent);
            } else {
                // Only URLs with a '?' after the first character are handled. The query is split
                // into key=value pairs; for example, "page?rscode=A12&t=1" gives {rscode=A12,
                // t=1}.
                int queryStart = url.indexOf("?");

                if (queryStart > 0) {
                    String query = url.split("\\?")[1];
                    String[] pairs = query.split("&");
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < pairs.length; i++) {
                        String[] param = pairs[i].split("=");
                        map.put(param[0], param[1]);
                    }
                    String resourceCode = map.get("rscode");
                    // The per-resource asset is read only to confirm that the resource exists; its
                    // content is just logged.
                    String resource = StringUtils.readAssetsText(getActivity(), resourceCode + ".json");
                    Log.i(TAG, "shouldOverrideUrlLoading: " + resourceCode + " " + resource);
                    if (resource.contains("读取错误，请检查文件名")) {
                        CustomToast.showToast(getActivity(), "查找不到资源");
                        return true;
                    }
                    if (col == null || col.isEmpty()) {
                        CustomToast.showToast(getActivity(), "查找不到资源");
                        return true;
                    }
                    DetailResource detail = new DetailResource();
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The first catalog entry whose rspcode equals the rscode fills the
                    // DetailResource; if no entry matches, nothing is started.
                    for (int i = 0, size = col.size(); i < size; i++) {
                        JSONObject object = col.getJSONObject(i);
                        if (resourceCode.equals(object.getString("rspcode"))) {
                            detail.setResourceCode(resourceCode);
                            detail.setDetail(object.getString("rsptype"));
                            detail.setSubject(object.getString("xueke"));
                            detail.setName(object.getString("rspname"));
                            detail.setPeriod(object.getString("nianji"));
                            detail.setTeach(object.getString("jiaoshi"));
                            detail.setType(object.getString("rsptype"));
                            // The cover path is built from the code, so A12 becomes
                            // output/A12.jpg.
                            detail.setCover("output/" + detail.getResourceCode() + ".jpg");
                            intent.putExtra("detail", detail);
                            intent.putExtra("imgUrl", detail.getCover());
                            startActivity(intent);
                            break;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // Unlike the layout listener, this resends the size after every page load, so each
            // newly loaded page receives it.
            webViewWidth = mWebView.getMeasuredWidth();
            mWebView.loadUrl("javascript:Resize(" + webViewWidth + ","
                    + mWebView.getMeasuredHeight() + ");");
            // After 300 ms the page is scrolled back to the top unless the holder activity has
            // been destroyed; any exception from the scroll is ignored.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed)
                        try {
                            view.scrollTo(0, 0);
                        } catch (Exception e) {
                        }
                }
            }, 300);

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMyHolderActivityDestroyed() {
        // Sets destroyed first so a pending scroll skips the WebView. It then detaches the WebView
        // from its parent before stopping it, disabling JavaScript, clearing history and
        // destroying it.
        if (mWebView != null) {
            destroyed = true;
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);

            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

}
