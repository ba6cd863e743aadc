/*
 * Keeps a per-address map of Bluetooth headset connection states and pushes it to CardManager
 * under the key DEFAULT_BLUE_CONN. System broadcasts reach ConnectionReceiver, which turns them
 * into numbered Messages for DeviceHandler on the main looper; the handler alone edits
 * connectStates and then calls notifyStates. getDevice asks for the HEADSET profile proxy, falls
 * back to A2DP when no headset device is connected, and posts the connected list as message 2. A
 * separate map, deviceConnectState, decides whether a connect broadcast is acted on; disconnect
 * paths reset it. The receiver only hears broadcasts after registerBluetoothReceiver has been
 * called on the singleton.
 */
package com.huawei.accessory.base.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.accessory.AccessoryApp;
import com.huawei.accessory.AccessoryEvents.ConnectionEvent;
import com.huawei.accessory.card.CardManager;
import com.huawei.accessory.card.ConnectedListener;
import com.huawei.accessory.datatransmanager.spp.BluetoothThread;
import com.huawei.accessory.utils.BluetoothUtils;
import com.huawei.accessory.utils.BluetoothUtils.ConnectionStateListener;
import com.huawei.accessory.utils.MacUtils;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.SafeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙设备连接状态管理
 *
 */
public class BluetoothDevices {
    /**
     * 蓝牙连接状态消息处理
     *
     */
    static class DeviceHandler extends SafeHandler<BluetoothDevices> {
        /**
         * Address to state string: "1" connected, "0" disconnected, "9" set on every entry when
         * the adapter turns off. It is read and written only in handleMessage on the main looper,
         * apart from the read in isAclConnected.
         */
        public HashMap<String, String> connectStates = new HashMap<String, String>();

        /**
         * The owner is passed to SafeHandler, which hands it back as the first argument of
         * handleMessage.
         */
        public DeviceHandler(BluetoothDevices owner, Looper m) {
            super(owner, m);
        }

        /**
         * Message codes: 0 marks one address "0", 1 marks one address "1", 2 merges a
         * connected-device list, 3 is adapter off, 4 is adapter on. Every branch ends by pushing
         * the whole map through notifyStates, so listeners always get all known addresses, not
         * just the one that changed.
         */
        @Override
        public void handleMessage(BluetoothDevices owner, Message msg) {
            if (null == owner || null == msg) {
                return;
            }

            if (msg.what == 0) {
                if (msg.obj == null)
                    return;
                // For codes 0 and 1, msg.obj carries the address string; an empty address still
                // triggers notifyStates with the map unchanged.
                String address = (String) msg.obj;
                if (!TextUtils.isEmpty(address)) {
                    connectStates.put(address, "0");
                }
                cardManager.notifyStates(DEFAULT_BLUE_CONN, connectStates);
            } else if (msg.what == 1) {
                if (msg.obj == null)
                    return;
                String address = (String) msg.obj;
                if (!TextUtils.isEmpty(address)) {
                    connectStates.put(address, "1");
                }
                cardManager.notifyStates(DEFAULT_BLUE_CONN, connectStates);
            } else if (msg.what == 2) {
                if (msg.obj == null)
                    return;
                // msg.obj is the list produced by the profile proxy query, either the connected
                // devices or an empty ArrayList.
                List<BluetoothDevice> list = (List<BluetoothDevice>) msg.obj;
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Only an empty list clears the map. A non-empty list adds or overwrites its own
                // addresses with "1", and entries for addresses not in the list keep their old
                // value; e.g. map {A:"1", B:"0"} plus list [A, C] gives {A:"1", B:"0", C:"1"}.
                if (list.size() == 0) {
                    connectStates.clear();
                }
                for (BluetoothDevice bluetoothDevice : list) {
                    if (!TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                        connectStates.put(bluetoothDevice.getAddress(), "1");
                    }
                }
                cardManager.notifyStates(DEFAULT_BLUE_CONN, connectStates);
            } else if (msg.what == 3) {// 蓝牙关了
                // Adapter off: the SPP thread is stopped and known addresses are kept but marked
                // "9", so a card can tell "Bluetooth off" apart from "device disconnected".
                BluetoothThread.getInstance().stop();
                for (Map.Entry<String, String> entry : connectStates.entrySet()) {
                    entry.setValue("9");
                }
                cardManager.notifyStates(DEFAULT_BLUE_CONN, connectStates);
                Logger.debug(TAG, "蓝牙关闭了");
            } else if (msg.what == 4) {
                // Adapter on: the SPP thread is stopped here too, and every entry is reset to "0"
                // until a new connect event or profile query marks it "1".
                BluetoothThread.getInstance().stop();
                for (Map.Entry<String, String> entry : connectStates.entrySet()) {
                    entry.setValue("0");
                }
                cardManager.notifyStates(DEFAULT_BLUE_CONN, connectStates);
            }
        }
    }

