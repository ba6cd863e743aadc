/*
 * Holds one integer reply value; unlike its neighbours it starts at 0, so unset reads as 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.response;

public class EnvironmentResult {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
