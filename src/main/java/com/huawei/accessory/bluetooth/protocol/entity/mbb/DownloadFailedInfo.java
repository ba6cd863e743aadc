package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * What a failed firmware download reports: the address it was fetched from (retried from there)
 * and the error text.
 */
public class DownloadFailedInfo {
    private String downloadUrl;

    private String errMsg;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
