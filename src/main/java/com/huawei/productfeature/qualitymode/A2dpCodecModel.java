/*
 * Reads and sets the A2DP codec of one headset: the constructor resolves the device from the
 * serial held by DeviceInfoManager, registerProfiles asks the adapter for the A2DP and headset
 * profile proxies, and the service listener stores them as they connect. Connecting the A2DP proxy
 * triggers the callback's onStateChanged, the point where the getters can first succeed. The
 * getters and the setter reach the codec status and config classes through reflection, log any
 * lookup or invocation failure, and fall back to -1 or to doing nothing. registerProfiles must
 * come first, because the connect handler uses the listener it stores.
 */
package com.huawei.productfeature.qualitymode;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.qualitymode.sound.SoundQualityCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * quality mode model
 *
 */
public class A2dpCodecModel {
    /**
     * Null until the A2DP proxy connects and again after it disconnects; every codec call checks
     * it first.
     */
    private BluetoothA2dp a2dpProfile;
    /**
     * Stays null when the serial is not a valid Bluetooth address or there is no adapter;
     * getCodecType then returns -1.
     */
    private BluetoothDevice connectedDevice;
    private SoundQualityCallback listener;
    private String macAddress;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset headsetProfile;
    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            // Clearing the proxy makes later reads return -1 and setCodecConfig do nothing until
            // it reconnects.
            if (profile == BluetoothProfile.A2DP) {
                a2dpProfile = null;
            } else if (profile == BluetoothProfile.HEADSET) {
                headsetProfile = null;
            } else {
                LogUtils.logInfo("QualityModeModel", "not support the profile");
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LogUtils.logInfo("QualityModeModel", "Bluetooth Service connected profile is " + profile);
            if (profile == BluetoothProfile.A2DP && proxy instanceof BluetoothA2dp) {
                a2dpProfile = (BluetoothA2dp) proxy;
                // The state refresh fires only for A2DP, since the codec reads depend on that
                // proxy alone.
                listener.onStateChanged();
            } else if (profile == BluetoothProfile.HEADSET && proxy instanceof BluetoothHeadset) {
                headsetProfile = (BluetoothHeadset) proxy;
            } else {
                LogUtils.logInfo("QualityModeModel", "not support the profile");
            }
        }
    };

    public A2dpCodecModel() {
        initBluetooth();
    }

    protected void initBluetooth() {
        // The device serial is used directly as the MAC address, so it must pass the Bluetooth
        // address check before getRemoteDevice is called.
        macAddress = DeviceInfoManager.getInstance().getDeviceSn();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ((macAddress == null) || !CommonUtils.isBluetoothAddress(macAddress)) {
            LogUtils.logError("QualityModeModel", "mac invalid");
            return;
        }
        if (bluetoothAdapter != null) {
            connectedDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        } else {
            LogUtils.logInfo("QualityModeModel", "get bluetoothadapter wrong");
        }
    }

    /**
     * register a2dp and headset
     *
     * @param context context
     * @param listener sound quality listener
     */
    public void registerProfiles(Context context, SoundQualityCallback listener) {
        if (context == null || listener == null) {
            LogUtils.logInfo("QualityModeModel", "registA2dp params context is null or listener is null");
            return;
        }
        // The listener is stored before either proxy is requested because onServiceConnected calls
        // it.
        this.listener = listener;
        // Both requests share one ServiceListener, which tells the profiles apart by the profile
        // id.
        bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
        bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
    }

    /**
     * get encord type
     *
     * @return codec type, or -1 when it cannot be read
     */
    public Object getCodecType() {
        try {
            if (a2dpProfile != null && connectedDevice != null) {
                // The codec classes are looked up by name, so a platform lacking them ends in a
                // caught exception and -1 rather than a crash.
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothA2dp");
                Class<?> iClazz = Class.forName("android.bluetooth.BluetoothCodecStatus");
                Class<?> config = Class.forName("android.bluetooth.BluetoothCodecConfig");
                Method method = clazz.getDeclaredMethod("getCodecStatus", BluetoothDevice.class);
                Method configMethod = iClazz.getDeclaredMethod("getCodecConfig");
                config.getDeclaredMethod("getSampleRate");
                Method codecMethod = config.getDeclaredMethod("getCodecType");
                // Chain: A2DP proxy, then codec status for the device, then current codec config,
                // then codec type; a null at either middle step returns -1.
                Object codecStatus = method.invoke(a2dpProfile, connectedDevice);
                if (codecStatus == null) {
                    return -1;
                }
                Object codecConfig = configMethod.invoke(codecStatus);
                if (codecConfig == null) {
                    return -1;
                }
                Object codecType = codecMethod.invoke(codecConfig);
                LogUtils.logInfo("QualityModeModel", "sound" + codecStatus);
                return codecType;
            }
            LogUtils.logError("QualityModeModel", "bluetootha2dp is null");
        } catch (ClassNotFoundException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecType meet ClassNotFoundException:", e);
        } catch (NoSuchMethodException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecType meet NoSuchMethodException:", e);
        } catch (IllegalAccessException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecType meet IllegalAccessException:", e);
        } catch (InvocationTargetException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecType meet InvocationTargetException:", e);
        }
        // Every failure path returns -1 boxed as an Integer, while success returns whatever the
        // reflected getCodecType yields.
        return -1;
    }

    /**
     * get encord bitrate
     *
     * @return codec specific value 1, or -1 when it cannot be read
     */
    public Object getCodecSpecificParam() {
        try {
            if (a2dpProfile != null) {
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothA2dp");
                Class<?> iClazz = Class.forName("android.bluetooth.BluetoothCodecStatus");
                Class<?> config = Class.forName("android.bluetooth.BluetoothCodecConfig");
                Method method = clazz.getDeclaredMethod("getCodecStatus", BluetoothDevice.class);
                Method configMethod = iClazz.getDeclaredMethod("getCodecConfig");
                // The value read is the config's first codec-specific field, which
                // QualityModePresenter compares with 0 and 1.
                Method rateMethod = config.getDeclaredMethod("getCodecSpecific1");
                config.getDeclaredMethod("getCodecType");
                Object codecStatus = method.invoke(a2dpProfile, connectedDevice);
                if (codecStatus == null) {
                    return -1;
                }
                Object codecConfig = configMethod.invoke(codecStatus);
                if (codecConfig == null) {
                    return -1;
                }
                Object codecSpecific = rateMethod.invoke(codecConfig);
                if (codecSpecific == null) {
                    return -1;
                }
                LogUtils.logInfo("QualityModeModel", "sound" + codecStatus);
                // Success returns the reflected value unchanged, while every failure path returns
                // an Integer -1.
                return codecSpecific;
            }
            LogUtils.logError("QualityModeModel", "bluetootha2dp is null");
        } catch (ClassNotFoundException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecSpecific meet ClassNotFoundException:", e);
        } catch (NoSuchMethodException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecSpecific meet NoSuchMethodException:", e);
        } catch (IllegalAccessException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecSpecific meet IllegalAccessException:", e);
        } catch (InvocationTargetException e) {
            LogUtils.logThrowable("QualityModeModel", "getCodecSpecific meet InvocationTargetException:", e);
        }
        return -1;
    }

    /**
     * set codec config
     *
     * @param sampleRate sampleRate
     * @param bitsPerSample bitsPerSample
     * @param codecSpecific codecSpecific
     * @param codecType codecType
     */
    public void setCodecConfig(int sampleRate, int bitsPerSample, int codecSpecific, int codecType) {
        try {
            if (a2dpProfile != null) {
                Class<?> clazz = Class.forName("android.bluetooth.BluetoothA2dp");
                Class iClazz = Class.forName("android.bluetooth.BluetoothCodecConfig");
                // setCodecConfigPreference takes the device and a codec config built from the
                // arguments below.
                Method method = clazz.getDeclaredMethod("setCodecConfigPreference",BluetoothDevice.class,iClazz);
                Constructor constructor = iClazz.getConstructor(int.class, int.class, int.class, int.class, int.class,
                    long.class, long.class, long.class, long.class);
                method.setAccessible(true);
                Field priority = iClazz.getDeclaredField("CODEC_PRIORITY_HIGHEST");
                // The field is static, so the object passed to get is ignored; the constant is
                // read at run time like the rest of the class.
                int codecPriority = (Integer) priority.get(iClazz);
                // The constructor arguments are, in order: codec type, highest priority, sample
                // rate, bits per sample, channel mode, then four codec-specific values, of which
                // only the first carries codecSpecific and the rest are 0.
                LogUtils.logInfo("QualityModeModel", "sound params:codecType:" + codecType + "bitsPerSample:" + bitsPerSample + "sampleRate:" + sampleRate);
                // channel mode 2 is stereo
                method.invoke(a2dpProfile, connectedDevice,
                    constructor.newInstance(codecType,
                        codecPriority, sampleRate, bitsPerSample,
                        2, codecSpecific, 0, 0, 0));
            }
        } catch (ClassNotFoundException e) {
            // Failures are only logged and the caller gets no result either way; the switch
            // changes only when a later codec-change broadcast or resume refreshes it.
            LogUtils.logThrowable("QualityModeModel", "setDecodeConfig meet ClassNotFoundException:", e);
        } catch (NoSuchMethodException e) {
            LogUtils.logThrowable("QualityModeModel", "setDecodeConfig meet NoSuchMethodException:", e);
        } catch (IllegalAccessException e) {
            LogUtils.logThrowable("QualityModeModel", "setDecodeConfig meet IllegalAccessException:", e);
        } catch (InvocationTargetException e) {
            LogUtils.logThrowable("QualityModeModel", "setDecodeConfig meet InvocationTargetException:", e);
        } catch (InstantiationException e) {
            LogUtils.logThrowable("QualityModeModel", "setDecodeConfig meet InstantiationException:", e);
        } catch (NoSuchFieldException e) {
            LogUtils.logThrowable("QualityModeModel", "setDecodeConfig meet NoSuchFieldException:", e);
        }
    }
}
