package com.velmelio.dfss.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the records table: create, insert, query and delete rows.
 */
public class DatabaseUtils extends SQLiteOpenHelper {
    public static final String TEXT_TYPE = " TEXT";
    public static final String FLOAT_TYPE = " FLOAT";
    public static final String COMMA_SEP = ",";
    /**
     * The distance column is declared TEXT and ave_speed FLOAT. ApplicationData reads both with
     * getFloat, which relies on SQLite converting the types.
     */
    public String SQL_CREATE_TABLE =
            "CREATE TABLE records ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "itemid" + TEXT_TYPE + COMMA_SEP
                    + "date" + TEXT_TYPE + COMMA_SEP
                    + "start_time" + TEXT_TYPE + COMMA_SEP
                    + "end_time" + TEXT_TYPE + COMMA_SEP
                    + "distance" + TEXT_TYPE + COMMA_SEP
                    + "ave_speed" + FLOAT_TYPE
                    + " )";
    public String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS records";
    public SQLiteDatabase mDatabase;

    public DatabaseUtils(DatabaseItem item, Context context, String name,
                         SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
        setDatabaseItem();
    }

    public DatabaseUtils(Context context, String name,
                         SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }

    private void setDatabaseItem() {
    }


    public DatabaseUtils(Context context) {
        // Opens the database file "records" at schema version 1. Raising this version triggers
        // onUpgrade.
        super(context, "records", null, 1);
    }

    public void createDatabase() {
    }

    public void insert(ContentValues value) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Insert the new row
        db.insert("records", null, value);
    }

    public Cursor query(String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Argument order follows SQLiteDatabase.query: table, columns, where, where args, group
        // by, having, order by. The caller owns the returned cursor and must close it.
        return db.query(
                "records",             // The table to query
                projection,            // The columns to return
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );
    }

    public void delete(String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("records", selection, selectionArgs);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so every stored record is lost.
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }
}
