package com.huawei.accessory.hota.download;

/**
 * What the file list of a version (filelist.xml) says about its package: where the files are,
 * the firmware file with its hash, the zip, the size in total, and where the notify file is.
 */
public class HotaFileBean {
    private String totalSize = "0";

    private String fileListUrl = "";

    private String fileHash = "";

    private String filePath = "";

    private String zipName = "";

    private String notifyUrl = "";

    private String notifyFileName = "";

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * The folder URL the version's files are listed under.
     */
    public String getFileListUrl() {
        return fileListUrl;
    }

    public void setFileListUrl(String fileListUrl) {
        this.fileListUrl = fileListUrl;
    }

    /**
     * SHA-256 of the firmware file, in hex.
     */
    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    /**
     * The firmware file's path below the file list URL.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The firmware's full URL.
     */
    public String getFirmwarePath() {
        return fileListUrl + filePath;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getNotifyFileName() {
        return notifyFileName;
    }

    public void setNotifyFileName(String notifyFileName) {
        this.notifyFileName = notifyFileName;
    }
}
