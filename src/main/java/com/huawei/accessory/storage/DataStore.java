package com.huawei.accessory.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.accessory.utils.LogUtils;

/**
 * Updates the rows of one table whose key column equals a value. A null new value writes NULL.
 *
 * @param <T> the row type of the table, as the callers name it
 */
public class DataStore<T> extends DbOperator {
    private static final String TAG = "DataStore";

    public DataStore(Context context) {
        super(context);
    }

    /**
     * Sets one column on the rows whose key column equals keyValue.
     */
    public void updateField(String tableName, String keyColumn, String keyValue, String columnName,
            String columnValue) {
        update(tableName, keyColumn, keyValue, new String[]{columnName}, new String[]{columnValue});
    }

    /**
     * Sets one column on the rows whose key column equals keyValue.
     */
    public void update(String tableName, String keyColumn, String keyValue, String columnName,
            String columnValue) {
        update(tableName, keyColumn, keyValue, new String[]{columnName}, new String[]{columnValue});
    }

    /**
     * Sets each column to the value at the same index on the rows whose key column equals
     * keyValue. Nothing is written when the counts differ or the key value is null.
     *
     * @return the number of rows changed
     */
    public int update(String tableName, String keyColumn, String keyValue, String[] columnNames,
            String[] columnValues) {
        if (keyValue == null || columnNames.length != columnValues.length) {
            LogUtils.logError(TAG, "update skipped: no key or columns and values differ in count");
            return 0;
        }
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnValues[i] == null) {
                values.putNull(columnNames[i]);
            } else {
                values.put(columnNames[i], columnValues[i]);
            }
        }
        SQLiteDatabase db = openDatabase();
        int rows = 0;
        try {
            rows = db.update(tableName, values, keyColumn + "=?", new String[]{keyValue});
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "update " + tableName + " failed");
        } finally {
            closeDatabase();
        }
        LogUtils.logVerbose(TAG, "updated rows: " + rows);
        return rows;
    }
}
