package com.huawei.scenario;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.JsonObject;
import com.huawei.accessory.DeviceManager;
import com.qihoo360.replugin.RePlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's device service that DeviceManager reaches (a Messenger binder under
 * DeviceManager.HOST_DEVICE_SERVICE): it keeps the devices the host has registered, by Bluetooth
 * address, each with the device id the cloud gave it, and answers the id and info queries.
 */
public class HostDeviceCloud extends Handler {
    /** Device ids by Bluetooth address. */
    public final Map<String, String> deviceIds = new ConcurrentHashMap<>();

    private HostDeviceCloud() {
        super(Looper.getMainLooper());
    }

    public static HostDeviceCloud install() {
        HostDeviceCloud cloud = new HostDeviceCloud();
        RePlugin.registerGlobalBinder(DeviceManager.HOST_DEVICE_SERVICE, new Messenger(cloud).getBinder());
        return cloud;
    }

    /**
     * What the host did when the user added the headset: the cloud gives it an id.
     */
    public String addDevice(String mac) {
        return deviceIds.computeIfAbsent(mac, key -> UUID.randomUUID().toString());
    }

    @Override
    public void handleMessage(Message request) {
        Bundle data = request.getData();
        String mac = data.getString(DeviceManager.KEY_MAC, data.getString(DeviceManager.KEY_PRODUCT_ID));
        String deviceId = mac == null ? null : deviceIds.get(mac);
        Message answer = Message.obtain();
        Bundle out = new Bundle();
        if (deviceId == null) {
            answer.arg1 = 404;
            out.putString(DeviceManager.KEY_MSG, "device not registered");
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("deviceId", deviceId);
            json.addProperty("mac", mac);
            out.putString(DeviceManager.KEY_MSG, "success");
            out.putString(DeviceManager.KEY_RESPONSE, json.toString());
        }
        answer.setData(out);
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
