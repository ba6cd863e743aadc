/*
 * Holds the parameters negotiated before a log file transfer: protocol version, bitmap flag, unit
 * size, maximum data size, timeout and an error code, with a toString that prints every field.
 */
package com.huawei.accessory.protocol.mbb;

public class LogNegoParamResult {

    /**
     * The version is a String; every other field is an int that reads 0 until set.
     */
    private String file_protocal_version;
    /**
     * Stored as an int rather than a boolean.
     */
    private int transfer_bitmap_enable;
    /**
     * transfer_unit_size and max_apply_data_size are separate values, and the code here does not
     * relate one to the other.
     */
    private int transfer_unit_size;
    private int max_apply_data_size;
    /**
     * No unit is given for timeout here; it is stored exactly as received.
     */
    private int timeout;
    private int errorCode;

    public String getFile_protocal_version() {
        return file_protocal_version;
    }

    public void setFile_protocal_version(String file_protocal_version) {
        this.file_protocal_version = file_protocal_version;
    }

    public int getTransfer_bitmap_enable() {
        return transfer_bitmap_enable;
    }

    public void setTransfer_bitmap_enable(int transfer_bitmap_enable) {
        this.transfer_bitmap_enable = transfer_bitmap_enable;
    }

    public int getTransfer_unit_size() {
        return transfer_unit_size;
    }

    public void setTransfer_unit_size(int transfer_unit_size) {
        this.transfer_unit_size = transfer_unit_size;
    }

    public int getMax_apply_data_size() {
        return max_apply_data_size;
    }

    public void setMax_apply_data_size(int max_apply_data_size) {
        this.max_apply_data_size = max_apply_data_size;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Only the version is wrapped in quotes, so a null version prints as 'null' while an unset
        // timeout prints as 0.
        final StringBuilder sb = new StringBuilder("LogNegoParamResult{");
        sb.append("file_protocal_version='").append(file_protocal_version).append('\'');
        sb.append(", transfer_bitmap_enable=").append(transfer_bitmap_enable);
        sb.append(", transfer_unit_size=").append(transfer_unit_size);
        sb.append(", max_apply_data_size=").append(max_apply_data_size);
        sb.append(", timeout=").append(timeout);
        sb.append(", errorCode=").append(errorCode);
        sb.append('}');
        return sb.toString();
    }
}
