/*
 * Holds twelve common string attributes that accompany a statistics event: app, phone, network,
 * user and report time. It flattens them into an ordered string map. Fields can be filled all at
 * once through the twelve-argument constructor or one at a time through setters, and the
 * no-argument constructor starts every field as an empty string. setMap and toString emit the
 * fields under the same snake_case keys in the same order, and these keys differ from both the
 * camelCase field names and the accessor names.
 */
package com.huawei.accessory.base.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * key public info
 */
public class DeviceBigdateCommonInfoBean implements Serializable {
    /**
     * 全链路唯一ID
     */
    private String keyAppSessionId;

    /**
     * App版本
     */
    private String keyAppVer;

    /**
     * 手机制造厂商
     */
    private String keyPhoneManufacturer;

    /**
     * 手机型号
     */
    private String keyPhoneType;

    /**
     * 手机系统版本
     */
    private String keyPhoneOsVer;

    /**
     * 手机语言
     */
    private String keyPhoneLanguage;

    /**
     * APP当前界面的分辨率
     */
    private String keyAppResolution;

    /**
     * 手机联网状态
     */
    private String keyNetworkType;

    /**
     * end user ID
     */
    private String keyUserId;

    /**
     * The only field without a doc comment; it is copied from the phoneLocation constructor
     * argument and emitted under key_phone_location.
     */
    private String keyPhoneLocation;

    /**
     * APP Event Result
     */
    private String keyAppEventResult;

    /**
     * key report time
     */
    private String keyReportTime;

    /**
     * init
     */
    public DeviceBigdateCommonInfoBean() {
        // Chains to the full constructor with twelve empty strings, one per field, so a bean built
        // this way yields empty strings rather than nulls in setMap and toString.
        this("", "", "", "", "", "", "",
            "", "", "", "", "");
    }

    /**
     * set all init
     *
     * @param sessionId     sessionId
     * @param appVer        appVer
     * @param manufacturer  manufacturer
     * @param type          type
     * @param system        system
     * @param language      language
     * @param resolution    resolution
     * @param networkType   networkType
     * @param userId        userId
     * @param phoneLocation phoneLocation
     * @param appEventResult appEventResult
     * @param keyReportTime keyReportTime
     */
    public DeviceBigdateCommonInfoBean(String sessionId, String appVer, String manufacturer,
                                       String type, String system, String language,
                                       String resolution, String networkType, String userId,
                                       String phoneLocation, String appEventResult,
                                       String keyReportTime) {
        // Arguments are assigned by position, and all of them are Strings, so swapping two
        // arguments compiles but stores values under the wrong keys; for example, the fifth
        // argument, system, becomes keyPhoneOsVer and is emitted as key_phone_os_ver.
        this.keyAppSessionId = sessionId;
        this.keyAppVer = appVer;
        this.keyPhoneManufacturer = manufacturer;
        this.keyPhoneType = type;
        this.keyPhoneOsVer = system;
        this.keyPhoneLanguage = language;
        this.keyAppResolution = resolution;
        this.keyNetworkType = networkType;
        this.keyUserId = userId;
        this.keyPhoneLocation = phoneLocation;
        // appEventResult and keyReportTime are taken as passed; the constructor does no validation
        // or trimming on any argument.
        this.keyAppEventResult = appEventResult;
        this.keyReportTime = keyReportTime;
    }

    /**
     * Accessor names drop the key prefix of the field names: getAppSessionId reads
     * keyAppSessionId, and getPhoneOSVer below reads keyPhoneOsVer.
     */
    public String getAppSessionId() {
        return keyAppSessionId;
    }

    public void setAppSessionId(String keyAppSessionId) {
        this.keyAppSessionId = keyAppSessionId;
    }

    public String getAppVer() {
        return keyAppVer;
    }

    public void setAppVer(String keyAppVer) {
        this.keyAppVer = keyAppVer;
    }

    public String getPhoneManufacturer() {
        return keyPhoneManufacturer;
    }

