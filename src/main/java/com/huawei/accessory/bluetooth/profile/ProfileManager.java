package com.huawei.accessory.bluetooth.profile;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the system's A2DP and HFP profile proxies, hands them to the listeners that wait for
 * them, and answers the profile connection state of a device from them.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";

    private static final ProfileManager INSTANCE = new ProfileManager();

    private final List<A2dpProfileListener> a2dpListeners = new ArrayList<>();

    private final List<HeadsetProfileListener> headsetListeners = new ArrayList<>();

    private Context context;

    private BluetoothA2dp a2dp;

    private BluetoothHeadset headset;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LogUtils.logInfo(TAG, "onServiceConnected profile=" + profile);
            if (profile == BluetoothProfile.A2DP) {
                a2dp = (BluetoothA2dp) proxy;
                for (A2dpProfileListener listener : takeListeners(a2dpListeners)) {
                    listener.onA2dpServiceConnected(a2dp);
                    listener.onGetSuccess(a2dp);
                }
            } else if (profile == BluetoothProfile.HEADSET) {
                headset = (BluetoothHeadset) proxy;
                for (HeadsetProfileListener listener : takeListeners(headsetListeners)) {
                    listener.onHeadsetServiceConnected(headset);
                }
            } else {
                LogUtils.logDebug(TAG, "other profile");
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            LogUtils.logInfo(TAG, "onServiceDisconnected profile=" + profile);
            if (profile == BluetoothProfile.A2DP) {
                a2dp = null;
                for (A2dpProfileListener listener : snapshot(a2dpListeners)) {
                    listener.onA2dpServiceDisconnected();
                }
            } else if (profile == BluetoothProfile.HEADSET) {
                headset = null;
                for (HeadsetProfileListener listener : snapshot(headsetListeners)) {
                    listener.onHeadsetServiceDisconnected();
                }
            } else {
                LogUtils.logDebug(TAG, "other profile");
            }
        }
    };

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the system for the A2DP and HFP proxies; they arrive in the service listener.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        requestProxy(BluetoothProfile.A2DP);
        requestProxy(BluetoothProfile.HEADSET);
    }

    private boolean requestProxy(int profile) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || context == null) {
            LogUtils.logError(TAG, "no bluetooth adapter or context");
            return false;
        }
        try {
            return adapter.getProfileProxy(context, serviceListener, profile);
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "no bluetooth permission");
            return false;
        }
    }

    public boolean isProfileReady() {
        return a2dp != null && headset != null;
    }

    /**
     * The listener gets the proxy now if it is there, else when it arrives. A listener registered
     * as permanent (once == false) stays and is told of later disconnects and reconnects too.
     */
    public void registerA2dpListener(A2dpProfileListener listener, boolean once) {
        listener.once = once;
        BluetoothA2dp current;
        synchronized (a2dpListeners) {
            current = a2dp;
            if ((current == null || !once) && !a2dpListeners.contains(listener)) {
                a2dpListeners.add(listener);
            }
        }
        if (current != null) {
            listener.onA2dpServiceConnected(current);
        }
    }

    /**
     * Drops a listener whose page is gone, also one still waiting for the proxy.
     */
    public void unregisterA2dpListener(A2dpProfileListener listener) {
        synchronized (a2dpListeners) {
            a2dpListeners.remove(listener);
        }
    }

    public void registerHeadsetListener(HeadsetProfileListener listener, boolean once) {
        listener.once = once;
        BluetoothHeadset current;
        synchronized (headsetListeners) {
            current = headset;
            if ((current == null || !once) && !headsetListeners.contains(listener)) {
                headsetListeners.add(listener);
            }
        }
        if (current != null) {
            listener.onHeadsetServiceConnected(current);
        }
    }

    /**
     * Gets the A2DP proxy for the listener: onGetSuccess when it is or becomes available,
     * onGetFailed when the system can't give it.
     */
    public void requestA2dp(A2dpProfileListener listener, boolean once) {
        if (a2dp != null) {
            listener.onGetSuccess(a2dp);
            return;
        }
        listener.once = once;
        synchronized (a2dpListeners) {
            a2dpListeners.add(listener);
        }
        if (!requestProxy(BluetoothProfile.A2DP)) {
            unregisterA2dpListener(listener);
            listener.onGetFailed();
        }
    }

    /**
     * Takes the given A2DP proxy if none is held yet, and runs the callback once the A2DP service
     * is connected (at once when it already is), so the caller can check its device again.
     */
    public void connectA2dp(BluetoothA2dp proxy, final Runnable callback) {
        if (a2dp == null && proxy != null) {
            a2dp = proxy;
        }
        registerA2dpListener(new A2dpProfileListener() {
            @Override
            public void onA2dpServiceConnected(BluetoothA2dp connected) {
                callback.run();
            }
        }, true);
    }

    /**
     * The A2DP and HFP states of the device with this address; null when no proxy is there yet.
     */
    public ConnectionInfo getConnectionInfo(String mac) {
        if (a2dp == null && headset == null) {
            return null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        int a2dpState = a2dp == null ? BluetoothProfile.STATE_DISCONNECTED : a2dp.getConnectionState(device);
        int hfpState = headset == null ? BluetoothProfile.STATE_DISCONNECTED : headset.getConnectionState(device);
        return new ConnectionInfo(mac, a2dpState, hfpState);
    }

    public ConnectionInfo getDeviceState(String mac) {
        return getConnectionInfo(mac);
    }

    private static <T extends ProfileListenerBase> List<T> takeListeners(List<T> listeners) {
        List<T> copy = snapshot(listeners);
        synchronized (listeners) {
            for (T listener : copy) {
                if (listener.once) {
                    listeners.remove(listener);
                }
            }
        }
        return copy;
    }

    private static <T> List<T> snapshot(List<T> listeners) {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private abstract static class ProfileListenerBase {
        boolean once;
    }

    /**
     * A2DP proxy events; each user overrides the ones it waits for.
     */
    public abstract static class A2dpProfileListener extends ProfileListenerBase {
        public void onA2dpServiceConnected(BluetoothA2dp a2dp) {
        }

        public void onA2dpServiceDisconnected() {
        }

        public void onGetSuccess(BluetoothA2dp a2dp) {
        }

        public void onGetFailed() {
        }
    }

    /**
     * HFP proxy events.
     */
    public abstract static class HeadsetProfileListener extends ProfileListenerBase {
        public void onHeadsetServiceConnected(BluetoothHeadset headset) {
        }

        public void onHeadsetServiceDisconnected() {
        }
    }
}
