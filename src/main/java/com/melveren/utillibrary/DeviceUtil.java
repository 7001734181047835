/*
 * Static lookups of device facts: a fixed channel name and the Android API level.
 */
package com.melveren.utillibrary;

import android.os.Build;

public class DeviceUtil {

    private static String channelName;
    /**
     * 渠道名
     */
    public static String getChannelName() {
        return "app";
    }
    /**
     * A nonzero PREVIEW_SDK_INT counts as the next level, e.g. SDK_INT 33 gives 34; if reading
     * that field throws, plain SDK_INT is returned.
     */
    public static int getAndroidVersion() {
        int ver = 0;
        try {
            if (Build.VERSION.PREVIEW_SDK_INT == 0) {
                ver = Build.VERSION.SDK_INT;
            } else {
                ver = Build.VERSION.SDK_INT + 1;
            }
        } catch (Throwable e) {
            ver = Build.VERSION.SDK_INT;
        }
        return ver;
    }

    /**
     * @return 返回UUID
     */
    public static String getUUID() {
        return "";
    }
}
