/*
 * Holds a fixed pair of profile states, built by ProfileManager.getConnectionInfo, where a missing
 * proxy reads as STATE_DISCONNECTED.
 */
package com.huawei.accessory.bluetooth.profile;

import android.bluetooth.BluetoothProfile;

/**
 * The A2DP and HFP connection states of one device, as ProfileManager read them.
 */
public class ConnectionInfo {
    private final int a2dpState;

    private final int hfpState;

    public ConnectionInfo(String mac, int a2dpState, int hfpState) {
        this.a2dpState = a2dpState;
        this.hfpState = hfpState;
    }

    public int getA2dpState() {
        return a2dpState;
    }

    public int getHfpState() {
        return hfpState;
    }

    /**
     * Either profile is enough: A2DP connected with HFP disconnected still returns true; only both
     * not connected gives false.
     */
    public boolean isProfilesConnected() {
        return a2dpState == BluetoothProfile.STATE_CONNECTED || hfpState == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public String toString() {
        return "ConnectionInfo{a2dp=" + a2dpState + ", hfp=" + hfpState + "}";
    }
}
