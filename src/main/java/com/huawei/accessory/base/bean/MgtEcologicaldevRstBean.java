/*
 * Extends the device statistics event with hardware, software and a third version field, a device
 * type, a failure code and description, and a service data list string. It overrides setMap to
 * emit its own set and order of keys. It reads the inherited package-access fields directly rather
 * than going through the parent map.
 */
package com.huawei.accessory.base.bean;

import java.util.LinkedHashMap;

/**
 * MgtEcologicaldevRstBean
 */
public class MgtEcologicaldevRstBean extends DeviceStatisticBean {
    /**
     * 设备硬件版本
     */
    private String deviceHwv;

    /**
     * 设备软件版本
     */
    private String deviceSwv;

    private String deviceHiv;

    /**
     * 设备类型
     */
    private String deviceType;

    private String causecode;

    private String faildescription;

    /**
     * Kept as one preformatted string and put into the map unchanged; nothing here builds or
     * parses it.
     */
    private String serviceDatamapList;

    public String getServiceDatamapList() {
        return serviceDatamapList;
    }

    public void setServiceDatamapList(String serviceDatamapList) {
        this.serviceDatamapList = serviceDatamapList;
    }

    public String getDeviceHwv() {
        return deviceHwv;
    }

    public void setDeviceHwv(String deviceHwv) {
        this.deviceHwv = deviceHwv;
    }

    public String getDeviceSwv() {
        return deviceSwv;
    }

    public void setDeviceSwv(String deviceSwv) {
        this.deviceSwv = deviceSwv;
    }

    public String getDeviceHiv() {
        return deviceHiv;
    }

    public void setDeviceHiv(String deviceHiv) {
        this.deviceHiv = deviceHiv;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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
        // Prints the inherited fields except deviceSn, deviceSnCode and page, then the fields
        // declared here except serviceDatamapList.
        return "MgtEcologicaldevRstBean{" +
            ", keyEntrance='" + keyEntrance + '\'' +
            ", startTime='" + startTime + '\'' +
            ", endTime='" + endTime + '\'' +
            ", deviceProductId='" + deviceProductId + '\'' +
            ", duration='" + duration + '\'' +
            ", deviceModel='" + deviceModel + '\'' +
            ", deviceHwv='" + deviceHwv + '\'' +
            ", deviceSwv='" + deviceSwv + '\'' +
            ", deviceHiv='" + deviceHiv + '\'' +
            ", deviceType='" + deviceType + '\'' +
            ", causeCode='" + causecode + '\'' +
            ", failDescription='" + faildescription + '\'' +
            '}';
    }

    /**
     * set upload map
     *
     * @return map
     */
    @Override
    public LinkedHashMap<String, String> setMap() {
        // Builds a new map rather than extending super.setMap(), so start_time, end_time and page
        // are not reported by this class.
        LinkedHashMap<String, String> mapValue = new LinkedHashMap<>();
        mapValue.put("device_sn_code", deviceSnCode);
        mapValue.put("key_entrance", keyEntrance);
        mapValue.put("device_swv", deviceSwv);
        mapValue.put("device_hwv", deviceHwv);
        mapValue.put("device_hiv", deviceHiv);
        mapValue.put("device_product_id", deviceProductId);
        // Concatenating with an empty string turns a null deviceType into the text null, while
        // fields added without the prefix, such as causecode, stay as a null map value; deviceSn
        // on the next line is treated the same way as deviceType.
        mapValue.put("device_type", "" + deviceType);
        mapValue.put("device_sn", "" + deviceSn);
        mapValue.put("service_datamap_list", serviceDatamapList);
        mapValue.put("causecode", causecode);
        mapValue.put("faildescription", faildescription);
        mapValue.put("device_model", deviceModel);
        // Duration is converted last, so 250 becomes the string 250, and it ends the iteration
        // order.
        mapValue.put("duration", "" + duration);
        return mapValue;
    }
}
