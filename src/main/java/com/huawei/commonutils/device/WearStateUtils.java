package com.huawei.commonutils.device;

import android.bluetooth.BluetoothDevice;

import com.huawei.accessory.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wear detection as the phone's Bluetooth system keeps it for a true wireless headset. Systems
 * that keep it offer it as hidden methods of BluetoothDevice with these names; elsewhere the state
 * is -1 and the app asks the headset itself.
 */
public final class WearStateUtils {
    private static final String TAG = "WearStateUtils";

    private WearStateUtils() {
    }

    /**
     * @param device headset
     * @return 1 on, 0 off, -1 when the system keeps no wear detection state for it
     */
    public static int getTwsWearSupportState(BluetoothDevice device) {
        if (device == null) {
            return -1;
        }
        try {
            Method method = BluetoothDevice.class.getMethod("getTwsWearSupportState");
            Object state = method.invoke(device);
            return state instanceof Integer ? (Integer) state : -1;
        } catch (NoSuchMethodException e) {
            return -1;
        } catch (IllegalAccessException | InvocationTargetException e) {
            LogUtils.logError(TAG, "getTwsWearSupportState failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * @param device headset
     * @param isOn   true to turn wear detection on
     * @return true when the system took the new state
     */
    public static boolean setWearDetection(BluetoothDevice device, boolean isOn) {
        if (device == null) {
            return false;
        }
        try {
            Method method = BluetoothDevice.class.getMethod("setWearDetection", boolean.class);
            Object result = method.invoke(device, isOn);
            return result instanceof Boolean && (Boolean) result;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException | InvocationTargetException e) {
            LogUtils.logError(TAG, "setWearDetection failed: " + e.getMessage());
            return false;
        }
    }
}
