package com.huawei.accessory.db;

import android.content.Context;

import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.cursor.CursorParser;

import java.util.List;

/**
 * Reads rows of the accessory database under the name the settings screens use.
 *
 * @param <T> the row type the parser yields
 */
public class DatabaseQuery<T> extends QueryBuilder<T> {
    public DatabaseQuery(Context context) {
        super(context);
    }

    /**
     * The rows whose column equals the value; an empty list when none does.
     */
    public List<T> queryList(String tableName, CursorParser<? extends T> parser, String columnName,
            String columnValue) {
        return query(tableName, parser, columnName, columnValue);
    }
}