    /**
     * 判断蓝牙是否ACL连接
     *
     * @param address 蓝牙地址
     */
    public boolean isAclConnected(String address) {
        // Only the exact value "1" counts; an unknown address, "0" or "9" all return false.
        if (mHandler != null && mHandler.connectStates != null
                && !TextUtils.isEmpty(mHandler.connectStates.get(address))
                && mHandler.connectStates.get(address).equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * 设置监听
     *
     */
    public void setConnectedListener(String address, ConnectedListener listener) {
        // The listener is stored first, then a fresh profile query runs; its result comes back
        // later through the handler and notifyStates.
        cardManager.setListener(address, listener);
        getDevice(null);
    }

    /**
     * 查询蓝牙设备是否连接
     *
     */
    public void getDevice(Context context) {
        // Returns silently when there is no adapter or it is off, so no state update is posted in
        // that case. Otherwise the answer arrives asynchronously in
        // mProfileListener.onServiceConnected, using the application context rather than the
        // argument.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        mBluetoothAdapter.getProfileProxy(AccessoryApp.getInstance().getContext(), mProfileListener,
                BluetoothProfile.HEADSET);
    }

    /**
     * Precondition: deviceList is non-empty, because element 0 is read without a check; both
     * callers call this only after testing size() > 0.
     */
    private void setDeviceList() {
        Logger.debug(TAG, MacUtils.maskAddress("" + deviceList.get(0).getAddress()));
        BluetoothDevice device = deviceList.get(0);
        // Only the first connected device becomes mConnectedDeviceAddress, even when several are
        // connected.
        mConnectedDeviceAddress = new String(device.getAddress());
        Message message = Message.obtain();
        message.what = 2;
        // The Message holds the list object itself, so a later reassignment of the static
        // deviceList does not change what the handler receives.
        message.obj = deviceList;
        mHandler.sendMessage(message);
    }

    /**
     * 归还资源
     *
     */
    public void closeProfile() {
        // Runs only when an adapter exists. The A2DP proxy is closed only if an A2DP query has
        // completed, since mBluetoothA2dp is set only in the A2DP case of mProfileListener.
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            return;
        }
        try {

            // Close proxy connection
            mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            if (null != mBluetoothA2dp) {
                mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            }
        } catch (Exception e) {
            // Any exception from closing the proxies is logged and swallowed, so callers never see
            // a failure.
            Logger.error(TAG, "closeProfile EOOR = " + e.getMessage());
        }

    }

    /**
     * A null context is ignored and does not change registerCount.
     */
    public void registerBluetoothReceiver(Context context) {
        if (context == null) {
            return;
        }
        // registerCount is only logged. setRegistered acts only on a change of state, so two
        // register calls give count 2 but one real registration, and a single unregister then
        // removes it while the count is still 1.
        registerCount++;
        Logger.debug(TAG, "registerBluetoothReceiver registerCount: " + registerCount);
        mReceiver.setRegistered(context, true);
    }

    /**
     * Mirrors registerBluetoothReceiver: the count drops and the receiver is unregistered at once
     * if it was registered.
     */
    public void unregisterBluetoothReceiver(Context context) {
        if (context == null) {
            return;
        }
        registerCount--;
        Logger.debug(TAG, "unregisterBluetoothReceiver");
        mReceiver.setRegistered(context, false);
    }

    /**
     * 蓝牙广播接收器
     *
     */
    class ConnectionReceiver extends BroadcastReceiver {
        /**
         * Whether this receiver is currently registered; it guards against registering twice or
         * unregistering when not registered.
         */
        private boolean registered;

