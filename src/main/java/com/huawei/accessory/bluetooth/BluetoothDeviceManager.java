/*
 * Keeps one AccessoryBluetoothDevice per validated MAC address, creating entries on first use, and
 * routes connect, close, listener and silent-update calls to them. It also remembers a current
 * device and reacts to EventBus codes: on 45058 it closes the SPP link of a known device unless an
 * OTA update or silent update is running, and on 45059 or 45060 it opens SPP when the reported
 * device is the current one and the app is in the foreground. Map access is guarded by this
 * object's monitor, through synchronized methods or blocks.
 */
package com.huawei.accessory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.EventListener;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AccessoryBluetoothDeviceManager
 *
 */
public class BluetoothDeviceManager implements EventListener {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static BluetoothDeviceManager instance;

    /**
     * Entries are only ever added, never removed, so each device object and its channel live as
     * long as this manager.
     */
    private Map<String, AccessoryBluetoothDevice> devices = new HashMap<>();
    private volatile AccessoryBluetoothDevice currentDevice;

    /**
     * Public, and each construction registers that instance with EventBus; getInstance is what
     * keeps it to one lazily created instance.
     */
    public BluetoothDeviceManager() {
        EventBus.getInstance().register(this);
    }

    /**
     * getInstance
     *
     * @return BluetoothDeviceManager实例
     */
    public static BluetoothDeviceManager getInstance() {
        // The outer null check skips locking once the manager exists; the inner one stops two
        // threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * setCurrentDevice
     *
     * @param mac mac地址
     */
    public synchronized void setCurrentDevice(String mac) {
        // checkBluetoothAddress accepts only the upper-case colon-separated form, so
        // "AA:BB:CC:DD:EE:FF" passes while "aa:bb:cc:dd:ee:ff" is rejected and the current device
        // stays as it was.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "setCurrentDevice, the device mac is error");
            return;
        }
        // Both branches end with the map entry for mac as currentDevice, whether it is new or
        // existing.
        if (!devices.containsKey(mac)) {
            AccessoryBluetoothDevice accessoryBluetoothDevice = new AccessoryBluetoothDevice(mac);
            currentDevice = accessoryBluetoothDevice;
            devices.put(mac, accessoryBluetoothDevice);
        } else {
            currentDevice = getOrCreateDevice(mac);
        }
    }

    /**
     * clearCurrentDevice
     */
    public void clearCurrentDevice() {
        // Not synchronized; the volatile field alone makes the cleared value visible to onEvent
        // and closeIdleConnections.
        this.currentDevice = null;
    }

    /**
     * Synchronized on this like the other map users, so check and put are atomic and two callers
     * for a new mac get the same object.
     */
    private synchronized AccessoryBluetoothDevice getOrCreateDevice(String mac) {
        if (!devices.containsKey(mac)) {
            AccessoryBluetoothDevice accessoryBluetoothDevice = new AccessoryBluetoothDevice(mac);
            devices.put(mac, accessoryBluetoothDevice);
            return accessoryBluetoothDevice;
        }
        return devices.get(mac);
    }

