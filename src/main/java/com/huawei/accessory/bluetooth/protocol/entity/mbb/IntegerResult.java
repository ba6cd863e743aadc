package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * A one-number reply; the parser sets -1 first where "no value" must be told apart from 0.
 */
public class IntegerResult {
    private int result;

    private int errorCode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "IntegerResult{result=" + result + ", errorCode=" + errorCode + "}";
    }
}
