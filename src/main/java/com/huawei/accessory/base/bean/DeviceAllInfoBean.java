/*
 * Gathers what is known about one connected device: identifiers, model and firmware versions,
 * battery level, and survey state kept both as raw fields and as NpsBean and HonorNpsBean objects.
 * It is a plain mutable holder with no logic. Each accessor reads or writes exactly one field, and
 * no field is derived from another.
 */
package com.huawei.accessory.base.bean;

import com.huawei.accessory.base.bean.honor.HonorNpsBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;

/**
 * DeviceAllInfoBean
 */
public class DeviceAllInfoBean {
    private String deviceParamID;

    private String deviceModel;

    private String firmwareVersion;

    /**
     * Battery information as the BatteryPercent entity; null until setBaPercent is called.
     */
    private BatteryPercent baPercent;

    private String deviceUUID;

    private String npsFirstTime;

    /**
     * Boxed so it can be null, which keeps an unknown state apart from false; unboxing a null
     * result of getNpsParticipated into a boolean throws NullPointerException, and the same holds
     * for npsCanceled.
     */
    private Boolean npsParticipated;

    private Boolean npsCanceled;

    private String hotaVersion;

    private NpsBean npsBean;

    private HonorNpsBean honorNpsBean;

    /**
     * Starts at 0L; like npsTimes below, it is a primitive, so it never reads as null.
     */
    private long time = 0L;

    private int npsTimes = 0;

    public void setNpsBean(NpsBean bean) {
        this.npsBean = bean;
    }

    public NpsBean getNpsBean() {
        return npsBean;
    }

    public void setHonorNpsBean(HonorNpsBean bean) {
        this.honorNpsBean = bean;
    }

    public HonorNpsBean getHonorNpsBean() {
        return honorNpsBean;
    }

    public int getNpsTimes() {
        return npsTimes;
    }

    public void setNpsTimes(int npsTimes) {
        this.npsTimes = npsTimes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getHotaVersion() {
        return hotaVersion;
    }

    public void setHotaVersion(String hotaVersion) {
        this.hotaVersion = hotaVersion;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Boolean getNpsCanceled() {
        return npsCanceled;
    }

    public void setNpsCanceled(Boolean canceled) {
        this.npsCanceled = canceled;
    }

    public String getDeviceParamID() {
        return deviceParamID;
    }

    public void setDeviceParamID(String deviceParamID) {
        this.deviceParamID = deviceParamID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public BatteryPercent getBaPercent() {
        return baPercent;
    }

    public void setBaPercent(BatteryPercent baPercent) {
        this.baPercent = baPercent;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getNpsFirstTime() {
        return npsFirstTime;
    }

    public void setNpsFirstTime(String npsFirstTime) {
        this.npsFirstTime = npsFirstTime;
    }

    public Boolean getNpsParticipated() {
        return npsParticipated;
    }

    public void setNpsParticipated(Boolean npsParticipated) {
        this.npsParticipated = npsParticipated;
    }
}
