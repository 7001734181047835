/*
 * Static read and write helpers over SharedPreferences, opened in private mode by file name, using
 * the application context saved by init. Each access goes through throwInit, directly or through
 * getString, so init must run first. Writes use commit, which saves synchronously and returns
 * whether it succeeded. Lists and objects are kept as JSON strings and parsed with fastjson.
 */
package com.galnelio.primary.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

//SharedPreferences读写工具类
public class MySharedPreferencesUtils {
    private static final String TAG = "ContentValues";
    public static final String WEIXININFO = "db2";
    private static Context mContext;

    //传一个context过来
    public static void init(Context context){
        // Keeps the application context rather than the caller's, so an activity passed here is
        // not held for the life of the process.
        mContext = context.getApplicationContext();
    }

    private static void throwInit(){
        if (mContext == null) {
            throw new NullPointerException("在使用该方法前，需要init()方法，推荐init()放在application里");
        }
    }

    //传一个bool值过来
    public static boolean putBoolean(String file,String key,boolean value){
        throwInit();
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .edit().putBoolean(key,value)
                .commit();
    }

    //取一个bool值过来
    public static boolean getBoolean(String file,String key,boolean defaultValue){
        throwInit();
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .getBoolean(key,defaultValue);
    }

    //传一个string值过来
    public static boolean putString(String file,String key, String value){
        throwInit();
        Log.d(TAG, file+":"+key+":"+value);
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .edit().putString(key,value)//commit 同步储存，应该保证text储存完先
                .commit();
    }

    //取一个String值出来
    public static String getString(String file,String key, String defaultValue){
        throwInit();
        Log.d(TAG, file+":"+key);
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .getString(key,defaultValue);
    }



    public static boolean putJsonObject(String file, String key, Object value){
        throwInit();
        // Stored as value.toString(), so the value must print as JSON text for getJsonObject to
        // read it back.
        String s = value.toString();
        Log.e(TAG,"putJsonObject: "+s );
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .edit().putString(key,s)
                .commit();
    }

    //取一个JSONObject出来
    public static JSONObject getJsonObject(String file, String key){
        throwInit();
        String s = mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .getString(key,"{}");
        Log.e(TAG,"getJsonObject: "+s );
        // A missing key reads as {} and yields an empty object; OrderedField keeps keys in stored
        // order.
        return JSON.parseObject(s,Feature.OrderedField);
    }



    //传一个float值过来
    public static boolean putFloat(String file,String key, float value){
        throwInit();
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .edit().putFloat(key,value)
                .commit();
    }

    //取一个float出来
    public static float getFloat(String file,String key, float defaultValue){
        throwInit();
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .getFloat(key,defaultValue);
    }

    //传一个int值过来
    public static boolean putInt(String file,String key, int value){
        throwInit();
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .edit().putInt(key,value)
                .commit();
    }

    //取一个int出来
    public static int getInt(String file,String key, int defaultValue){
        throwInit();
        try {
            // SharedPreferences throws ClassCastException when the key holds a non-int value.
            return mContext.getSharedPreferences(file,Context.MODE_PRIVATE).getInt(key,defaultValue);
        }catch (ClassCastException e){
            e.printStackTrace();
            return Integer.parseInt(key);
        }
    }


    public static JSONArray getJsonArray(String file, String key){
        try {
            // A missing key parses as [] into an empty array, and any failure also yields a new
            // empty array.
            return JSONArray.parseArray(getString(file,key,"[]"));
        }catch (Exception e){
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static void addInJsonArray(String file, String key, String id){
        try {
            JSONArray jsonArray = JSONArray.parseArray(getString(file,key,"[]"));
            // Appends without checking, so the same id can appear more than once.
            jsonArray.add(id);
            putString(file,key,jsonArray.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void addInJsonArrayAt(String file, String key, String id,int index){
        try {
            JSONArray jsonArray = JSONArray.parseArray(getString(file,key,"[]"));
            // Moves the id by dropping its first occurrence and then inserting at index, so
            // ["a","b","c"] with "c" at 0 becomes ["c","a","b"]. An index past the shortened size
            // throws, is caught, and nothing is written.
            jsonArray.remove(id);
            jsonArray.add(index,id);
            putString(file,key,jsonArray.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void deleteFromJsonArray(String file, String key, String id){
        // There is no catch here, so malformed stored text or a missing init throws to the caller;
        // only the first matching id is removed.
        JSONArray jsonArray = JSONArray.parseArray(getString(file,key,"[]"));
        jsonArray.remove(id);
        putString(file,key,jsonArray.toJSONString());
    }
}
