/*
 * Wraps the Bluetooth A2DP and headset (HFP) profile proxies in static helpers that check pairing
 * and connection state, wait for both proxies, and start a profile connection that reports back
 * through per-MAC callbacks. The proxies arrive through listeners registered with ProfileManager,
 * and once both are non-null every queued ProfileListener is told the profiles are ready. A
 * connection request stores its callback in a map keyed by MAC. An EventBus receiver then routes
 * state events to onA2dpStateChanged or onHfpStateChanged. Those read the current state from
 * ProfileManager's ConnectionInfo, notify every callback for that MAC, and drop the callbacks once
 * the state is connected or disconnected.
 */
package com.huawei.accessory.bluetooth.profile;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class BluetoothConnector {
    private static final String TAG = "AccessoryBluetoothUtils";
    /**
     * Filled lazily by getAdapter on first use and shared by all callers.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by the service-connected listeners or by the one-shot listener in connectHfp, and reset
     * to null on service disconnect; isProfileReady needs both proxies non-null.
     */
    private static BluetoothHeadset headsetProxy = null;
    private static BluetoothA2dp a2dpProxy = null;
    /**
     * Callbacks per MAC address, appended by addHfpCallback and dropped as a whole list by
     * removeHfpCallback once a final state is reached or a connect attempt fails.
     */
    private static Map<String, ArrayList<HfpStateCallback>> mHfpCallbacks = new Hashtable<String, ArrayList<HfpStateCallback>>();
    private static Map<String, ArrayList<A2dpStateCallback>> mA2dpCallbacks = new Hashtable<String, ArrayList<A2dpStateCallback>>();
    /**
     * Listeners waiting for both proxies; each is notified again whenever a new proxy object
     * arrives while the other proxy is present, unless it was also marked pending.
     */
    private static LinkedList<ProfileListener> mListeners = new LinkedList<ProfileListener>();
    /**
     * Listeners to drop from mListeners after the next ready notification, which makes them
     * one-shot; the list is cleared after that flush.
     */
    private static LinkedList<ProfileListener> mPendingListeners = new LinkedList<ProfileListener>();
    /**
     * One shared receiver, registered with EventBus by every addProfileListener call made while
     * the profiles are not ready.
     */
    private static EventReceiver eventReceiver = new EventReceiver();

    /**
     * Receives BluetoothProfile state constants, or -1 when a connect could not be started or the
     * A2DP service disconnected first.
     */
    public interface A2dpStateCallback {
        void onStateChanged(int state);
    }

    public interface HfpStateCallback {
        void onStateChanged(int state);
    }

    private static ProfileManager.A2dpProfileListener mA2dpListener =
            new ProfileManager.A2dpProfileListener() {
                @Override
                public void onA2dpServiceConnected(BluetoothA2dp a2dp) {
                    // A repeat delivery of the same proxy object returns early, so listeners are
                    // not notified twice for one connection.
                    if (a2dpProxy == a2dp) {
                        LogUtils.logInfo(TAG, "call bac same a2dp");
                        return;
                    }
                    a2dpProxy = a2dp;
                    // Readiness needs both proxies, so the first of the two services to connect
                    // only stores its proxy; the second one triggers the notification.
                    if (headsetProxy == null) {
                        return;
                    }
                    int i = 0;
                    // Every registered listener is notified, including the pending ones, before
                    // the pending ones are removed below.
                    for (i = 0; i < mListeners.size(); ++i) {
                        mListeners.get(i).onProfileStateUpdate(true, true);
                    }
                    for (i = 0; i < mPendingListeners.size(); ++i) {
                        // A pending listener that was never added to mListeners is skipped, and
                        // the pending list is still cleared.
                        if (mListeners.contains(mPendingListeners.get(i))) {
                            mListeners.remove(mPendingListeners.get(i));
                        }
                    }
                    mPendingListeners.clear();
                }

                @Override
                public void onA2dpServiceDisconnected() {
                    // Clearing only this proxy makes isProfileReady return false until the A2DP
                    // service connects again.
                    a2dpProxy = null;
                }
            };

    private static ProfileManager.HeadsetProfileListener mHeadsetListener =
            new ProfileManager.HeadsetProfileListener() {
                @Override
                public void onHeadsetServiceConnected(BluetoothHeadset headset) {
                    // Mirrors the A2DP listener: the proxy is stored, and listeners are flushed
                    // only once the A2DP proxy is also present.
                    if (headsetProxy == headset) {
                        LogUtils.logInfo(TAG, "call bac same hfp");
                        return;
                    }
                    headsetProxy = headset;
                    if (a2dpProxy == null) {
                        return;
                    }
                    int i = 0;
                    for (i = 0; i < mListeners.size(); ++i) {
                        mListeners.get(i).onProfileStateUpdate(true, true);
                    }
                    for (i = 0; i < mPendingListeners.size(); ++i) {
                        if (mListeners.contains(mPendingListeners.get(i))) {
                            mListeners.remove(mPendingListeners.get(i));
                        }
                    }
                    mPendingListeners.clear();
                }

                @Override
                public void onHeadsetServiceDisconnected() {
                    headsetProxy = null;
                }
            };

    public static BluetoothAdapter getAdapter() {
        // If the default adapter came back null, the next call asks for it again.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }

    public static boolean isDevicePaired(String mac) {
        // The address format is checked first because getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logInfo(TAG, " the device mac is invalid");
            return false;
        }
        BluetoothDevice device = getAdapter().getRemoteDevice(mac);
        // Only BOND_BONDED counts as paired; a device still in BOND_BONDING returns false.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            LogUtils.logInfo(TAG, "已配对");
            return true;
        } else {
            LogUtils.logInfo(TAG, "未配对");
            return false;
        }
    }

    public static boolean isDeviceConnected(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logInfo(TAG, " the device mac is invalid");
            return false;
        }
        // The answer comes from ProfileManager's cached ConnectionInfo rather than the proxies;
        // the device counts as connected if either A2DP or HFP is connected.
        ConnectionInfo info = ProfileManager.getInstance().getConnectionInfo(mac);
        if (info == null) {
            return false;
        }
        return info.getA2dpState() == BluetoothProfile.STATE_CONNECTED
                || info.getHfpState() == BluetoothProfile.STATE_CONNECTED;
    }

    public static abstract class ProfileListener {
        /**
         * In this class it is only ever called with (true, true).
         */
        protected abstract void onProfileStateUpdate(boolean adapterReady, boolean profileReady);
    }

    public static boolean isProfileReady() {
        if (a2dpProxy == null || headsetProxy == null) {
            return false;
        }
        return true;
    }

    public static void addProfileListener(ProfileListener profileListener) {
        // When both proxies are already present, the listener is called at once and is not stored.
        if (isProfileReady()) {
            profileListener.onProfileStateUpdate(true, true);
            return;
        }
        if (profileListener != null && !mListeners.contains(profileListener)) {
            mListeners.add(profileListener);
        }
        // Both registrations pass false, unlike the one-shot registrations in connectA2dp and
        // connectHfp, which pass true.
        ProfileManager.getInstance().registerA2dpListener(mA2dpListener, false);
        ProfileManager.getInstance().registerHeadsetListener(mHeadsetListener, false);
        EventBus.getInstance().register(eventReceiver);
    }

    public static void addPendingListener(ProfileListener profileListener) {
        // This only marks the listener for removal; it is notified only if it was also added
        // through addProfileListener. Duplicates are not checked.
        mPendingListeners.add(profileListener);
    }

    /**
     * add a2dp callback
     *
     * @param mac   device mac
     * @param callback a2dp callback
     * @return true | false
     */
    public static synchronized boolean addA2dpCallback(String mac, A2dpStateCallback callback) {
        if (mac == null || callback == null) {
            return false;
        }
        // Get-or-create, then put back: two calls for the same MAC give a list of two callbacks,
        // and both are notified by onA2dpStateChanged.
        ArrayList<A2dpStateCallback> callBacks = mA2dpCallbacks.get(mac);
        if (callBacks == null) {
            callBacks = new ArrayList<A2dpStateCallback>();
        }
        callBacks.add(callback);
        mA2dpCallbacks.put(mac, callBacks);
        return true;
    }

    /**
     * remove a device a2dp callback
     *
     * @param mac device
     */
    public static boolean removeA2dpCallback(String mac) {
        if (mac == null) {
            return false;
        }
        // Drops every callback stored for the MAC, including those of other callers.
        mA2dpCallbacks.remove(mac);
        return true;
    }

    /**
     * Obtain the device A2DP connection state
     *
     * @param mac device
     * @return {@link BluetoothProfile#STATE_DISCONNECTED},
     * {@link BluetoothProfile#STATE_CONNECTING},
     * {@link BluetoothProfile#STATE_CONNECTED},
     * {@link BluetoothProfile#STATE_DISCONNECTING}
     */
    public static int getA2dpState(String mac) {
        ConnectionInfo info = ProfileManager.getInstance().getConnectionInfo(mac);
        // A device with no ConnectionInfo is reported as disconnected.
        if (info == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        } else {
            return info.getA2dpState();
        }
    }

    /**
     * connect a2dp
     *
     * @param device    device
     * @param callback connection state update callback
     */
    public static void connectA2dp(final BluetoothDevice device, final A2dpStateCallback callback) {
        if (a2dpProxy == null) {
            // With no proxy yet, a one-shot listener stores the proxy when the service connects
            // and retries this call; if the service disconnects first, the callback gets -1.
            ProfileManager.getInstance().registerA2dpListener(new ProfileManager.A2dpProfileListener() {
                @Override
                public void onA2dpServiceConnected(BluetoothA2dp a2dp) {
                    a2dpProxy = a2dp;
                    connectA2dp(device, callback);
                }

                @Override
                public void onA2dpServiceDisconnected() {
                    callback.onStateChanged(-1);
                }
            }, true);
            return;
        }
        String mac = device.getAddress();
        // A device with no address cannot be keyed in the callback map, so the callback fails at
        // once with -1.
        if (mac == null) {
            callback.onStateChanged(-1);
            return;
        }
        int state = getA2dpState(mac);
        // An already connected device is reported immediately, and its callback is not stored.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            callback.onStateChanged(BluetoothProfile.STATE_CONNECTED);
            return;
        }
        // The callback is stored before connect runs so that a state event during the attempt
        // reaches it; if a connection is already in progress, it just waits for that event.
        addA2dpCallback(mac, callback);
        if (state == BluetoothProfile.STATE_CONNECTING) {
            return;
        }
        try {
            // connect is reached by reflection. If it is missing or throws, the callback gets -1
            // and all callbacks for this MAC are removed.
            Method method = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            if (method != null) {
                Object result = method.invoke(a2dpProxy, device);
                LogUtils.logInfo(TAG, "connect " + result);
                // The reflective result is unboxed as boolean; false means the request was not
                // accepted, so the caller gets -1 and the MAC's callback list is dropped.
                if (!((boolean) result)) {
                    callback.onStateChanged(-1);
                    removeA2dpCallback(mac);
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtils.logInfo(TAG, "Exception:" + e.getMessage());
            callback.onStateChanged(-1);
            removeA2dpCallback(mac);
        }
    }

    private static void onA2dpStateChanged(BluetoothDevice device) {
        // A null device or an empty address is ignored.
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            return;
        }
        String mac = device.getAddress();
        // The state comes from ProfileManager's ConnectionInfo, not from the event, so callbacks
        // see whatever that cache holds at this moment.
        int state = getA2dpState(mac);
        final ArrayList<A2dpStateCallback> callbacks = mA2dpCallbacks.get(mac);
        if (callbacks != null) {
            for (A2dpStateCallback callback : callbacks) {
                LogUtils.logInfo(TAG, "device  mac: " + CommonUtils.convertMac(device.getAddress()) + " onA2dpState: " + state);
                callback.onStateChanged(state);
            }
        }
        // Only final states clear the list. For example, STATE_CONNECTING (1) notifies and keeps
        // the callbacks, and a later STATE_CONNECTED (2) notifies them again and removes them.
        if (state == BluetoothProfile.STATE_DISCONNECTED || state == BluetoothProfile.STATE_CONNECTED) {
            removeA2dpCallback(mac);
        } else {
            LogUtils.logInfo(TAG, " not used the connectionState:" + state);
        }
    }

    /**
     * add hfp callback
     *
     * @param mac   device mac
     * @param callback hfp callback
     * @return true | false
     */
    public static synchronized boolean addHfpCallback(String mac, HfpStateCallback callback) {
        LogUtils.logError(TAG, "addHfpCallback");
        // Rejects an empty MAC as well as null, while addA2dpCallback rejects only null.
        if (TextUtils.isEmpty(mac) || callback == null) {
            return false;
        }
        ArrayList<HfpStateCallback> callBacks = mHfpCallbacks.get(mac);
        if (callBacks == null) {
            callBacks = new ArrayList<HfpStateCallback>();
        }
        callBacks.add(callback);
        mHfpCallbacks.put(mac, callBacks);
        return true;
    }

    /**
     * remove the device hfp callback
     *
     * @param mac device
     */
    public static boolean removeHfpCallback(String mac) {
        if (mac == null) {
            return false;
        }
        mHfpCallbacks.remove(mac);
        return true;
    }

    /**
     * get device connect state of HFP
     *
     * @param mac device
     * @return {@link BluetoothProfile#STATE_DISCONNECTED},
     * {@link BluetoothProfile#STATE_CONNECTING},
     * {@link BluetoothProfile#STATE_CONNECTED},
     * {@link BluetoothProfile#STATE_DISCONNECTING}
     */
    public static int getHfpState(String mac) {
        ConnectionInfo info = ProfileManager.getInstance().getConnectionInfo(mac);
        if (info == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        } else {
            return info.getHfpState();
        }
    }

    /**
     * connect the device  HFP
     *
     * @param device    device
     * @param callback connection state update callback
     */
    public static void connectHfp(final BluetoothDevice device, final HfpStateCallback callback) {
        if (headsetProxy == null) {
            // Same deferral as connectA2dp: the one-shot listener stores the headset proxy and
            // retries, and a service disconnect before that reports -1.
            ProfileManager.getInstance().registerHeadsetListener(new ProfileManager.HeadsetProfileListener() {
                @Override
                public void onHeadsetServiceConnected(BluetoothHeadset headset) {
                    BluetoothConnector.headsetProxy = headset;
                    connectHfp(device, callback);
                }

                @Override
                public void onHeadsetServiceDisconnected() {
                    callback.onStateChanged(-1);
                }
            }, true);
            return;
        }
        String mac = device.getAddress();
        if (mac == null) {
            callback.onStateChanged(-1);
            return;
        }
        int state = getHfpState(mac);
        // An already connected device is reported immediately, and its callback is not stored.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            callback.onStateChanged(BluetoothProfile.STATE_CONNECTED);
            return;
        }
        // Stored before the connect attempt; an in-progress connection just waits for the state
        // event.
        addHfpCallback(mac, callback);
        if (state == BluetoothProfile.STATE_CONNECTING) {
            return;
        }
        try {
            Method method = BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class);
            if (method != null) {
                Object result = method.invoke(headsetProxy, device);
                LogUtils.logInfo(TAG, "connect " + result);
                // The result is checked only when it is a Boolean; any other result leaves the
                // callback waiting for state events.
                if (result instanceof Boolean) {
                    if (!((boolean) result)) {
                        callback.onStateChanged(-1);
                        removeHfpCallback(mac);
                    }
                }
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            LogUtils.logInfo(TAG, "Exception:" + e.getMessage());
            // A failure while looking up or invoking connect reports -1 and drops all HFP
            // callbacks for this MAC.
            callback.onStateChanged(-1);
            removeHfpCallback(mac);
        }
    }

    private static void onHfpStateChanged(BluetoothDevice device) {
        // Only a null address is ignored here; an empty address still goes through the lookup.
        if (device == null || device.getAddress() == null) {
            return;
        }
        String mac = device.getAddress();
        int state = getHfpState(mac);
        final ArrayList<HfpStateCallback> callbacks = mHfpCallbacks.get(mac);
        if (callbacks != null) {
            for (HfpStateCallback callback : callbacks) {
                LogUtils.logInfo(TAG, "device mac: " + CommonUtils.convertMac(device.getAddress()) + " onHfpState: " + state);
                callback.onStateChanged(state);
            }
        }
        // As with A2DP, connected and disconnected end the wait, and intermediate states keep the
        // callbacks for the next event.
        if (state == BluetoothProfile.STATE_DISCONNECTED || state == BluetoothProfile.STATE_CONNECTED) {
            removeHfpCallback(mac);
        } else {
            LogUtils.logInfo(TAG, " not used the connectionState:" + state);
        }
    }

    /**
     * Sorts EventBus messages by code: two codes go to the A2DP handler and two to the HFP
     * handler, and each needs a BluetoothDevice payload, otherwise the message is ignored.
     */
    private static class EventReceiver implements EventListener {
        @Override
        public void onEvent(EventMessage message) {
            Object dev = message.getData();
            switch (message.getCode()) {
                case 45059:
                case 45061:
                    LogUtils.logError(TAG, "A2dp state");
                    if (dev instanceof BluetoothDevice) {
                        onA2dpStateChanged((BluetoothDevice) dev);
                    }
                    break;
                case 45060:
                case 45062:
                    LogUtils.logError(TAG, "hfp state");
                    if (dev instanceof BluetoothDevice) {
                        onHfpStateChanged((BluetoothDevice) dev);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
