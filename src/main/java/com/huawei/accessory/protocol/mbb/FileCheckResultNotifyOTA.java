/*
 * Holds an OTA file check notification: a package validity int, an error code, and a device
 * restart time kept as a String.
 */
package com.huawei.accessory.protocol.mbb;

public class FileCheckResultNotifyOTA {

    private int package_validity;
    private int errorCode;
    /**
     * Stored as text, so any numeric use of it needs parsing by the caller.
     */
    private String device_restart_time;

    public int getPackage_validity() {
        return package_validity;
    }

    public void setPackage_validity(int package_validity) {
        this.package_validity = package_validity;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDevice_restart_time() {
        return device_restart_time;
    }

    public void setDevice_restart_time(String device_restart_time) {
        this.device_restart_time = device_restart_time;
    }
}
