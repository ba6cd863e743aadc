/*
 * Carries an error code and left and right level values, with plain accessors and a one-line
 * toString. All three default to 0, so an unset field reads the same as a reported 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class AemLevelsResult {
    private int errorCode;
    private int leftLevels;
    private int rightLevels;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLeftLevels() {
        return leftLevels;
    }

    public void setLeftLevels(int leftLevels) {
        this.leftLevels = leftLevels;
    }

    public int getRightLevels() {
        return rightLevels;
    }

    public void setRightLevels(int rightLevels) {
        this.rightLevels = rightLevels;
    }

    @Override
    public String toString() {
        return "AemLevelsResult{" +
                "errorCode=" + errorCode +
                ", leftLevels=" + leftLevels +
                ", rightLevels=" + rightLevels +
                '}';
    }
}
