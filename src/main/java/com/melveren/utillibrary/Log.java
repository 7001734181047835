/*
 * Forwards log calls to android.util.Log only while the static DEBUG_MODE flag is true, which
 * starts false, so nothing prints until some code sets it. Each method mirrors an android.util.Log
 * signature; TAG is a prefix other classes prepend to their names, the level constants repeat
 * Android's values, and the private constructor blocks instantiation.
 */
package com.melveren.utillibrary;

import android.annotation.SuppressLint;

/**
 * @ClassName: Log
 * @Description: 操作日志工具类
 */

public class Log {
    /**
     * Public and mutable, so any code can switch all logging through this class on or off at
     * runtime.
     */
    public static boolean DEBUG_MODE;
    public static final String TAG = "DEBUG_CXD_";

    @SuppressLint("LogNotTimber")
    public static void v(String tag, String msg) {
        if (DEBUG_MODE) {
            android.util.Log.v(tag, msg);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG_MODE) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void d(String tag, String msg) {
        if (DEBUG_MODE) {
            android.util.Log.d(tag, msg);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG_MODE) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void i(String tag, String msg) {
        if (DEBUG_MODE) {
            android.util.Log.i(tag, msg);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG_MODE) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void w(String tag, String msg) {
        if (DEBUG_MODE) {
            android.util.Log.w(tag, msg);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG_MODE) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void w(String tag, Throwable tr) {
        if (DEBUG_MODE) {
            android.util.Log.w(tag, tr);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void e(String tag, String msg) {
        if (DEBUG_MODE) {
            android.util.Log.e(tag, msg);
        }
    }

    @SuppressLint("LogNotTimber")
    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG_MODE) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    /**
     * Returns a fixed empty string rather than formatting tr.
     */
    public static String getStackTraceString(Throwable tr) {
        return "";
    }

    /**
     * Answers false whatever the tag, level or DEBUG_MODE.
     */
    public static boolean isLoggable(String tag, int level) {
        return false;
    }

    /**
     * Mirror the platform level numbers so callers can pass levels without importing
     * android.util.Log.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;

    public static final int DEBUG = android.util.Log.DEBUG;

    public static final int INFO = android.util.Log.INFO;

    public static final int WARN = android.util.Log.WARN;

    public static final int ERROR = android.util.Log.ERROR;

    public static final int ASSERT = android.util.Log.ASSERT;

    private Log() {
    }
}
