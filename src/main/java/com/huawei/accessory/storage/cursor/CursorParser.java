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
}
