package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * ANC开关: the switch state (or set result) and the mode the device reports with it.
 */
public class ANCSwitchInfo {
    private int result;

    private int mode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "ANCSwitchInfo{result=" + result + ", mode=" + mode + "}";
    }
}
