package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * The error code (TLV 127) a device answers a command with; 100000 is success.
 */
public class ErrorCodeModel {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == ErrorCode.SUCCESS;
    }

    @Override
    public String toString() {
        return "ErrorCodeModel{errorCode=" + errorCode + "}";
    }
}
