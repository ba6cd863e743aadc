/*
 * Holds a firmware package validity reply: isValid is true only when packageValidity equals 1, and
 * a device restart time string is kept alongside but left out of toString.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.ota;

/**
 * OTA设备固件包是否合法
 *
 */
public class OTAPackageValidityResult {

    /**
     * Defaults to 0, so a result that was never filled in reads as not valid.
     */
    private int packageValidity;

    private String device_restart_time;

    @Override
    public String toString() {
        return "OTAPackageValidityResult{" +
                "packageValidity=" + packageValidity +
                '}';
    }

    public int getPackageValidity() {
        return packageValidity;
    }

    public void setPackageValidity(int packageValidity) {
        this.packageValidity = packageValidity;
    }

    public String getDeviceRestartTime() {
        return device_restart_time;
    }

    public void setDeviceRestartTime(String device_restart_time) {
        this.device_restart_time = device_restart_time;
    }

    /**
     * 是否校验成功
     *
     * @return 校验成功返回true，否则返回false
     */
    public boolean isValid() {
        // 1表示校验成功
        return this.packageValidity == 1;
    }
}
