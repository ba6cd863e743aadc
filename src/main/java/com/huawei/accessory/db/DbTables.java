package com.huawei.accessory.db;

import com.huawei.accessory.storage.AccessoryDbHelper;

/**
 * Table names under the names the settings screens use. VERSION_INFO_TABLE is the audio table,
 * whose rows AccessoryVersionInfo holds.
 */
public final class DbTables {
    public static final String VERSION_INFO_TABLE = AccessoryDbHelper.audioTableName;

    private DbTables() {
    }
}
