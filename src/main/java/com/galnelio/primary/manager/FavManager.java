/*
 * Keeps a favourites table in app-private SharedPreferences as one JSON object under the key XYTV,
 * mapping a tag string to a DetailResource. Every operation first rebuilds the whole map through
 * getHashMapData. putHashMapData and deleteHashMapData then change that copy in memory and write
 * the full JSON back, while hasFav only reads it.
 */
package com.galnelio.primary.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.DetailResource;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FavManager {
    /**
     * Adds or replaces the entry for tag; an existing tag is overwritten, so the stored map never
     * holds two entries for one key.
     */
    public static void putHashMapData(Context context, String tag, DetailResource detailResource) {
        SharedPreferences.Editor edit = context.getSharedPreferences(App.DBNAME, Context.MODE_PRIVATE).edit();


        ConcurrentHashMap<String, DetailResource> mapdata = getHashMapData(context, DetailResource.class);
        mapdata.put(tag, detailResource);
        try {
            // transform the Object to json
            String hashMapString = new Gson().toJson(mapdata);
            edit.putString("XYTV", hashMapString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply() writes to disk in the background, but a read in the same process right after it
        // already sees the new string through the SharedPreferences memory cache.
        edit.apply();

    }


    /**
     * 删除指定字段的hashMap中的元素
     *
     * @param context
     * @param tag
     */
    public static void deleteHashMapData(Context context, String tag) {
        SharedPreferences.Editor edit = context.getSharedPreferences(App.DBNAME, Context.MODE_PRIVATE).edit();
        ConcurrentHashMap<String, DetailResource> mapdata = getHashMapData(context, DetailResource.class);
        Set<ConcurrentHashMap.Entry<String, DetailResource>> entries = mapdata.entrySet();
        // Removing from a ConcurrentHashMap while walking its entry set does not throw
        // ConcurrentModificationException. A tag that is not present leaves the map unchanged, but
        // it is still written back.
        for (ConcurrentHashMap.Entry<String, DetailResource> entry : entries) {
            String key = entry.getKey();
            if (tag.equals(key)) {
                mapdata.remove(key);
            }
        }
        try {
            // transform the Object to json
            String hashMapString = new Gson().toJson(mapdata);
            edit.putString("XYTV", hashMapString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.apply();
    }

    /**
     * get the HashMap in the SharedPreferences
     *
     * @param context
     * @param dataType
     * @return
     */
    public static ConcurrentHashMap<String, DetailResource> getHashMapData(Context context, Class<DetailResource> dataType) {
        SharedPreferences sp = context.getSharedPreferences(App.DBNAME, Context.MODE_PRIVATE);
        ConcurrentHashMap<String, DetailResource> dataMap = new ConcurrentHashMap<>();
        // With nothing stored the default empty string does not parse to a JSON object, so
        // getAsJsonObject throws IllegalStateException. That is caught below, and the caller gets
        // an empty map instead of an error.
        String dataString = sp.getString("XYTV", "");
        try {
            Gson dataGson = new Gson();
            JsonParser dataParser = new JsonParser();
            JsonObject dataObject = dataParser.parse(dataString).getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry : dataObject.entrySet()) {
                String entryKey = entry.getKey();
                // Each value must be a JSON object, which Gson maps field by field onto dataType;
                // for example {"a":{...}} yields one entry whose key is a.
                JsonObject entryValue = (JsonObject) entry.getValue();

                DetailResource info = dataGson.fromJson(entryValue, dataType);
                dataMap.put(entryKey, info);
            }
            // Logs the entire stored favourites JSON at error level on every read.
            Log.e("SharedPreferencesUtil", dataObject.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return dataMap;

    }

    /**
     * True only when some stored key equals tag exactly; the scan over all keys gives the same
     * answer as containsKey.
     */
    public static boolean hasFav(Context context, String tag) {
        ConcurrentHashMap<String, DetailResource> mapdata = getHashMapData(context, DetailResource.class);

        Set<ConcurrentHashMap.Entry<String, DetailResource>> entries = mapdata.entrySet();
        for (ConcurrentHashMap.Entry<String, DetailResource> entry : entries) {
            String key = entry.getKey();
            if (tag.equals(key)) {
                return true;
            }
        }
        return false;
    }

}
