/*
 * Reuses one static Toast built on the application context, so each new tip replaces the visible
 * text instead of queueing another toast.
 */
package com.galnelio.primary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class CustomToast {

    private static Toast mToast = null;

    public static void showToast(Context context, String tip) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(tip);
        }
        mToast.show();
    }


}
