/*
 * Holds one row of the OTA device table. The public static strings are the column names that
 * FirmwareManager and OtaManager hand to the storage classes, and the fields carry a row once it
 * is read back. The row is keyed by the mac column, which both managers fill with the encoded
 * device serial number. It points at version-table rows through the current and new version item
 * ids, which OtaManager treats as unset when below 1.
 */
package com.huawei.accessory.ui.newota.bean;

public class DeviceInfo2 {
    /**
     * The col idColumn.
     */
    public static String idColumn = "id";

    /**
     * The row id column, as MainService names it.
     */
    public static final String COLUMN_ID = idColumn;

    /**
     * The col macColumn.
     */
    public static String macColumn = "mac";

    /**
     * The col serial no.
     */
    public static String snColumn = "sn";

    /**
     * The col model id.
     */
    public static String modelIdColumn = "model_id";
    /**
     * OtaManager's insert stores the encoded hardware version in this column and the product id it
     * is given in the next one.
     */
    public static String deviceIdColumn = "device_id";
    public static String productIdColumn = "product_id";
    /**
     * OtaManager's insert puts the device address into ota_package_name and an empty string into
     * remark.
     */
    public static String otaPackageNameColumn = "ota_package_name";
    public static String remarkColumn = "remark";

    /**
     * After a successful upgrade, FirmwareManager writes the version row's item id here, or -1
     * when no version row matches, together with the OTA info's version code in the next column.
     */
    public static String curVerItemIdColumn = "cur_ver_item_id";
    public static String curVerCodeColumn = "cur_ver_code";

    /**
     * Both flags are stored as the text "0" or "1": OtaManager.syncDeviceInfo sets has_new_ver,
     * FirmwareManager.checkUpdateState sets is_new_ver_dn once the version row exists, and a
     * successful upgrade resets both to "0".
     */
    public static String hasNewVerColumn = "has_new_ver";
    public static String isNewVerDnColumn = "is_new_ver_dn";
    /**
     * checkUpdateState points this at the new version's row; the update after a successful upgrade
     * writes null into it.
     */
    public static String newVerItemIdColumn = "new_ver_item_id";

    /**
     * Both times are written as System.currentTimeMillis() converted to text.
     */
    public static String createTimeColumn = "create_time";
    public static String updateTimeColumn = "update_time";

    /**
     * Row id, kept as text since the storage classes take key values as strings.
     */
    private String id;

    /**
     * Salted hash of the decoded device id, compared with the hash of the ids the host still has.
     */
    private String deviceIdDigest;

    /**
     * OtaManager.loadDeviceInfo sets the raw serial number on its default object; it survives only
     * when no stored row replaces that object.
     */
    private String serialNumber;
    private String mac;
    private String modelId;
    private String deviceId;
    private String productId;

    private String otaPackageName;
    private String remark;

    /**
     * Defaults to 0, which OtaManager's checks (item id at least 1) read as no linked version.
     */
    private long currentVersionItemId;
    private String currentVersionCode;
    /**
     * 0/1 flags matching has_new_ver and is_new_ver_dn; their setters store whatever int they are
     * given.
     */
    private int hasNewVersion = 0;
    private long newVersionItemId;
    private int newVersionDownloaded = 0;

    private long createTime = 0L;
    private long updateTime = 0L;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceIdDigest() {
        return deviceIdDigest;
    }

    public void setDeviceIdDigest(String deviceIdDigest) {
        this.deviceIdDigest = deviceIdDigest;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOtaPackageName(String otaPackageName) {
        this.otaPackageName = otaPackageName;
    }

    public long getCurrentVersionItemId() {
        return currentVersionItemId;
    }

    public void setCurrentVersionItemId(long currentVersionItemId) {
        this.currentVersionItemId = currentVersionItemId;
    }

    public String getCurrentVersionCode() {
        return currentVersionCode;
    }

    public void setCurrentVersionCode(String currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    public void setHasNewVersion(int diffVer) {
        this.hasNewVersion = diffVer;
    }

    public void setNewVersionDownloaded(int isDownload) {
        this.newVersionDownloaded = isDownload;
    }

    public long getNewVersionItemId() {
        return newVersionItemId;
    }

    public void setNewVersionItemId(long newVersionItemId) {
        this.newVersionItemId = newVersionItemId;
    }

    /**
     * Sets remark.
     *
     * @param remark the remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Sets the date addInfo.
     *
     * @param createTime the date addInfo
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Sets the date modify.
     *
     * @param updateTime the date modify
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Used in OtaManager's load log; it leaves out the id, digest, serial number, mac and device
     * id.
     */
    @Override
    public String toString() {
        return "DeviceInfo{"
                + " modleId='"
                + modelId
                + '\''
                + ", productId='"
                + productId
                + '\''
                + ", otaPackage='"
                + otaPackageName
                + '\''
                + ", currentVersionItemId="
                + currentVersionItemId
                + ", currentVersionCode='"
                + currentVersionCode
                + '\''
                + ", newVersionItemId="
                + newVersionItemId
                + ", hasNewVersion="
                + hasNewVersion
                + ", isNewVersionDownload="
                + newVersionDownloaded
                + ", reMark='"
                + remark
                + '\''
                + ", createTime="
                + createTime
                + ", updateTime="
                + updateTime
                + '}';
    }
}
