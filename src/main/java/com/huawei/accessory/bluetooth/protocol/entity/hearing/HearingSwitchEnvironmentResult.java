package com.huawei.accessory.bluetooth.protocol.entity.hearing;

/**
 * Answer to switching the hearing enhancement environment (command 63).
 */
public class HearingSwitchEnvironmentResult {
    /**
     * Starts at -1 so a value never set can be told apart from 0.
     */
    private int value = -1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
