/*
 * Abstract Application base that exposes its instance through get(), installs MultiDex when the
 * context attaches, and in onCreate sets up PreferencesUtil, a Handler, and Bugly crash reporting.
 * Subclasses must supply getBuglyKey; an empty key skips crash reporting.
 */
package com.melveren.utillibrary.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.melveren.utillibrary.DeviceUtil;
import com.melveren.utillibrary.PreferencesUtil;
import com.tencent.bugly.crashreport.CrashReport;

public abstract class BaseApplication extends Application {
    private Handler mMainHandler;
    /**
     * Assigned in onCreate, so get() returns null before that.
     */
    private static BaseApplication sInstance;

    public static BaseApplication get() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so extra dex files load before onCreate touches other classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PreferencesUtil.init(this);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        mMainHandler = new Handler();
        if (!TextUtils.isEmpty(getBuglyKey())) {
            CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
            userStrategy.setUploadProcess(true);
            CrashReport.setAppChannel(this, DeviceUtil.getChannelName());
            CrashReport.initCrashReport(this, getBuglyKey(), true, userStrategy);
            // The user id comes from DeviceUtil, so reports are grouped per device.
            CrashReport.setUserId(DeviceUtil.getUUID());
        }
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public abstract String getBuglyKey();

}
