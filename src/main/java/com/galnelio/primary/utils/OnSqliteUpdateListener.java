/*
 * Callback contract that receives an SQLiteDatabase with old and new version numbers.
 */
package com.galnelio.primary.utils;

import android.database.sqlite.SQLiteDatabase;

public interface OnSqliteUpdateListener {
    void onSqliteUpdateListener(SQLiteDatabase db, int oldVersion, int newVersion );
}
