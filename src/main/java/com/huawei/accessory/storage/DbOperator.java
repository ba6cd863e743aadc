package com.huawei.accessory.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.accessory.utils.LogUtils;

/**
 * Base of the table operators: opens the shared accessory database through AccessoryDbHelper.
 * Opens are counted over all operators, so closeDatabase closes the connection only when the last
 * operator that opened it is done.
 */
public class DbOperator {
    /**
     * File name of the accessory database; the first open fixes it for the shared helper.
     */
    public static final String DB_NAME = "accessory.db";

    private static final Object LOCK = new Object();

    private static int openCount = 0;

    private static SQLiteDatabase database;

    protected Context context;

    public DbOperator(Context context) {
        this.context = context;
    }

    /**
     * Opens the database for writing (creating or upgrading the file on first use) and counts
     * this open.
     */
    protected SQLiteDatabase openDatabase() {
        synchronized (LOCK) {
            if (database == null || !database.isOpen()) {
                database = AccessoryDbHelper.getInstance(context, DB_NAME).getWritableDatabase();
                openCount = 0;
            }
            openCount++;
            return database;
        }
    }

    /**
     * Ends one open; the connection is closed when no operator holds it any more.
     */
    protected void closeDatabase() {
        synchronized (LOCK) {
            if (openCount > 0) {
                openCount--;
            }
            if (openCount == 0 && database != null && database.isOpen()) {
                database.close();
                database = null;
                LogUtils.logVerbose("DbOperator", "database closed");
            }
        }
    }
}
