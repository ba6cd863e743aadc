package com.huawei.accessory.storage.cursor;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maps the rows of a query cursor to objects. QueryBuilder hands the cursor positioned before
 * the first row and closes it afterwards.
 *
 * @param <T> the row type
 */
public interface CursorParser<T> {
    /**
     * Reads every remaining row of the cursor.
     *
     * @param cursor cursor
     * @return the rows read, never null
     */
    ArrayList<T> parse(Cursor cursor);

    /**
     * The column's text of the current row; null when the column is absent or NULL.
     */
    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * The column's integer of the current row; 0 when the column is absent or NULL.
     */
    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /**
     * The column's text of the current row read as a number; 0 when it is absent, NULL, empty or
     * not a number (columns the app stores as text).
     */
    static long parseLong(Cursor cursor, String column) {
        String value = getString(cursor, column);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
