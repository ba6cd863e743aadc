/*
 * Keeps one Bluetooth Serial Port Profile (RFCOMM) data link open to a single accessory, chosen by
 * MAC address, after first making sure its A2DP or HFP audio profile is up. connect() asks
 * BluetoothConnector for the profile states and starts HFP and A2DP when needed. Once either
 * profile reports connected, a ConnectThread opens the socket and hands it to a ConnectedThread,
 * which passes incoming chunks to the DataListener and serves write(). On failure, reconnectSpp
 * and reconnectProfiles post codes 2 and 3 to a main-looper handler, which schedules delayed
 * retries up to a fixed limit. Each state change made through setState is reported to the caller's
 * handler, and the shared fields are mostly changed under one static lock.
 */
package com.huawei.accessory.bluetooth.channel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.profile.BluetoothConnector;
import com.huawei.accessory.bluetooth.profile.ConnectionInfo;
import com.huawei.accessory.bluetooth.profile.ProfileManager;
import com.huawei.accessory.bluetooth.protocol.ProtocolManager;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements DataChannel with no size limits of its own. The state values in use are 0 (idle or
 * given up), 1 (connect() has started), 3 (socket connect in progress or an SPP retry pending) and
 * 4 (connected, with reads running and writes allowed).
 */
public class SppDataTransChannel implements DataChannel {
    /**
     * A single lock shared by every instance, so state changes, thread swaps and writes for all
     * devices are serialized on it. Java monitors are reentrant, which lets setState take it again
     * while a caller already holds it.
     */
    private static final Object STATE_LOCK;
    /**
     * The standard Serial Port Profile service UUID, used to create the RFCOMM socket.
     */
    private static final UUID SPP_UUID;
    /**
     * Limit for both retry counters. With 2, a counter goes 0 to 1 to 2 and schedules two retries;
     * the third request resets it to 0 and calls stopSppConn.
     */
    private static volatile int MAX_RETRY_COUNT;

    static {
        STATE_LOCK = new Object();
        SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        MAX_RETRY_COUNT = 2;
    }

    private final String deviceName;
    private final String deviceMac;
    /**
     * Profile retries made so far. It is reset to 0 when the limit is hit, when scheduling fails,
     * or when a profile connects in onProfileStateChanged.
     */
    private int profilesRetryCount;
    /**
     * SPP-only retries made so far. It is reset when the limit is hit, when scheduling fails, or
     * when a ConnectedThread is built.
     */
    private int sppRetryCount;
    private DataListener dataListener;
    /**
     * Pending delayed retries are kept here so that stopSppConn can cancel them.
     */
    private ScheduledFuture profilesRetryFuture;
    private ScheduledFuture sppRetryFuture;
    /**
     * True from setConnectingProfiles(true) until setConnectingProfiles(false). While it is true,
     * connect() returns at once and the 20 second timeout task is pending.
     */
    private boolean profilesConnecting;
    /**
     * Results from the connect callbacks: 0 means no result yet, 2 means connected, and -1 means
     * disconnected or failed. onProfileStateChanged waits while both fields are still 0.
     */
    private int a2dpState;
    private int hfpState;
    /**
     * Volatile so that the reader loop and the isConnected/getState callers see changes made on
     * other threads without taking the lock.
     */
    private volatile int sppState;
    private Handler stateHandler;
    /**
     * Set by stopSppConn and cleared only by connect(). While it is set, needToReconnect returns
     * false and reconnectProfiles falls to state 0.
     */
    private volatile boolean stopRetry;
    /**
     * Marks an SPP-only retry that reconnectSpp has queued. A second reconnectSpp call while it is
     * set gives up with state 0, and onSppDisconnected uses it to choose state 3 over 0.
     */
    private volatile boolean needRetry;
    private HandlerThread receiveThread;
    /**
     * Fires 20 seconds after profile connecting starts if no callback has cleared it; it stops
     * waiting and asks for a profile retry.
     */
    private final Runnable profilesTimeoutTask;
    @SuppressLint({"HandlerLeak"})
    private final Handler handler;
    /**
     * Set while a socket connect is in progress; it is dropped once the socket is handed to a
     * ConnectedThread.
     */
    private ConnectThread connectThread;
    /**
     * Owns the connected socket. write() goes through it, so it is only replaced or cleared under
     * STATE_LOCK.
     */
    private ConnectedThread connectedThread;

