package com.huawei.accessory;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.utils.LogUtils;
import com.qihoo360.replugin.RePlugin;

/**
 * The host's device service (the host app keeps the user's devices in its cloud): register an
 * earbud, ask for its device id, ask for its info, and delete it. The host shares the service with
 * its plug-ins as a Messenger binder under {@link #HOST_DEVICE_SERVICE}; each request is a message
 * whose data holds the arguments, and the host answers to its replyTo with arg1 the result code (0
 * success) and the data keys "msg" and "response". Answers reach the callback on the main thread.
 */
public class DeviceManager {
    /**
     * Name the host registers its device service binder under.
     */
    public static final String HOST_DEVICE_SERVICE = "smarthome_device_service";

    public static final int MSG_REGISTER = 1;

    public static final int MSG_DELETE = 2;

    public static final int MSG_QUERY_DEVICE_ID = 3;

    public static final int MSG_QUERY_DEVICE_INFO = 4;

    public static final String KEY_SN = "sn";

    public static final String KEY_DEVICE_ID = "deviceId";

    public static final String KEY_PRODUCT_ID = "productId";

    public static final String KEY_MAC = "mac";

    public static final String KEY_DEVICE_INFO = "deviceInfo";

    public static final String KEY_MSG = "msg";

    public static final String KEY_RESPONSE = "response";

    private static final String TAG = "DeviceManager";

    private static final int ERROR_NO_SERVICE = -1;

    private static volatile DeviceManager instance;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the earbud to the user's devices in the host; the host answers with its new device id.
     */
    public void registerDevice(String sn, String productId, DeviceInfo deviceInfo, Context context,
        DeleteCallback callback) {
        Bundle data = new Bundle();
        data.putString(KEY_SN, sn);
        data.putString(KEY_PRODUCT_ID, productId);
        if (deviceInfo != null) {
            data.putString(KEY_DEVICE_INFO, new Gson().toJson(deviceInfo));
        }
        send(MSG_REGISTER, data, callback);
    }

    /**
     * Removes the device from the user's devices in the host.
     */
    public void deleteDevice(String sn, String deviceId, String productId, Context context, DeleteCallback callback) {
        Bundle data = new Bundle();
        data.putString(KEY_SN, sn);
        data.putString(KEY_DEVICE_ID, deviceId);
        data.putString(KEY_PRODUCT_ID, productId);
        send(MSG_DELETE, data, callback);
    }

    /**
     * Asks the host for the device id it keeps for the earbud with this address; the response is
     * JSON with "deviceId".
     */
    public void queryDeviceId(String sn, String mac, Context context, DeleteCallback callback) {
        Bundle data = new Bundle();
        data.putString(KEY_SN, sn);
        data.putString(KEY_MAC, mac);
        send(MSG_QUERY_DEVICE_ID, data, callback);
    }

    /**
     * Asks the host for what it keeps of the user's device of this product (JSON).
     */
    public void requestDeviceInfo(String sn, String productId, Context context, DeleteCallback callback) {
        Bundle data = new Bundle();
        data.putString(KEY_SN, sn);
        data.putString(KEY_PRODUCT_ID, productId);
        send(MSG_QUERY_DEVICE_INFO, data, callback);
    }

    private void send(int what, Bundle data, final DeleteCallback callback) {
        IBinder binder = RePlugin.getGlobalBinder(HOST_DEVICE_SERVICE);
        if (binder == null) {
            LogUtils.logError(TAG, "host device service not available, request " + what);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(
                    () -> callback.onFailure(ERROR_NO_SERVICE, "host device service not available", ""));
            }
            return;
        }
        Message request = Message.obtain(null, what);
        request.setData(data);
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message answer) {
                if (callback == null) {
                    return;
                }
                String msg = answer.getData().getString(KEY_MSG, "");
                String response = answer.getData().getString(KEY_RESPONSE, "");
                if (answer.arg1 == 0) {
                    callback.onSuccess(answer.arg1, msg, response);
                } else {
                    callback.onFailure(answer.arg1, msg, response);
                }
            }
        });
        try {
            new Messenger(binder).send(request);
        } catch (RemoteException e) {
            LogUtils.logError(TAG, "host device service gone, request " + what);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(
                    () -> callback.onFailure(ERROR_NO_SERVICE, "host device service gone", ""));
            }
        }
    }
}
