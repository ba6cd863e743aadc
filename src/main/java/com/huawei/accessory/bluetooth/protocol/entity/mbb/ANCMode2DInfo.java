/*
 * Pairs one mode value with an integer array, both set and read directly, and prints the array
 * contents in toString.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

import java.util.Arrays;

public class ANCMode2DInfo {
    private int ANCModeInfo;
    private int[] ANCMode2DInfo;

    public int getANCModeInfo() {
        return ANCModeInfo;
    }

    public int[] getANCMode2DInfo() {
        return ANCMode2DInfo;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through the
     * getter.
     */
    public void setANCMode2DInfo(int[] ANCMode2DInfo) {
        this.ANCMode2DInfo = ANCMode2DInfo;
    }

    public void setANCModeInfo(int ANCModeInfo) {
        this.ANCModeInfo = ANCModeInfo;
    }

    @Override
    public String toString() {
        return "ANCMode2DInfo{" +
                "ANCModeInfo=" + ANCModeInfo +
                ", ANCMode2DInfo=" + Arrays.toString(ANCMode2DInfo) +
                '}';
    }
}
