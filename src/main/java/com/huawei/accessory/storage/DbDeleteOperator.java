package com.huawei.accessory.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.accessory.utils.LogUtils;

/**
 * Deletes rows of a table.
 *
 * @param <T> the row type of the table, as the callers name it
 */
public class DbDeleteOperator<T> extends DbOperator {
    private SQLiteDatabase db;

    public DbDeleteOperator(Context context) {
        super(context);
    }

    /**
     * Deletes the rows whose column equals any of the values.
     */
    public void delete(String tableName, String columnName, String... columnValues) {
        deleteByColumnValues(tableName, columnName, columnValues);
    }

    public void deleteAll(String tableName) {
        deleteAllRows(tableName);
    }

    public void deleteByColumnValue(String tableName, String columnName, String columnValue) {
        deleteByColumnValues(tableName, columnName, new String[]{columnValue});
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deleteAllRows(String tableName) {
        db = openDatabase();
        db.execSQL("DELETE FROM " + tableName);
        closeDatabase();
    }

    /**
     * Each value is bound as a parameter in its own delete, while table and column names are
     * concatenated into the SQL. An empty array opens and closes the database without deleting
     * anything.
     */
    public void deleteByColumnValues(String tableName, String columnName, String[] columnValues) {
        db = openDatabase();

        for (String columnValue : columnValues) {
            db.delete(tableName, columnName + "=?", new String[]{columnValue});
        }

        LogUtils.logVerbose("DBDeleteOperator", "<<<<<delete complete>>>>>");
        closeDatabase();
    }
}
