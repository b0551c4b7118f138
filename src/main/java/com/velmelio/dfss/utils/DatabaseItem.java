/*
 * Base type for rows stored in SQLite. Each subclass supplies its own create and drop SQL and its
 * column values, and the shared constants help build column definitions.
 */
package com.velmelio.dfss.utils;

import android.content.ContentValues;
import android.provider.BaseColumns;

/**
 * Parent class for database items.
 */
 public abstract class DatabaseItem implements BaseColumns {
    public static final String TEXT_TYPE = " TEXT";
    public static final String FLOAT_TYPE = " FLOAT";
    public static final String COMMA_SEP = ",";


    public abstract String getDeleteDatabaseSQL();

    public abstract String getCreateDatabaseSQL();

    public abstract ContentValues getContentValues();

}
