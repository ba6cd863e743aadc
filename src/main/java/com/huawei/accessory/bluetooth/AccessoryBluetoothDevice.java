/*
 * Tracks one Bluetooth device's SPP link. It owns an SppDataTransChannel built with a main-looper
 * Handler, turns raw SPP states arriving there into deduplicated connect-started, reconnecting,
 * connected, disconnected and connection-failed callbacks, and fans them out to registered
 * ConnectionListeners. Connect requests first check that the adapter is on and the device is
 * bonded and, for connect, that its profiles are up, waiting for the A2DP profile proxy if
 * profiles are not yet ready. On connected the channel is registered with MbbProtocolApi, and on
 * disconnected it is unregistered.
 */
package com.huawei.accessory.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventListener;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.channel.SppDataTransChannel;
import com.huawei.accessory.bluetooth.profile.BluetoothConnector;
import com.huawei.accessory.bluetooth.profile.ProfileManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AccessoryBluetoothDevice
 *
 */
public class AccessoryBluetoothDevice implements EventListener {
    /**
     * Static, so one lock is shared by every device instance: listener changes and notifications
     * for all devices serialize on it.
     */
    private static final Object LOCK = new Object();

    /**
     * Only this code runs the state machine below, reading the new raw SPP state from arg1; the
     * 4097 to 4101 codes just fire one callback each.
     */
    private static final int MSG_STATE_CHANGED = 1;

    private static final int MSG_CONNECT_STARTED = 4097;

    private static final int MSG_RECONNECTING = 4098;

    private static final int MSG_CONNECTED = 4099;

    private static final int MSG_CONNECT_FAILED = 4100;

    private static final int MSG_DISCONNECTED = 4101;

    /**
     * Deduplication states for callbacks, separate from the raw SPP state numbers 1, 3 and 4; each
     * is set just before the notify call it guards.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_CONNECTING = 3;

    private static final int STATE_CONNECTED = 4;

    private static final int STATE_DISCONNECTED = 5;

    private static final int STATE_CONNECTION_FAILED = 6;

    private final String mac;
    private volatile boolean silentUpdating = false;
    private SppDataTransChannel sppConnection;
    private final String maskedMac;
    private List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * connected and reconnecting are volatile so isConnected can read them off the main thread,
     * while only the Handler writes them.
     */
    private volatile boolean connected = false;
    private volatile boolean reconnecting = false;
    private volatile int connectState = STATE_IDLE;
    /**
     * Bound to the main looper, so every transition and every callback runs on the main thread one
     * message at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATE_CHANGED:
                    LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice",
                            "device:" + maskedMac + " handleMessage  , msg.what=" + msg.what + " , new state ="
                                    + msg.arg1);
                    // spp states 1 and 3 are handled as connecting, 4 as connected, all others as closed
                    switch (msg.arg1) {
                        case 1:
                        case 3:
                            // A connecting state while already connected means the link dropped
                            // and is coming back. Example: connected, then state 3 arrives:
                            // reconnecting becomes true and listeners get onReconnecting once; a
                            // repeated 3 finds connectState already CONNECTING and stays silent.
                            if (connected) {
                                reconnecting = true;
                                if (connectState != STATE_CONNECTING) {
                                    connectState = STATE_CONNECTING;
                                    notifyReconnecting();
                                }
                            } else {
                                // From idle or after a close, the first connecting state fires
                                // onConnectStarted; with reconnecting still false, a later close
                                // on this path counts as a failure rather than a disconnect.
                                if (connectState != STATE_CONNECTING) {
                                    connectState = STATE_CONNECTING;
                                    notifyConnectStarted();
                                }
                            }
                            connected = false;
                            break;
                        case 4:
                            connected = true;
                            reconnecting = false;
                            if (connectState != STATE_CONNECTED) {
                                connectState = STATE_CONNECTED;
                                notifyConnected();
                            }
                            break;
                        default:
                            // Any other state closes the link. Example: connected, then 3, then 0:
                            // reconnecting is still true, so listeners get onDisconnected; a fresh
                            // device seeing 1 then 0 gets onConnectionFailed instead.
                            if (reconnecting || connected) {
                                if (connectState != STATE_DISCONNECTED) {
                                    connectState = STATE_DISCONNECTED;
                                    notifyDisconnected();
                                }
                            } else {
                                if (connectState != STATE_CONNECTION_FAILED) {
                                    connectState = STATE_CONNECTION_FAILED;
                                    notifyConnectionFailed();
                                }
                            }
                            // Both flags reset so the next connecting state is treated as a fresh
                            // start.
                            reconnecting = false;
                            connected = false;
                            break;
                    }
                    break;
                // These direct codes, posted by connect and connectInner, notify without checking
                // or updating connectState or the flags.
                case MSG_CONNECT_STARTED:
                    notifyConnectStarted();
                    break;
                case MSG_CONNECTED:
                    notifyConnected();
                    break;
                case MSG_CONNECT_FAILED:
                    notifyConnectionFailed();
                    break;
                case MSG_DISCONNECTED:
                    notifyDisconnected();
                    break;
                case MSG_RECONNECTING:
                    notifyReconnecting();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构造器
     *
     * @param mac mac地址
     */
    public AccessoryBluetoothDevice(String mac) {
        this.mac = mac;
        // Every log line uses the masked form; the raw mac is kept for pairing checks and channel
        // registration.
        maskedMac = CommonUtils.convertMac(mac);
        sppConnection = new SppDataTransChannel(mac, handler);
    }

