package com.galnelio.primary.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The whole text of an asset file (UTF-8). A file that cannot be read gives a message holding
     * 读取错误，请检查文件名 instead of throwing; callers test for that wording.
     */
    public static String readAssetsText(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded only once all bytes are collected, so a multi-byte character split across
            // buffer reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Callers look for this wording, so the prefix must stay as it is.
            return "读取错误，请检查文件名: " + fileName;
        } finally {
            // is stays null when open() itself failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
