package com.huawei.accessory.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewStub;
import android.widget.ImageView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.LogUtils;

/**
 * Base of the feature pages that talk to one headset over SPP. onCreate shows getLayoutId(), then
 * runs initView(), initData() and initListener() in that order. From then until onDestroy it
 * follows the SPP connection of the page's device (the "mac" extra, else the current device):
 * the page's own listener (getConnectionListener()) hears every change, isSppConnected() tells
 * the last state, and onDataReady() runs each time the link is up.
 */
public abstract class BaseSppStateActivity extends BaseActivity {
    private static final String TAG = "BaseSppStateActivity";

    /**
     * App bar back button: the stub that holds it and the icon once inflated.
     */
    protected ViewStub navigationIconStub;

    protected ImageView navigationIcon;

    /**
     * Night bits of the configuration's ui mode, for pages that pick night art.
     */
    protected int uiMode;

    /**
     * Address of the page's device.
     */
    protected String deviceAddress;

    private volatile boolean sppConnected;

    private AccessoryBluetoothDevice.ConnectionListener pageListener;

    private final AccessoryBluetoothDevice.ConnectionListener stateListener =
            new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onConnected() {
            sppConnected = true;
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    onDataReady();
                }
            });
        }

        @Override
        public void onDisconnected() {
            sppConnected = false;
        }

        @Override
        public void onConnectionFailed() {
            sppConnected = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAddress = getIntent().getStringExtra("mac");
        if (TextUtils.isEmpty(deviceAddress)) {
            deviceAddress = DeviceInfoManager.getInstance().getDeviceSn();
        }
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
        if (deviceAddress == null || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            LogUtils.logError(TAG, "no valid device address, connection not followed");
            return;
        }
        sppConnected = BluetoothDeviceManager.getInstance().isConnected(deviceAddress);
        BluetoothDeviceManager.getInstance().addSppConnectionListener(deviceAddress, stateListener);
        pageListener = getConnectionListener();
        if (pageListener != null) {
            BluetoothDeviceManager.getInstance().addSppConnectionListener(deviceAddress, pageListener);
        }
        if (sppConnected) {
            onDataReady();
        }
    }

    @Override
    protected void onDestroy() {
        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            BluetoothDeviceManager.getInstance().removeSppConnectionListener(deviceAddress, stateListener);
            if (pageListener != null) {
                BluetoothDeviceManager.getInstance().removeSppConnectionListener(deviceAddress, pageListener);
            }
        }
        super.onDestroy();
    }

    /**
     * The page's layout.
     */
    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /**
     * The page's listener for the SPP connection of its device; null for none.
     */
    protected AccessoryBluetoothDevice.ConnectionListener getConnectionListener() {
        return null;
    }

    /**
     * Runs on the main thread once the page is set up with the link up, and again after each
     * reconnection.
     */
    protected void onDataReady() {
    }

    /**
     * @return this page, the context its presenters' views work in
     */
    public Context getContext() {
        return this;
    }

    public boolean isSppConnected() {
        return sppConnected;
    }

    /**
     * Paints the page background and the status bar.
     */
    public void setBackgroundColor(int color) {
        setPageBackgroundColor(color);
    }
}
