package com.huawei.accessory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;

/**
 * Inserts rows given as column names and positional values. A null value is stored as NULL.
 */
public class DbInsertOperator extends DbOperator {
    private static final String TAG = "DbInsertOperator";

    public DbInsertOperator(Context context) {
        super(context);
    }

    /**
     * Inserts one row.
     *
     * @return the new row id, or -1 when the counts differ or the insert fails
     */
    public long insert(String tableName, String[] columnNames, String[] columnValues) {
        if (columnNames.length != columnValues.length) {
            LogUtils.logError(TAG, "insert skipped: columns and values differ in count");
            return -1L;
        }
        SQLiteDatabase db = openDatabase();
        long rowId = -1L;
        try {
            rowId = db.insert(tableName, null, toContentValues(columnNames, columnValues));
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "insert " + tableName + " failed");
        } finally {
            closeDatabase();
        }
        return rowId;
    }

    /**
     * Inserts all rows in one transaction: either every row is stored or none. A row whose
     * count differs from the columns fails the whole call.
     */
    public void insertRows(String tableName, String[] columnNames, ArrayList<String[]> rows) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {
            for (String[] row : rows) {
                if (row.length != columnNames.length) {
                    LogUtils.logError(TAG, "insertRows: columns and values differ in count");
                    return;
                }
                db.insertOrThrow(tableName, null, toContentValues(columnNames, row));
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "insertRows " + tableName + " failed");
        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }

    private static ContentValues toContentValues(String[] columnNames, String[] columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnValues[i] == null) {
                values.putNull(columnNames[i]);
            } else {
                values.put(columnNames[i], columnValues[i]);
            }
        }
        return values;
    }
}
