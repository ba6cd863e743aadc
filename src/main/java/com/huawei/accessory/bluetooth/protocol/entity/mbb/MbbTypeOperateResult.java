/*
 * Records a device operation outcome as a byte operation type and an int result. The nested
 * OperateResult and DeviceOperateType classes only hold int constants for those two fields, and
 * the setters accept any value.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * type类型的操作结果
 **/
public class MbbTypeOperateResult {

    /**
     * 操作状态枚举
     */
    public static final class OperateResult {
        /**
         * 操作成功
         */
        public static final int SUCCESS = 0;

        /**
         * 操作失败
         */
        public static final int FAILED = 1;
    }

    /**
     * 设备操作枚举
     */
    public static final class DeviceOperateType {

        /**
         * 连接设备
         */
        public static final int CONNECT = 1;

        /**
         * 断开连接
         */
        public static final int DISCONNECT = 2;

        /**
         * 解配对
         */
        public static final int UNPAIR = 3;

        /**
         * 支持回连
         */
        public static final int CAN_BACK_CONN = 4;

        /**
         * 不支持回连
         */
        public static final int CANNOT_BACK_CONN = 5;
    }

    /**
     * Stored as a byte while the DeviceOperateType constants are ints, so passing one to
     * setOperateType needs an explicit cast; the values 1 to 5 all fit.
     */
    private byte operateType;
    private int result;

    public byte getOperateType() {
        return operateType;
    }

    public void setOperateType(byte operateType) {
        this.operateType = operateType;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
