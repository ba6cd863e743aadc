package com.huawei.accessory.bluetooth.protocol.entity.hearing;

/**
 * Answer to setting the hearing enhancement main switch (command 59).
 */
public class HearingSwitchResult {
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
