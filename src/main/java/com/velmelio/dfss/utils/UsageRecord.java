/*
 * Holds one usage session: its date, start and end times, distance and average speed. Through the
 * DatabaseItem overrides it supplies the SQL that creates and drops its table and the
 * ContentValues for a row. The column names come from UsageRecordContract.RecordEntry, except the
 * date column, which uses this class's own constant. The table itself is named by TABLE_NAME here.
 */
package com.velmelio.dfss.utils;

import android.content.ContentValues;

import com.velmelio.dfss.utils.UsageRecordContract.RecordEntry;

import java.sql.Date;
import java.sql.Time;

public class UsageRecord extends DatabaseItem {
	public static final String TABLE_NAME = "table1";

	public static final String COLUMN_NAME_ENTRY_DATE = "date";
	public static final String COLUMN_NAME_ENTRY_COST = "cost";
	public static final String COLUMN_NAME_ENTRY_CATEGORY = "category";
	
	/**
	 * These date and time fields are parsed in the constructor and written back as strings by
	 * getContentValues and toString.
	 */
	public Date mDate;
	public Time mStartTime;
	public Time mEndTime;
	public float mDistance;
	public float mAveSpeed;
	
	private int mID;
	
	/**
	 * The date must be in yyyy-[m]m-[d]d form and the times in hh:mm:ss form; otherwise valueOf
	 * throws IllegalArgumentException.
	 */
	public UsageRecord(String dateSql, String startTime, String endTime, float distance, float aveSpeed) {
		mDate = Date.valueOf(dateSql);
		mEndTime = Time.valueOf(endTime);
		mStartTime = Time.valueOf(startTime);
		mDistance = distance;
		mAveSpeed = aveSpeed;
	}
	
	/**
	 * A non-static inner class, so an instance needs an enclosing UsageRecord; it only holds a
	 * category string.
	 */
	public class CostCategory {
		public String mCategoryType;
		
		public CostCategory(String categoryType) {
			mCategoryType = categoryType;
		}
	}
	
	@Override
	public ContentValues getContentValues()
	{
		// No _ID value is put here, so SQLite assigns it on insert through the INTEGER PRIMARY KEY
		// column.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ENTRY_DATE, mDate.toString());
		values.put(RecordEntry.COLUMN_NAME_ENTRY_START_TIME, mStartTime.toString());
		values.put(RecordEntry.COLUMN_NAME_ENTRY_END_TIME, mEndTime.toString());
		values.put(RecordEntry.COLUMN_NAME_ENTRY_DISTANCE, mDistance);
		values.put(RecordEntry.COLUMN_NAME_ENTRY_AVESPEED, mAveSpeed);
		return values;
	}
	
	@Override
	public String getCreateDatabaseSQL() {
		// The type constants start with a space, so the date column comes out as "date TEXT", and
		// the columns are separated by commas.
		return "CREATE TABLE " + TABLE_NAME + " (" + RecordEntry._ID + " INTEGER PRIMARY KEY,"
				+ COLUMN_NAME_ENTRY_DATE + RecordEntry.COLUMN_NAME_TYPE_TEXT + ","
				+ RecordEntry.COLUMN_NAME_ENTRY_START_TIME + RecordEntry.COLUMN_NAME_TYPE_TEXT + ","
				+ RecordEntry.COLUMN_NAME_ENTRY_END_TIME + RecordEntry.COLUMN_NAME_TYPE_TEXT + ","
				+ RecordEntry.COLUMN_NAME_ENTRY_DISTANCE + RecordEntry.COLUMN_NAME_TYPE_FLOAT + ","
				+ RecordEntry.COLUMN_NAME_ENTRY_AVESPEED + RecordEntry.COLUMN_NAME_TYPE_FLOAT
				+ " )";
	}

	@Override
	public String getDeleteDatabaseSQL() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	@Override
	public String toString(){
		// The date is followed by two spaces, and the remaining fields are separated by single
		// spaces.
		return mDate.toString() + "  " + mStartTime.toString() + " " + mEndTime.toString() + " " +mDistance + " " + mAveSpeed;
	}
}
