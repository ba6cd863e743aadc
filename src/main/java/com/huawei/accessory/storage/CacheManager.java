/*
 * Keeps a process-wide in-memory cache of audio table device rows, plus two maps that link each
 * raw MAC, serial number and device ID to its StringCodec-encoded form in both directions.
 * loadDeviceInfos fills the list and the maps from the database, and the get and put methods then
 * read and extend the maps. The maps are concurrent, but the list is a plain ArrayList handed out
 * by reference.
 */
package com.huawei.accessory.storage;

import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.crypto.StringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 作用：管理缓存
 */

public class CacheManager {

    /**
     * Created lazily by double-checked locking on the dedicated lock object; volatile makes the
     * published instance visible to threads that skip the lock.
     */
    private static volatile CacheManager instance = null;
    private static final Object lock = new Object();


    private ConcurrentHashMap<String, AccessoryDeviceInfo> deviceInfoMap = new ConcurrentHashMap<>();
    // 编码值与原值的双向映射
    private ConcurrentHashMap<String, String> aesKeyMap = new ConcurrentHashMap<>();

    /**
     * Appended to only inside the synchronized loadDeviceInfos, while getDeviceInfoList hands out
     * this same list with no copy or lock.
     */
    private List<AccessoryDeviceInfo> deviceInfoList = new ArrayList<>();

    // deviceID map
    private ConcurrentHashMap<String, String> deviceIdMap = new ConcurrentHashMap<>();

    private boolean initialized = false;

    private CacheManager() {
        LogUtils.logDebug("CacheManager", "CacheManager constructor");
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" for a null or empty mac, which also keeps a null key away from
     * ConcurrentHashMap.get, and returns null when the key has no entry.
     */
    public String getAesKey(String mac) {
        if (aesKeyMap == null || TextUtils.isEmpty(mac)) {
            LogUtils.logError("CacheManager", "aesKeyMap is NULL.");
            return "";
        }
        return aesKeyMap.get(mac);
    }

    // 设置缓存映射
    public void putAesKey(String mac, String aesKey) {
        // Null or empty arguments are silently dropped because ConcurrentHashMap rejects nulls;
        // only the mac-to-aesKey direction is written, unlike loadDeviceInfos, which stores both.
        if (aesKeyMap != null && !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(aesKey)) {
            aesKeyMap.put(mac, aesKey);
        }
    }

    // 设置缓存映射
    public void putDeviceId(String deviceId, String serialNumber) {
        // Writes the single direction deviceId to serialNumber and overwrites any earlier entry
        // for that deviceId.
        if (deviceIdMap != null && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(serialNumber)) {
            deviceIdMap.put(deviceId, serialNumber);
        }
    }

    // 获取缓存映射
    public String getDeviceId(String deviceId) {
        // deviceId must not be null, since ConcurrentHashMap.get throws NullPointerException on a
        // null key; an unknown key yields null.
        if (deviceIdMap == null) {
            LogUtils.logError("CacheManager", "deviceIDMap is NULL.");
            return "";
        }
        return deviceIdMap.get(deviceId);
    }

    public List<AccessoryDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    /**
     * Synchronized on the instance so two loads cannot interleave. Each call appends every queried
     * row again without clearing, so a repeat call duplicates the list entries while the map
     * entries are simply overwritten; it always returns true.
     */
    public synchronized boolean loadDeviceInfos() {
        List<AccessoryDeviceInfo> entities;
        QueryBuilder<AccessoryDeviceInfo> deviceInfoQueryBuilder = new QueryBuilder<AccessoryDeviceInfo>(DeviceInfoManager.getInstance().getAppContext());
        entities = deviceInfoQueryBuilder.query(AccessoryDbHelper.audioTableName, new DeviceInfoFilter());
        for (AccessoryDeviceInfo device : entities) {
            deviceInfoList.add(device);

            String encodedMac = StringCodec.encode(device.getAddress());
            String encodedDeviceId = "";
            String encodedSn = "";
            // The literal string "null" is treated like an empty value, so such IDs get no encoded
            // form and no map entries.
            if (!TextUtils.isEmpty(device.getDeviceId()) && !"null".equals(device.getDeviceId())) {
                encodedDeviceId = StringCodec.encode((device.getDeviceId()));
            }
            if (!TextUtils.isEmpty(device.getSerialNumber()) && !"null".equals(device.getSerialNumber())) {
                encodedSn = StringCodec.encode((device.getSerialNumber()));
            }

            // Both directions share one map: for a MAC M with encoding E, it holds both E to M and
            // M to E.
            if (!TextUtils.isEmpty(encodedMac) && !TextUtils.isEmpty(device.getAddress()) && !"null".equals(device.getAddress())) {
                aesKeyMap.put(encodedMac, device.getAddress());
                aesKeyMap.put(device.getAddress(), encodedMac);
            }

            if (!TextUtils.isEmpty(encodedDeviceId) && !TextUtils.isEmpty(device.getDeviceId()) && !"null".equals(device.getDeviceId())) {
                deviceIdMap.put(encodedDeviceId, device.getDeviceId());
                deviceIdMap.put(device.getDeviceId(), encodedDeviceId);
            }

            // Serial numbers go into aesKeyMap, not deviceIdMap, so getAesKey resolves them as
            // well.
            if (!TextUtils.isEmpty(encodedSn) && !TextUtils.isEmpty(device.getSerialNumber())) {
                aesKeyMap.put(encodedSn, device.getSerialNumber());
                aesKeyMap.put(device.getSerialNumber(), encodedSn);
            }

            try {
                // Pauses 50 ms per row while holding the lock, so 20 devices add about one second.
                // After an interrupt the flag stays set, so the remaining rows load without the pause.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        return true;
    }
}