    /**
     * 连接指定的设备
     *
     * @param mac 设备mac地址
     */
    public void connectDevice(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "connectDevice, the device mac is error");
            return;
        }
        getOrCreateDevice(mac).connect();
    }

    /**
     * 连接spp设备
     *
     * @param mac      地址
     * @param listener 连接监听器
     */
    public void connectDeviceWithListener(String mac, AccessoryBluetoothDevice.ConnectionListener listener) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "connectDevice, the device mac is error");
            return;
        }
        getOrCreateDevice(mac).connectWithListener(listener);
    }

    /**
     * 连接指定的设备
     *
     * @param mac 设备mac地址
     */
    public void connectWithProfiles(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "connectWithProfiles, the device mac is error");
            return;
        }
        getOrCreateDevice(mac).connectWithProfiles();
    }

    /**
     * 获取设备spp连接状态
     *
     * @param mac 地址
     * @return spp连接状态
     */
    public boolean isConnected(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "isConnected, the device mac is error");
            return false;
        }
        // Even a query creates a device entry, with its SPP channel, for a valid mac not seen
        // before.
        return getOrCreateDevice(mac).isConnected();
    }

    /**
     * 关闭设备的SPP连接
     *
     * @param mac 设备地址
     */
    public synchronized void closeConnect(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "closeConnect, the device mac is error");
            return;
        }
        getOrCreateDevice(mac).closeSppConn();
    }

    /**
     * 关闭无人使用的连接
     */
    public synchronized void closeIdleConnections() {
        for (AccessoryBluetoothDevice device : devices.values()) {
            // Silent-update links stay open, and so does the current device's link while the OTA
            // type is OTA_UPDATE; every other device has its SPP closed.
            if (device.isSilentUpdating()) {
                // 不关闭设备静默升级的连接
                continue;
            }
            if (currentDevice != null && currentDevice == device) {
                String state = DeviceInfoManager.getInstance().getOtaType();
                if ("OTA_UPDATE".equals(state)) {
                    continue;
                }
            }
            device.closeSppConn();
        }
    }

    /**
     * 添加spp连接监听器
     *
     * @param mac      mac地址
     * @param listener spp连接监听器
     */
    public void addSppConnectionListener(String mac, AccessoryBluetoothDevice.ConnectionListener listener) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "addSppConnectionListener, the device mac is error");
            return;
        }
        // Listeners can be attached before any connect; the device entry is created if needed and
        // keeps them.
        getOrCreateDevice(mac).addListener(listener);
    }

    /**
     * 移除spp连接监听器
     *
     * @param mac      mac地址
     * @param listener spp连接监听器
     */
    public void removeSppConnectionListener(String mac, AccessoryBluetoothDevice.ConnectionListener listener) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "removeSppConnectionListener, the device mac is error");
            return;
        }
        getOrCreateDevice(mac).removeListener(listener);
    }

    /**
     * isSilentUpdating
     *
     * @param mac mac地址
     * @return 静默升级结果
     */
    public boolean isSilentUpdating(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "isSilentUpdating, the device mac is error");
            return false;
        }
        return getOrCreateDevice(mac).isSilentUpdating();
    }

    /**
     * setSilentUpdating
     *
     * @param silentUpdating true:在不进入应用情况下升级进行中
     * @param mac            地址
     */
    public void setSilentUpdating(boolean silentUpdating, String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                    "setSilentUpdating, the device mac is error");
            return;
        }
        getOrCreateDevice(mac).setSilentUpdating(silentUpdating);
    }

    @Override
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            case 45058:
                LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDeviceManager", " BluetoothDeviceDisConnected");
                // Data must be the MAC string; anything else ends handling without closing
                // anything.
                if (!(event.getData() instanceof String)) {
                    return;
                }
                String mac = (String) event.getData();
                synchronized (this) {
                    AccessoryBluetoothDevice device = devices.get(mac);
                    // Unlike the public methods, an unknown mac is not added to the map, and
                    // nothing happens for it.
                    if (device == null) {
                        break;
                    }
                    String state = DeviceInfoManager.getInstance().getOtaType();
                    LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDeviceManager", "OTA State: " + state);
                    // SPP is closed only when the OTA type is empty or not OTA_UPDATE and the
                    // device is not silent-updating; the nested synchronized calls re-enter this
                    // monitor, which Java allows.
                    if (TextUtils.isEmpty(state) || !state.equals("OTA_UPDATE")) {
                        if (!isSilentUpdating(mac)) {
                            LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                                    "不在升级中，断连SPP");
                            closeConnect(mac);
                        }
                    }
                }
                break;
            case 45059:
            case 45060:
                // Data must be a BluetoothDevice or null; any other type fails this cast.
                BluetoothDevice connectedDevice = (BluetoothDevice) event.getData();
                // Copied to a local so a concurrent clearCurrentDevice cannot make it null between
                // the check and its use.
                AccessoryBluetoothDevice currentDevice = this.currentDevice;
                if (currentDevice == null || connectedDevice == null) {
                    LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager",
                            "mCurrentDevice == null || connectedDevice == null");
                    break;
                }
                // Addresses are compared with case-sensitive equals, so the current device's
                // stored mac must match the reported address exactly.
                if ((!TextUtils.isEmpty(currentDevice.getMac()))
                        && (!TextUtils.isEmpty(connectedDevice.getAddress()))
                        && (currentDevice.getMac().equals(connectedDevice.getAddress()))) {
                    // The connect goes through connectDevice, which re-validates the address and
                    // runs connect with its full profile check.
                    if (currentDevice.needConnectSpp()) {
                        LogUtils.logInfo("[PluginBluetooth]AccessoryBluetoothDeviceManager", " tryToConnectSpp()");
                        connectDevice(connectedDevice.getAddress());
                    }
                } else {
                    // A mismatch is only logged, with both addresses masked.
                    LogUtils.logError("[PluginBluetooth]AccessoryBluetoothDeviceManager", "mCurrentDevice.getMac()="
                            + CommonUtils.convertMac(currentDevice.getMac()) + "   connectedDevice.getAddress()=" +
                            CommonUtils.convertMac(connectedDevice.getAddress()));
                }
                break;
            case 45061:
            case 45062:
                BluetoothDevice eventDevice = (BluetoothDevice) event.getData();
                if (eventDevice == null) {
                    break;
                }
                eventDevice.getAddress();
                break;
            case 45063:
                BluetoothDevice otherDevice = (BluetoothDevice) event.getData();
                if (otherDevice == null) {
                    break;
                }
                break;
            default:
                break;
        }
    }
}
