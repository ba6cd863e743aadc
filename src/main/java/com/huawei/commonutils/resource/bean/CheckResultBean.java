/*
 * Mutable holder with no logic for one check result. Each getter returns exactly what its setter
 * last stored, so a value that was never set reads back as null.
 */
package com.huawei.commonutils.resource.bean;

/**
 * 资源检测请求返回的一条结果：文件ID、服务器上的版本号和下载地址
 */
public class CheckResultBean {
    private String fileId;

    private String ver;

    private String downloadUrl;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
