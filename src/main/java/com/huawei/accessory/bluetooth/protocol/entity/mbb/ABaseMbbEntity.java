package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * Base of the replies that may carry the device's error code (TLV 127). A reply without one, or
 * with 100000, is a success.
 */
public abstract class ABaseMbbEntity {
    /**
     * 设备返回的成功码
     */
    public static final int SUCCESS = 100000;

    protected Integer errorCode;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == null || errorCode == SUCCESS;
    }
}
