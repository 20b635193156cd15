/*
 * Wraps an SQLite database through SQLiteOpenHelper and provides helpers to drop, empty, check,
 * create, fill, update, delete and log rows of a category table named type and of per-name brand
 * and model tables. onCreate and onUpgrade do nothing, so callers must create tables themselves,
 * for example with oncreateTypeTab. Most methods take the SQLiteDatabase to work on and first
 * normalise the table name by removing spaces and turning hyphens into underscores, so "Foo-Bar 2"
 * becomes "Foo_Bar2". The query helpers return nothing and only write each row to the log.
 */
package com.ixderex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MyDatabaseUtil extends SQLiteOpenHelper {
    private Context context;

    public MyDatabaseUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Empty, so opening a new database creates no tables; callers must create them, for example
     * with oncreateTypeTab.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Also empty, so raising the version leaves existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //删除表
    public void deleteTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        // Cleans the name the same way as the insert and query helpers, so it matches the table
        // they use. DROP TABLE without IF EXISTS throws SQLiteException when the table is absent.
        sqLiteDatabase.execSQL("DROP TABLE " + tableName.replace(" ", "").replace("-", "_").trim());
    }

    //清空表
    public void clearTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        // Removes all rows but keeps the table definition, unlike deleteTable.
        sqLiteDatabase.execSQL("delete " + " from " + tableName.replace(" ", "").replace("-", "_").trim());
    }

    /**
     * @param tableName 表名
     * @return 表是否存在
     */
    public boolean tabIsExist(SQLiteDatabase db, String tableName) {
        // Stays false unless the count query finds a match, so any exception while opening or
        // querying also gives false.
        boolean result = false;

        tableName = tableName.replace(" ", "").replace("-", "_");
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            // Passes the cleaned name as a bound argument to the sqlite_master lookup. For an
            // existing table named type the count is 1, so result becomes true.
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {

        } finally {
            // Only the cursor is closed here; SQLiteOpenHelper keeps the database from
            // getReadableDatabase open for reuse.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void oncreateTypeTab(SQLiteDatabase db) {
        // Creates table type with an autoincrement id and a catName column. There is no IF NOT
        // EXISTS, so calling this when type already exists throws.
        String CREATE_TYPE = "Create table type ("
                + "id integer primary key autoincrement,"
                + "catName varchar)";
        db.execSQL(CREATE_TYPE);
    }

    public void insertTypeData(SQLiteDatabase db, ArrayList<String> catNameList) {
        // One ContentValues object is reused, and each put replaces the previous catName, so each
        // insert adds one row. For ["A","B"] two rows are added with increasing ids in list order.
        ContentValues values = new ContentValues();
        for (int i = 0; i < catNameList.size(); i++) {
            values.put("catName", catNameList.get(i));
            db.insert("type", null, values);
        }
    }

    public void insertBrandData(SQLiteDatabase db,String tableName, ArrayList<String> brandChNameList,ArrayList<String> brandEnNameList) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        ContentValues values = new ContentValues();
        // Loops over the size of brandChNameList and reads brandEnNameList at the same index, so
        // that list must be at least as long.
        for (int i = 0; i < brandChNameList.size(); i++) {
            values.put("brandChName", brandChNameList.get(i));
            values.put("brandEnName", brandEnNameList.get(i));
            db.insert(tableName, null, values);

        }}

    public void insertModelData(SQLiteDatabase db, String tableName, ArrayList<String> modelChNameList, ArrayList<String> modelEnNameList
    ,ArrayList<String> modelTimeList,ArrayList<String> sizeXList, ArrayList<String> sizeYList,ArrayList<String> sortList
    ,ArrayList<String> gradeList,ArrayList<String> actualSizeList) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        ContentValues values = new ContentValues();
        // Writes rows only when both name lists are non-null and equally long and sizeXList
        // matches sizeYList in length. The time, sort, grade and actualSize lists are also read at
        // each index, so each needs at least as many entries.
        if (modelChNameList!=null&&modelEnNameList!=null&&modelChNameList.size()==modelEnNameList.size()&&sizeXList.size()==sizeYList.size()) {
            for (int i = 0; i < modelChNameList.size(); i++) {
                values.put("modelChName", modelChNameList.get(i));
                values.put("modelEnName", modelEnNameList.get(i));
                values.put("modelTime", modelTimeList.get(i));
                values.put("sizeX", sizeXList.get(i));
                values.put("sizeY", sizeYList.get(i));
                values.put("sort", sortList.get(i));
                values.put("grade", gradeList.get(i));
                values.put("actualSize", actualSizeList.get(i));
                db.insert(tableName, null, values);
            }
        }
    }

    public void updateBrandData(SQLiteDatabase db, String tableName, int updataId, String brandName,String brandChName,String brandEnName) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        ContentValues values = new ContentValues();
        // Sets all three columns on the row whose id equals updataId; the logged count is 0 when
        // no row has that id.
        values.put("brandName",brandName);
        values.put("brandChName", brandChName);
        values.put("brandEnName", brandEnName);
        int updataData = db.update(tableName, values, "id=?", new String[]{String.valueOf(updataId)});
        Log.d("updataData", updataData + "");
    }

    public void updateModelData(SQLiteDatabase db, String tableName, int updataId, String modelChName, String modelEnName, int sizeX, int sizeY) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        ContentValues values = new ContentValues();
        values.put("modelChName", modelChName);
        values.put("modelEnName", modelEnName);
        // Only these four columns change; modelTime, sort, grade and actualSize keep their stored
        // values.
        values.put("sizeX", sizeX);
        values.put("sizeY", sizeY);
        int updataData = db.update(tableName, values, "id=?", new String[]{String.valueOf(updataId)});
        Log.d("updataData", updataData + "");
    }

    public void deleteBrandData(SQLiteDatabase db, String tableName, int deleteId) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        // Deletes by id only, and the logged value is the number of rows removed, which is 0 when
        // no row matches.
        int deleteDate = db.delete(tableName, "id=?", new String[]{String.valueOf(deleteId)});
        Log.d("deleteData", deleteDate + "");
    }

    public void deleteModelData(SQLiteDatabase db, String tableName, int deleteId) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        // Same steps as deleteBrandData.
        int deleteDate = db.delete(tableName, "id=?", new String[]{String.valueOf(deleteId)});
        Log.d("deleteData", deleteDate + "");
    }

    public void queryBrandData(SQLiteDatabase db, String tableName) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        // Reads every row with all its columns and logs brandName, brandChName and brandEnName; no
        // result is returned.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        // moveToFirst is false on an empty table, so the loop body is skipped and nothing is
        // logged.
        if (cursor.moveToFirst()) {
            do {
                String brandName = cursor.getString(cursor.getColumnIndex("brandName"));
                String brandChName = cursor.getString(cursor.getColumnIndex("brandChName"));
                String brandEnName = cursor.getString(cursor.getColumnIndex("brandEnName"));

                Log.d("queryData", brandName + "--" + brandChName+ "--" + brandEnName);
            } while (cursor.moveToNext());
        }
        cursor.close();

    }
    public void queryModelData(SQLiteDatabase db, String tableName) {
        tableName = tableName.replace(" ", "").replace("-", "_");
        // Works like queryBrandData but logs each row's model names, with sizeX and sizeY read as
        // ints.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String modelChName = cursor.getString(cursor.getColumnIndex("modelChName"));
                String modelEnName = cursor.getString(cursor.getColumnIndex("modelEnName"));
                int modelSizeX = cursor.getInt(cursor.getColumnIndex("sizeX"));
                int modelSizeY = cursor.getInt(cursor.getColumnIndex("sizeY"));
                Log.d("queryData", modelChName + "--" + modelEnName+ "--" + modelSizeX + "--" + modelSizeY);
            } while (cursor.moveToNext());
        }
        cursor.close();

    }
}
