/*
 * Disk-backed string cache. get ensures the directory exists and wraps it, put writes a value's
 * UTF-8 bytes to a file named after the key, and getAsString reads that file back whole. Instances
 * share nothing but the directory, so any two made for the same context see each other's values.
 */
package com.galnelio.primary.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small string cache kept on disk, one file per key, under the app's cache dir ("ACache").
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    public void put(String key, String value) {
        OutputStream out = null;
        try {
            // Checked again because the directory may have been removed since get(); without it
            // FileOutputStream would throw FileNotFoundException, which is only printed, and the
            // value would be lost.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Opening the stream truncates any previous value, so a write that fails midway leaves
            // the file empty or partial rather than holding the old value.
            out = new FileOutputStream(newFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read error also gives null, so callers cannot tell it apart from a missing key.
            return null;
        } finally {
            close(in);
        }
    }

    private File newFile(String key) {
        // The file name is the key's hashCode as text, e.g. "a" gives "97". Keys with equal hash
        // codes use the same file, and a null key throws NullPointerException.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
