/*
 * Serializable model of one warranty record: service and item codes and names, service category,
 * scope and range text, measure method, bind time, validity period, start and end dates, snimei,
 * device name, warranty status and an image resource id. Fields are read and written through plain
 * accessors with no checks.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

public class WarrantyInfo implements Serializable {
    private String serviceCode;

    /**
     * Dates are kept as Strings; nothing here parses or compares them, so endDate and startDate
     * may hold any text.
     */
    private String endDate;

    private String itemCode;

    private String serviceItemType;

    private String serviceName;

    private String repScope;

    private String appRangDesc;

    private String measureMethod;

    /**
     * Also a String, stored without any format check.
     */
    private String bindTime;

    private String valuePeriod;

    private String serviceCatName;

    private String serviceCatCode;

    private String startDate;

    private String snimei;

    /**
     * The only non-String field; it is 0 until setImgResource is called.
     */
    private int imgResource;

    private String deviceName;

    /**
     * A free-form String; no set of allowed status values is enforced here.
     */
    private String warrStatus;

    /**
     * Accessors for warrStatus come before the others, but field order in the class does not
     * affect them.
     */
    public String getWarrStatus() {
        return warrStatus;
    }

    public void setWarrStatus(String warrStatus) {
        this.warrStatus = warrStatus;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getServiceItemType() {
        return serviceItemType;
    }

    public void setServiceItemType(String serviceItemType) {
        this.serviceItemType = serviceItemType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRepScope() {
        return repScope;
    }

    public void setRepScope(String repScope) {
        this.repScope = repScope;
    }

    public String getAppRangDesc() {
        return appRangDesc;
    }

    public void setAppRangDesc(String appRangDesc) {
        this.appRangDesc = appRangDesc;
    }

    public String getMeasureMethod() {
        return measureMethod;
    }

    public void setMeasureMethod(String measureMethod) {
        this.measureMethod = measureMethod;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getValuePeriod() {
        return valuePeriod;
    }

    public void setValuePeriod(String valuePeriod) {
        this.valuePeriod = valuePeriod;
    }

    public String getServiceCatName() {
        return serviceCatName;
    }

    public void setServiceCatName(String serviceCatName) {
        this.serviceCatName = serviceCatName;
    }

    public String getServiceCatCode() {
        return serviceCatCode;
    }

    public void setServiceCatCode(String serviceCatCode) {
        this.serviceCatCode = serviceCatCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getSnimei() {
        return snimei;
    }

    public void setSnimei(String snimei) {
        this.snimei = snimei;
    }

    public int getImgResource() {
        return imgResource;
    }

    public void setImgResource(int imgResource) {
        this.imgResource = imgResource;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
};
