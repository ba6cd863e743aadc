/*
 * Holds a log file info reply with a transfer type, an info size and an error code, all ints that
 * stay 0 until set.
 */
package com.huawei.accessory.protocol.mbb;

public class DeviceLogFileInfo {
    private int file_transfertype;
    private int logInfoSize;

    private int errorCode;

    public int getFile_transfertype() {
        return file_transfertype;
    }

    public void setFile_transfertype(int file_transfertype) {
        this.file_transfertype = file_transfertype;
    }

    public int getLogInfoSize() {
        return logInfoSize;
    }

    public void setLogInfoSize(int logInfoSize) {
        this.logInfoSize = logInfoSize;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Prints logInfoSize first and file_transfertype last, an order unlike the field
        // declarations.
        final StringBuilder sb = new StringBuilder("DeviceLogFileInfo{");
        sb.append("logInfoSize=").append(logInfoSize);
        sb.append(", errorCode=").append(errorCode);
        sb.append(", file_transfertype=").append(file_transfertype);
        sb.append('}');
        return sb.toString();
    }
}