    public void setPhoneManufacturer(String keyPhoneManufacturer) {
        this.keyPhoneManufacturer = keyPhoneManufacturer;
    }

    public String getPhoneType() {
        return keyPhoneType;
    }

    public void setPhoneType(String keyPhoneType) {
        this.keyPhoneType = keyPhoneType;
    }

    public String getPhoneOSVer() {
        return keyPhoneOsVer;
    }

    public void setPhoneOSVer(String keyPhoneOsVer) {
        this.keyPhoneOsVer = keyPhoneOsVer;
    }

    public String getPhoneLanguage() {
        return keyPhoneLanguage;
    }

    public void setPhoneLanguage(String keyPhoneLanguage) {
        this.keyPhoneLanguage = keyPhoneLanguage;
    }

    public String getAppResolution() {
        return keyAppResolution;
    }

    public void setAppResolution(String keyAppResolution) {
        this.keyAppResolution = keyAppResolution;
    }

    public String getNetworkType() {
        return keyNetworkType;
    }

    public void setNetworkType(String keyNetworkType) {
        this.keyNetworkType = keyNetworkType;
    }

    public String getUserId() {
        return keyUserId;
    }

    public void setUserId(String keyUserId) {
        this.keyUserId = keyUserId;
    }

    public String getPhoneLocation() {
        return keyPhoneLocation;
    }

    public void setPhoneLocation(String keyPhoneLocation) {
        this.keyPhoneLocation = keyPhoneLocation;
    }

    public String getAppEventResult() {
        return keyAppEventResult;
    }

    public void setAppEventResult(String keyAppEventResult) {
        this.keyAppEventResult = keyAppEventResult;
    }

    public String getReportTime() {
        return keyReportTime;
    }

    /**
     * Stored as a String with no format check, so any text is emitted as given.
     */
    public void setReportTime(String keyReportTime) {
        this.keyReportTime = keyReportTime;
    }

    @Override
    public String toString() {
        // Key names here match those produced by setMap, so the log text and the uploaded map can
        // be compared field by field.
        return "DeviceBigdateCommonInfoBean{" +
            "key_app_session_id='" + keyAppSessionId + '\'' +
            ", key_app_ver='" + keyAppVer + '\'' +
            ", key_phone_manufacturer='" + keyPhoneManufacturer + '\'' +
            ", key_phone_type='" + keyPhoneType + '\'' +
            ", key_phone_os_ver='" + keyPhoneOsVer + '\'' +
            ", key_phone_language='" + keyPhoneLanguage + '\'' +
            ", key_app_resolution='" + keyAppResolution + '\'' +
            ", key_network_type='" + keyNetworkType + '\'' +
            ", key_user_id='" + keyUserId + '\'' +
            ", key_phone_location='" + keyPhoneLocation + '\'' +
            ", key_app_event_result='" + keyAppEventResult + '\'' +
            ", key_report_time='" + keyReportTime + '\'' +
            '}';
    }

    /**
     * set upload map
     *
     * @return map
     */
    public LinkedHashMap<String, String> setMap() {
        // Insertion order fixes iteration order, so the map lists the session id first and the
        // report time last; a field set to null by a setter appears with a null value rather than
        // being left out.
        LinkedHashMap<String, String> mapValue = new LinkedHashMap<>();
        mapValue.put("key_app_session_id", keyAppSessionId);
        mapValue.put("key_app_ver", keyAppVer);
        mapValue.put("key_phone_manufacturer", keyPhoneManufacturer);
        mapValue.put("key_phone_type", keyPhoneType);
        mapValue.put("key_phone_os_ver", keyPhoneOsVer);
        mapValue.put("key_phone_language", keyPhoneLanguage);
        mapValue.put("key_app_resolution", keyAppResolution);
        mapValue.put("key_network_type", keyNetworkType);
        mapValue.put("key_user_id", keyUserId);
        mapValue.put("key_phone_location", keyPhoneLocation);
        mapValue.put("key_app_event_result", keyAppEventResult);
        mapValue.put("key_report_time", keyReportTime);
        return mapValue;
    }
}
