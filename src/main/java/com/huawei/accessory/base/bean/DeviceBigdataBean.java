/*
 * Collects device attributes and an upload payload for one statistics event and flattens them into
 * a string map for reporting. Field names follow the snake_case report keys while accessors use
 * camelCase, so the two sets of names differ. setMap and toString both encode the
 * smartaccessory_upload string with Gson before emitting it, while every other field is copied as
 * is.
 */
package com.huawei.accessory.base.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * DeviceBigdataBean
 */
public class DeviceBigdataBean implements Serializable {
    private String device_sn;

    private String deviceSnCode;

    private String device_product_id;

    private long duration;

    private String device_model;

    private String page;

    /**
     * Raw payload string; on output it is JSON-encoded as a string literal, not parsed, so a value
     * abc is emitted as "abc" with the quotes.
     */
    private String smartaccessory_upload;

    private String device_hwv;

    private String device_swv;

    private String device_type;

    private String device_hiv;

    private String causecode;

    private String faildescription;

    public String getDeviceSn() {
        return device_sn;
    }

    public void setDeviceSn(String deviceSn) {
        this.device_sn = deviceSn;
    }

    public String getDeviceSnCode() {
        return deviceSnCode;
    }

    public void setDeviceSnCode(String deviceSnCode) {
        this.deviceSnCode = deviceSnCode;
    }

    public String getDeviceProductId() {
        return device_product_id;
    }

    public void setDeviceProductId(String deviceProductId) {
        this.device_product_id = deviceProductId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public void setDeviceModel(String deviceModel) {
        this.device_model = deviceModel;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setUploadBigdata(String uploadBigdata) {
        this.smartaccessory_upload = uploadBigdata;
    }

    public String getUploadBigdata() {
        return smartaccessory_upload;
    }

    public void setDeviceHwv(String deviceHwv) {
        this.device_hwv = deviceHwv;
    }

    public String getDeviceHwv() {
        return device_hwv;
    }

    public void setDeviceSwv(String deviceSWv) {
        this.device_swv = deviceSWv;
    }

    public String getDeviceSWv() {
        return device_swv;
    }

    public void setDeviceHiv(String deviceHiv) {
        this.device_hiv = deviceHiv;
    }

    public String getDeviceHiv() {
        return device_hiv;
    }

    public String getDeviceType() {
        return device_type;
    }

    public void setDeviceType(String deviceType) {
        this.device_type = deviceType;
    }

    public String getCauseCode() {
        return causecode;
    }

    public void setCauseCode(String causeCode) {
        this.causecode = causeCode;
    }

    public String getFailDescription() {
        return faildescription;
    }

    public void setFailDescription(String failDescription) {
        this.faildescription = failDescription;
    }

    @Override
    public String toString() {
        // Gson encodes a null payload as the text null and wraps any other value in double quotes,
        // escaping characters inside it.
        String value = new Gson().toJson(smartaccessory_upload);
        // Covers only product id, duration, model, page and the encoded payload; serial numbers,
        // versions, type and failure fields are not printed.
        return "key_device_statistic{" +
            ", deviceProductId='" + device_product_id + '\'' +
            ", duration='" + duration + '\'' +
            ", deviceModel='" + device_model + '\'' +
            ", page='" + page + '\'' +
            ", bigdata='" + value + '\'' +
            '}';
    }

    /**
     * set upload map
     *
     * @return map
     */
    public LinkedHashMap<String, String> setMap() {
        // A LinkedHashMap keeps keys in insertion order, so the report sees them in the order they
        // are put below; null fields are stored as null values.
        LinkedHashMap<String, String> mapValue = new LinkedHashMap<>();
        String value = new Gson().toJson(smartaccessory_upload);
        mapValue.put("device_sn", device_sn);
        mapValue.put("device_sn_code", deviceSnCode);
        mapValue.put("device_product_id", device_product_id);
        // Concatenation renders the long in decimal, so 1500 becomes the string 1500.
        mapValue.put("duration", "" + duration);
        mapValue.put("device_model", device_model);
        mapValue.put("page", page);
        mapValue.put("smartaccessory_upload", value);
        mapValue.put("device_hwv", device_hwv);
        mapValue.put("device_swv", device_swv);
        mapValue.put("device_type", device_type);
        mapValue.put("device_hiv", device_hiv);
        mapValue.put("causecode", causecode);
        mapValue.put("faildescription", faildescription);
        // Putting duration again replaces the value with the same string and leaves the key at its
        // first position, since reinsertion does not change LinkedHashMap order.
        mapValue.put("duration", "" + duration);
        return mapValue;
    }
}
