/*
 * Holds an OTA check reply: the errorCode it gets from ABaseMbbEntity plus a battery threshold
 * that starts at 20 until the setter replaces it.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.ota;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.ABaseMbbEntity;

/**
 * OTA检查结果
 *
 */
public class OTACheckResult extends ABaseMbbEntity {

    /**
     * Public as well as reachable through the getter and setter, so it can be written either way.
     */
    public int batteryThreshold;

    public OTACheckResult() {
        //电量阈值默认值
        this.batteryThreshold = 20;
    }

    @Override
    public String toString() {
        return "OTACheckResult{" +
                "batteryThreshold=" + batteryThreshold +
                "errorCode=" + errorCode +
                '}';
    }

    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    public void setBatteryThreshold(int batteryThreshold) {
        this.batteryThreshold = batteryThreshold;
    }
}
