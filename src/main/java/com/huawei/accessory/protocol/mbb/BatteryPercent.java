/*
 * Serializable holder for a timestamp, battery and charging-state arrays, a minimum battery value
 * and an error code.
 */
package com.huawei.accessory.protocol.mbb;

import java.io.Serializable;

public class BatteryPercent implements Serializable {
    /**
     * Fixed so that already serialized instances still deserialize after compatible edits;
     * changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7536482295622776147L;

    private long timestamp;
    private int[] arrayBattery;
    private int[] chargingState;
    private int minBattery;
    private int errorCode;

    public BatteryPercent() {

    }

    public int[] getChargingState() {
        return chargingState;
    }

    public void setChargingState(int[] chargingState) {
        this.chargingState = chargingState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMinBattery() {
        return minBattery;
    }

    /**
     * Stored as given. Nothing here derives it from arrayBattery, so the two can disagree unless
     * the caller keeps them consistent.
     */
    public void setMinBattery(int battery) {
        this.minBattery = battery;
    }

    public int[] getArrayBattery() {
        return arrayBattery;
    }

    public void setArrayBattery(int[] arrayBattery) {
        this.arrayBattery = arrayBattery;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
