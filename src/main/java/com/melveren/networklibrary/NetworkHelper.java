/*
 * Tracks connectivity for the app. The instance from get() registers a receiver for Wi-Fi and
 * connectivity broadcasts. On each broadcast it checks whether a network is usable and, if so,
 * runs each registered OnNetworkAvailableCallback and then drops them all. Callbacks therefore
 * fire once and must register again to hear a later recovery. It also offers a blocking
 * availability check, URL pattern validation, and an asynchronous probe that reports on the main
 * thread whether a URL answers HTTP 200.
 */
package com.melveren.networklibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Patterns;

import com.melveren.utillibrary.Log;
import com.melveren.utillibrary.Singleton;
import com.melveren.utillibrary.base.BaseApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络辅助类
 */
public class NetworkHelper {

    /**
     * create() builds the instance that get() returns. The constructor is private, so this is the
     * only place in the class that makes one.
     */
    private static Singleton<NetworkHelper> sNetworkHelperSingleton = new Singleton<NetworkHelper>() {
        @Override
        protected NetworkHelper create() {
            return new NetworkHelper();
        }
    };

    private WifiManager wm;
    private String TAG = NetworkHelper.class.getSimpleName();
    public static NetworkHelper get() {
        return sNetworkHelperSingleton.get();
    }

    private ConnectivityManager cm;
    private NetworkHelper() {
        // Both the system service and the receiver come from BaseApplication.get(), so the
        // application must exist before the first get().
        cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // One network change can send several of these actions, so onReceive may run more than
        // once per change. Because the callbacks are cleared after the first successful check,
        // they still fire only once.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        BaseApplication.get().registerReceiver(new NetworkReceive(), filter);
    }


    /**
     * Read and cleared inside onReceive, which runs on the main thread.
     */
    private List<OnNetworkAvailableCallback> callbackList = new ArrayList<>();
    /**
     * A callback registered twice runs twice; unRegister removes only its first occurrence.
     */
    public void register(OnNetworkAvailableCallback callback){
        callbackList.add(callback);
    }
    public void unRegister(OnNetworkAvailableCallback callback){
        callbackList.remove(callback);
    }
    public void removeAllRegister(){
        callbackList.clear();
    }

    /**
     * Checks in order: the active NetworkInfo; if there is none, then on API 23+ whether the
     * active network has the VALIDATED capability; below 23, a single ping with a one-second
     * deadline. The ping path blocks the calling thread, which is the main thread when reached
     * from the receiver.
     */
    public boolean isNetWorkAvailable() {
        boolean res;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            res = (info.isAvailable() && info.isConnected());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                // VALIDATED means the system confirmed internet access on the network, not just a
                // link.
                res =  networkCapabilities != null &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }else {
                Runtime runtime = Runtime.getRuntime();
                try {
                    Process ping = runtime.exec("ping -c 1 -w 1 223.5.5.5");
                    int exitCode = ping.waitFor();
                    ping.destroy();
                    Log.i("NetworkHelper", "Process:" + exitCode);
                    // Exit codes 0 and 1 both give true. Any other code, or an exception from exec
                    // or waitFor, gives false.
                    res =  exitCode == 0 || exitCode == 1;
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    res = false;
                }
            }
        }
        Log.d("NetworkHelper", "isNetWorkAvailable() returned: " + res);
        return res;
    }

    /*判断Url是否是一个合法的地址*/
    public boolean isUrlLegal(String url) {
        // The whole string must match, so "example.com" passes but "see example.com" fails.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Each call starts a new thread and posts the result to the main handler, so checked() runs on
     * the main thread. A malformed URL, a non-HTTP URL (the cast fails) or an I/O error leaves
     * responseCode at 0 and reports false. Any code other than 200, for example 204 or 404, also
     * gives false.
     */
    public void checkIsUrlAvailable(final String url, final CheckIsUrlAvailableCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int responseCode = 0;
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                    responseCode = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int finalResponseCode = responseCode;
                BaseApplication.get().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.checked(finalResponseCode == HttpURLConnection.HTTP_OK);
                    }
                });
            }
        }).start();
    }

    public interface OnNetworkAvailableCallback {
        void onNetworkAvailable();

    }

    public interface CheckIsUrlAvailableCallback {
        void checked(boolean available);
    }

    /**
     * Notifies callbacks in list order, then clears the list. A callback must not register or
     * unregister from inside onNetworkAvailable, because the list is being iterated.
     */
    private void onNetworkAvailable() {
        for (OnNetworkAvailableCallback callback: callbackList) {
            callback.onNetworkAvailable();
        }
        callbackList.clear();
    }

    /**
     * Static, so it holds no reference to a particular instance and reaches the helper through
     * get().
     */
    private static class NetworkReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no network is usable are ignored, so the callbacks wait
            // for a later broadcast.
            if (NetworkHelper.get().isNetWorkAvailable()){
                NetworkHelper.get().onNetworkAvailable();
            }
        }
    }

}
