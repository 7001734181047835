/*
 * Stores viewing history and favourites in two tables through DataBaseOpenHelper. Per-ID progress,
 * watched flags, titles and the sound level go into SharedPreferencesUtils files named by
 * Constants keys. Every table method first calls getDB, which passes both create statements and
 * schema version 1 to the helper. saveProgress writes a history row and mirrors the progress as a
 * float preference; fav falls back to that mirror when given zero, and deleteProgress resets both
 * the mirror and the watched flag to 0.
 */
package com.galnelio.primary.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galnelio.primary.App;
import com.galnelio.primary.bean.RecordItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库操作工具类
 */
public class DB {

    /**
     * Column names here must match the Constants values used by the cursors and ContentValues. ID
     * is the primary key, so replace keeps one row per ID.
     */
    private final static String CREATE_TABLE_HIS = "create table history(ID CHAR(50) primary key," +
            "Code CHAR(50)," +
            "period integer," +
            "parentCode text," +
            "parentID text," +
            "title text ," +
            "time integer," +
            "progress NUMERIC," +//浮点数类型
            "json CHAR(50)," +
            "creact_time text)";
    private final static String CREATE_TABLE_FAV = "create table fav(ID CHAR(50) primary key," +
            "title text ," +
            "time integer," +
            "period integer," +
            "progress NUMERIC)";

    /**
     * Converts to the application context first, so the helper only ever receives the application
     * context.
     */
    private static DataBaseOpenHelper getDB(Context context) {
        List<String> sqlList = new ArrayList<>();
        sqlList.add(CREATE_TABLE_HIS);
        sqlList.add(CREATE_TABLE_FAV);
        Context mContext = context.getApplicationContext();
        return DataBaseOpenHelper.getInstance(mContext, App.DBNAME, 1, sqlList);
    }

    /**
     * Only obtains the helper, which opens or creates the tables.
     */
    public static void openDB(Context context) {
        getDB(context);
    }

    private static Cursor getHistoryItem(Context context, String ID) {
        // Double any quote so the ID cannot break out of the quoted value
        return getDB(context).query(Constants.TABLE_NAME_HIS, "where " + Constants.VIDEO_ID + "=\"" + String.valueOf(ID).replace("\"", "\"\"") + "\"");
    }

    public static Cursor getFavItem(Context context, String ID) {
        return getDB(context).query(Constants.TABLE_NAME_FAV, "where " + Constants.VIDEO_ID + "=\"" + String.valueOf(ID).replace("\"", "\"\"") + "\"");
    }

    /**
     * 进度记录信息
     *
     * @return
     */
    public static int getProgress(Context context, String ID) {
        // getInt drops any fraction of the stored NUMERIC progress, and a missing row yields 0.
        Cursor c = getHistoryItem(context, ID);
        if (c.moveToNext()) {
            int progress = c.getInt(c.getColumnIndex(Constants.VIDEO_PROGRESS));
            c.close();
            return progress;
        } else {
            c.close();
            return 0;
        }
    }


    /**
     * 观看历史
     *
     * @param context
     * @param limit
     * @return
     */
    public static List<RecordItem> getHistoryList(Context context, int period, int limit, boolean isSort) {
        String whereStr = "";
        List<RecordItem> list = new ArrayList<>();
        // The where string is empty, so period and isSort do not affect which rows are read or
        // their order.
        Cursor c = getDB(context).query(Constants.TABLE_NAME_HIS, whereStr);
        RecordItem item;
        while (c.moveToNext()) {
            item = new RecordItem();
            item.setId(c.getString(c.getColumnIndex(Constants.VIDEO_ID)));
            item.setCode(c.getString(c.getColumnIndex(Constants.VIDEO_CODE)));
            item.setPeriod(c.getInt(c.getColumnIndex(Constants.VIDEO_PERIOD)));
            item.setParentCode(c.getString(c.getColumnIndex(Constants.VIDEO_PARENT_CODE)));
            item.setParentID(c.getString(c.getColumnIndex(Constants.VIDEO_PARENT_ID)));
            item.setTitle(c.getString(c.getColumnIndex(Constants.VIDEO_TITLE)));
            item.setImgUrl(c.getString(c.getColumnIndex(Constants.IMG_URL)));
            try {
                // The time column holds Date.toString() text written by saveProgress and is parsed
                // back with the Date(String) constructor. Unreadable text becomes the current
                // time.
                item.setDate(new Date(c.getString(c.getColumnIndex(Constants.VIDEO_TIME))));
            } catch (Exception e) {
                item.setDate(new Date());
            }
            item.setProgress(c.getInt(c.getColumnIndex(Constants.VIDEO_PROGRESS)));
            item.setSourceName(c.getString(c.getColumnIndex(Constants.VIDEO_SOURCENAME)));
            // The limit check comes before the insert and items go to the front, so the result
            // holds at most limit items in reverse cursor order. Example: limit 2 over rows A, B,
            // C gives [A], then [B, A], then returns [B, A] at C. A limit of 0 or less returns an
            // empty list.
            if (list.size() >= limit) {
                c.close();
                return list;
            }
            list.add(0, item);
        }
        c.close();
        return list;
    }


