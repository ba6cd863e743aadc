package com.huawei.accessory.db;

import android.content.Context;

import com.huawei.accessory.storage.DataStore;

/**
 * Updates rows of the accessory database under the name the settings screens use.
 *
 * @param <T> the row type of the table
 */
public class DatabaseUpdate<T> extends DataStore<T> {
    public DatabaseUpdate(Context context) {
        super(context);
    }

    /**
     * Sets one column on the rows whose key column equals keyValue.
     */
    public void updateColumn(String tableName, String keyColumn, String keyValue, String columnName,
            String columnValue) {
        updateField(tableName, keyColumn, keyValue, columnName, columnValue);
    }
}
