package com.huawei.smartaudioplugin.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.huawei.accessory.DeviceManager;
import com.qihoo360.replugin.RePlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host app's device service (the host's part, not in this app): the user's
 * devices the host keeps, by device id, with their address and product. It shares itself with the
 * plug-in as a Messenger under DeviceManager.HOST_DEVICE_SERVICE and answers the plug-in's
 * register, delete, device id and device info requests from that list.
 */
public final class HostDeviceService {
    /**
     * Device id to {mac, productId}.
     */
    public final Map<String, String[]> devices = new ConcurrentHashMap<>();

    private int nextId = 1;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message request) {
            answer(request);
        }
    });

    private HostDeviceService() {
    }

    /**
     * Starts the service and shares it with the plug-in.
     */
    public static HostDeviceService install() {
        HostDeviceService service = new HostDeviceService();
        RePlugin.registerGlobalBinder(DeviceManager.HOST_DEVICE_SERVICE, service.messenger.getBinder());
        return service;
    }

    /**
     * A device the user already has in the host.
     */
    public void addDevice(String deviceId, String mac, String productId) {
        devices.put(deviceId, new String[] {mac, productId});
    }

    private void answer(Message request) {
        Bundle data = request.getData();
        int code = 0;
        String msg = "ok";
        String response = "";
        switch (request.what) {
            case DeviceManager.MSG_REGISTER: {
                String deviceId = "dev-" + (nextId++);
                String mac = "";
                String info = data.getString(DeviceManager.KEY_DEVICE_INFO);
                if (info != null) {
                    String otaPackage = JSONObject.parseObject(info).getString("deviceOtaPackagename");
                    mac = otaPackage == null ? "" : otaPackage;
                }
                devices.put(deviceId, new String[] {mac, data.getString(DeviceManager.KEY_PRODUCT_ID)});
                response = "{\"deviceId\":\"" + deviceId + "\"}";
                break;
            }
            case DeviceManager.MSG_DELETE:
                if (devices.remove(String.valueOf(data.getString(DeviceManager.KEY_DEVICE_ID))) == null) {
                    code = 404;
                    msg = "no such device";
                }
                break;
            case DeviceManager.MSG_QUERY_DEVICE_ID:
            case DeviceManager.MSG_QUERY_DEVICE_INFO: {
                // the device info request names the headset by its address under productId
                String mac = data.getString(DeviceManager.KEY_MAC, data.getString(DeviceManager.KEY_PRODUCT_ID));
                code = 404;
                msg = "no such device";
                for (Map.Entry<String, String[]> entry : devices.entrySet()) {
                    if (entry.getValue()[0].equalsIgnoreCase(String.valueOf(mac))) {
                        code = 0;
                        msg = "ok";
                        response = "{\"deviceId\":\"" + entry.getKey() + "\"}";
                    }
                }
                break;
            }
            default:
                code = 400;
                msg = "unknown request";
                break;
        }
        Message reply = Message.obtain(null, request.what);
        reply.arg1 = code;
        Bundle answer = new Bundle();
        answer.putString(DeviceManager.KEY_MSG, msg);
        answer.putString(DeviceManager.KEY_RESPONSE, response);
        reply.setData(answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
