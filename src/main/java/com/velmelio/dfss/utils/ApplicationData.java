package com.velmelio.dfss.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;

/**
 * Application data, including usage data, camera data. vehicle data.
 *
 */
public class ApplicationData {
    public static String app_version = "1.0.7";
    private String TAG = ApplicationData.class.getSimpleName();
    private Context mContext;
    private static DatabaseUtils mDatabase;

    private String[] mColumns = {"date",
            "start_time", "end_time",
            "distance", "ave_speed"};

    private float mTotalTime = 0;

    public ApplicationData(Context context) {
        mContext = context;

        // The database helper is static, so each new instance replaces the helper that every
        // existing instance uses.
        mDatabase = new DatabaseUtils(mContext);
    }


    /**
     * Returns all usage records stored for the given date.
     */
    public ArrayList<UsageRecord> getUsageRecord(Date date) {
        ArrayList<UsageRecord> usage = new ArrayList<>();
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // Matches the date column as text, so rows must have been stored with the same
        // java.sql.Date.toString() form, yyyy-mm-dd.
        Cursor c = db.rawQuery("select * from records where date=?",
                new String[]{date.toString()});


        if (c != null && c.moveToFirst()) {
            do {
                // Column indexes follow the table layout: 0 is _id, 1 itemid, 2 date, 3
                // start_time, 4 end_time, 5 distance, 6 ave_speed.
                UsageRecord usageRecord = new UsageRecord(c.getString(2), c.getString(3),
                        c.getString(4), c.getFloat(5), c.getFloat(6));
                usage.add(usageRecord);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return usage;
    }

    /**
     * Sums the duration of all records, in hours.
     */
    public float getTotalTime() {
        float total_time = 0;
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        Cursor c = db.rawQuery("select * from records", null);
        if (c != null && c.moveToFirst()) {
            do {
                // Times must be in HH:mm:ss form or Time.valueOf throws. An end time earlier than
                // its start time is on the next day, for a drive past midnight.
                Time end_time = Time.valueOf(c.getString(4));
                Time start_time = Time.valueOf(c.getString(3));
                long diff = end_time.getTime() - start_time.getTime();
                if (diff < 0) {
                    diff += 24 * 60 * 60 * 1000;
                }
                // Milliseconds to hours, for example 5,400,000 ms / 3,600,000 = 1.5 hours.
                float diff_hour = (float) diff / (1000 * 60 * 60);
                total_time += diff_hour;

            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return total_time;
    }


    /**
     * Sums the distance of all records.
     */
    public float getTotalMilage() {
        float total_milage = 0;
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        Cursor c = db.rawQuery("select * from records", null);
        if (c != null && c.moveToFirst()) {
            do {
                total_milage += c.getFloat(5);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return total_milage;
    }

    public void insertUsageRecord(UsageRecord usage) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();

        // Insert the new row
        db.insert("records", null, usage.getContentValues());
    }
}
