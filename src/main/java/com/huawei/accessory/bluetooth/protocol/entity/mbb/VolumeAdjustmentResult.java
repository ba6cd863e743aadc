/*
 * Holds one volume-adjustment reply as four raw bytes: operation type, slide type, and the slide
 * values before and after. All default to 0 and are stored signed, so reading them as 0 to 255
 * needs a mask with 0xff, as the touch-settings classes do.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 音量调节的结果
 **/
public class VolumeAdjustmentResult {

    /**
     * 操作类型
     */
    private byte operateType;

    /**
     * 滑动类型
     */
    private byte slidingType;

    /**
     * 操作前滑动类型的值
     */
    private byte preSliding;

    /**
     * 操作后滑动类型的值
     */
    private byte afterSliding;

    public byte getOperateType() {
        return operateType;
    }

    public void setOperateType(byte operateType) {
        this.operateType = operateType;
    }

    public byte getSlidingType() {
        return slidingType;
    }

    public void setSlidingType(byte slidingType) {
        this.slidingType = slidingType;
    }

    public byte getPreSliding() {
        return preSliding;
    }

    public void setPreSliding(byte preSliding) {
        this.preSliding = preSliding;
    }

    public byte getAfterSliding() {
        return afterSliding;
    }

    public void setAfterSliding(byte afterSliding) {
        this.afterSliding = afterSliding;
    }
}
