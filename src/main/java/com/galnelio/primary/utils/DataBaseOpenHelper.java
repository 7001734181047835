package com.galnelio.primary.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database per name (the user's App.DBNAME), created with the CREATE statements given
 * to the first getInstance call for that name.
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Keyed by database name and touched only inside the synchronized getInstance.
     */
    private static final Map<String, DataBaseOpenHelper> instances = new HashMap<>();

    private final List<String> createSqlList;

    private DataBaseOpenHelper(Context context, String name, int version, List<String> createSqlList) {
        super(context, name, null, version);
        // A copy, so the caller changing its list later does not change what onCreate runs.
        this.createSqlList = new ArrayList<>(createSqlList);
    }

    public static synchronized DataBaseOpenHelper getInstance(Context context, String name, int version, List<String> createSqlList) {
        // A second call with a known name gets the first helper back; its version and
        // createSqlList are ignored.
        DataBaseOpenHelper helper = instances.get(name);
        if (helper == null) {
            // The application context, so a cached helper keeps no Activity alive.
            helper = new DataBaseOpenHelper(context.getApplicationContext(), name, version, createSqlList);
            instances.put(name, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, in list order, so a statement may
        // rely on an earlier one.
        for (String sql : createSqlList) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All rows of the table; whereClause is appended as written (e.g. "where ID=\"x\"", or "").
     * The caller closes the cursor.
     */
    public Cursor query(String table, String whereClause) {
        return getWritableDatabase().rawQuery("select * from " + table + " " + whereClause, null);
    }

    /**
     * Inserts the row, or replaces the one with the same primary key. Returns the row id, -1 on
     * error.
     */
    public long replace(String table, ContentValues values) {
        return getWritableDatabase().replace(table, null, values);
    }

    /**
     * Deletes the rows matching where (with ? placeholders filled from args); an empty where
     * deletes every row. Returns the number of rows deleted.
     */
    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }
}
