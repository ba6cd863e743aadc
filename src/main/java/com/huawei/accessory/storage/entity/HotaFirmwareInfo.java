package com.huawei.accessory.storage.entity;

/**
 * One row of the HOTA table (AccessoryDbHelper.hotaVersionTableName): the firmware found for a
 * device and product code. The table keeps its older column names; the constants say which
 * column carries which value.
 */
public class HotaFirmwareInfo {
    public static final String COLUMN_DEVICE_CODE = "versionid";
    public static final String COLUMN_PRODUCT_CODE = "version";
    public static final String COLUMN_DESCRIPTION = "remark";
    public static final String COLUMN_FIRMWARE_NAME = "zipname";
    public static final String COLUMN_FIRMWARE_PATH = "localhotabin";
    public static final String COLUMN_FIRMWARE_HASH = "totalfilesize";
    public static final String COLUMN_FILE_LIST_URL = "changelogdownurl";
    public static final String COLUMN_URL = "zipdownurl";
    public static final String COLUMN_EXTRA = "changelogfilename";
    public static final String COLUMN_CHANGE_LOG_PATH = "localchangelog";

    /**
     * Every column a new row is inserted with, in the order of the values cacheHotaDataToDb gives.
     */
    public static final String[] COLUMNS = {
        COLUMN_DEVICE_CODE, COLUMN_PRODUCT_CODE, COLUMN_DESCRIPTION, COLUMN_FIRMWARE_NAME,
        COLUMN_FIRMWARE_PATH, COLUMN_FIRMWARE_HASH, COLUMN_FILE_LIST_URL, COLUMN_URL, COLUMN_EXTRA,
        COLUMN_CHANGE_LOG_PATH
    };

    private String deviceCode;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
