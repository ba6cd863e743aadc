/*
 * Holds an OTA file size notification: the valid package size, the received size, an error code
 * and a progress ratio.
 */
package com.huawei.accessory.protocol.mbb;

public class FileSizeNotifyOTA {

    private int package_valid_size;
    private int received_file_size;
    private int errorCode;
    /**
     * Kept as a String and named with a capital P; its setter writes it without this, since the
     * parameter name differs in case.
     */
    private String Progress_ratio;

    public int getPackage_valid_size() {
        return package_valid_size;
    }

    public void setPackage_valid_size(int package_valid_size) {
        this.package_valid_size = package_valid_size;
    }

    public int getReceived_file_size() {
        return received_file_size;
    }

    public void setReceived_file_size(int received_file_size) {
        this.received_file_size = received_file_size;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getProgress_ratio() {
        return Progress_ratio;
    }

    public void setProgress_ratio(String progress_ratio) {
        Progress_ratio = progress_ratio;
    }
}
