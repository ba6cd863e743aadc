/*
 * A plain data holder with no logic: the parser calls one setter per TLV, and other code reads
 * back only the type, the hardware and software versions, the serial number, the model and the OTA
 * package name. Fields that have only a setter still end up in the stored JSON, because Gson reads
 * the fields directly rather than through getters.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * Device information answered by the headset (MbbProtocolCodec.parseDeviceInfo fills one field
 * per TLV type). The whole object is also stored as JSON (Gson) in the device's custom property
 * and read back by HiAnalyticsUtils, so the field names are the JSON keys. Fields whose TLV was not
 * in the answer stay null, and deviceType stays 0.
 */
public class DeviceInfo {
    /**
     * Renaming this or any other field changes its JSON key, so JSON already stored under the old
     * name would no longer fill that field when read back.
     */
    private String btVersion;

    private int deviceType;

    private String deviceVersion;

    private String devicePhoneNumber;

    private String deviceBtMac;

    private String deviceImei;

    private String deviceSoftVersion;

    private String deviceOpensourceVersion;

    private String deviceSn;

    private String deviceModel;

    private String deviceEmmcId;

    private String deviceName;

    private String deviceNetModel;

    private String deviceOtaPackagename;

    /**
     * An int like deviceType, so it reads 0 both when its TLV is absent and when the device
     * reports 0; it has no getter and is only serialized.
     */
    private int deviceSubProductid;

    public void setBtVersion(String btVersion) {
        this.btVersion = btVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Hardware version.
     */
    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDevicePhoneNumber(String devicePhoneNumber) {
        this.devicePhoneNumber = devicePhoneNumber;
    }

    public void setDeviceBtMac(String deviceBtMac) {
        this.deviceBtMac = deviceBtMac;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getDeviceSoftVersion() {
        return deviceSoftVersion;
    }

    /**
     * Software version, kept apart from deviceVersion (hardware) and btVersion, since each arrives
     * in its own TLV.
     */
    public void setDeviceSoftVersion(String deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
    }

    public void setDeviceOpensourceVersion(String deviceOpensourceVersion) {
        this.deviceOpensourceVersion = deviceOpensourceVersion;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceEmmcId(String deviceEmmcId) {
        this.deviceEmmcId = deviceEmmcId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNetModel(String deviceNetModel) {
        this.deviceNetModel = deviceNetModel;
    }

    public String getDeviceOtaPackagename() {
        return deviceOtaPackagename;
    }

    public void setDeviceOtaPackagename(String deviceOtaPackagename) {
        this.deviceOtaPackagename = deviceOtaPackagename;
    }

    public void setDeviceSubProductid(int deviceSubProductid) {
        this.deviceSubProductid = deviceSubProductid;
    }
}
