/*
 * Holds one row of the version table: the static strings name its columns and the fields carry a
 * row read back by the storage classes. FirmwareManager finds rows by version id when saving an
 * offered version, and by version item id when following a device row's links. It uses the version
 * id, zip name and firmware name to delete the files on disk.
 */
package com.huawei.accessory.ui.newota.bean;

public class VersionInfo {
    /**
     * checkUpdateState's insert leaves this column out and then reads the item id back with a
     * second query by version id.
     */
    public static String versionItemIdColumn = "version_item_id";
    public static String versionIdColumn = "version_id";
    public static String versionCodeColumn = "version_code";
    /**
     * The size is kept as text, the same string the OTA info supplies to the insert.
     */
    public static String totalFileSizeColumn = "total_filesize";
    public static String zipNameColumn = "zip_name";
    public static String firmNameColumn = "firm_name";
    public static String changelogDownloadUrlColumn = "changelog_download_url";
    public static String remarkColumn = "remark";
    /**
     * The insert stores the current time in milliseconds as text here and an empty string in
     * remark.
     */
    public static String downloadTimeColumn = "download_time";

    /**
     * Row key that the device table's cur_ver_item_id and new_ver_item_id hold;
     * syncDatabaseWithDevices deletes rows whose key neither column refers to.
     */
    private long versionItemId;
    private String versionId;
    private String version;
    private String totalFileSize;
    private String zipName;
    private String firmwareName;
    private String changelogDownloadUrl;

    private int isDownload;
    private int needsDelete = 0;

    private String remark;
    private long downloadTime;

    public long getVersionItemId() {
        return versionItemId;
    }

    public void setVersionItemId(long versionItemId) {
        this.versionItemId = versionItemId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(String totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getChangelogDownloadUrl() {
        return changelogDownloadUrl;
    }

    public void setChangelogDownloadUrl(String changelogDownloadUrl) {
        this.changelogDownloadUrl = changelogDownloadUrl;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Leaves out versionItemId, so logged rows are told apart by versionId.
     */
    @Override
    public String toString() {
        return "VersionInfo{"
                + "versionId='"
                + versionId
                + '\''
                + ", version='"
                + version
                + '\''
                + ", isDownload="
                + isDownload
                + ", totalFileSize='"
                + totalFileSize
                + '\''
                + ", zipName='"
                + zipName
                + '\''
                + ", firmwareName='"
                + firmwareName
                + '\''
                + ", changelogDownurl='"
                + changelogDownloadUrl
                + '\''
                + ", needsdelete="
                + needsDelete
                + ", reMark='"
                + remark
                + '\''
                + ", downloadTime="
                + downloadTime
                + '}';
    }
}
