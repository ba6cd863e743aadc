package com.huawei.accessory.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.LogUtils;

/**
 * Base of the product detail pages the host opens with the extras "productId" and "mac". It shows
 * getLayoutId() and runs initView(), initData() and initListener() (BaseSppStateActivity), listens to
 * the EventBus, and follows the SPP link of the page's headset: each change of the link reaches the
 * page on the main thread as onSppConnectStarted / onSppConnected / onSppDisConnected /
 * onSppConnectionFailed. When the page opens with the link up it gets onSppConnected at once;
 * with the link down and the headset bonded the page connects it.
 */
public abstract class BaseDeviceDetailActivity extends BaseSppStateActivity {
    private static final String TAG = "BaseDeviceDetailActivity";

    /**
     * Address of the page's headset (the "mac" extra); the pages name it differently.
     */
    protected String mac;

    protected String deviceMac;

    /**
     * Whether the page shows the headset connected; the pages set it when they show the state.
     */
    protected boolean connected;

    protected boolean isConnected;

    /**
     * The first battery level after the page opened is reported once; the page clears this then.
     */
    protected boolean needReportBattery = true;

    protected boolean batteryReportPending = true;

    private final AccessoryBluetoothDevice.ConnectionListener linkListener =
            new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            dispatch(BaseDeviceDetailActivity.this::onSppConnectStarted);
        }

        @Override
        public void onReconnecting() {
            dispatch(BaseDeviceDetailActivity.this::onSppConnectStarted);
        }

        @Override
        public void onConnected() {
            dispatch(BaseDeviceDetailActivity.this::onSppConnected);
        }

        @Override
        public void onDisconnected() {
            dispatch(BaseDeviceDetailActivity.this::onSppDisConnected);
        }

        @Override
        public void onConnectionFailed() {
            dispatch(BaseDeviceDetailActivity.this::onSppConnectionFailed);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mac = intent == null ? null : intent.getStringExtra("mac");
        deviceMac = mac;
        EventBus.getInstance().register(this);
        super.onCreate(savedInstanceState);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError(TAG, "no valid device address");
            return;
        }
        if (isSppConnected()) {
            onSppConnected();
        } else {
            connectIfBonded();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected AccessoryBluetoothDevice.ConnectionListener getConnectionListener() {
        return linkListener;
    }

    /**
     * The SPP link of the headset is being set up.
     */
    protected abstract void onSppConnectStarted();

    protected abstract void onSppConnected();

    protected abstract void onSppDisConnected();

    protected abstract void onSppConnectionFailed();

    /**
     * Whether the page was opened from a tap on the host's device card, so it grows out of the
     * card (the extra "isClick" with the card's bounds as the intent's source bounds).
     */
    protected boolean needEnterAnimation(Intent intent) {
        return intent != null && intent.getBooleanExtra("isClick", false) && intent.getSourceBounds() != null;
    }

    protected boolean needsEnterAnimation(Intent intent) {
        return needEnterAnimation(intent);
    }

    protected boolean isTransitionIntent(Intent intent) {
        return needEnterAnimation(intent);
    }

    /**
     * The versions the presenter knew when the page opened ({headset's version, newest version
     * found}): a newer one known becomes the version the update screens are opened with.
     */
    protected void applyOtaInfo(String[] versionInfo) {
        if (versionInfo == null || versionInfo.length < 2 || TextUtils.isEmpty(versionInfo[1])) {
            return;
        }
        LogUtils.logDebug(TAG, "known new version " + versionInfo[1]);
        DeviceInfoManager.getInstance().getOtaInfo().setVersion(versionInfo[1]);
    }

    protected void setDeviceHandler(String[] versionInfo) {
        applyOtaInfo(versionInfo);
    }

    protected void setConnectionCallback(String[] versionInfo) {
        applyOtaInfo(versionInfo);
    }

    protected void setBasePresenter(String[] versionInfo) {
        applyOtaInfo(versionInfo);
    }

    /**
     * The headset is not bonded (anymore): asks the system to pair it again. Once it is bonded the
     * user reconnects it from the page.
     *
     * @param deviceName the headset's name, for the log
     */
    protected void startPairing(String deviceName) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        LogUtils.logInfo(TAG, "pair " + deviceName);
        if (!device.createBond()) {
            LogUtils.logError(TAG, "pairing not started");
        }
    }

    private void connectIfBonded() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (adapter.getRemoteDevice(mac).getBondState() == BluetoothDevice.BOND_BONDED) {
            BluetoothDeviceManager.getInstance().connectDevice(mac);
        }
    }

    private void dispatch(Runnable event) {
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) {
                event.run();
            }
        });
    }
}