    /**
     * 设备是否不进入应用的情况下升级过
     *
     * @return 是否不进入应用的情况下升级过
     */
    public boolean isSilentUpdating() {
        return silentUpdating;
    }

    /**
     * 设置是否不进入应用升级过
     *
     * @param silentUpdating 是否不进入应用升级过
     */
    public void setSilentUpdating(boolean silentUpdating) {
        this.silentUpdating = silentUpdating;
    }

    /**
     * 获取当前设备的mac地址
     *
     * @return mac地址
     */
    public String getMac() {
        return mac;
    }

    /**
     * Null and duplicate listeners are ignored; the check-then-add runs under LOCK so two threads
     * cannot add the same listener twice.
     */
    public void addListener(ConnectionListener listener) {
        synchronized (LOCK) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ConnectionListener listener) {
        synchronized (LOCK) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Listeners are called while LOCK is held, so a slow listener delays listener changes and
     * notifications for every device; adding or removing from inside a callback still works
     * because the lock is reentrant and the list iterates over a snapshot.
     */
    private void notifyConnectStarted() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " onDeviceConnectStarted  connectState="
                + connectState);
        synchronized (LOCK) {
            for (ConnectionListener listener : listeners) {
                listener.onConnectStarted();
            }
        }
    }

    private void notifyDisconnected() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " onDeviceDisconnected  connectState="
                + connectState);
        synchronized (LOCK) {
            for (ConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
            // The channel is unregistered only after all listeners have run.
            MbbProtocolApi.getInstance().unregisterChannel(mac);
        }
    }

    private void notifyReconnecting() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " onDeviceReconnecting  connectState="
                + connectState);
        synchronized (LOCK) {
            for (ConnectionListener listener : listeners) {
                listener.onReconnecting();
            }
        }
    }

    private void notifyConnectionFailed() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " onDeviceConnectionFailed  connectState="
                + connectState);
        synchronized (LOCK) {
            for (ConnectionListener listener : listeners) {
                listener.onConnectionFailed();
            }
        }
    }

    private void notifyConnected() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " onDeviceConnected  connectState="
                + connectState);
        synchronized (LOCK) {
            // The channel is registered before any listener runs, so it is already in place when
            // onConnected is called.
            MbbProtocolApi.getInstance().registerChannel(mac, sppConnection);
            for (ConnectionListener listener : listeners) {
                listener.onConnected();
            }
        }
    }
    
    protected void connect() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " connect()");
        // When profiles are not ready, the request waits for the A2DP proxy asynchronously; if
        // that proxy cannot be obtained, onGetFailed only logs and no listener hears anything.
        if (!ProfileManager.getInstance().isProfileReady()) {
            LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " profiles are not initialized now ");
            ProfileManager.getInstance().requestA2dp(new ProfileManager.A2dpProfileListener() {

                @Override
                public void onGetSuccess(BluetoothA2dp a2dp) {
                    LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " BluetoothA2dp  onGetSuccess ");

                    // If the full check fails, ProfileManager is asked to connect A2DP, and
                    // retryConnect repeats the check afterwards, posting a failure when it still
                    // does not pass.
                    if (!canConnect(true)) {
                        ProfileManager.getInstance().connectA2dp(a2dp, () -> retryConnect());
                    } else {
                        connectInner();
                    }
                }

                private void retryConnect() {
                    if (!canConnect(true)) {
                        handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                    }
                }

                @Override
                public void onGetFailed() {
                    LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", " BluetoothA2dp  onGetFailed ");
                }
            }, true);
        } else {
            // Profiles already ready: a failed check is reported through the Handler so
            // onConnectionFailed reaches listeners on the main thread.
            if (!canConnect(true)) {
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                return;
            }
            connectInner();
        }
    }

    protected void connectWithListener(ConnectionListener listener) {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " connect with listener");
        // A null listener means no connect attempt is made at all.
        if (listener == null) {
            return;
        }
        addListener(listener);
        connect();
    }


    /**
     * Same as the ready-profile branch of connect but checks only adapter and bonding, not whether
     * the device's profiles are connected, and never waits for the A2DP proxy.
     */
    protected void connectWithProfiles() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " connectWithProfiles()");
        if (!canConnect(false)) {
            handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            return;
        }
        connectInner();
    }

    private void connectInner() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " connectInner(), spp "
                + "State=" + sppConnection.getState());
        synchronized (LOCK) {
            // Reads the SPP state under LOCK: a link already connecting or connected is reported
            // through a posted message instead of opening a second one; only other states call
            // sppConnection.connect().
            switch (sppConnection.getState()) {
                case 1:
                case 3:
                    handler.sendEmptyMessage(MSG_CONNECT_STARTED);
                    break;
                case 4:
                    handler.sendEmptyMessage(MSG_CONNECTED);
                    break;
                default:
                    sppConnection.connect();
                    break;
            }
        }
    }

    private boolean canConnect(boolean needCheckProfile) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter passes this check, so only an adapter that exists and is off fails here.
        if (adapter != null && !adapter.isEnabled()) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDevice",
                    "device:" + maskedMac + " bluetooth not open");
            return false;
        }

        if (!BluetoothConnector.isDevicePaired(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " not bond");
            return false;
        }
        if (needCheckProfile) {
            String state = DeviceInfoManager.getInstance().getOtaType();
            LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "OTA State: " + state);
            // While the OTA type is OTA_UPDATE the profile-connection check is skipped, and
            // bonding alone is enough to connect.
            if ("OTA_UPDATE".equals(state)) {
                return true;
            }
            if (!BluetoothConnector.isDeviceConnected(mac)) {
                LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDevice",
                        "device:" + maskedMac + " device profiles are not connected");
                return false;
            }
        }
        return true;
    }

    protected boolean needConnectSpp() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " needConnectSpp");
        // Returns false while the app is in the background, which makes BluetoothDeviceManager
        // skip its automatic SPP connect.
        boolean isInBackground = CommonUtils.isAppInBackground();
        if (isInBackground) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " AILife is In " +
                    "Background");
            return false;
        }
        return true;
    }

    protected void closeSppConn() {
        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDevice", "device:" + maskedMac + " closeSppConn ");
        sppConnection.stopConnectProfiles();
        sppConnection.stopSppConn();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Required by EventListener but does nothing; this class reacts only to Handler messages.
     */
    @Override
    public void onEvent(EventMessage event) {
    }

    /**
     * 连接监听器
     *
     */
    public interface ConnectionListener {
        /**
         * onConnectStarted
         */
        void onConnectStarted();

        /**
         * 重连中
         */
        void onReconnecting();

        /**
         * 已连接
         */
        void onConnected();

        /**
         * 断开连接
         */
        void onDisconnected();

        /**
         * 连接建立失败
         */
        void onConnectionFailed();
    }
}
