/*
 * Holds one text answer and an error code. Both keep Java's defaults until set, so a result never
 * set reads null.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * A one-text reply (e.g. a MAC address).
 */
public class StringResult {
    private String result;

    /**
     * Starts at 0, so an error code that was never set reads the same as code 0.
     */
    private int errorCode;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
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
        return "StringResult{result=" + result + ", errorCode=" + errorCode + "}";
    }
}
