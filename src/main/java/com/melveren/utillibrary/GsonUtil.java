/*
 * Converts between JSON and maps, lists and typed objects with one shared Gson and JsonParser; the
 * File overloads read through FileUtil.fileToStringLocked and objToFile writes through
 * stringToFileLocked. Parse failures become an empty map, a partial or empty list, or null instead
 * of exceptions.
 */
package com.melveren.utillibrary;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据处理类
 */
public class GsonUtil {

    public static Gson gson;
    public static JsonParser parser;

    static {
        gson = new Gson();
        parser = new JsonParser();
    }

    public static <T> Map<String, T> toMap(String json){
        Map<String, T> map = null;
        try {
            // Parsed against raw HashMap, so Gson picks the value types itself, numbers becoming
            // Double, whatever T the caller names; null or empty json gives null, replaced below
            // by an empty map.
            map = gson.fromJson(json, HashMap.class);
        } catch(Exception e){
            CrashReport.postCatchedException(e);
        }
        return map == null ? new HashMap<>() : map;
    }
    public static <T> List<T> toList(String json, Class<T> cls){
        List<T> ret = new ArrayList();
        try {
            // A non-array or null json throws and leaves the list empty; a failing element stops
            // the loop, keeping the elements already added.
            JsonArray array = parser.parse(json).getAsJsonArray();
            for(final JsonElement elem : array){
                T t = gson.fromJson(elem, cls);
                ret.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static <T> Map<String, T> toMap(File file){
        // A missing file returns early, since the locked read opens in "rw" mode and would create
        // it.
        if(file == null || !file.exists()) return new HashMap<>();
        return toMap(FileUtil.fileToStringLocked(file));
    }
    public static <T> List<T> toList(File file, Class<T> cls){
        if(file == null || !file.exists()) return new ArrayList<>();
        return toList(FileUtil.fileToStringLocked(file), cls);
    }

    public static String toJson(Object obj){
        return gson.toJson(obj);
    }
    public static boolean objToFile(File file, Object obj){
        String result = toJson(obj);
        return FileUtil.stringToFileLocked(result, file);
    }

    public static <T> T fromJson(File file, Class<T> cls){
        String result = FileUtil.fileToStringLocked(file);
        return fromJson(result, cls);
    }
    public static <T> T fromJson(String json, Class<T> cls){
        T ret = null;
        try {
            ret = gson.fromJson(json, cls);
        } catch (Exception e) {

        }
        return ret;
    }
}
