package com.huawei.accessory.storage.bean;

/**
 * One row of the hearing info table (AccessoryDbHelper.hearingInfoTableName): the hearing effect
 * bytes saved for a headset. The static names are the table's columns. An id of -1 means the row
 * is not stored.
 */
public class HearingInfoColumns {
    public static String idColumn = "id";
    public static String macColumn = "mac";
    public static String infoColumn = "info";
    public static String modeColumn = "mode";
    public static String timeColumn = "time";

    private long id = -1L;
    private String mac;
    private byte[] data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