    /**
     * Reads the fav table. As in getHistoryList, a bad time string falls back to the current time.
     * A period of -1 means no period filter.
     */
    public static List<RecordItem> getFavList(Context context, int period, int limit, boolean isSort) {
        String whereStr = "";
        if (period != -1) {
            // The period is written as a quoted value, e.g. period 3 yields where period="3".
            whereStr = "where " + Constants.VIDEO_PERIOD + "=\"" + period + "\"";
        }
        List<RecordItem> list = new ArrayList<>();
        Cursor c = getDB(context).query(Constants.TABLE_NAME_FAV, whereStr);
        RecordItem item;
        while (c.moveToNext()) {
            item = new RecordItem();
            item.setId(c.getString(c.getColumnIndex(Constants.VIDEO_ID)));
            item.setTitle(c.getString(c.getColumnIndex(Constants.VIDEO_TITLE)));
            try {
                item.setDate(new Date(c.getString(c.getColumnIndex(Constants.VIDEO_TIME))));
            } catch (Exception e) {
                item.setDate(new Date());
            }
            item.setProgress(c.getInt(c.getColumnIndex(Constants.VIDEO_PROGRESS)));
            // The same cap and reversal apply as in getHistoryList.
            if (list.size() >= limit) {
                c.close();
                return list;
            }
            list.add(0, item);
        }
        c.close();
        return list;
    }


    /**
     * 读取标题
     *
     * @param ID
     * @return
     */
    private static String getTitleByID(String ID) {
        // Reads the preference file named history, keyed by ID. When the key is absent, fav stores
        // the default text as the title.
        return SharedPreferencesUtils.getString(Constants.TABLE_NAME_HIS, ID, "读取失败");
    }

    /**
     * 保存是否看完
     *
     * @param ID
     * @param value
     */
    public static void setWatched(String ID, int value) {
        SharedPreferencesUtils.putInt(Constants.WATCHED, ID, value);
    }

    /**
     * 保存上次看的ID
     *
     * @param ID
     */
    public static void setLastWatched(String ID, String infoCode) {
        SharedPreferencesUtils.putString(Constants.WATCHED, ID, infoCode);
    }
    /**
     * 取得上次看的ID
     *
     */
    public static String getLastWatched(String ID) {
        return SharedPreferencesUtils.getString(Constants.WATCHED, ID,"");
    }
    /**
     * 视频是否看完
     *
     * @param ID
     * @return
     */
    public static int getWatched(String ID) {
        // -1 means never recorded; deleteProgress resets it to 0.
        int isWatched = SharedPreferencesUtils.getInt(Constants.WATCHED, ID, -1);
        return isWatched;
    }

    public static void saveProgress(Context context, RecordItem item, double progress) {
        ContentValues values = new ContentValues();
        values.put(Constants.VIDEO_ID, item.getId());
        values.put(Constants.VIDEO_CODE, item.getCode());
        values.put(Constants.VIDEO_PERIOD, item.getPeriod());
        values.put(Constants.VIDEO_PARENT_CODE, item.getParentCode());
        values.put(Constants.VIDEO_PARENT_ID, item.getParentID());
        values.put(Constants.VIDEO_TITLE, item.getTitle());
        // Stored as Date.toString() text, which the list readers parse back.
        values.put(Constants.VIDEO_TIME, new Date().toString());
        values.put(Constants.VIDEO_PROGRESS, progress);
        values.put(Constants.VIDEO_SOURCENAME, item.getSourceName());
        values.put(Constants.IMG_URL, item.getImgUrl());
        // Replace on the ID primary key overwrites the earlier row, so saving again refreshes time
        // and progress instead of adding a duplicate.
        getDB(context).replace(Constants.TABLE_NAME_HIS, values);
        // Mirrors the progress as a float so that fav can recover it without querying the table.
        SharedPreferencesUtils.putFloat(Constants.VIDEO_PROGRESS, item.getId(), (float) progress);
    }

    /**
     * 删除即时点播进度记录
     *
     * @param context
     * @param period
     * @param ID
     */
    public static void deleteProgress(Context context, int period, String ID) {
        // Removes only a row matching both period and ID, with both bound as strings. The
        // preference resets below run even when no row matched.
        getDB(context).delete(Constants.TABLE_NAME_HIS, Constants.VIDEO_PERIOD + "=? and " + Constants.VIDEO_ID + "=?", new String[]{period + "", ID + ""});
        SharedPreferencesUtils.putFloat(Constants.VIDEO_PROGRESS, ID, 0);
        SharedPreferencesUtils.putInt(Constants.WATCHED, ID, 0);
    }

    /**
     * 喜欢功能
     *
     * @param context
     * @param ID
     * @param progress
     * @param period
     */
    public static void fav(Context context, String ID, double progress, int period) {
        ContentValues values = new ContentValues();
        values.put(Constants.VIDEO_ID, ID);
        // A zero progress means none was given, so the value mirrored by saveProgress is used. For
        // example, after saveProgress with 42.0, fav(ID, 0, p) stores 42.0.
        if (progress == 0) {
            progress = SharedPreferencesUtils.getFloat(Constants.VIDEO_PROGRESS, ID, 0);
        }
        values.put(Constants.VIDEO_PROGRESS, progress);
        values.put(Constants.VIDEO_TIME, new Date().toString());
        values.put(Constants.VIDEO_TITLE, getTitleByID(ID));
        values.put(Constants.VIDEO_PERIOD, period);
        getDB(context).replace(Constants.TABLE_NAME_FAV, values);
    }


    /**
     * 获取音量等级
     *
     * @return
     */
    public static float getSound() {
        // Defaults to 0.5 when no sound level has been saved.
        return SharedPreferencesUtils.getFloat(Constants.SETTING, "sound", 0.5f);
    }

    /**
     * 音量首选项
     *
     * @param sound
     */
    public static void setSound(float sound) {
        SharedPreferencesUtils.putFloat(Constants.SETTING, "sound", sound);
    }

    public static void deleteHisList(Context context) {
        // Passes an empty condition with no arguments to the helper's delete on the history table.
        // The preference mirrors are left untouched.
        getDB(context).delete(Constants.TABLE_NAME_HIS, "", new String[]{});
    }


}
