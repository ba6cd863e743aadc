package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * A one-value switch reply (voice recognition, smart wear detection); -1 until the device gives
 * one. The older protocol code also keeps its parse error here (0 when none).
 */
public class VoiceRecInformation {
    private int result = -1;
    private int errorCode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
