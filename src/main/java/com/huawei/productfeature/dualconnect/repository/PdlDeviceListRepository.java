/*
 * Loads the list of devices for the view and relays PdlDeviceManager's change events to a
 * PdlDeviceListListener through a listener registered in the constructor. startListening serves
 * the manager's current list when it has entries; otherwise it falls back to stopListening, which
 * fetches a fresh one. If the preferred address is not a colon-separated MAC, stopListening first
 * queries the local address, retrying while it is empty, stores it, and then clears the cached
 * devices and sends the list query. That query only reports whether the send succeeded, and this
 * class passes lists to the callback only from startListening and onListRefreshed. clearDevices
 * removes the registration.
 */
package com.huawei.productfeature.dualconnect.repository;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.StringResult;
import com.huawei.accessory.data.listener.DataChangeListener;
import com.huawei.accessory.data.listener.ListenerOwner;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

import java.util.ArrayList;

/**
 * Model层实现 查询PDL设备列表实现类
 *
 */
public class PdlDeviceListRepository implements ListenerOwner, PdlDeviceListContract {
    private final String tag = "PdlDeviceListRepository";
    /**
     * Bound to the main looper, so the delayed resend runs on the main thread whichever thread the
     * failed send came from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PdlDeviceListListener callback;
    /**
     * Counts address retries over this object's whole life, since nothing here resets it; once
     * three retries are used, later empty replies are stored at once.
     */
    private int retryCount = 0;

    public PdlDeviceListRepository(PdlDeviceListListener callback) {
        this.callback = callback;
        PdlDeviceManager.getInstance().addListener(this, new DataChangeListener<PDLDeviceInfo>() {
            @Override
            public void onItemChanged(PDLDeviceInfo data, int tag) {
                LogUtils.logInfo(PdlDeviceListRepository.this.tag, "update device");
                // Only tag 0 is forwarded, as a selection; changes with any other tag are dropped
                // here.
                if (tag == 0 && callback != null) {
                    callback.onDeviceSelected(data);
                }
            }

            @Override
            public void onListRefreshed(ArrayList<PDLDeviceInfo> dataList) {
                LogUtils.logInfo(PdlDeviceListRepository.this.tag, "updateList");
                if (callback != null) {
                    callback.onDeviceListChanged(dataList);
                }
            }

            @Override
            public void onItemMoved(PDLDeviceInfo data, int position) {
                LogUtils.logInfo(PdlDeviceListRepository.this.tag, "notifyItemMoved");
                if (callback != null) {
                    callback.onDeviceStateChanged(data, position);
                }
            }

            @Override
            public void onItemRemoved(PDLDeviceInfo data) {
                LogUtils.logInfo(PdlDeviceListRepository.this.tag, "notifyItemRemoved");
                if (callback != null) {
                    callback.onDeviceRemoved(data);
                }
            }
        });
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void startListening() {
        if (callback == null) {
            return;
        }

        LogUtils.logInfo(tag, "getPdlDevices");
        ArrayList<PDLDeviceInfo> deviceList = PdlDeviceManager.getInstance().getDeviceList();
        // An empty list is treated as no cache, so a fresh fetch runs instead of showing an empty
        // list.
        if (deviceList.isEmpty()) {
            stopListening();
        } else {
            callback.onDeviceListChanged(deviceList);
        }
    }

    @Override
    public void stopListening() {
        LogUtils.logInfo(tag, "getPdlDevicesLatest");
        // The manager's notify listener is registered on every call, before the address check and
        // before any query is sent.
        PdlDeviceManager.getInstance().registerNotifyListener();
        if (CommonUtils.isColonSeparatedMac(PdlDeviceManager.getInstance().getPreferredAddress())) {
            requestDevicesFromMbb();
        } else {
            requestLocalAddress();
        }
    }

    @Override
    public void refreshDevices() {
        PdlDeviceManager.getInstance().resetDeviceCount();
    }

    @Override
    public void clearDevices() {
        LogUtils.logInfo(tag, "unregisterListeners");
        PdlDeviceManager.getInstance().removeListener(this);
    }

    private void requestLocalAddress() {
        LogUtils.logInfo(tag, "getLocalAddress()" + retryCount);
        MbbProtocolApi.getInstance().queryStringResult(new ResultCallback<StringResult, Integer>() {
            @Override
            public void onSuccess(StringResult result) {
                // A null result counts as an empty address and takes the same retry path as a
                // failure.
                String addr = result == null ? "" : result.getResult();
                onLocalAddressResult(addr);
            }

            @Override
            public void onFailure(Integer err) {
                onLocalAddressResult("");
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    private void onLocalAddressResult(String result) {
        LogUtils.logInfo(tag, "onGetLocalAddrResult()");
        // 地址为空时最多重试3次
        if (TextUtils.isEmpty(result) && retryCount < 3) {
            // The next query is sent before the count rises. Starting from 0, empty replies lead
            // to retries at counts 0, 1 and 2, so there are at most four queries, and the fourth
            // empty reply is stored.
            requestLocalAddress();
            retryCount++;
        } else {
            // Stores the address even when it is still empty after the retries run out, then asks
            // for the device list anyway.
            PdlDeviceManager.getInstance().setPreferredAddress(result);
            requestDevicesFromMbb();
        }
    }

    private void requestDevicesFromMbb() {
        LogUtils.logInfo(tag, "getDevicesFromMbb()");
        // Cached devices are dropped before the query is sent, whether or not the send then
        // succeeds.
        PdlDeviceManager.getInstance().clearCachedDevices();
        boolean sendSuccess = MbbProtocolApi.getInstance()
            .queryBooleanG(DeviceInfoManager.getInstance().getDeviceSn());
        LogUtils.logInfo(tag, "getDevicesFromMbb->sendSuccess=" + sendSuccess);
        if (!sendSuccess) {
            // A failed send is retried once after 150 ms; the resend's result is not checked, so
            // no further attempts follow.
            handler.postDelayed(() -> sendMbbRequest(), 150L);
        }
    }

    private static void sendMbbRequest() {
        MbbProtocolApi.getInstance().queryBooleanG(DeviceInfoManager.getInstance().getDeviceSn());
    }
}
