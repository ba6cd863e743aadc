/*
 * Process-wide singleton that connects and disconnects remote devices through MBB commands and
 * turns device-state changes into listener callbacks. connectDevice marks the device as connecting
 * and arms a 6 s timeout. An operate-type 1 acknowledgement on service 43, command 51 cancels the
 * timeout and, on success, schedules a result check 6 s later. Changes pushed by PdlDeviceManager
 * map to event codes (1 connected, 2 timeout, 3 disconnected, 4 connecting, 5 disconnecting, 6
 * failed). Timeouts go only to the most recently added listener. Removing the last listener
 * unregisters everything and drops the singleton.
 */
package com.huawei.productfeature.dualconnect.repository;

import android.os.Handler;
import android.os.Looper;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.MbbTypeOperateResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.data.listener.DataChangeListener;
import com.huawei.accessory.data.listener.ListenerOwner;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 远程设备连接管理器
 */
public class PdlDeviceConnManager implements ListenerOwner, PdlDeviceConnContract {
    /**
     * The hash code makes the tag unique per instance. The tag is also the notify-listener key, so
     * a recreated singleton registers under a new key and unregisters exactly its own.
     */
    private final String logTag = "PdlDeviceConnRepository" + hashCode();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile PdlDeviceConnManager instance;
    private final LinkedList<PdlDeviceConnListener> listeners = new LinkedList<>();
    /**
     * Device with a connect in flight. It is compared by object identity and cleared on success,
     * timeout, failure, SPP loss or unregister.
     */
    private PDLDeviceInfo connectingDevice = null;
    private PDLDeviceInfo disconnectingDevice = null;

    /**
     * Held as fields so that removeCallbacks can cancel exactly these tasks.
     */
    private Runnable connectTimeoutTask = () -> handleConnectTimeout();

    private Runnable queryResultTask = () -> queryConnectResult();

