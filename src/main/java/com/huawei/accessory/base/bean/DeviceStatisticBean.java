/*
 * Describes one device statistics event: device serials, entry point, start and end times, product
 * id, duration, model and page. It flattens them into an ordered string map for reporting. Its
 * fields have package access, so MgtEcologicaldevRstBean, which extends it, reads them directly
 * when building its own map.
 */
package com.huawei.accessory.base.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * key statistic bean
 */
public class DeviceStatisticBean implements Serializable {
    /**
     * Package-private rather than private, so subclasses in the same package read the field
     * directly; the other eight fields follow the same rule.
     */
    String deviceSn;

    String deviceSnCode;

    String keyEntrance;

    /**
     * Start and end times are held as strings and are not compared with duration, which is set on
     * its own.
     */
    String startTime;

    String endTime;

    String deviceProductId;

    long duration;

    String deviceModel;

    String page;

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceSnCode() {
        return deviceSnCode;
    }

    public void setDeviceSnCode(String deviceSnCode) {
        this.deviceSnCode = deviceSnCode;
    }

    public String getKeyEntrance() {
        return keyEntrance;
    }

    public void setKeyEntrance(String keyEntrance) {
        this.keyEntrance = keyEntrance;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDeviceProductId() {
        return deviceProductId;
    }

    public void setDeviceProductId(String deviceProductId) {
        this.deviceProductId = deviceProductId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // Prints the fields from keyEntrance through page; deviceSn and deviceSnCode are not
        // included.
        return "key_device_statistic{" +
            ", keyEntrance='" + keyEntrance + '\'' +
            ", startTime='" + startTime + '\'' +
            ", endTime='" + endTime + '\'' +
            ", deviceProductId='" + deviceProductId + '\'' +
            ", duration='" + duration + '\'' +
            ", deviceModel='" + deviceModel + '\'' +
            ", page='" + page + '\'' +
            '}';
    }

    /**
     * set upload map
     *
     * @return map
     */
    public LinkedHashMap<String, String> setMap() {
        // Puts nine keys in insertion order. Duration becomes a decimal string, so 3000 becomes
        // 3000, and null string fields stay as null values. MgtEcologicaldevRstBean overrides this
        // method with a different set of keys.
        LinkedHashMap<String, String> mapValue = new LinkedHashMap<>();
        mapValue.put("device_sn", deviceSn);
        mapValue.put("device_sn_code", deviceSnCode);
        mapValue.put("key_entrance", keyEntrance);
        mapValue.put("start_time", startTime);
        mapValue.put("end_time", endTime);
        mapValue.put("device_product_id", deviceProductId);
        mapValue.put("duration", "" + duration);
        mapValue.put("device_model", deviceModel);
        mapValue.put("page", page);
        return mapValue;
    }
}
