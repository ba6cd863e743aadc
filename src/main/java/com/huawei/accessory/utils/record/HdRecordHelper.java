package com.huawei.accessory.utils.record;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;

/**
 * HD recording state of a headset by its mac, kept by the phone's Bluetooth stack as the device's
 * HD recording metadata (see CommonUtils.getHdRecordingState): a one-byte value, nonzero when on.
 */
public class HdRecordHelper {
    private static final String TAG = "HdRecordHelper";

    private HdRecordHelper() {
    }

    /**
     * Returns [supported, active, open]: supported when the stack holds the one-byte value, active
     * while the headset is bonded to this phone, open when the value is nonzero. An invalid mac or
     * no adapter gives an empty array.
     */
    public static boolean[] getState(String mac) {
        BluetoothDevice device = getDevice(mac);
        if (device == null) {
            return new boolean[0];
        }
        byte[] value = CommonUtils.getHdRecordingState(device);
        boolean isSupport = value != null && value.length == 1;
        boolean isActive = isSupport && device.getBondState() == BluetoothDevice.BOND_BONDED;
        boolean isOpen = isSupport && value[0] != 0;
        return new boolean[]{isSupport, isActive, isOpen};
    }

    /**
     * Turns HD recording on or off; true when the stack took the new value.
     */
    public static boolean setState(String mac, boolean isOpen) {
        BluetoothDevice device = getDevice(mac);
        if (device == null) {
            return false;
        }
        return CommonUtils.setHdRecordingState(device, new byte[]{(byte) (isOpen ? 1 : 0)});
    }

    private static BluetoothDevice getDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !CommonUtils.isColonSeparatedMac(mac)) {
            LogUtils.logError(TAG, "no adapter or invalid mac");
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }
}
