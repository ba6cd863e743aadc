/*
 * Carries one device-list change report: an int reportType with named values 0 to 7, alongside a
 * MAC string, connection state, business flag, back-connect permission, an integer report list and
 * raw MAC bytes. All of these are plain getter and setter pairs that check nothing against each
 * other.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

import java.util.ArrayList;

/**
 * pdl设备列表变更上报
 **/
public class PdlDeviceListReportResult {
    /**
     * Zero, so a report whose type was never set reads as unknown.
     */
    public static final int TYPE_UNKNOWN = 0;

    /**
     * pdl index list 发生变化
     */
    public static final int TYPE_UPDATE_INDEX_LIST = 1;

    /**
     * 删除设备
     */
    public static final int TYPE_DELETE_DEVICE = 2;

    /**
     * 全部更新
     */
    public static final int TYPE_UPDATE_ALL = 3;

    /**
     * 单条设备更改
     */
    public static final int TYPE_UPDATE_SINGLE = 4;

    /**
     * 更新设备状态
     */
    public static final int TYPE_UPDATE_CONNECT_STATE = 5;

    /**
     * 更新单个设备是否可回连
     */
    public static final int TYPE_UPDATE_BACK_COON = 6;

    /**
     * 设备主联属性变化
     */
    public static final int TYPE_UPDATE_PRIMARY = 7;


    /**
     * 是否是更新整个list
     */
    private boolean isUpdateAllList;

    /**
     * 指示上报的内容类型
     */
    private int reportType;

    /**
     * 设备mac地址
     */
    private String deviceMac;

    /**
     * 连接模式：0：Disconnected 1：Connected, 2：Connecting, 3：Disconnecting
     */
    private int connectState;

    /**
     * 设备是否在业务中
     */
    private boolean isInBusiness;

    /**
     * 是否允许蓝牙断连后自动回连
     */
    private int backConnState;

    /**
     * Null until set; the getter hands back the same list object, so changes made through it reach
     * this report.
     */
    private ArrayList<Integer> reportList;

    /**
     * Raw bytes kept beside the deviceMac string with no conversion between the two; null until
     * set, and the getter returns the same array.
     */
    private byte[] deviceMacUpdate;

    public ArrayList<Integer> getReportList() {
        return reportList;
    }

    public void setReportList(ArrayList<Integer> reportList) {
        this.reportList = reportList;
    }

    public boolean isUpdateAllList() {
        return isUpdateAllList;
    }

    public void setUpdateAllList(boolean updateAllList) {
        isUpdateAllList = updateAllList;
    }

    public byte[] getDeviceMacUpdate() {
        return deviceMacUpdate;
    }

    public void setDeviceMacUpdate(byte[] deviceMacUpdate) {
        this.deviceMacUpdate = deviceMacUpdate;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * Uses the same 0 to 3 numbering as PDLDeviceInfo.ConnectState, though the setter accepts any
     * int.
     */
    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public boolean isInBusiness() {
        return isInBusiness;
    }

    public void setInBusiness(boolean inBusiness) {
        isInBusiness = inBusiness;
    }

    public int getBackConnState() {
        return backConnState;
    }

    public void setBackConnState(int backConnState) {
        this.backConnState = backConnState;
    }
}
