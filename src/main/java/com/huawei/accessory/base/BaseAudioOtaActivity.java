package com.huawei.accessory.base;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.LogUtils;

/**
 * Base of the firmware update pages. onCreate shows getLayoutId(), then runs initViews(),
 * initData() and setListeners(). Until onDestroy the page follows the SPP connection of the
 * current device (DeviceInfoManager's serial, the address the OTA exchange uses) and hears the
 * EventBus: onSppConnectionChanged gets the state once set up and on every change, onSppMessage
 * every posted message (device results of the OTA exchange among them).
 */
public abstract class BaseAudioOtaActivity extends BaseActivity {
    private static final String TAG = "BaseAudioOtaActivity";

    /**
     * Posted when every accessory page must close.
     */
    private static final int EVENT_CLOSE_PAGES = 45066;

    private String deviceAddress;

    private final AccessoryBluetoothDevice.ConnectionListener connectionListener =
            new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onConnected() {
            notifyConnection(true);
        }

        @Override
        public void onDisconnected() {
            notifyConnection(false);
        }

        @Override
        public void onConnectionFailed() {
            notifyConnection(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initData();
        setListeners();
        EventBus.getInstance().register(this);
        deviceAddress = DeviceInfoManager.getInstance().getDeviceSn();
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            LogUtils.logError(TAG, "no valid device address, connection not followed");
            onSppConnectionChanged(false);
            return;
        }
        BluetoothDeviceManager.getInstance().addSppConnectionListener(deviceAddress, connectionListener);
        onSppConnectionChanged(BluetoothDeviceManager.getInstance().isConnected(deviceAddress));
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            BluetoothDeviceManager.getInstance().removeSppConnectionListener(deviceAddress, connectionListener);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(EventMessage message) {
        if (!isFinishing() && !isDestroyed()) {
            onSppMessage(message);
        }
    }

    /**
     * What every update page does with a posted message after its own handling: it closes when
     * all accessory pages are to close.
     */
    protected void handleEventMessage(EventMessage message) {
        if (message != null && message.getCode() == EVENT_CLOSE_PAGES) {
            finish();
        }
    }

    private void notifyConnection(final boolean connected) {
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) {
                onSppConnectionChanged(connected);
            }
        });
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void setListeners();

    /**
     * The SPP link of the device went up or down (also called once with the state at start).
     */
    public abstract void onSppConnectionChanged(boolean connected);

    /**
     * A message posted on the EventBus.
     */
    public abstract void onSppMessage(EventMessage message);
}
