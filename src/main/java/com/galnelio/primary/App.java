/*
 * Sets up process-wide services when the app starts: two preference helpers, a start timestamp,
 * Umeng analytics tagged with the channel from DeviceUtil, and lifecycle callbacks that tell
 * MyActivityManager which activity was most recently resumed. Its public static fields (TOKEN,
 * PERIOD, the VIP values, DBNAME) are mutable session state that any class can read or overwrite.
 * Crash reporting is left to BaseApplication, which reads the key returned by getBuglyKey.
 */
package com.galnelio.primary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melveren.utillibrary.DeviceUtil;
import com.melveren.utillibrary.base.BaseApplication;
import com.galnelio.primary.utils.MyActivityManager;
import com.galnelio.primary.utils.MySharedPreferencesUtils;
import com.galnelio.primary.utils.SharedPreferencesUtils;
import com.umeng.commonsdk.UMConfigure;

public class App extends BaseApplication {
    /**
     * Returns the instance stored in BaseApplication.onCreate, so it is null before then, and the
     * cast fails if the running Application is another BaseApplication subclass.
     */
    public static App getInstance() {
        return (App) BaseApplication.get();
    }
    public static String[] VIPID={"146","147","148","149"};



    public static String TOKEN = "1";
    public static String PERIOD = "1";

    public static String VIPTIME = null;
    public static boolean ISVIP = false;
    public static String DBNAME;
    long startTime;


    @Override
    public void onCreate() {
        // Must run first: the parent sets the singleton and may start crash reporting.
        super.onCreate();
        SharedPreferencesUtils.init(this);
        MySharedPreferencesUtils.init(this);
        // Starting point for elapsed-time checks through getStartTime; setStartTime can move it
        // later.
        startTime = System.currentTimeMillis();
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", DeviceUtil.getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, null);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume updates the tracked activity, and the other callbacks are empty, so
                // after a pause or destroy the manager still holds the last resumed activity.
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    public void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }
    @Override
    public String getBuglyKey() {
        // The value is non-empty, so BaseApplication turns on crash reporting.
        return "YOUR_BUGLY_APP_ID";
    }


}
