package com.huawei.accessory.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of one table and maps them with the given parser. Where values are given, a row
 * matches when every named column equals its value; a null value matches a NULL column.
 *
 * @param <T> the row type the parser yields
 */
public class QueryBuilder<T> extends DbOperator {
    private static final String TAG = "QueryBuilder";

    public QueryBuilder(Context context) {
        super(context);
    }

    /**
     * Every row of the table.
     */
    public List<T> query(String tableName, CursorParser<? extends T> parser) {
        return queryAll(tableName, parser);
    }

    /**
     * Every row of the table.
     */
    public List<T> queryAll(String tableName, CursorParser<? extends T> parser) {
        return query(tableName, parser, new String[0], new String[0]);
    }

    /**
     * The rows whose column equals the value.
     */
    public List<T> query(String tableName, CursorParser<? extends T> parser, String columnName,
            String columnValue) {
        return query(tableName, parser, new String[]{columnName}, new String[]{columnValue});
    }

    /**
     * The rows whose columns all equal the values at the same index. An empty list comes back
     * when the counts differ or the query fails.
     */
    public List<T> query(String tableName, CursorParser<? extends T> parser, String[] columnNames,
            String[] columnValues) {
        List<T> result = new ArrayList<>();
        if (columnNames.length != columnValues.length) {
            LogUtils.logError(TAG, "query columns and values differ in count");
            return result;
        }
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        for (int i = 0; i < columnNames.length; i++) {
            if (i > 0) {
                selection.append(" AND ");
            }
            if (columnValues[i] == null) {
                selection.append(columnNames[i]).append(" IS NULL");
            } else {
                selection.append(columnNames[i]).append("=?");
                selectionArgs.add(columnValues[i]);
            }
        }
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, null, selection.length() == 0 ? null : selection.toString(),
                    selectionArgs.toArray(new String[0]), null, null, null);
            result.addAll(parser.parse(cursor));
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "query " + tableName + " failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }
}
