/*
 * Holds the wear state of each earbud as a byte. Both sides start at 0, so a side that was never
 * set reads as not in the ear, and toString prints the raw bytes.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 佩戴状态: 1 means the earbud is in the ear.
 */
public class WearDetectionStatus {
    private byte leftState;

    private byte rightState;

    public byte getLeftState() {
        return leftState;
    }

    public void setLeftState(byte leftState) {
        this.leftState = leftState;
    }

    public byte getRightState() {
        return rightState;
    }

    public void setRightState(byte rightState) {
        this.rightState = rightState;
    }

    @Override
    public String toString() {
        return "WearDetectionStatus{left=" + leftState + ", right=" + rightState + "}";
    }
}
