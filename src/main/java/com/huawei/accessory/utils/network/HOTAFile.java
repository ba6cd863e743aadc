/*
 * Holds one file entry from an update file list: source and destination paths, operation, size and
 * hash values, all kept as raw strings with no parsing, trimming or validation applied.
 */
package com.huawei.accessory.utils.network;

import java.io.Serializable;

public class HOTAFile implements Serializable {
    private String spath;
    private String dpath;
    private String sha256;
    private String operation;
    /**
     * Stored as text exactly as read from the XML, so callers must convert it before doing any
     * arithmetic.
     */
    private String size;
    private String md5;

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSpath(String spath) {
        this.spath = spath;
    }

    public String getSpath() {
        return spath;
    }

    public void setDpath(String dpath) {
        this.dpath = dpath;
    }

    public String getDpath() {
        return dpath;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
