/*
 * Holds a sound-configuration reply as three plain ints: error code, headset side and result. Each
 * is 0 until set, and no constants here limit their values. toString prints all three together.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 声音配置结果
 **/
public class HeadsetSoundResult {

    /**
     * 错误码
     */
    private int errorCode;

    /**
     * 设备位置
     */
    private int headsetSide;

    /**
     * 设置结果
     */
    private int result;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getHeadsetSide() {
        return headsetSide;
    }

    public void setHeadsetSide(int headsetSide) {
        this.headsetSide = headsetSide;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "HeadsetSoundResult{" +
            "errorCode=" + errorCode +
            ", headsetSide=" + headsetSide +
            ", result=" + result +
            '}';
    }
}
