/*
 * Serializable holder for one available update, carrying its download URL, version string,
 * signature and file id through plain getters and setters with no checks.
 */
package com.huawei.accessory.utils.network;

import java.io.Serializable;

public class NewVersionInfo implements Serializable {
    private String downloadUrl;

    private String ver;

    private String signature;

    private String fileId;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