    private PdlDeviceConnManager() {
        PdlDeviceManager.getInstance().addListener(this, new DataChangeListener<PDLDeviceInfo>() {
            @Override
            public void onItemChanged(PDLDeviceInfo deviceInfo, int type) {
                LogUtils.info(logTag, "update device:" + type);
                if (listeners.isEmpty()) {
                    return;
                }
                // Change type 5 reports connecting and type 2 reports a failed connect. Types 0
                // and 1 are resolved from the device's current connection state.
                if (type == 5) {
                    notifyListeners(deviceInfo, 4);
                } else if (type == 2) {
                    notifyListeners(deviceInfo, 6);
                } else if (type == 1 || type == 0) {
                    if (1 == deviceInfo.getPdlDeviceConnState()) {
                        // When the device being connected reaches state 1, every pending handler
                        // task is cancelled, both the timeout and the result check, before
                        // connected is reported.
                        if (deviceInfo == connectingDevice) {
                            mainHandler.removeCallbacksAndMessages(null);
                            connectingDevice = null;
                        }
                        notifyListeners(deviceInfo, 1);
                    } else if (deviceInfo.getPdlDeviceConnState() == 2) {
                        notifyListeners(deviceInfo, 4);
                    } else if (deviceInfo.getPdlDeviceConnState() == 3) {
                        notifyListeners(deviceInfo, 5);
                    } else {
                        // Any state other than 1, 2 or 3 is reported as disconnected.
                        notifyListeners(deviceInfo, 3);
                    }
                }
            }

            @Override
            public void onItemRemoved(PDLDeviceInfo deviceInfo) {
                // A device removed in the middle of a connect is reported to the last listener as
                // a timeout.
                if (connectingDevice != null && deviceInfo == connectingDevice) {
                    notifyLastListener(connectingDevice, 2);
                }
            }

            @Override
            public void onListRefreshed(ArrayList<PDLDeviceInfo> deviceInfoList) {
            }

            @Override
            public void onItemMoved(PDLDeviceInfo deviceInfo, int type) {
            }
        });
        MbbProtocolApi.getInstance()
            .registerNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(), logTag, this::onMbbMessage);
    }

    /**
     * Fires 6 s after connectDevice if no acknowledgement arrived. It resets the device's state to
     * 0 and notifies only the last listener.
     */
    private void handleConnectTimeout() {
        LogUtils.info(logTag, "runnableTimeOut");
        if (connectingDevice != null && !listeners.isEmpty()) {
            notifyLastListener(connectingDevice, 2);
            PdlDeviceManager.getInstance().updateConnState(connectingDevice, 0);
            connectingDevice = null;
        }
    }

    /**
     * Runs 6 s after a successful acknowledgement. If the record found by address is in state 1,
     * all listeners hear connected. Otherwise a disconnect is sent and the last listener hears
     * timeout. A missing record only logs. connectingDevice is cleared in every case that passes
     * the guard.
     */
    private void queryConnectResult() {
        if (connectingDevice == null || listeners.isEmpty()) {
            return;
        }
        PdlDeviceManager.getInstance().updateConnState(connectingDevice, 0);
        PDLDeviceInfo bean = PdlDeviceManager.getInstance().findDeviceByAddr(connectingDevice.getPdlDeviceAddr());
        if (bean == PDLDeviceInfo.NULL_OBJECT) {
            LogUtils.info(logTag, "runnableQueryConnectResult: null");
        } else if (1 == bean.getPdlDeviceConnState()) {
            LogUtils.info(logTag, "runnableQueryConnectResult:" + bean.getPdlDeviceConnState());
            notifyListeners(connectingDevice, 1);
        } else {
            LogUtils.info(logTag, "runnableQueryConnectResult:" + bean.getPdlDeviceConnState());
            MbbProtocolApi.getInstance().disconnectPdlDevice(connectingDevice.getPdlDeviceAddr(),
                DeviceInfoManager.getInstance().getDeviceSn());
            notifyLastListener(connectingDevice, 2);
        }
        connectingDevice = null;
    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static PdlDeviceConnManager getInstance() {
        // Double-checked locking on the class object; the volatile field publishes a fully built
        // instance.
        if (instance == null) {
            synchronized (PdlDeviceConnManager.class) {
                if (instance == null) {
                    instance = new PdlDeviceConnManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加 Callback
     *
     * @param listener 回调入参
     */
    public void addListener(PdlDeviceConnListener listener) {
        if (listener == null) {
            return;
        }
        // Locks the same class object as getInstance and removeListener; a duplicate listener is
        // ignored.
        synchronized (PdlDeviceConnManager.class) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 移除Callback
     *
     * @param listener 回调对象
     */
    public void removeListener(PdlDeviceConnListener listener) {
        LogUtils.info(logTag, "removeCallback-List:" + listeners.size());
        synchronized (PdlDeviceConnManager.class) {
            if (listener != null) {
                listeners.remove(listener);
            }
            // With no listener left, the instance tears itself down and forgets itself, so the
            // next getInstance builds a new one that registers afresh.
            if (listeners.isEmpty()) {
                unregisterListeners();
                instance = null;
            }
        }
    }

    private void onMbbMessage(ProtocolMessage message) {
        if (message == null) {
            return;
        }
        // 服务43、命令51：操作结果上报
        if (43 == message.getServiceID() && 51 == message.getCommandID()) {
            dispatchMessage(message);
        }
    }

    /**
     * 连接远程设备
     *
     * @param pdlDevice 远程设备
     */
    @Override
    public void connectDevice(PDLDeviceInfo pdlDevice) {
        // With no listener, nothing is sent and no state changes.
        if (listeners.isEmpty()) {
            return;
        }
        LogUtils.info(logTag, "connectPdlDevice: " + pdlDevice.getPdlDeviceName());
        // Clears any timeout or result check left from an earlier connect, so only this attempt's
        // tasks are pending.
        mainHandler.removeCallbacksAndMessages(null);
        connectingDevice = pdlDevice;
        // State 2 marks the device as connecting before the command goes out.
        PdlDeviceManager.getInstance().updateConnState(connectingDevice, 2);
        MbbProtocolApi.getInstance().connectPdlDevice(pdlDevice.getPdlDeviceAddr(),
            DeviceInfoManager.getInstance().getDeviceSn());

        mainHandler.postDelayed(connectTimeoutTask, 6000);
    }

    /**
     * 断开远程设备
     *
     * @param pdlDevice 远程设备
     */
    @Override
    public void disconnectDevice(PDLDeviceInfo pdlDevice) {
        if (listeners.isEmpty()) {
            return;
        }
        LogUtils.info(logTag, "disconnectPdlDevice: " + pdlDevice.getPdlDeviceName());
        disconnectingDevice = pdlDevice;
        // No timeout is armed for disconnects; only an operate-type 2 reply clears
        // disconnectingDevice.
        MbbProtocolApi.getInstance().disconnectPdlDevice(pdlDevice.getPdlDeviceAddr(),
            DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * SPP断开
     */
    @Override
    public void onSppDisconnect() {
        LogUtils.info(logTag, "onSppDisconnect");
        // Drops all pending tasks and in-flight devices without notifying listeners.
        mainHandler.removeCallbacksAndMessages(null);
        connectingDevice = null;
        disconnectingDevice = null;
    }

    private void onConnectSendResult(MbbTypeOperateResult result) {
        // The timeout is cancelled before the guards, so even an acknowledgement that is otherwise
        // ignored stops it.
        mainHandler.removeCallbacks(connectTimeoutTask);
        if (connectingDevice == null || result == null || listeners.isEmpty()) {
            return;
        }
        LogUtils.info(logTag, "onConnectSendResult->" + result.getResult());
        // Result 0 only means the command was accepted. The outcome comes from queryResultTask
        // after another 6 s, or earlier from a state-1 update.
        if (result.getResult() == 0) {
            mainHandler.postDelayed(queryResultTask, 6000);
        } else {
            PdlDeviceManager.getInstance().updateConnState(connectingDevice, 0);
            notifyLastListener(connectingDevice, 2);
            connectingDevice = null;
        }
    }

    private void onDisconnectResult(MbbTypeOperateResult result) {
        if (disconnectingDevice == null || result == null) {
            return;
        }
        LogUtils.info(logTag, "onDisconnectResult->" + result.getResult());
        if (result.getResult() == 0) {
            // Result 0 moves the device to state 3; any other result only clears the tracked
            // device.
            PdlDeviceManager.getInstance().updateConnState(disconnectingDevice, 3);
        }
        disconnectingDevice = null;
    }

    private void dispatchMessage(ProtocolMessage message) {
        MbbTypeOperateResult result = MbbProtocolCodec.parseMbbTypeOperateResult(message.getAppData());
        // Operate type 1 is the connect acknowledgement and 2 is the disconnect acknowledgement.
        switch (result.getOperateType()) {
            case 1:
                onConnectSendResult(result);
                break;
            case 2:
                onDisconnectResult(result);
                break;
            default:
                break;
        }
    }

    private void notifyListeners(PDLDeviceInfo deviceInfo, int event) {
        if (deviceInfo == null || listeners.isEmpty()) {
            return;
        }
        for (PdlDeviceConnContract.PdlDeviceConnListener listener : listeners) {
            dispatchToListener(listener, deviceInfo, event);
        }
    }

    /**
     * Sends the event only to the most recently added listener.
     */
    private void notifyLastListener(PDLDeviceInfo deviceInfo, int event) {
        if (deviceInfo == null || listeners.isEmpty()) {
            return;
        }
        PdlDeviceConnContract.PdlDeviceConnListener listener = listeners.getLast();
        dispatchToListener(listener, deviceInfo, event);
    }

    private void dispatchToListener(PdlDeviceConnListener listener, PDLDeviceInfo deviceInfo, int event) {
        if (listener == null) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        switch (event) {
            case 2:
                listener.onConnectTimeout(deviceInfo);
                break;
            case 1:
                listener.onConnected(deviceInfo);
                break;
            case 3:
                listener.onDisconnected(deviceInfo);
                break;
            case 4:
                listener.onConnecting(deviceInfo);
                break;
            case 5:
                listener.onDisconnecting(deviceInfo);
                break;
            case 6:
                listener.onConnectFailed(deviceInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes both registrations made in the constructor and clears pending tasks and in-flight
     * devices; removeListener calls it when the list empties.
     */
    public void unregisterListeners() {
        LogUtils.info(logTag, "unregisterListeners");
        MbbProtocolApi.getInstance().unregisterNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(), logTag);
        PdlDeviceManager.getInstance().removeListener(this);
        mainHandler.removeCallbacksAndMessages(null);
        connectingDevice = null;
        disconnectingDevice = null;
    }

    /**
     * Reports this owner as active in every case.
     */
    @Override
    public boolean isActive() {
        return true;
    }
}
