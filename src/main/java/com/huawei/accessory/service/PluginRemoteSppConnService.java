/*
 * Exposes a BatteryService AIDL interface that reports an accessory's battery level over its SPP
 * link, as Gson JSON of a BatteryPercent. getBattery answers once through the callback it is
 * given, connecting first if needed, and then registers batteryListener for that MAC. Later
 * battery notifications go to the single callback stored by registerBatteryCallback. connectedMacs
 * records every MAC with a registered listener, so onUnbind can unregister them all after dropping
 * the stored callback and asking BluetoothDeviceManager to close idle connections.
 */
package com.huawei.accessory.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice.ConnectionListener;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.plugin.battery.aidl.BatteryService;
import com.huawei.plugin.battery.aidl.IBatteryCallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * PluginRemoteSppConnService.
 *
 */
public class PluginRemoteSppConnService extends Service {
    /**
     * TAG.
     */
    private static final String TAG = "PluginRemoteSppConnService";

    /**
     * Only one push callback is kept. A later registerBatteryCallback replaces it, and onUnbind
     * sets it to null, after which notifications are dropped.
     */
    private IBatteryCallback batteryCallback;

    // 当前远程spp口连接的蓝牙设备mac地址
    private Set<String> connectedMacs = new CopyOnWriteArraySet<>();

    /**
     * 电量信息监听.
     */
    private MessageListener batteryListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            // Only messages with service id 1 and command id 39 are handled; every other
            // notification for the MAC is ignored.
            if (result.getServiceID() != 1
                    || result.getCommandID() != 39) {
                return;
            }
            if (batteryCallback == null) {
                LogUtils.logError(TAG, "activeBatteryCallback=null");
                return;
            }
            if (!result.isSuccess()) {
                LogUtils.logError(TAG, "!result.isSuccess()");
                return;
            }
            // The app data is parsed into a BatteryPercent and sent as JSON with the MAC carried
            // by the message, so one listener instance serves every registered MAC.
            BatteryPercent mBatteryPercent = MbbProtocolCodec.parseBatteryPercent(result.getAppData());

            LogUtils.logError(TAG, " onNotify info =" + new Gson().toJson(mBatteryPercent)
                    + " ,  activeBatteryCallback=" + batteryCallback);

