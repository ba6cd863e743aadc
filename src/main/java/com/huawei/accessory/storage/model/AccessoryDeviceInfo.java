package com.huawei.accessory.storage.model;

/**
 * One row of the audio table (AccessoryDbHelper.audioTableName): an accessory and its silent
 * update state. mac, sn and deviceid are stored encoded with StringCodec; getMac and getDeviceKey
 * give the stored codes, getAddress, getSerialNumber and getDeviceId the decoded values.
 * Several constant names stand for the same column, as the callers name them.
 */
public class AccessoryDeviceInfo {
    public static final String COLUMN_ADDRESS = "mac";
    public static final String COLUMN_KEY = COLUMN_ADDRESS;
    public static final String macColumn = COLUMN_ADDRESS;
    public static final String COLUMN_SERIAL_NUMBER = "sn";
    public static final String COLUMN_SILENT_UPDATE = "is_silentupdate";
    public static final String COLUMN_SILENT_UPGRADE = COLUMN_SILENT_UPDATE;
    public static final String COLUMN_DOWNLOAD_STATE = "isdownload";
    public static final String COLUMN_CURRENT_VERSION = "curversion";
    public static final String COLUMN_NEW_VERSION = "newversion";
    /**
     * Server id of the new version's package; it is what startOta gets as the package check.
     */
    public static final String COLUMN_VERSION_ID = "versionid";
    /**
     * Path of the downloaded package file; its parent folder holds the device's package files.
     */
    public static final String COLUMN_FILE_URL = "downloadpath";
    /**
     * The auto-download flag that saveDeviceValue writes: "1" on, "0" off.
     */
    public static final String valueColumn = "remark";
    public static final String COLUMN_DEVICE_ID = "deviceid";
    public static final String COLUMN_DEVICE_KEY = COLUMN_DEVICE_ID;
    public static final String COLUMN_PRODUCT_ID = "prodid";
    /**
     * 1 while an OTA runs on the device (set with update_time when it enters update mode).
     */
    public static final String COLUMN_UPDATE_FLAG = "is_updated";
    public static final String COLUMN_OTA_STATE = COLUMN_UPDATE_FLAG;
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_DEVICE_MODEL = "model_id";

    /**
     * Every column a new row is inserted with, in the order of the values saveVersionToDb gives.
     */
    public static final String[] COLUMNS = {
        COLUMN_ADDRESS, COLUMN_SERIAL_NUMBER, COLUMN_SILENT_UPDATE, COLUMN_CURRENT_VERSION,
        COLUMN_DOWNLOAD_STATE, COLUMN_NEW_VERSION, COLUMN_VERSION_ID, COLUMN_FILE_URL, "changelogpath",
        "lastquerytime", valueColumn, "isdelete", "ota_package", COLUMN_DEVICE_ID, COLUMN_PRODUCT_ID,
        COLUMN_UPDATE_FLAG, COLUMN_DEVICE_MODEL, COLUMN_UPDATE_TIME
    };

    private String mac;
    private String address;
    private String serialNumber;
    private int isSilentUpdate;
    private int downloadState;
    private String currentVersion;
    private String newVersion;
    private String packageHash;
    private String fileUrl;
    private int flag;
    private String deviceKey;
    private String deviceId;
    private String model;
    private int otaState;
    private Long otaStartTime;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getIsSilentUpdate() {
        return isSilentUpdate;
    }

    public void setIsSilentUpdate(int isSilentUpdate) {
        this.isSilentUpdate = isSilentUpdate;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getPackageHash() {
        return packageHash;
    }

    public void setPackageHash(String packageHash) {
        this.packageHash = packageHash;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getOtaState() {
        return otaState;
    }

    public void setOtaState(int otaState) {
        this.otaState = otaState;
    }

    public Long getOtaStartTime() {
        return otaStartTime;
    }

    public void setOtaStartTime(Long otaStartTime) {
        this.otaStartTime = otaStartTime;
    }
}
