package com.huawei.accessory.bluetooth.protocol.entity.hearing;

/**
 * State of the hearing enhancement main switch as the headset reports it (command 58): non-zero is on.
 */
public class HearingSwitchState {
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
