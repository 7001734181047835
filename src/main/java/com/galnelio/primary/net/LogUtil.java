/*
 * Thin static wrappers over the orhanobut Logger, and init sets the LogHttpInfo tag and turns
 * output fully on or off.
 */
package com.galnelio.primary.net;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

public class LogUtil {

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void i(String msg) {
        Logger.i(msg);
    }


    public static void w(String msg, Throwable e) {
        // A null throwable is printed as the text null after the separator.
        Logger.w(msg + "："+ (e!=null?e.toString():"null"));
    }

    public static void e(String msg, Throwable e) {
        Logger.e(e, msg);
    }

    public static void json(String msg) {
        Logger.json(msg);
    }

    public static void init(boolean is_show) {
        Logger.init("LogHttpInfo")
                .hideThreadInfo()
                .logLevel(is_show ? LogLevel.FULL : LogLevel.NONE)
                .methodOffset(2);
    }
}
