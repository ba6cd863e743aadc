/*
 * Serializable model of one device entry with an address, name, connection state, device type,
 * primary flag and auto-reconnect permission, plus nested int constant groups for those fields.
 * setPdlDeviceConnState and copyState change the connection state and move the old state into
 * preConnState only when the value actually changes. setDeepConnState instead writes the same
 * value to both. copyState merges a fresh entry into an existing one but keeps its number, index
 * and address. NULL_OBJECT is a shared empty instance built by the no-arg constructor.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

import java.io.Serializable;

/**
 * 设备信息
 **/
public class PDLDeviceInfo implements Serializable {

    /**
     * 在线状态枚举
     */
    public static final class ConnectState {
        /**
         * 未连接
         */
        public static final int DISCONNECTED = 0;

        /**
         * 已连接
         */
        public static final int CONNECTED = 1;

        /**
         * 正在连接中
         */
        public static final int CONNECTING = 2;

        /**
         * 正在断开
         */
        public static final int DISCONNECTING = 3;
    }

    /**
     * 设备类型枚举
     */
    public static final class DeviceType {
        /**
         * 未知类型
         */
        public static final int OTHER = 0;

        /**
         * 手机
         */
        public static final int PHONE = 1;

        /**
         * 智能手表
         */
        public static final int WATCH = 2;

        /**
         * 平板
         */
        public static final int PAD = 3;

        /**
         * PC
         */
        public static final int PC = 4;

        /**
         * 智慧屏
         */
        public static final int SMART_SCREEN = 5;
    }

    /**
     * Built once by the no-arg constructor with an empty name and address and every int 0; setters
     * still work on it, and any change is seen through every reference to it.
     */
    public static final PDLDeviceInfo NULL_OBJECT = new PDLDeviceInfo();

    /**
     * 自动回连状态枚举
     */
    public static final class AutoConnState {
        /**
         * 不允许
         */
        public static final int NOT_ALLOW = 0;

        /**
         * 允许
         */
        public static final int ALLOW = 1;
    }

    /**
     * 主联状态枚举
     */
    public static final class PrimaryState {
        /**
         * 否
         */
        public static final int NO = 0;

        /**
         * 是
         */
        public static final int YES = 1;
    }

    /**
     * pdl_no
     */
    private int pdlNumber;

    /**
     * pdl索引
     */
    private int pdlDeviceIndex;

    /**
     * 远端地址
     */
    private String pdlDeviceAddr = "";

    /**
     * 连接状态
     */
    private int pdlDeviceConnState;

    /**
     * 上一次的连接状态
     */
    private int preConnState;

    /**
     * 设备是否在业务中
     */
    private boolean isInBusiness;

    /**
     * 设备类型
     */
    private int pdlDeviceType;

    /**
     * 设备广播名字
     */
    private String pdlDeviceName = "";

    /**
     * 主联状态
     */
    private int pdlDevicePri;

    /**
     * 是否允许蓝牙断连后自动回连
     */
    private int pdlDeviceBackConnPermit;

    /**
     * Number, index, connection state, type and back-connect permission stay 0, which is
     * DISCONNECTED, OTHER and NOT_ALLOW by the nested constants.
     */
    public PDLDeviceInfo(String pdlDeviceName, String devicesMac, int primary) {
        this.pdlDeviceName = pdlDeviceName;
        this.pdlDeviceAddr = devicesMac;
        this.pdlDevicePri = primary;
    }

    public PDLDeviceInfo() {
        this("", "", 0);
    }

    public int getPdlNumber() {
        return pdlNumber;
    }

    public void setPdlNumber(int pdlNumber) {
        this.pdlNumber = pdlNumber;
    }

    public int getPdlDeviceIndex() {
        return pdlDeviceIndex;
    }

    public void setPdlDeviceIndex(int pdlDeviceIndex) {
        this.pdlDeviceIndex = pdlDeviceIndex;
    }

    public String getPdlDeviceAddr() {
        return pdlDeviceAddr;
    }

    public void setPdlDeviceAddr(String pdlDeviceAddr) {
        this.pdlDeviceAddr = pdlDeviceAddr;
    }

    public int getPdlDeviceConnState() {
        return pdlDeviceConnState;
    }

    /**
     * Only a real change moves the old value into preConnState, so repeated reports of the same
     * state keep the earlier one. For example, CONNECTING, then CONNECTED, then CONNECTED again
     * leaves preConnState at CONNECTING.
     */
    public void setPdlDeviceConnState(int pdlDeviceConnState) {
        if (pdlDeviceConnState != this.pdlDeviceConnState) {
            preConnState = this.pdlDeviceConnState;
        }
        this.pdlDeviceConnState = pdlDeviceConnState;
    }

    /**
     * Sets the current and previous state to the same value, so afterwards getPreConnState shows
     * no transition.
     */
    public void setDeepConnState(int pdlDeviceConnState) {
        preConnState = pdlDeviceConnState;
        this.pdlDeviceConnState = pdlDeviceConnState;
    }

    public int getPreConnState() {
        return preConnState;
    }

    public void setPreConnState(int preConnState) {
        this.preConnState = preConnState;
    }

    public boolean isInBusiness() {
        return isInBusiness;
    }

    public void setInBusiness(boolean inBusiness) {
        isInBusiness = inBusiness;
    }

    public int getPdlDeviceType() {
        return pdlDeviceType;
    }

    public void setPdlDeviceType(int pdlDeviceType) {
        this.pdlDeviceType = pdlDeviceType;
    }

    public int getPdlDevicePri() {
        return pdlDevicePri;
    }

    public void setPdlDevicePri(int pdlDevicePri) {
        this.pdlDevicePri = pdlDevicePri;
    }

    public int getPdlDeviceBackConnPermit() {
        return pdlDeviceBackConnPermit;
    }

    public void setPdlDeviceBackConnPermit(int pdlDeviceBackConnPermit) {
        this.pdlDeviceBackConnPermit = pdlDeviceBackConnPermit;
    }

    public String getPdlDeviceName() {
        return pdlDeviceName;
    }

    public void setPdlDeviceName(String pdlDeviceName) {
        this.pdlDeviceName = pdlDeviceName;
    }

    /**
     * copy state
     *
     * @param pdlDeviceInfo PDLDeviceInfo
     */
    public void copyState(PDLDeviceInfo pdlDeviceInfo) {
        // Same change rule as setPdlDeviceConnState, checked before the new state is stored;
        // comparing after the assignment would always find the two equal.
        if (pdlDeviceConnState != pdlDeviceInfo.getPdlDeviceConnState()) {
            preConnState = pdlDeviceConnState;
        }
        pdlDeviceConnState = pdlDeviceInfo.getPdlDeviceConnState();
        // Copies every field except number, index and address, so the receiver keeps those. A null
        // argument throws NullPointerException at the first getter call.
        isInBusiness = pdlDeviceInfo.isInBusiness();
        pdlDeviceType = pdlDeviceInfo.getPdlDeviceType();
        pdlDevicePri = pdlDeviceInfo.getPdlDevicePri();
        pdlDeviceBackConnPermit = pdlDeviceInfo.getPdlDeviceBackConnPermit();
        pdlDeviceName = pdlDeviceInfo.getPdlDeviceName();
    }
}
