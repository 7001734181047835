/*
 * Persists key/value pairs in one private SharedPreferences file named after the app's package,
 * opened by init(Context), which must run first. Every method holds the class object as a lock;
 * writes share one lazily created Editor and commit synchronously. Strings and boxed int, boolean,
 * float and long use the matching typed calls, while other Serializable values are Java-serialized
 * and stored as Base64 text that getObject reverses. Before init, saves and removes return
 * silently and getParam returns its default.
 */
package com.melveren.utillibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @ClassName: PreferencesUtil
 * @Description: SharedPreferences操作工具类
 */
public class PreferencesUtil {
    private static SharedPreferences preferences;
    private static final String TAG = PreferencesUtil.class.getSimpleName();
    /**
     * Created on the first write and reused by all later writes, so edits from every call go
     * through one instance.
     */
    private static SharedPreferences.Editor editor;
    private static final Object lock = PreferencesUtil.class;

    private PreferencesUtil() {
        throw new UnsupportedOperationException("cant instance me");
    }

    public static void init(Context context) {
        preferences = context
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * 添加缓存
     *
     * @param key   key
     * @param value value
     */
    public static void saveParam(String key, Object value) {
        synchronized (lock) {
            //拿到editor
            if (editor == null) {
                if (preferences == null) {
                    return;
                }
                editor = preferences.edit();
            }
            //判断类型并保存
            Class<?> clazz = value == null ? null : value.getClass();
            // A null value removes the key instead of storing anything.
            if (clazz == null) {
                editor.remove(key);
            } else if (clazz == String.class) {
                editor.putString(key, (String) value);
            } else if (clazz == int.class || clazz == Integer.class) {
                editor.putInt(key, (Integer) value);
            } else if (clazz == boolean.class || clazz == Boolean.class) {
                editor.putBoolean(key, (Boolean) value);
            } else if (clazz == float.class || clazz == Float.class) {
                editor.putFloat(key, (Float) value);
            } else if (clazz == long.class || clazz == Long.class) {
                editor.putLong(key, (Long) value);
            } else {
                // Any other type, Double and Short included, lands here and reads back only
                // through getObject or a getParam whose default is not one of the handled types.
                if (value instanceof Serializable) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream out = null;
                    try {
                        out = new ObjectOutputStream(baos);
                        out.writeObject(value);
                        // Base64.DEFAULT wraps lines every 76 characters; getObject decodes with
                        // the same flag.
                        String string64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        editor.putString(key, string64);
                    } catch (IOException e) {
                        // On failure nothing is stored for the key, yet the commit below still
                        // runs.
                        Log.e(TAG, "saveParam: " + e.getMessage(), e);
                    }
                } else {
                    throw new IllegalArgumentException(
                            value.getClass().getName() + " must implementation serializable interface! ");
                }
            }
            // This is the library's own Log, so the line prints only when Log.DEBUG_MODE is true.
            Log.e("preferencesSaveCall", "saveParam: " + key);
            // commit() writes to disk on the calling thread while the lock is held; its boolean
            // result is discarded.
            editor.commit();
        }
    }

    public static void removeParam(String key) {
        synchronized (lock) {
            if (editor == null) {
                if (preferences == null) {
                    return;
                }
                editor = preferences.edit();
            }
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * The runtime class of defaultObject picks the getter and doubles as the fallback; a null
     * default or any other class reads through getObject, whose result is cast to T unchecked.
     * SharedPreferences getters throw ClassCastException when the stored value has another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(String key, T defaultObject) {
        synchronized (lock) {
            if (preferences == null) {
                return defaultObject;
            } else if (defaultObject == null) {
                return (T) getObject(key);
            } else {
                Class<?> clazz = defaultObject.getClass();
                if (clazz == String.class) {
                    return (T) preferences.getString(key, (String) defaultObject);
                } else if (clazz == int.class || clazz == Integer.class) {
                    return (T) Integer
                            .valueOf(preferences.getInt(key, (Integer) defaultObject));
                } else if (clazz == boolean.class || clazz == Boolean.class) {
                    return (T) Boolean
                            .valueOf(preferences.getBoolean(key, (Boolean) defaultObject));
                } else if (clazz == float.class || clazz == Float.class) {
                    return (T) Float.valueOf(preferences.getFloat(key, (Float) defaultObject));
                } else if (clazz == long.class || clazz == Long.class) {
                    return (T) Long.valueOf(preferences.getLong(key, (Long) defaultObject));
                } else {
                    return (T) getObject(key);
                }
            }
        }
    }

    /**
     * Assumes init has run. A missing key reads as "", which decodes to no bytes, so
     * ObjectInputStream fails on the absent header and null is returned; Base64.decode sits
     * outside the try, so text that is not valid Base64 throws IllegalArgumentException to the
     * caller.
     */
    public static Object getObject(String key) {
        synchronized (lock) {
            String string64 = preferences.getString(key, "");
            byte[] base64 = Base64.decode(string64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(bais);
                return in.readObject();
            } catch (Exception e) {

            }
            return null;
        }
    }
}