        /**
         * One Message is created per broadcast and handed to the handler only by the branches that
         * need it; the others leave it unused.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Message message = new Message();

            switch (action) {
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    // A missing EXTRA_STATE becomes -1, which matches no case and is ignored.
                    switch (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
                        case BluetoothProfile.STATE_CONNECTING:
                            Logger.debug(
                                    TAG,
                                    "BluetoothHeadset"
                                            + " device: "
                                            + ((BluetoothDevice) intent
                                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
                                                            .getName() + " connecting");
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            // A headset connect is acted on only when needConnectSpp reports the
                            // address as new or previously marked disconnected; e.g. HFP and A2DP
                            // connects for the same device pass once, because the first one marks
                            // it connected.
                            final BluetoothDevice btDevice = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Logger.debug(TAG,
                                    "BluetoothHeadset.STATE_CONNECTED" + ": " + btDevice.getName()
                                            + " connected");
                            if (btDevice == null) {
                                return;
                            }
                            Logger.info(TAG,"蓝牙设备1:"+btDevice.getName()+" registerCount: "+registerCount);
                            if (needConnectSpp(btDevice.getAddress())) {
                                Logger.debug(TAG, "BluetoothHeadset.STATE_CONNECTED" + "  :  "
                                        + "tryToConnectSpp()");
                                tryToConnectSpp(btDevice, message);
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            Logger.debug(
                                    TAG,
                                    "BluetoothHeadset"
                                            + " device: "
                                            + ((BluetoothDevice) intent
                                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
                                                            .getName() + " disconnecting");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED: {
                            final BluetoothDevice bluetoothDevice = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Logger.debug(TAG, "BluetoothHeadset" + " device: "
                                    + bluetoothDevice.getName() + " disconnected");
                            final String address = bluetoothDevice.getAddress();
                            // On headset disconnect the device is marked disconnected in
                            // deviceConnectState only if A2DP is also reported disconnected, so a
                            // device still playing audio does not pass needConnectSpp again on the
                            // next connect.
                            BluetoothUtils.checkProfiles(AccessoryApp.getInstance().getContext(),
                                    new ConnectionStateListener() {

                                        @Override
                                        protected void onChecked(boolean hfp, boolean a2dp) {
                                            // Stays -1, meaning not marked disconnected, unless
                                            // checkProfiles reports HFP and the A2DP state query
                                            // for this address returns 0.
                                            int a2dpDisconnectResult = -1;
                                            if (hfp) {
                                                a2dpDisconnectResult = BluetoothUtils.getA2dpState(
                                                        AccessoryApp.getInstance().getContext(), address);
                                            }
                                            Logger.debug(TAG, "a2dp " + a2dpDisconnectResult + " hfp "
                                                    + 0);
                                            // 0表示断开
                                            if (a2dpDisconnectResult == 0) {
                                                Logger.debug(TAG, "设备断连");
                                                // Resetting to 0 lets the next connect broadcast for
                                                // this address pass needConnectSpp and post a new
                                                // state message.
                                                deviceConnectState.put(address, 0);
                                            }
                                        }

                                    });
                            break;
                        }
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    switch (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
                        case BluetoothProfile.STATE_CONNECTING:
                            Logger.debug(
                                    TAG,
                                    "BluetoothA2dp"
                                            + " device: "
                                            + ((BluetoothDevice) intent
                                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
                                                            .getName() + " connecting");
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            final BluetoothDevice btDevice = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (btDevice == null) {
                                return;
                            }

                            Logger.debug(TAG, "BluetoothA2dp.STATE_CONNECTED" + " : " + btDevice.getName());
                            Logger.info(TAG,"蓝牙设备1:"+btDevice.getName()+" registerCount: "+registerCount);
                            // Same gate as the headset branch; whichever profile connects first
                            // for an address posts the message, and the other is skipped.
                            if (needConnectSpp(btDevice.getAddress())) {
                                Logger.debug(TAG, "BluetoothA2dp.STATE_CONNECTED" + "  :  "
                                        + "tryToConnectSpp()");
                                tryToConnectSpp(btDevice, message);
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            Logger.debug(
                                    TAG,
                                    "BluetoothA2dp"
                                            + " device: "
                                            + ((BluetoothDevice) intent
                                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
                                                            .getName() + " disconnecting");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED: {
                            final BluetoothDevice bluetoothDevice = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Logger.debug(TAG, "BluetoothA2dp" + " device: "
                                    + bluetoothDevice.getName() + " disconnected");
                            final String address = bluetoothDevice.getAddress();
                            // Mirror of the headset disconnect case: the device is marked
                            // disconnected only when the HFP state query, run when checkProfiles
                            // reports A2DP, returns 0.
                            BluetoothUtils.checkProfiles(AccessoryApp.getInstance().getContext(),
                                    new ConnectionStateListener() {

                                        @Override
                                        protected void onChecked(boolean hfp, boolean a2dp) {
                                            int hfpDisconnectResult = -1;
                                            if (a2dp) {
                                                hfpDisconnectResult = BluetoothUtils.getHfpState(
                                                        AccessoryApp.getInstance().getContext(), address);
                                            }
                                            Logger.debug(TAG, "a2dp 0 " + "hfp " + hfpDisconnectResult);
                                            // 0表示断开
                                            if (hfpDisconnectResult == 0) {
                                                Logger.debug(TAG, "设备断连");
                                                deviceConnectState.put(address, 0);
                                            }
                                        }

                                    });
                            break;
                        }
                    }
                    break;
                // A full link drop is handled at once without the profile checks: the address
                // becomes "0" in the card map and 0 in deviceConnectState, and a DISCONNECTED
                // event goes to the app.
                case S_ACTION_ACL_DISCONNECTED:// 蓝牙连接断开
                    Logger.info(TAG,"蓝牙设备1:"+device.getName()+"已断开");
                    message.what = 0;
                    message.obj = device.getAddress();
                    mHandler.sendMessage(message);
                    deviceConnectState.put(device.getAddress(), 0);
                    AccessoryApp.getInstance().notifyEvent(ConnectionEvent.DISCONNECTED);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // 监听蓝牙开关时间
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // A missing EXTRA_STATE defaults to 0, which matches neither case; turning-on
                    // and turning-off states are ignored too.
                    switch (bluetoothState) {
                        case BluetoothAdapter.STATE_OFF:
                            Logger.info(TAG,"蓝牙已关闭");
                            message.what = 3;
                            mHandler.sendMessage(message);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            message.what = 4;
                            mHandler.sendMessage(message);
                            Logger.info(TAG,"蓝牙已开启");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Register and unregister both go through the application context, so calls from different
         * components still reach the same registration.
         */
        public void setRegistered(Context context, boolean register) {
            // Repeated calls with the same flag do nothing, which keeps registerReceiver and
            // unregisterReceiver paired.
            if (registered == register) {
                return;
            }
            if (register) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intentFilter.addAction(S_ACTION_ACL_DISCONNECTED);
                intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
                // The audio-state and playing-state actions are received but fall into the default
                // case of onReceive.
                context.getApplicationContext().registerReceiver(this, intentFilter);
            } else {
                context.getApplicationContext().unregisterReceiver(this);
            }
            registered = register;
        }
    }

    /**
     * Key under which connectStates is passed to CardManager.notifyStates.
     */
    private static final String DEFAULT_BLUE_CONN = "DEFAULT_BLUE_CONN";

    private static final String TAG = "BluetoothDevices";

    /**
     * Raw action string for the ACL disconnect broadcast; it is used both in the filter and as a
     * switch case in onReceive.
     */
    private static final String S_ACTION_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";

    /**
     * Values stored in deviceConnectState by needConnectSpp; the disconnect paths write the
     * literal 0 directly.
     */
    private static final int deviceConnected = 1;

    private static final int deviceDisConnected = 0;

    /**
     * Enum-based singleton: the instance is built once when the enum is initialised, and
     * getInstance returns it.
     */
    public enum InstanceHolder {
        SINGLETON;

        private BluetoothDevices singleton = new BluetoothDevices();

        public BluetoothDevices getSingleTon() {
            return singleton;
        }
    }// END InstanceHolder

    private int registerCount = 0;

    /**
     * 蓝牙broadcast receiver
     */
    private ConnectionReceiver mReceiver = new ConnectionReceiver();

    private static CardManager cardManager = CardManager.getInstance();

    /**
     * Address of the first connected device from the last profile query, or of the last device
     * passed to tryToConnectSpp.
     */
    private static String mConnectedDeviceAddress;

    /**
     * Profile proxies are static and held until closeProfile or until a different proxy for the
     * same profile replaces them.
     */
    private static BluetoothA2dp mBluetoothA2dp;

    private static BluetoothHeadset mBluetoothHeadset;

    /**
     * Connected devices from the most recent profile answer, HFP or A2DP; null until the first
     * query completes.
     */
    private static List<BluetoothDevice> deviceList;

    /**
     * Address to 1 or 0, used only to gate connect broadcasts in needConnectSpp. It is written
     * from the receiver and from checkProfiles callbacks.
     */
    private Map<String, Integer> deviceConnectState = new ConcurrentHashMap<String, Integer>();

    /**
     * Bound to the main looper, so every state change is applied on the main thread in the order
     * it was sent.
     */
    private DeviceHandler mHandler = new DeviceHandler(this, Looper.getMainLooper());

    /**
     * Receives both the HEADSET and the A2DP proxy. The HEADSET answer either posts its devices or
     * requests A2DP through this same listener, so one getDevice call can lead to two callbacks.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            switch (profile) {
                case BluetoothProfile.HEADSET:
                    // A previous, different proxy is closed before it is replaced, so only one
                    // proxy per profile is held.
                    if (mBluetoothHeadset != null && mBluetoothHeadset != proxy) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET,
                                mBluetoothHeadset);
                    }
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    deviceList = mBluetoothHeadset.getConnectedDevices();
                    Logger.verbose(TAG, "HFP " + " deviceList" + deviceList.size());
                    // A2DP is queried only when no headset device is connected; when HFP has
                    // devices, A2DP-only devices are not added.
                    if (deviceList.size() > 0) {
                        setDeviceList();
                    } else {
                        Logger.debug(TAG, "HFP" + " 未连接" + " 开始判断A2dp");
                        BluetoothAdapter.getDefaultAdapter().getProfileProxy(
                                AccessoryApp.getInstance().getContext(),
                                mProfileListener,
                                BluetoothProfile.A2DP);
                    }
                    break;
                case BluetoothProfile.A2DP:
                    Logger.debug(TAG, "判断A2dp" + " 是否连接");
                    if (mBluetoothA2dp != null && mBluetoothA2dp != proxy) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP,
                                mBluetoothA2dp);
                    }
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    deviceList = mBluetoothA2dp.getConnectedDevices();
                    Logger.verbose(TAG, "A2dp " + " deviceList" + deviceList.size());
                    if (deviceList.size() > 0) {
                        setDeviceList();
                    } else {
                        Logger.debug(TAG, "A2dp" + " 未连接");
                        // Neither profile has a device, so an empty list is posted; handler code 2
                        // then clears every entry in connectStates.
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = new ArrayList<BluetoothDevice>();
                        mHandler.sendMessage(message);
                    }
                    break;
                default:
                    break;
            }
        }

        // Empty: the stored proxies are left in place when a profile service goes away.
        @Override
        public void onServiceDisconnected(int profile) {
        }

    };

    /**
     * Private so the only instance is the one in InstanceHolder.
     */
    private BluetoothDevices() {

    }

    /**
     * Returns the last queried list, or null if no profile query has completed.
     */
    public static List<BluetoothDevice> getDevice() {
        return deviceList;
    }

    public static BluetoothDevices getInstance() {
        return InstanceHolder.SINGLETON.getSingleTon();
    }

    /**
     * Reuses the Message created in onReceive. Any bond state other than BOND_NONE, bonding
     * included, posts code 1 ("1"); an unbonded device posts code 0.
     */
    private void tryToConnectSpp(BluetoothDevice device, Message message) {
        Logger.debug(TAG, "tryToConnectSpp");
        int devicebBondstate = device.getBondState();
        mConnectedDeviceAddress = new String(device.getAddress());
        if (devicebBondstate != BluetoothDevice.BOND_NONE) {
            message.what = 1;
        } else {
            message.what = 0;
        }
        message.obj = device.getAddress();
        // The state update is delayed by the app's connect delay rather than sent at once.
        mHandler.sendMessageDelayed(message, AccessoryApp.getInstance().getConnectDelay());
    }

    /**
     * Returns true for an unseen address or one stored as 0, and marks it 1 in both cases; a
     * stored 1 returns false. Example: first connect of A gives true, a second connect gives
     * false, and after an ACL disconnect stores 0 the next connect gives true again.
     */
    private boolean needConnectSpp(String address) {
        boolean haskeyFlag = deviceConnectState.containsKey(address);
        boolean result = false;
        if (haskeyFlag) {
            if (deviceConnectState.get(address) == deviceDisConnected) {
                deviceConnectState.put(address, deviceConnected);
                result = true;
            }
        } else {
            deviceConnectState.put(address, deviceConnected);
            result = true;
        }
        return result;
    }
}
