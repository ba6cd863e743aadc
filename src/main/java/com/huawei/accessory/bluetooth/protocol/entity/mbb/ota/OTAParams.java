/*
 * Carries the device's OTA transfer parameters (app and device-restart wait timeouts, per-frame
 * size, send interval, an ACK flag held as an int and an offset flag held as a boolean) as private
 * fields with plain accessors on top of ABaseMbbEntity. The numbers start at 0 and offsetEnable at
 * false until a setter runs, and toString prints every field for logging.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.ota;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.ABaseMbbEntity;

/**
 * OTA设备参数
 *
 */
public class OTAParams extends ABaseMbbEntity {

    /**
     * 应用等待超时时间
     */
    private int appWaitTimeout;

    /**
     * 设备端等待重启超时时间
     */
    private int deviceRestartTimeout;

    /**
     * 设备端一帧长度
     */
    private int otaUnitSize;

    /**
     * 传输间隔
     */
    private int interval;

    /**
     * 传输ACK使能
     */
    private int ackEnable;

    /**
     * 偏移使能
     */
    private boolean offsetEnable;

    @Override
    public String toString() {
        return "OTAParams{" +
                "appWaitTimeout=" + appWaitTimeout +
                ", deviceRestartTimeout=" + deviceRestartTimeout +
                ", otaUnitSize=" + otaUnitSize +
                ", interval=" + interval +
                ", ackEnable=" + ackEnable +
                ", offsetEnable=" + offsetEnable +
                '}';
    }

    public int getAppWaitTimeout() {
        return appWaitTimeout;
    }

    public void setAppWaitTimeout(int appWaitTimeout) {
        this.appWaitTimeout = appWaitTimeout;
    }

    public int getDeviceRestartTimeout() {
        return deviceRestartTimeout;
    }

    public void setDeviceRestartTimeout(int deviceRestartTimeout) {
        this.deviceRestartTimeout = deviceRestartTimeout;
    }

    public int getOtaUnitSize() {
        return otaUnitSize;
    }

    public void setOtaUnitSize(int otaUnitSize) {
        this.otaUnitSize = otaUnitSize;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getAckEnable() {
        // Returns the raw int; which values mean enabled is left to the callers, since nothing
        // here checks it.
        return ackEnable;
    }

    public void setAckEnable(int ackEnable) {
        this.ackEnable = ackEnable;
    }

    /**
     * Unlike ackEnable this flag is a boolean, and it reads false until set.
     */
    public boolean isOffsetEnable() {
        return offsetEnable;
    }

    public void setOffsetEnable(boolean offsetEnable) {
        this.offsetEnable = offsetEnable;
    }
}