    /**
     * The handler passed in receives message what=1 with arg1 set to each new SPP state.
     */
    public SppDataTransChannel(final String mac, final Handler handler) {
        this.profilesRetryCount = 0;
        this.sppRetryCount = 0;
        this.profilesConnecting = false;
        this.a2dpState = 0;
        this.hfpState = 0;
        this.sppState = 0;
        this.stopRetry = false;
        this.needRetry = false;
        // Uses stopConnectProfiles first, so late A2DP/HFP callbacks from the timed-out attempt no
        // longer reach this channel before the retry starts.
        this.profilesTimeoutTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " ConnectProfiles方法超时");
                SppDataTransChannel.this.stopConnectProfiles();
                SppDataTransChannel.this.reconnectProfiles();
            }
        };
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 3: {
                        synchronized (SppDataTransChannel.STATE_LOCK) {
                            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 准备重连Profiles, profiles retryCount=" + SppDataTransChannel.this.profilesRetryCount);
                            // For example, with a count of 1 the check 1 < 2 passes, the count
                            // becomes 2 and a retry is scheduled; at 2 the check fails and the
                            // channel stops.
                            if (SppDataTransChannel.this.profilesRetryCount < SppDataTransChannel.MAX_RETRY_COUNT) {
                                ++SppDataTransChannel.this.profilesRetryCount;
                                try {
                                    // After 3 seconds this reruns the whole connect() flow,
                                    // including the profile checks, unless the MAC is empty.
                                    SppDataTransChannel.this.profilesRetryFuture = ThreadUtils.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 重连Profiles！！！");
                                            if (TextUtils.isEmpty(SppDataTransChannel.this.deviceMac)) {
                                                SppDataTransChannel.this.setState(0);
                                                return;
                                            }
                                            SppDataTransChannel.this.connect();
                                        }
                                    }, 3L, TimeUnit.SECONDS);
                                }
                                catch (RejectedExecutionException ex) {
                                    LogUtils.logError("[PluginBluetooth]SppDataTransChannel", " the task cannot be scheduled for execution");
                                    SppDataTransChannel.this.profilesRetryCount = 0;
                                    SppDataTransChannel.this.stopSppConn();
                                }
                                catch (NullPointerException e) {
                                    LogUtils.logError("[PluginBluetooth]SppDataTransChannel", " the task cannot be scheduled for execution");
                                    SppDataTransChannel.this.profilesRetryCount = 0;
                                    SppDataTransChannel.this.stopSppConn();
                                }
                                break;
                            }
                            // The limit was reached: reset the counter for the next connect and
                            // shut the link down, which also sets stopRetry.
                            SppDataTransChannel.this.profilesRetryCount = 0;
                            SppDataTransChannel.this.stopSppConn();
                            break;
                        }
                    }
                    case 2: {
                        synchronized (SppDataTransChannel.STATE_LOCK) {
                            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 准备重连仅SPP, spp retryCount =" + SppDataTransChannel.this.sppRetryCount);
                            if (SppDataTransChannel.this.sppRetryCount < SppDataTransChannel.MAX_RETRY_COUNT) {
                                ++SppDataTransChannel.this.sppRetryCount;
                                try {
                                    // The SPP-only retry waits 1 second and reopens the socket
                                    // only while ProfileManager still reports the profiles as
                                    // connected; otherwise it falls to state 0.
                                    SppDataTransChannel.this.sppRetryFuture = ThreadUtils.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 重连仅SPP！！！！！！！");
                                            if (TextUtils.isEmpty(SppDataTransChannel.this.deviceMac)) {
                                                SppDataTransChannel.this.setState(0);
                                                return;
                                            }
                                            final ConnectionInfo deviceState = ProfileManager.getInstance().getDeviceState(SppDataTransChannel.this.deviceMac);
                                            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " deviceState:" + deviceState);
                                            if (deviceState == null) {
                                                SppDataTransChannel.this.setState(0);
                                                return;
                                            }
                                            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " restart connecting spp:" + SppDataTransChannel.this.deviceName);
                                            if (deviceState.isProfilesConnected()) {
                                                SppDataTransChannel.this.connectSpp();
                                            } else {
                                                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " a2dp or hfp not connected");
                                                SppDataTransChannel.this.setState(0);
                                            }
                                        }
                                    }, 1L, TimeUnit.SECONDS);
                                }
                                catch (RejectedExecutionException ex) {
                                    LogUtils.logError("[PluginBluetooth]SppDataTransChannel", " the task cannot be scheduled for execution");
                                    // Clearing needRetry lets a later reconnectSpp queue a fresh
                                    // retry, and onSppDisconnected will then choose state 0.
                                    SppDataTransChannel.this.needRetry = false;
                                    SppDataTransChannel.this.sppRetryCount = 0;
                                    SppDataTransChannel.this.stopSppConn();
                                }
                                catch (NullPointerException e) {
                                    LogUtils.logError("[PluginBluetooth]SppDataTransChannel", " the task cannot be scheduled for execution");
                                    SppDataTransChannel.this.needRetry = false;
                                    SppDataTransChannel.this.sppRetryCount = 0;
                                    SppDataTransChannel.this.stopSppConn();
                                }
                                break;
                            }
                            SppDataTransChannel.this.needRetry = false;
                            SppDataTransChannel.this.sppRetryCount = 0;
                            SppDataTransChannel.this.stopSppConn();
                            break;
                        }
                    }
                }
            }
        };
        this.deviceMac = mac;
        // deviceName is used only in log text.
        this.deviceName = CommonUtils.convertMac(mac);
        this.sppState = 0;
        this.stateHandler = handler;
        this.receiveThread = new HandlerThread("receive");
    }

    /**
     * Both limits are Integer.MAX_VALUE, so this channel sets no bound on payload or packet size.
     */
    @Override
    public int getMaxPayloadSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMaxPacketSize() {
        return Integer.MAX_VALUE;
    }

    /**
     * Callers may already hold STATE_LOCK; the reentrant lock lets this method take it again.
     */
    private void setState(final int state) {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " setState() " + this.getState() + " -> " + state + " ; needRetry = " + this.needRetry);
        // The check runs before the lock, so setting the current state again sends no message to
        // stateHandler.
        if (this.getState() == state) {
            return;
        }
        synchronized (SppDataTransChannel.STATE_LOCK) {
            this.sppState = state;
            // Dropping to 0 also ends any pending SPP retry mark, so the next failure is not
            // treated as a second retry.
            if (state == 0) {
                this.needRetry = false;
            }
            // Report the new SPP state to the owner's handler
            final Message message = new Message();
            message.what = 1;
            message.arg1 = state;
            this.stateHandler.sendMessage(message);
        }
    }

    public int getState() {
        return this.sppState;
    }

    /**
     * Entry point for a full connect. It first settles the profile connection and then starts SPP
     * from the profile callbacks, all asynchronously.
     */
    public void connect() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " connect , profilesState=" + this.profilesConnecting + "  ; sppState=" + this.getState());
        // Stops re-entry while a profile attempt is running or a socket is connecting or
        // connected; state 1 does not block.
        if (this.profilesConnecting || this.getState() == 3 || this.getState() == 4) {
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " 上次connect方法未执行完或者已连接，不再重复调用");
            return;
        }
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " ， stopRetry =" + this.stopRetry + " needRetry =" + this.needRetry);
        // Clears any earlier stopSppConn so that this attempt may retry again.
        this.stopRetry = false;
        this.setState(1);
        // Drops callbacks from an earlier attempt before new ones are registered.
        BluetoothConnector.removeA2dpCallback(this.deviceMac);
        BluetoothConnector.removeHfpCallback(this.deviceMac);
        // Also arms the 20 second timeout.
        this.setConnectingProfiles(true);
        BluetoothConnector.addProfileListener(new BluetoothConnector.ProfileListener() {
            @Override
            protected void onProfileStateUpdate(boolean a2dp, boolean hfp) {
                // A profile that was not reported stays at -1 and so counts as not connected.
                int a2dpState = -1;
                int hfpState = -1;
                if (a2dp) {
                    a2dpState = BluetoothConnector.getA2dpState(SppDataTransChannel.this.deviceMac);
                }
                if (hfp) {
                    hfpState = BluetoothConnector.getHfpState(SppDataTransChannel.this.deviceMac);
                }
                // Both profiles are already up, so the code skips straight to SPP.
                if (a2dpState == 2 && hfpState == 2) {
                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 设备已存在A2DP和HFP连接，直接连接SPP");
                    SppDataTransChannel.this.setConnectingProfiles(false);
                    SppDataTransChannel.this.connectSppIfIdle();
                } else {
                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 设备A2DP: " + a2dpState + " HFP: " + hfpState);
                    BluetoothAdapter adapter = BluetoothConnector.getAdapter();
                    // Without an adapter or device, the code ends the profile attempt and requests
                    // a profile retry through reconnectProfiles.
                    if (adapter == null) {
                        LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " BluetoothAdapter为null，异常重试");
                        SppDataTransChannel.this.setConnectingProfiles(false);
                        SppDataTransChannel.this.reconnectProfiles();
                        return;
                    }
                    BluetoothDevice device = adapter.getRemoteDevice(SppDataTransChannel.this.deviceMac);
                    if (device == null) {
                        LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " device为null，异常重试");
                        SppDataTransChannel.this.setConnectingProfiles(false);
                        SppDataTransChannel.this.reconnectProfiles();
                        return;
                    }
                    // Both fields are reset so that onProfileStateChanged ignores calls until one
                    // of the new callbacks reports a result.
                    SppDataTransChannel.this.a2dpState = 0;
                    SppDataTransChannel.this.hfpState = 0;
                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 尝试拉起HFP");
                    // HFP is requested before A2DP. Each callback maps state 2 to connected and 0
                    // or -1 to failed, then calls onProfileStateChanged; other states are ignored.
                    BluetoothConnector.connectHfp(device, new BluetoothConnector.HfpStateCallback() {
                        @Override
                        public void onStateChanged(int state) {
                            switch (state) {
                                case 2: {
                                    SppDataTransChannel.this.hfpState = 2;
                                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " HFP连接状态 " + SppDataTransChannel.this.hfpState);
                                    SppDataTransChannel.this.onProfileStateChanged();
                                    break;
                                }
                                case 0:
                                case -1: {
                                    SppDataTransChannel.this.hfpState = -1;
                                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " HFP连接状态 " + SppDataTransChannel.this.hfpState);
                                    SppDataTransChannel.this.onProfileStateChanged();
                                    break;
                                }
                            }
                        }
                    });
                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 尝试拉起A2DP");
                    BluetoothConnector.connectA2dp(device, new BluetoothConnector.A2dpStateCallback() {
                        @Override
                        public void onStateChanged(int state) {
                            switch (state) {
                                case 2: {
                                    SppDataTransChannel.this.a2dpState = 2;
                                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " A2DP连接状态 " + SppDataTransChannel.this.a2dpState);
                                    SppDataTransChannel.this.onProfileStateChanged();
                                    break;
                                }
                                case 0:
                                case -1: {
                                    SppDataTransChannel.this.a2dpState = -1;
                                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " A2DP连接状态 " + SppDataTransChannel.this.a2dpState);
                                    SppDataTransChannel.this.onProfileStateChanged();
                                    break;
                                }
                            }
                        }
                    });
                }
                BluetoothConnector.addPendingListener(this);
            }
        });
    }

    /**
     * Arming and disarming the timeout happen under the lock together with the flag change, so the
     * flag and the pending timeout change together.
     */
    private void setConnectingProfiles(final boolean isConnecttingProfiles) {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " setInnerConnectProfilesState,   isConnecttingProfiles = " + isConnecttingProfiles);
        synchronized (SppDataTransChannel.STATE_LOCK) {
            if (isConnecttingProfiles) {
                this.profilesConnecting = true;
                this.handler.postDelayed(this.profilesTimeoutTask, 20000L);
            } else {
                this.profilesConnecting = false;
                this.handler.removeCallbacks(this.profilesTimeoutTask);
            }
        }
    }

    /**
     * Public so that owners can abandon a profile attempt; it unregisters both callbacks and
     * cancels the timeout.
     */
    public void stopConnectProfiles() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " stopConnectProfiles isConnecttingProfiles：" + this.profilesConnecting);
        BluetoothConnector.removeA2dpCallback(this.deviceMac);
        BluetoothConnector.removeHfpCallback(this.deviceMac);
        this.setConnectingProfiles(false);
    }

    /**
     * Acts on the first callback that reports a result. For example, if HFP reports 2 while A2DP
     * is still pending, the live HFP state is 2, so SPP starts. A later A2DP callback runs this
     * again, but connectSppIfIdle then sees state 3 and does nothing.
     */
    private void onProfileStateChanged() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " HFP连接状态 " + this.hfpState + " , A2DP连接状态 " + this.a2dpState);
        if (this.a2dpState == 0 && this.hfpState == 0) {
            return;
        }
        this.setConnectingProfiles(false);
        final int a2dpConState = BluetoothConnector.getA2dpState(this.deviceMac);
        final int hfpConState = BluetoothConnector.getHfpState(this.deviceMac);
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " after get all result,  HFP连接状态 " + hfpConState + " , A2DP连接状态 " + a2dpConState);
        // Neither profile is connected right now, so the code retries the profiles rather than
        // SPP.
        if (a2dpConState != 2 && hfpConState != 2) {
            this.reconnectProfiles();
        } else {
            // Posted to the main thread, so SPP starts serially with the handler's retry work; the
            // profile retry count is reset because a profile connected.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SppDataTransChannel.STATE_LOCK) {
                        SppDataTransChannel.this.profilesRetryCount = 0;
                        SppDataTransChannel.this.connectSppIfIdle();
                    }
                }
            });
        }
    }

    /**
     * Skips when state is 3 or 4. Because ConnectThread sets state 3 synchronously in connectSpp,
     * a second call right after the first sees 3 and returns.
     */
    private void connectSppIfIdle() {
        if (this.getState() == 3 || this.getState() == 4) {
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " 已连接或连接中，不再重复拉起连接");
        } else {
            this.connectSpp();
        }
    }

    /**
     * Validates the MAC, ends any existing socket work and starts a new ConnectThread. Failures
     * before that point set state 0.
     */
    private void connectSpp() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " connectSppInner ");
        if (TextUtils.isEmpty(this.deviceMac)) {
            this.setState(0);
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(this.deviceMac)) {
            LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " error mac");
            this.setState(0);
            return;
        }
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceMac);
        if (device == null) {
            LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + "getRemoteDevice failed!");
            this.setState(0);
            return;
        }
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "start connect spp to: " + this.deviceName);
        synchronized (SppDataTransChannel.STATE_LOCK) {
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " ， stopRetry =" + this.stopRetry + " needRetry =" + this.needRetry);
            // This attempt uses up any pending SPP retry mark.
            this.needRetry = false;
            // An earlier connect attempt is closed only while state is 3, which is the state that
            // attempt set.
            if (this.getState() == 3 && this.connectThread != null) {
                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " connect() mConnectThread.cancel()");
                this.connectThread.cancel();
                this.connectThread = null;
            }
            // Closing the old connected socket ends its reader loop.
            if (this.connectedThread != null) {
                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " connect() mConnectedThread.cancel()");
                this.connectedThread.cancel();
                this.connectedThread = null;
            }
            // Nothing is started if stopSppConn was called or the app is in the background.
            if (!this.needToReconnect()) {
                LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " AI life is in background or stoped");
                this.setState(0);
                return;
            }
            // The ConnectThread constructor sets state 3 while this lock is still held.
            this.connectThread = new ConnectThread(device);
            this.connectThread.start();
        }
    }

    /**
     * Returns false unless state is 4. State 4 and connectedThread are both set under STATE_LOCK
     * in onSocketConnected, and cancelThreads clears connectedThread under the same lock, so the
     * reference is present here.
     */
    @Override
    public boolean write(final byte[] out) {
        synchronized (SppDataTransChannel.STATE_LOCK) {
            if (this.getState() != 4) {
                LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " write   failed ，  mSppState=" + this.sppState);
                return false;
            }
            return this.connectedThread.write(out);
        }
    }

    @Override
    public void setListener(final DataListener listener) {
        this.dataListener = listener;
    }

    @Override
    public void clearListener() {
        this.dataListener = null;
    }

    @Override
    public boolean isConnected() {
        return this.getState() == 4;
    }

    /**
     * Only releases the socket threads; the retry decision was already made by the caller.
     */
    private void onConnectionFailed() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " connectionFailed ");
        this.cancelThreads();
    }

    /**
     * Called from the socket threads after an error. It queues at most one SPP-only retry, and
     * only while Bluetooth is on and A2DP or HFP is still connected.
     */
    private void reconnectSpp() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " reConnSpp");
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            this.setState(0);
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            final int a2dpConState = BluetoothConnector.getA2dpState(this.deviceMac);
            final int hfpConState = BluetoothConnector.getHfpState(this.deviceMac);
            synchronized (SppDataTransChannel.STATE_LOCK) {
                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " reCheckSppConn    a2dpConState=" + a2dpConState + " and  hfpConState=" + hfpConState + " needRetry=" + this.needRetry);
                // Either both profiles are gone, or a retry is already pending; in both cases the
                // code gives up instead of stacking a second retry.
                if ((a2dpConState != 2 && hfpConState != 2) || this.needRetry) {
                    this.setState(0);
                } else {
                    // Setting needRetry before posting lets onSppDisconnected pick state 3, and
                    // lets a repeat call before the retry runs fall to state 0.
                    this.needRetry = true;
                    SppDataTransChannel.this.handler.obtainMessage(2).sendToTarget();
                }
            }
        } else {
            this.setState(0);
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " bluetooth closed ");
        }
    }

    /**
     * Routes a profile failure to a retry unless stopRetry is set, the adapter is missing or
     * Bluetooth is off; in those cases the state becomes 0.
     */
    private void reconnectProfiles() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " reConnProfiles , stopRetry=" + this.stopRetry);
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !this.stopRetry) {
            synchronized (SppDataTransChannel.STATE_LOCK) {
                if (bluetoothAdapter.isEnabled()) {
                    // During an OTA update only the SPP link is retried
                    String otaType = DeviceInfoManager.getInstance().getOtaType();
                    if(otaType.equals("OTA_UPDATE")){
                        this.handler.obtainMessage(2).sendToTarget();
                    } else {
                        this.handler.obtainMessage(3).sendToTarget();
                    }
                } else {
                    this.setState(0);
                    LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " bluetooth closed ");
                }
            }
        } else {
            this.setState(0);
        }
    }

    /**
     * Called after the reader loop fails. If reconnectSpp just queued a retry, the state stays 3
     * so connect() and connectSppIfIdle do not start a parallel attempt.
     */
    private void onSppDisconnected() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " sppDisConnected ");
        if (this.needRetry) {
            this.setState(3);
        } else {
            this.setState(0);
        }
        // ProtocolManager is told about every SPP drop, even when a retry follows.
        ProtocolManager.getInstance().onDeviceDisconnected(this.deviceMac);
        this.cancelThreads();
    }

    /**
     * Public hard stop. stopRetry stays set until the next connect(), which blocks needToReconnect
     * and reconnectProfiles.
     */
    public void stopSppConn() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " --- stopSppConn()");
        synchronized (SppDataTransChannel.STATE_LOCK) {
            this.setState(0);
            this.stopRetry = true;
            this.cancelThreads();
            if (this.profilesRetryFuture != null) {
                // cancel(true) also interrupts a retry task that is already running.
                this.profilesRetryFuture.cancel(true);
            }
            if (this.sppRetryFuture != null) {
                this.sppRetryFuture.cancel(true);
            }
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + "stopRetry:" + this.stopRetry);
        }
    }

    /**
     * Closing each socket ends its thread's blocking call; both references are then cleared under
     * the lock.
     */
    private void cancelThreads() {
        synchronized (SppDataTransChannel.STATE_LOCK) {
            if (this.connectThread != null) {
                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " stopSppConn() mConnectThread.cancel()");
                this.connectThread.cancel();
                this.connectThread = null;
            }
            if (this.connectedThread != null) {
                LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " stopSppConn() mConnectedThread.cancel()");
                this.connectedThread.cancel();
                this.connectedThread = null;
            }
        }
    }

    /**
     * A retry or new socket is wanted only if no stop was requested and the app is in the
     * foreground.
     */
    private boolean needToReconnect() {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " needToReconnSpp,  stopRetry=" + this.stopRetry);
        final boolean needReconnect = !this.stopRetry && !CommonUtils.isAppInBackground();
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " needToReconnSpp = " + needReconnect);
        return needReconnect;
    }

    /**
     * Hands the socket from the connect thread to a new reader thread.
     */
    public void onSocketConnected(final BluetoothSocket socket, final String socketName) {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + this.deviceName + " connected, Socket Type:" + socketName);
        synchronized (SppDataTransChannel.STATE_LOCK) {
            // The reference is dropped without cancel(), because cancel() would close the socket
            // that was just handed to the ConnectedThread.
            if (this.connectThread != null) {
                this.connectThread = null;
            }
            (this.connectedThread = new ConnectedThread(socket, socketName)).start();
        }
    }

    /**
     * Runs on the reader thread. A chunk is dropped if no listener is set or the MAC is empty.
     */
    private void onDataReceived(final byte[] data) {
        LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", " receive time " + System.currentTimeMillis());
        if (this.dataListener != null && !TextUtils.isEmpty(this.deviceMac)) {
            this.dataListener.onDataReceived(data, this.deviceMac);
        }
    }

    /**
     * Opens the RFCOMM socket on its own thread, because BluetoothSocket.connect() blocks.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private String socketType;
        private BluetoothSocket socket;

        ConnectThread(final BluetoothDevice device) {
            this.device = device;
            final BluetoothSocket tmpSocket = null;
            this.socketType = "Secure";
            // If socket creation fails, socket stays null and run() takes the failure path through
            // a NullPointerException.
            BluetoothSocket tmp = tmpSocket;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SppDataTransChannel.SPP_UUID);
            } catch (IOException e) {
                LogUtils.logThrowable("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " Socket Type: " + this.socketType + " create() failed", e);
            }
            this.socket = tmp;
            // State 3 is set here, in connectSpp's thread while it holds the lock, so
            // connectSppIfIdle and connect() see the attempt at once.
            SppDataTransChannel.this.setState(3);
        }

        @Override
        public void run() {
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " BEGIN mConnectThread SocketType:" + this.socketType);
            this.setName("ConnectThread" + this.socketType);
            try {
                if (this.socket == null) {
                    LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "socket is null");
                    throw new NullPointerException("inner socket build failed");
                }
                // Blocks until connected or failed; cancel() ends a blocked call by closing the
                // socket.
                this.socket.connect();
            } catch (IOException | NullPointerException e) {
                LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " unable to connect() " + this.socketType + " socket during connection failure");
                // A failure whose message contains "Connect refused" goes to state 0 and is never
                // retried.
                if (!e.getMessage().contains("Connect refused") && SppDataTransChannel.this.needToReconnect()) {
                    SppDataTransChannel.this.reconnectSpp();
                } else {
                    SppDataTransChannel.this.setState(0);
                }
                try {
                    if (this.socket != null) {
                        this.socket.close();
                    }
                } catch (IOException ex) {
                    LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + "unable to close() " + this.socketType + " socket during connection failure");
                }
                // Clears connectThread and closes the socket again through cancel().
                SppDataTransChannel.this.onConnectionFailed();
                return;
            }
            // Reached only after a successful connect.
            SppDataTransChannel.this.onSocketConnected(this.socket, this.socketType);
        }

        /**
         * Called under STATE_LOCK by cancelThreads and connectSpp.
         */
        public void cancel() {
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (IOException e) {
                LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " close() of connect " + this.socketType + " socket failed");
            }
        }
    }

    /**
     * Owns the connected socket: it reads chunks in run() and serves write() from other threads.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private BufferedInputStream bufferedInput;

        ConnectedThread(final BluetoothSocket socket, final String socketType) {
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " create ConnectedThread: " + socketType);
            this.socket = socket;
            final InputStream tmpIn = null;
            final OutputStream tmpOut = null;
            InputStream tmp = tmpIn;
            OutputStream tmpGet = tmpOut;
            try {
                tmp = socket.getInputStream();
                tmpGet = socket.getOutputStream();
            } catch (IOException e) {
                LogUtils.logThrowable("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " temp sockets not created", e);
            }
            this.inputStream = tmp;
            this.outputStream = tmpGet;
            // A failed stream fetch leaves the fields null, and the first read then fails in
            // run().
            this.bufferedInput = new BufferedInputStream(this.inputStream);
            // A successful connection clears the retry mark and the SPP retry count before
            // reporting state 4.
            SppDataTransChannel.this.needRetry = false;
            SppDataTransChannel.this.sppRetryCount = 0;
            SppDataTransChannel.this.setState(4);
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " 创建连接成功" + SppDataTransChannel.this.sppState);
        }

        @Override
        public void run() {
            LogUtils.logInfo("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " BEGIN mConnectedThread");
            // The state is checked only between reads; a blocked read ends only when the socket is
            // closed.
            while (SppDataTransChannel.this.sppState == 4) {
                try {
                    // Block for the first byte, then take whatever else is already buffered
                    final int lable = this.bufferedInput.read();
                    if (lable < 0) {
                        throw new IOException("the end of the stream has been reached");
                    }
                    // For example, if 5 bytes have arrived, the first read returns one byte,
                    // available() returns 4, and a 5-byte chunk is delivered. Chunks follow
                    // arrival timing, not message boundaries.
                    final int length = this.bufferedInput.available();
                    final byte[] buffer = new byte[length + 1];
                    buffer[0] = (byte) lable;
                    // With nothing more buffered, length is 0 and the read returns 0, so a
                    // single-byte chunk is still delivered.
                    if (this.bufferedInput.read(buffer, 1, length) >= 0) {
                        SppDataTransChannel.this.onDataReceived(buffer);
                    } else {
                        LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " CommunicateThread , the end of the stream has been reached.");
                    }
                } catch (IOException e) {
                    LogUtils.logThrowable("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " disconnected", e);
                    // reconnectSpp runs before onSppDisconnected so that its needRetry value
                    // decides between state 3 and 0.
                    if (SppDataTransChannel.this.needToReconnect()) {
                        SppDataTransChannel.this.reconnectSpp();
                    }
                    SppDataTransChannel.this.onSppDisconnected();
                    break;
                }
            }
        }

        /**
         * Writes the whole array as given, with no framing.
         */
        public boolean write(final byte[] buffer) {
            try {
                this.outputStream.write(buffer);
                return true;
            } catch (IOException e) {
                LogUtils.logError("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " Exception during write");
                return false;
            }
        }

        /**
         * Closing the socket makes a blocked read in run() throw, which ends the loop through
         * onSppDisconnected.
         */
        public void cancel() {
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (IOException e) {
                LogUtils.logThrowable("[PluginBluetooth]SppDataTransChannel", "device:" + SppDataTransChannel.this.deviceName + " close() of connect socket failed", e);
            }
        }
    }
}
