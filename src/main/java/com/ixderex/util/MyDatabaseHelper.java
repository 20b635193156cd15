/*
 * Keeps one SQLite table in language.db at version 1, where each row holds a language code in
 * lgState. query returns every row and insert appends a new row, so the caller decides which row
 * applies.
 */
package com.ixderex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the chosen language code in column lgState.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "language";

    public MyDatabaseHelper(Context context) {
        super(context, "language.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, lgState text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query() {
        // All null arguments mean no filter and no ORDER BY, so every column of every row comes
        // back; the caller must close the cursor.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    }

    public void insert(ContentValues values) {
        getWritableDatabase().insert(TABLE, null, values);
    }
}
