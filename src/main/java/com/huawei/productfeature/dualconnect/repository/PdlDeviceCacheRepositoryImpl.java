/*
 * Persists, loads and deletes per-headset lists of secure-association devices through
 * PdlDeviceDao. Rows are keyed by the value DeviceIdEncoder.shaWithSalt derives from the headset
 * MAC. Database work runs on ThreadUtils' executor, and loaded lists are posted to the main looper
 * before they reach the callback. Saving replaces the whole list: rows for that key are deleted,
 * then the filtered new entries are written. An empty derived key stops the operation after a log
 * line.
 */
package com.huawei.productfeature.dualconnect.repository;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.storage.entity.PdlDevice;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.MacUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.productfeature.dualconnect.database.PdlDeviceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全关联设备缓存仓库实现
 */
public class PdlDeviceCacheRepositoryImpl implements PdlDeviceCacheContract {
    /**
     * Bound to the main looper so cache results reach the callback on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PdlDeviceCacheCallback callback;

    public PdlDeviceCacheRepositoryImpl(PdlDeviceCacheCallback callback) {
        this.callback = callback;
    }

    /**
     * 用于存储缓存列表
     *
     * @param headsetMac 耳机mac，用于区分不同耳机的缓存
     * @param deviceList 待存储列表
     */
    @Override
    public void saveDeviceList(String headsetMac, ArrayList<PDLDeviceInfo> deviceList) {
        LogUtils.info("PdlDeviceCacheRepository", "savePdlDeviceList()");
        ThreadUtils.execute(() -> {
            // Save does not validate the MAC first, unlike query and clear; the empty-key check is
            // its only guard.
            String headsetMacEnc = DeviceIdEncoder.shaWithSalt(headsetMac);
            if (TextUtils.isEmpty(headsetMacEnc)) {
                LogUtils.info("PdlDeviceCacheModel", "shaWtihSalt mac is null");
                return;
            }
            PdlDeviceDao dao = new PdlDeviceDao();
            // Deleting before saving gives replace semantics, so a null list just empties the
            // cache for this headset.
            dao.deleteByHeadsetMac(headsetMacEnc);
            dao.saveDevices(buildCacheEntries(headsetMacEnc, deviceList));
        });
    }

    /**
     * 查询设备缓存
     *
     * @param headsetMac 耳机mac，用于区分不同耳机的缓存
     */
    @Override
    public void queryCacheList(String headsetMac) {
        LogUtils.info("PdlDeviceCacheRepository", "queryCacheList()");
        if (callback == null) {
            return;
        }
        if (!MacUtils.isValidMac(headsetMac)) {
            // An invalid MAC answers at once with an empty list on the caller's thread, without
            // touching the database.
            ArrayList<PDLDeviceInfo> deviceList = new ArrayList<>();
            callback.onCacheListLoaded(deviceList);
            return;
        }
        ThreadUtils.execute(() -> loadCacheList(headsetMac));
    }

    private void loadCacheList(String headsetMac) {
        LogUtils.info("PdlDeviceCacheRepository", "queryCacheList()");
        String headsetMacEnc = DeviceIdEncoder.shaWithSalt(headsetMac);
        if (TextUtils.isEmpty(headsetMacEnc)) {
            LogUtils.info("PdlDeviceCacheRepository", "shaWtihSalt mac is null");
            // Returns without invoking the callback, so the caller gets no answer in this case.
            return;
        }
        List<PdlDevice> cacheEntries = new PdlDeviceDao().loadDevices(headsetMacEnc);
        ArrayList<PDLDeviceInfo> deviceList = toDeviceInfos(cacheEntries);
        if (callback != null) {
            // Posted rather than called directly, because this runs on a worker thread.
            mainHandler.post(() -> notifyCacheList(deviceList));
        }
    }

    private void notifyCacheList(ArrayList<PDLDeviceInfo> list) {
        callback.onCacheListLoaded(list);
    }

    /**
     * 清除缓存
     *
     * @param headsetMac 耳机mac，用于区分不同耳机的缓存
     */
    @Override
    public void clearCacheList(String headsetMac) {
        // An invalid MAC is ignored, with no callback and no log.
        if (!MacUtils.isValidMac(headsetMac)) {
            return;
        }
        ThreadUtils.execute(() -> deleteCache(headsetMac));
    }

    /**
     * Static because it needs neither the callback nor the handler.
     */
    private static void deleteCache(String headsetMac) {
        LogUtils.debug("PdlDeviceCacheRepository", "clearCacheList()");
        String headsetMacEnc = DeviceIdEncoder.shaWithSalt(headsetMac);
        if (TextUtils.isEmpty(headsetMacEnc)) {
            LogUtils.info("PdlDeviceCacheRepository", "clearCacheList->shaWtihSalt mac is null");
            return;
        }
        PdlDeviceDao dao = new PdlDeviceDao();
        dao.deleteByHeadsetMac(headsetMacEnc);
    }

    private ArrayList<PdlDevice> buildCacheEntries(String headsetMac,
            ArrayList<PDLDeviceInfo> deviceList) {
        ArrayList<PdlDevice> cacheEntries = new ArrayList<>();
        if (deviceList == null) {
            LogUtils.error("PdlDeviceCacheRepository", "deviceList is null");
            return cacheEntries;
        }
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            PDLDeviceInfo device = deviceList.get(i);
            // An entry with an empty name is skipped but still uses up an index: for the names A,
            // empty, B the stored show indexes are 0 and 2.
            if (TextUtils.isEmpty(device.getPdlDeviceName())) {
                continue;
            }
            PdlDevice cacheEntry = new PdlDevice();
            cacheEntry.setHeadsetMac(headsetMac);
            cacheEntry.setDeviceName(device.getPdlDeviceName());
            cacheEntry.setDeviceType(device.getPdlDeviceType());
            cacheEntry.setShowIndex(i);
            cacheEntries.add(cacheEntry);
        }
        return cacheEntries;
    }

    /**
     * Only the name and type are copied back; the show index and headset key are dropped, and the
     * order follows what loadDevices returns.
     */
    private ArrayList<PDLDeviceInfo> toDeviceInfos(List<PdlDevice> cacheEntries) {
        ArrayList<PDLDeviceInfo> deviceList = new ArrayList<>();
        if (cacheEntries == null) {
            return deviceList;
        }
        int size = cacheEntries.size();
        for (int i = 0; i < size; i++) {
            PdlDevice cacheEntry = cacheEntries.get(i);
            PDLDeviceInfo deviceInfo = new PDLDeviceInfo();
            deviceInfo.setPdlDeviceName(cacheEntry.getDeviceName());
            deviceInfo.setPdlDeviceType(cacheEntry.getDeviceType());
            deviceList.add(deviceInfo);
        }
        return deviceList;
    }
}
