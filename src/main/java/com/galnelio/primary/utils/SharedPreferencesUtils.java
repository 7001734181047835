/*
 * Same SharedPreferences wrapper as MySharedPreferencesUtils, but with its own saved context, so
 * each class needs its own init call. Values are read and written per file name and key in private
 * mode, commits are synchronous, and JSON objects and arrays are stored as text and parsed with
 * fastjson. Unlike that class, getInt here lets a ClassCastException from a non-int value reach
 * the caller.
 */
package com.galnelio.primary.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

//SharedPreferences读写工具类
public class SharedPreferencesUtils {
    private static final String TAG = "ContentValues";
    /**
     * Application context set by init; it is null until then, which throwInit turns into an
     * exception.
     */
    private static Context mContext;

    //传一个context过来
    public static void init(Context context){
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
        // commit returns false when the write fails, which callers can check.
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
        // Whatever toString produces is stored, and getJsonObject expects JSON text back.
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
        // Defaults to {} for a missing key; field order is kept as written.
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
        // A key holding another type throws ClassCastException here.
        return mContext.getSharedPreferences(file,Context.MODE_PRIVATE)
                .getInt(key,defaultValue);
    }


    public static JSONArray getJsonArray(String file, String key){
        try {
            // Falls back to an empty array for a missing key or for any parse or init failure.
            return JSONArray.parseArray(getString(file,key,"[]"));
        }catch (Exception e){
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static void addInJsonArray(String file, String key, String id){
        try {
            JSONArray jsonArray = JSONArray.parseArray(getString(file,key,"[]"));
            // The id is appended even if it is already present.
            jsonArray.add(id);
            putString(file,key,jsonArray.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void addInJsonArrayAt(String file, String key, String id,int index){
        try {
            JSONArray jsonArray = JSONArray.parseArray(getString(file,key,"[]"));
            // Removing first keeps a single copy when the id was already there, so ["x","y"] with
            // "y" at 0 gives ["y","x"]. An out-of-range index is caught and leaves the stored list
            // unchanged.
            jsonArray.remove(id);
            jsonArray.add(index,id);
            putString(file,key,jsonArray.toJSONString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void deleteFromJsonArray(String file, String key, String id){
        // Exceptions propagate here, and remove drops only the first equal element, so duplicates
        // from addInJsonArray survive one delete.
        JSONArray jsonArray = JSONArray.parseArray(getString(file,key,"[]"));
        jsonArray.remove(id);
        putString(file,key,jsonArray.toJSONString());
    }
}
