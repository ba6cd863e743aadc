package com.huawei.accessory.bluetooth.protocol.entity.hearing;

/**
 * Answer to writing the hearing effect data (command 61): 0 or 1 as the headset applied it, 2 when it asks for a package again.
 */
public class HearingAidEnhanceEffectStatus {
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
