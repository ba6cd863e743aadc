/*
 * A plain holder that the statistics parser fills and BigDataNotifyListeners logs. Every field
 * starts at a value of its own (-1 for the states, null for the preset), so a field never set can
 * be told apart from a reported value.
 */
package com.huawei.accessory.bluetooth.protocol.entity.bigdata;

/**
 * Usage statistics a headset reports: Bluetooth state, ANC state, intelligent ANC state, EQ preset.
 */
public class HeadphonesBigDataInfo {
    /**
     * The value -1, shared with the other two states, means no value was set, so a reported 0
     * stays distinct from a missing one.
     */
    private int bluetoothState = -1;

    private int ancState = -1;

    private int ancIntelligentState = -1;

    /**
     * Text, unlike the three int states; it stays null until set, and toString then prints "null".
     */
    private String eqPreset;

    public int getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(int bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    public int getAncState() {
        return ancState;
    }

    public void setAncState(int ancState) {
        this.ancState = ancState;
    }

    public int getAncIntelligentState() {
        return ancIntelligentState;
    }

    public void setAncIntelligentState(int ancIntelligentState) {
        this.ancIntelligentState = ancIntelligentState;
    }

    public String getEqPreset() {
        return eqPreset;
    }

    public void setEqPreset(String eqPreset) {
        this.eqPreset = eqPreset;
    }

    @Override
    public String toString() {
        return "HeadphonesBigDataInfo{bluetooth=" + bluetoothState + ", anc=" + ancState + ", ancIntelligent="
                + ancIntelligentState + ", eq=" + eqPreset + "}";
    }
}