            // A RemoteException, as thrown when the client process has died, and a Gson
            // JsonIOException are both only logged.
            try {
                batteryCallback.onBatteryResult(result.getMac(), new Gson().toJson(mBatteryPercent));
            } catch (RemoteException e) {
                LogUtils.logError(TAG, " active battery callback throw  RemoteException");
            } catch (JsonIOException JsonIOException) {
                LogUtils.logError(TAG, " active battery callback throw  JsonIOException");
            }
        }
    };

    /**
     * 远程接口.
     */
    private final BatteryService stub = new BatteryService.Stub() {
        @Override
        public void getBattery(final String mac, final IBatteryCallback callback) {
            LogUtils.logError(TAG, " remote getBattery , mac =" + CommonUtils.convertMac(mac));
            // When the SPP link is already up the battery is requested at once; otherwise the
            // request waits for onConnected. Either way batteryListener is registered under the
            // fixed tag and the MAC is recorded for onUnbind.
            if (BluetoothDeviceManager.getInstance().isConnected(mac)) {
                // 已连接
                requestBatteryInfo(mac, callback);
                MbbProtocolApi.getInstance().registerNotifyListener(mac, "PluginRemoteSppConnServiceTag", batteryListener);
                connectedMacs.add(mac);
            } else {
                // 未连接，需要连接才会请求电量信息
                BluetoothDeviceManager.getInstance().connectDeviceWithListener(mac, new ConnectionListener() {
                    @Override
                    public void onConnectStarted() {
                        LogUtils.logError(TAG, " onDeviceConnectStarted");
                    }

                    @Override
                    public void onReconnecting() {
                        LogUtils.logError(TAG, " onDeviceReconnecting");
                    }

                    @Override
                    public void onConnected() {
                        LogUtils.logError(TAG, " onDeviceConnected");
                        // Asks BluetoothDeviceManager to drop this listener on connect or on
                        // failure, so later connection events for the MAC are not handled here.
                        BluetoothDeviceManager.getInstance().removeSppConnectionListener(mac, this);
                        requestBatteryInfo(mac, callback);
                        MbbProtocolApi.getInstance().registerNotifyListener(mac, "PluginRemoteSppConnServiceTag", batteryListener);
                        connectedMacs.add(mac);
                    }

                    @Override
                    public void onDisconnected() {
                        LogUtils.logError(TAG, " onDeviceDisconnected");
                    }

                    @Override
                    public void onConnectionFailed() {
                        LogUtils.logError(TAG, " onDeviceConnectionFailed");
                        BluetoothDeviceManager.getInstance().removeSppConnectionListener(mac, this);

                        try {
                            BatteryPercent batteryPercent = new BatteryPercent();
                            // A failed connection answers the caller with a BatteryPercent whose
                            // error code is -1.
                            batteryPercent.setErrorCode(-1);
                            LogUtils.logError(TAG, " onDeviceConnectionFailed info =" + new Gson().toJson(batteryPercent));
                            callback.onBatteryResult(mac, new Gson().toJson(batteryPercent));
                        } catch (RemoteException e) {
                            LogUtils.logError(TAG, " remote getBattery onFailed throw  RemoteException");
                        }
                    }
                });
            }
        }

        @Override
        public void registerBatteryCallback(IBatteryCallback callback) {
            LogUtils.logError(TAG, " registerBatteryCallback  callback=" + callback);
            // Stores the push callback used by batteryListener; getBattery calls are answered
            // through their own callback instead.
            batteryCallback = callback;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logError(TAG, "onBind");
        // The generated Stub extends Binder, so the stub itself is returned; the empty Binder is
        // only a fallback.
        if (stub instanceof IBinder) {
            return (IBinder) stub;
        }
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logError(TAG, "onUnbind");
        // The push callback is dropped first, so notifications that arrive during teardown are
        // ignored; then every listener is unregistered by MAC and tag.
        batteryCallback = null;
        disconnectAll();
        BluetoothDeviceManager.getInstance().closeIdleConnections();
        return super.onUnbind(intent);
    }

    /**
     * 注销所有已注册的电量通知监听.
     */
    private void disconnectAll() {
        // Unregisters the tagged listener for each recorded MAC; iterating the copy-on-write set
        // is unaffected by concurrent adds from getBattery.
        for (String mac : connectedMacs) {
            MbbProtocolApi.getInstance().unregisterNotifyListener(mac, "PluginRemoteSppConnServiceTag");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logError(TAG, "onDestroy");
    }

    /**
     * 主动查询电量.
     */
    private void requestBatteryInfo(final String mac, final IBatteryCallback callback) {
        // Queries the battery once over the MAC's link. Success and failure both reach the
        // caller's callback as BatteryPercent JSON, and a failure carries the protocol error code.
        MbbProtocolApi.getInstance().getBatteryPercent(new ResultCallback<BatteryPercent, Integer>() {
            @Override
            public void onSuccess(BatteryPercent batteryPercent) {
                try {
                    LogUtils.logError(TAG, " onSuccess       info =" + new Gson().toJson(batteryPercent));
                    callback.onBatteryResult(mac, new Gson().toJson(batteryPercent));
                } catch (RemoteException e) {
                    LogUtils.logError(TAG, " remote getBattery  onSuccess throw  RemoteException");
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                try {
                    BatteryPercent batteryPercent = new BatteryPercent();
                    batteryPercent.setErrorCode(errorCode);
                    LogUtils.logError(TAG, " onFailed       info =" + new Gson().toJson(batteryPercent));
                    callback.onBatteryResult(mac, new Gson().toJson(batteryPercent));
                } catch (RemoteException e) {
                    LogUtils.logError(TAG, " remote getBattery  onFailed throw  RemoteException");
                }
            }
        }, mac);
    }
}
