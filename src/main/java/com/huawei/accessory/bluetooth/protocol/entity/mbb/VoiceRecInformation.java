package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * A one-value switch reply (voice recognition, smart wear detection); -1 until the device gives
 * one.
 */
public class VoiceRecInformation {
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
