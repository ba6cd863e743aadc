package com.huawei.touch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

/**
 * Test helpers for the touch setting screens: a connected headset stand-in that the app has
 * chosen as its device (as the main page does), and the option rows of a column.
 */
public final class TouchTestSupport {
    private TouchTestSupport() {
    }

    /**
     * Connects the headset stand-in over SPP and makes it the app's current device.
     */
    public static FakeHeadset connectedHeadset(String mac) {
        FakeHeadset headset = FakeHeadset.connect(mac);
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(mac)));
        DeviceInfoManager.getInstance().setDeviceSn(mac);
        return headset;
    }

    /**
     * The option row of a column with the given function id, or null.
     */
    public static MultiLayerTextView option(ViewGroup column, int functionId) {
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof MultiLayerTextView && ((MultiLayerTextView) child).getCheckId() == functionId) {
                return (MultiLayerTextView) child;
            }
        }
        return null;
    }

    /**
     * Whether the column's row for the function is there and checked.
     */
    public static boolean isChecked(ViewGroup column, int functionId) {
        MultiLayerTextView row = option(column, functionId);
        return row != null && row.getCheckedState();
    }

    /**
     * The text of the given text view in the row with the given id, or "" while the row is absent.
     */
    public static String text(Activity activity, int rowId, int textId) {
        View row = activity.findViewById(rowId);
        return row == null ? "" : ((TextView) row.findViewById(textId)).getText().toString();
    }
}
