/*
 * Pairs a String set result, which is null until set, with an int error code starting at 0;
 * neither value is checked.
 */
package com.huawei.accessory.protocol.mbb;

public class BaseConfigResult {
    public BaseConfigResult() {

    }

    private String setResult;
    private int errorCode;

    public String getSetResult() {
        return setResult;
    }

    public void setSetResult(String setResult) {
        this.setResult = setResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
