/*
 * Gathers the column names and SQL type fragments shared by the usage-record table code.
 */
package com.velmelio.dfss.utils;

import android.provider.BaseColumns;

public final class UsageRecordContract {
	public UsageRecordContract() {}
	
	/**
	 * BaseColumns adds the _ID and _COUNT column name constants to these entries.
	 */
	public static abstract class RecordEntry implements BaseColumns {
		public static final String TABLE_CONTENT = "records";
		public static final String COLUMN_NAME_ENTRY_ID = "itemid";
		public static final String COLUMN_NAME_ENTRY_DATE = "date";
		public static final String COLUMN_NAME_ENTRY_START_TIME = "start_time";
		public static final String COLUMN_NAME_ENTRY_END_TIME = "end_time";
		public static final String COLUMN_NAME_ENTRY_DISTANCE = "distance";
		public static final String COLUMN_NAME_ENTRY_AVESPEED = "ave_speed";
		/**
		 * The leading space lets a type be appended directly after a column name when building
		 * CREATE TABLE text.
		 */
		public static final String COLUMN_NAME_TYPE_FLOAT = " FLOAT";
		public static final String COLUMN_NAME_TYPE_TEXT = " TEXT";
	}
}
