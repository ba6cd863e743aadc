package com.huawei.accessory.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The cards laid out on the page (the multi-device card): created with the page's headset
     * ("mac" in their bundle) and told of the page's resume, pause, configuration and end.
     */
    protected final List<CardCallback> cardCallbacks = new ArrayList<>();

    protected final List<CardCallback> deviceCards = cardCallbacks;

    protected final List<CardCallback> cardObservers = cardCallbacks;

    /**
     * The first level of each battery (left, right, case) after the page opened is reported once.
     */
    protected boolean isLeftPowerFirstReport = true;

    protected boolean isRightPowerFirstReport = true;

    protected boolean isBoxPowerFirstReport = true;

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
    protected void onResume() {
        super.onResume();
        for (CardCallback card : cardCallbacks) {
            card.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (CardCallback card : cardCallbacks) {
            card.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (CardCallback card : cardCallbacks) {
            card.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        for (CardCallback card : cardCallbacks) {
            card.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Creates a card of the page for the page's headset and keeps it told of the page's life.
     */
    protected void registerCardCallback(CardCallback card) {
        if (card == null || cardCallbacks.contains(card)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        card.onCreate(bundle);
        cardCallbacks.add(card);
    }

    protected void addDeviceCard(CardCallback card) {
        registerCardCallback(card);
    }

    protected void addObserver(CardCallback card) {
        registerCardCallback(card);
    }

    protected void addCard(CardCallback card) {
        registerCardCallback(card);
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

    protected boolean isLaunchedFromCard(Intent intent) {
        return needEnterAnimation(intent);
    }

    protected boolean shouldStartTransition(Intent intent) {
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

    protected void bindDeviceModel(String[] versionInfo) {
        applyOtaInfo(versionInfo);
    }

    protected void bindPresenter(String[] versionInfo) {
        applyOtaInfo(versionInfo);
    }

    protected void setDataCallback(String[] versionInfo) {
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

    /**
     * The headset is not bonded (anymore): tells the user to pair it again before reconnecting.
     */
    protected void showToast(String deviceName) {
        ToastUtil.showShortToast(this, getString(R.string.accessory_pair_first, deviceName));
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
