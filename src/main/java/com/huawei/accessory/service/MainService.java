/*
 * Runs a bound service that, on each bind, prunes stored accessory data against the device ids
 * passed in the intent and then tries to start a silent firmware update on one connected Bluetooth
 * accessory. onBind hands the pruning to ThreadUtils.execute. That task ends by posting message 1
 * or 2 to ServiceHandler, and only message 1 makes its HandlerThread run loadAndConnect.
 * loadAndConnect reads silent-upgrade rows from the audio table, resets stale OTA flags, keeps
 * rows whose decoded MAC matches a system-connected Bluetooth device and passes them to
 * connectFirstUpdatable. That method queues at most one device in pendingQueue and opens an SPP
 * connection whose onConnected callback starts the OTA from a local .bin file.
 */
package com.huawei.accessory.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice.ConnectionListener;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.update.ChangeLogRequestBuilder;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.DbDeleteOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.storage.filter.DeviceInfo2Filter;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.ui.newota.manager.FirmwareManager;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.crypto.StringCodec;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * queryAudio Devices.
 *
 */
public class MainService extends Service {
    /**
     * tag.
     */
    private static final String TAG = "MainService";

    /**
     * Looper of the HandlerThread started in onCreate; onDestroy quits it, which ends that
     * thread's message loop.
     */
    private volatile Looper serviceLooper;

    /**
     * Set in onCreate and read from the ThreadUtils task in cleanupDevices, hence volatile; it
     * stays null when onCreate gets no looper.
     */
    private volatile ServiceHandler serviceHandler;

    /**
     * Devices handed to connectSpp are put here. connectFirstUpdatable ends its scan when it meets
     * a device already queued, which relies on AccessoryDeviceInfo equality through contains. The
     * deque is unbounded, so put does not block.
     */
    BlockingQueue<AccessoryDeviceInfo> pendingQueue = new LinkedBlockingDeque<AccessoryDeviceInfo>();

    /**
     * Replaced with a new QueryBuilder on every loadAndConnect run.
     */
    QueryBuilder<AccessoryDeviceInfo> cacheLoader;

    /**
     * Set true when a silent-update SPP connection succeeds and false when one fails.
     */
    private boolean silentUpdating = false;

    /**
     * Maps the key returned by CacheManager.getAesKey to "1" once a silent-update SPP connection
     * succeeds and to "0" when it fails; it is written from the ConnectionListener callbacks.
     */
    private Map<String, String> updateStatusMap = new ConcurrentHashMap<String, String>();

    @Override
    public void onCreate() {
        LogUtils.logVerbose(TAG, "MainService onCreate");
        super.onCreate();

        // A dedicated HandlerThread gives ServiceHandler its own looper, so loadAndConnect,
        // including its one-second sleep, runs off the main thread that delivers service lifecycle
        // calls.
        HandlerThread thread = new HandlerThread("IntentService[AccessoryMainService]");
        thread.start();

        serviceLooper = thread.getLooper();
        // getLooper returns null only if the thread is not alive; serviceHandler is then left
        // null.
        if (serviceLooper == null) {
            LogUtils.logError(TAG, "get mServiceLooper  error");
            return;
        }
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logVerbose(TAG, "MainService onStartCommand");
        // Returns the default start mode; starting the service only logs, and all work begins in
        // onBind.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logVerbose(TAG, "MainService onDestroy");
        // Removes the listener registered under the key "Battery", as onUnbind also does.
        DeviceStateManager.getInstance().unregisterListener("Battery");
        if (serviceLooper != null) {
            // Quitting the looper stops ServiceHandler, and messages still queued, such as a
            // pending 1 from cleanupDevices, are dropped.
            serviceLooper.quit();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logVerbose(TAG, "onBinder");
        ArrayList<String> deviceIds = null;
        // Reading the list extra unparcels the intent's extras. An ArrayIndexOutOfBoundsException
        // there is logged and treated like a missing list.
        try {
            if (intent != null) {
                deviceIds = intent.getStringArrayListExtra("deviceIds");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logError(TAG, "onBind, ArrayIndexOutOfBoundsException ");
        }
        // A null or absent list becomes empty, and an empty list makes cleanupDevices wipe all
        // stored accessory data.
        if (deviceIds == null) {
            deviceIds = new ArrayList<>();
        }
        // Each onBind call submits a cleanup pass to ThreadUtils.execute and returns a new
        // LocalBinder without waiting on it.
        cleanupDevices(deviceIds);
        return new LocalBinder();
    }

    /**
     * Keeps only data for devices whose id appears in deviceIds. With an empty list it clears the
     * audio, device-info and version-info tables, the NewOtaFiles and accessory private dirs and
     * all shared preferences, then posts 2, which ServiceHandler only logs. Otherwise it prunes
     * the device-info table and reloads the cache. It then deletes the files and rows of every
     * cached device whose resolved id is non-empty and not in deviceIds, removes the upgrade dir
     * and posts 1, which runs loadAndConnect.
     */
    private void cleanupDevices(final ArrayList<String> deviceIds) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 未传入设备ID时清空所有表、文件和缓存
                if (deviceIds.isEmpty()) {
                    DbDeleteOperator dbDelete = new DbDeleteOperator(MainService.this);
                    dbDelete.deleteAll(AccessoryDbHelper.audioTableName);
                    dbDelete.deleteAll(AccessoryDbHelper.deviceInfoTableName);
                    dbDelete.deleteAll(AccessoryDbHelper.versionInfoTableName);
                    CommonUtils.deleteAllFiles(getDir("NewOtaFiles", Context.MODE_APPEND));
                    CommonUtils.deleteAllFiles(getDir("accessory", Context.MODE_APPEND));
                    SharedPreferenceUtils.clear();
                    serviceHandler.sendEmptyMessage(2);
                    return;
                }
                // Drops device-info rows whose digest matches none of the passed ids, before
                // CacheManager is reloaded so the loop below works from freshly loaded data.
                deleteStaleOtaDevices(deviceIds);

                // 清除数据后重新加载一份设备信息
                CacheManager.getInstance().loadDeviceInfos();
                
                try {
                    // 查找需要删除的设备
                    List<String> mac = new ArrayList<String>();
                    List<String> ids = new ArrayList<String>();
                    List<String> urls = new ArrayList<String>();
                    List<AccessoryDeviceInfo> deviceList = CacheManager.getInstance().getDeviceInfoList();
                    for (int i = 0; i < deviceList.size(); i++) {
                        AccessoryDeviceInfo accessoryDeviceInfo = deviceList.get(i);
                        if (TextUtils.isEmpty(accessoryDeviceInfo.getDeviceKey())) {
                            continue;
                        }

                        // Rows whose key maps to no id are kept, as are rows whose id was passed
                        // in; only the rest are scheduled for deletion.
                        String deviceId = CacheManager.getInstance().getDeviceId(accessoryDeviceInfo.getDeviceKey());
                        if (TextUtils.isEmpty(deviceId) || deviceIds.contains(deviceId)) {
                            continue;
                        }

                        if (!mac.contains(accessoryDeviceInfo.getDeviceKey())) {
                            mac.add(accessoryDeviceInfo.getDeviceKey());
                            ids.add(accessoryDeviceInfo.getMac());
                        }

                        String url = accessoryDeviceInfo.getFileUrl();
                        if ((!TextUtils.isEmpty(url)) && (!urls.contains(url))) {
                            urls.add(url);
                        }
                    }

                    // 删除文件
                    for (String url : urls) {
                        LogUtils.logDebug(TAG, "====deleteFile url = " + url);
                        // Deletes the folder that holds the file: for "/a/b/fw.bin"
                        // lastIndexOf("/") is 4, so the tree "/a/b" is removed. A URL with no
                        // slash gives -1, and substring then throws a
                        // StringIndexOutOfBoundsException, which the catch below handles as an
                        // IndexOutOfBoundsException.
                        String path = url.substring(0, url.lastIndexOf("/"));
                        FileUtils.deleteFileTree(new File(path));
                    }

                    // 删除数据库中相关数据
                    String[] macArr = mac.toArray(new String[0]);
                    // Removes audio-table rows by device key, then the shared-preference entries
                    // derived from the stored MACs in ids.
                    removeDeviceFiles(macArr, ids);

                    // 删除升级文件
                    FileUtils.deleteFileTree(com.huawei.accessory.update.file.FileUtils.getUpgradeDir());
                    FileUtils.deleteFile(com.huawei.accessory.update.file.FileUtils.getUpgradeDir());
                } catch (NullPointerException | IndexOutOfBoundsException | ClassCastException | UnsupportedOperationException | IllegalArgumentException | ArrayStoreException e) {
                    LogUtils.logError(TAG, " deleteDevice exception occur");
                }
                // Posting 1 moves the reconnect step onto the service's HandlerThread, so
                // loadAndConnect runs after the pruning has finished or failed.
                serviceHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * deal stale devices.
     *
     * @param devices list of devices
     */
    public void resetStaleDevices(List<AccessoryDeviceInfo> devices) {
        // 处理异常设备
        if (devices == null) {
            return;
        }
        // Only rows with OTA state 1 are examined. A non-zero start time older than 4 * 60 * 60 *
        // 1000 = 14,400,000 ms (four hours) resets the state to 0. Equal current and new versions
        // also reset the OTA and download states and clear the new version. Rows that end with
        // state 0 get their OTA state, download state and file URL written back to the audio
        // table, keyed by the stored mac.
        for (AccessoryDeviceInfo deviceinfo : devices) {
            if (deviceinfo.getOtaState() != 1) {
                continue;
            }

            Long time = deviceinfo.getOtaStartTime();
            // The null and zero checks skip rows with no recorded start. For example, a start of
            // 1,000 and a clock of 14,401,001 give 14,400,001 > 14,400,000, so the state drops to
            // 0.
            if (time != null && time.longValue() != 0L && System.currentTimeMillis() - time > 4 * 60 * 60 * 1000) {
                deviceinfo.setOtaState(0);
            }

            // 假如新旧版本号一样表示ota结束
            if (("" + deviceinfo.getCurrentVersion()).equals(deviceinfo.getNewVersion())) {
                deviceinfo.setOtaState(0);
                deviceinfo.setDownloadState(0);
                deviceinfo.setNewVersion("");
            }

            // 更新到数据库
            if (deviceinfo.getOtaState() == 0) {
                DataStore<AccessoryDeviceInfo> dataStore = new DataStore<AccessoryDeviceInfo>(this);
                String[] fields = { AccessoryDeviceInfo.COLUMN_OTA_STATE, AccessoryDeviceInfo.COLUMN_DOWNLOAD_STATE, AccessoryDeviceInfo.COLUMN_FILE_URL };
                String[] values = { "" + deviceinfo.getOtaState(), "" + deviceinfo.getDownloadState(), deviceinfo.getFileUrl() };
                dataStore.update(AccessoryDbHelper.audioTableName, "mac", deviceinfo.getMac(), fields, values);
            }
        }
    }

    /**
     * Runs on the HandlerThread for message 1. It reads audio-table rows whose silent-upgrade
     * column is "1", resets stale OTA state, refreshes network state, keeps rows whose device is
     * connected over Bluetooth, requests their change logs, waits one second and then tries to
     * start one silent update among them.
     */
    private void loadAndConnect() {
        cacheLoader = new QueryBuilder<AccessoryDeviceInfo>(this);
        List<AccessoryDeviceInfo> accessoryDeviceInfos = cacheLoader.query(
                AccessoryDbHelper.audioTableName, new DeviceInfoFilter(),
                AccessoryDeviceInfo.COLUMN_SILENT_UPGRADE,
                "1");

        resetStaleDevices(accessoryDeviceInfos);

        NetworkUtils.updateNetworkState(this);
        // 获取到已经连接的蓝牙设备
        List<AccessoryDeviceInfo> connectedDevices = filterConnectedDevices(accessoryDeviceInfos);

        ChangeLogRequestBuilder.getInstance().requestChangeLogs(connectedDevices);

        try {
            // Sleeps on the handler thread, so other messages to ServiceHandler wait. An interrupt
            // is only printed and the method goes on.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.logVerbose(TAG, "conn");
        if (connectedDevices != null) {
            // 遍历连接
            connectFirstUpdatable(connectedDevices);
        }
    }

    /**
     * 获取到已经连接的蓝牙设备.
     *
     * @param mBondDevices 已配对的蓝牙
     * @return 已经配对以及连接的蓝牙
     */
    private List<AccessoryDeviceInfo> filterConnectedDevices(List<AccessoryDeviceInfo> mBondDevices) {
        // Returns the rows whose stored MAC, once decoded by StringCodec, equals the address of a
        // currently connected Bluetooth device; a row is added once for each matching device. A
        // null input gives an empty list, though the system list is fetched first.
        List<AccessoryDeviceInfo> connectedDevices = new ArrayList<AccessoryDeviceInfo>();
        ArrayList<BluetoothDevice> mDevices = getConnectedBluetoothDevices();
        if (mBondDevices == null) {
            return connectedDevices;
        }
        for (AccessoryDeviceInfo value : mBondDevices) {
            // 转换Mac地址失败跳过该值
            String mac = StringCodec.decode(value.getMac());
            if (null == mac) {
                continue;
            }
            for (BluetoothDevice device : mDevices) {
                if (mac.equals(device.getAddress())) {
                    connectedDevices.add(value);
                }
            }
        }
        LogUtils.logVerbose(TAG, "connectedSilenceDevices size = " + connectedDevices.size());
        return connectedDevices;
    }

    /**
     * 获取系统已连接的蓝牙设备.
     *
     * @return List<BluetoothDevice> 蓝牙设备集合
     */
    private ArrayList<BluetoothDevice> getConnectedBluetoothDevices() {
        // Uses reflection to call BluetoothAdapter.getConnectionState and
        // BluetoothDevice.isConnected. Bonded devices are checked only when the adapter reports
        // STATE_CONNECTED. Any reflection failure, or a null default adapter, is caught, and
        // whatever was collected so far is returned.
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method connectState = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            connectState.setAccessible(true);
            // Casting null to Object[] passes no arguments to the no-arg method; the Integer
            // result is unboxed and compared with STATE_CONNECTED.
            int state = ((Integer) connectState.invoke(localBluetoothAdapter, (Object[]) null)).intValue();
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                LogUtils.logDebug("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> bondedDevices = localBluetoothAdapter.getBondedDevices();
                if (bondedDevices == null) {
                    LogUtils.logDebug("BLUETOOTH", "bounded devices return null");
                    return devices;
                }
                LogUtils.logDebug("BLUETOOTH", "devices:" + bondedDevices.size());
                // Each bonded device is asked on its own whether it has a live connection, and
                // only those that do are returned.
                for (BluetoothDevice device : bondedDevices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    connectState.setAccessible(true);
                    boolean isConnected = (Boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        LogUtils.logDebug("BLUETOOTH", "connected:" + device.getName());
                        devices.add(device);
                    }
                }
            }
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NullPointerException | ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return devices;
    }



    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logVerbose(TAG, "MainService onUnbind");
        // Unbinding also removes the "Battery" listener; the default return value false means
        // onRebind will not be called.
        DeviceStateManager.getInstance().unregisterListener("Battery");
        return super.onUnbind(intent);
    }

    /**
     * 遍历连接.
     *
     * @param devices 设备集合
     */
    private void connectFirstUpdatable(List<AccessoryDeviceInfo> devices) {
        // Starts at most one silent update per call. The first device not in OTA state 1 whose new
        // version is non-empty and differs from its current version is queued and connected, and
        // then the scan ends. Reaching a device already in pendingQueue ends the scan too, so
        // later devices are not considered.
        LogUtils.logVerbose(TAG, " hasConn ");
        for (AccessoryDeviceInfo swVersionInfo : devices) {
            // Turns the stored MAC into the key the Bluetooth layer uses; here it is only logged
            // through CommonUtils.convertMac.
            String mac = CacheManager.getInstance().getAesKey(swVersionInfo.getMac());
            LogUtils.logVerbose(TAG, "mac:" + CommonUtils.convertMac(mac));
            // 升级中的设备不处理
            if (swVersionInfo.getOtaState() == 1) {
                continue;
            }
            // 等待升级的队列不处理
            if (pendingQueue.contains(swVersionInfo)) {
                break;
            }
            LogUtils.logVerbose(TAG, " versionInfo.getNewVersion()= " + swVersionInfo.getNewVersion());
            try {
                if (!TextUtils.isEmpty(swVersionInfo.getNewVersion()) && !(swVersionInfo.getNewVersion().equals(swVersionInfo.getCurrentVersion()))) {
                    // put on the unbounded deque returns immediately; the InterruptedException it
                    // declares is only printed.
                    pendingQueue.put(swVersionInfo);
                    connectSpp(swVersionInfo);
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens an SPP connection through BluetoothDeviceManager and, once connected, starts the OTA
     * from the local firmware file. getSilentOtaStatus is read before connecting and again in
     * onConnected, so a value of 1 at either point stops the update.
     */
    private void connectSpp(final AccessoryDeviceInfo deviceinfo) {
        LogUtils.logVerbose(TAG, " connSpp ");
        if (null == deviceinfo) {
            return;
        }
        // This key, not the stored value, is used for the connection, the status map, the firmware
        // folder and startOta, while database updates use the stored deviceinfo.getMac().
        final String mac = CacheManager.getInstance().getAesKey(deviceinfo.getMac());
        int silent_state = DeviceStateManager.getInstance().getSilentOtaStatus();
        if (silent_state == 1) {
            return;
        }

        // 连接SPP
        BluetoothDeviceManager.getInstance().connectDeviceWithListener(mac,
                new ConnectionListener() {
                    @Override
                    public void onConnectStarted() {
                        LogUtils.logVerbose(TAG, " onDeviceConnectStarted ");
                    }

                    @Override
                    public void onReconnecting() {
                        LogUtils.logVerbose(TAG, " onDeviceReconnecting ");
                    }

                    @Override
                    public void onConnected() {
                        LogUtils.logVerbose(TAG, "静默升级，spp连接成功");
                        if (DeviceStateManager.getInstance().getSilentOtaStatus() == 1) {
                            LogUtils.logVerbose(TAG, "静默升级被屏蔽，停止发起静默升级 ");
                            return;
                        }
                        // Recorded before the firmware file is checked, so the map reads "1" even
                        // when no OTA is started below.
                        updateStatusMap.put(mac, "1");
                        silentUpdating = true;
                        String path = com.huawei.accessory.update.file.FileUtils.getFirmwareDir(mac, deviceinfo.getModel());
                        if (TextUtils.isEmpty(path)) {
                            LogUtils.logError(TAG, "file path is empty, silent update stop");
                            return;
                        }
                        // The file name is the new version plus ".bin": with version "1.0.5" and
                        // folder D it becomes D/1.0.5.bin, normalized by
                        // StringUtils.normalizePath.
                        String fileName = deviceinfo.getNewVersion() + ".bin";
                        fileName = StringUtils.normalizePath(path + File.separator + fileName);
                        File file = new File(fileName);
                        if (file.exists()) {
                            try {
                                // getCanonicalPath resolves the path before it is passed to
                                // startOta with the version, the package hash, the literal 2 and
                                // the key.
                                fileName = file.getCanonicalPath();
                                DeviceStateManager.getInstance().startOta(fileName, deviceinfo.getNewVersion(), deviceinfo.getPackageHash(),
                                        2, mac);
                            } catch (IOException e) {
                                LogUtils.logError(TAG, "connSpp error");
                            }
                        } else {
                            // 文件不存在，重置数据库中的下载信息.
                            DataStore<AccessoryDeviceInfo> dataStore = new DataStore<AccessoryDeviceInfo>(MainService.this);
                            String[] fields = { AccessoryDeviceInfo.COLUMN_DOWNLOAD_STATE, AccessoryDeviceInfo.COLUMN_FILE_URL };
                            String[] values = { "" + 0, "" };
                            dataStore.update(AccessoryDbHelper.audioTableName, "mac", deviceinfo.getMac(), fields, values);
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        LogUtils.logVerbose(TAG, " onDeviceDisconnected ");
                    }

                    @Override
                    public void onConnectionFailed() {
                        LogUtils.logVerbose(TAG, "静默升级，spp连接失败");
                        // A failed connection clears silentUpdating and marks the key "0".
                        silentUpdating = false;
                        updateStatusMap.put(mac, "0");
                    }
                });
    }

    /**
     * 删除audio相关数据.
     *
     * @param mac      mac 地址
     * @param ids      设备标识，用于删除对应缓存
     */
    private void removeDeviceFiles(String[] mac, List<String> ids) {
        // mac holds device keys, used to delete audio-table rows, and ids holds stored MAC values.
        // Each id is decoded with StringCodec, re-encoded by DeviceIdEncoder.encode and hashed
        // with salt, and the resulting name is removed from shared preferences; an empty name is
        // skipped. An empty key array returns before anything is removed, even if ids is not
        // empty.
        if (mac == null || mac.length == 0) {
            return;
        }
        DbDeleteOperator operator = new DbDeleteOperator(MainService.this);

        // 删除audio表数据
        operator.delete(AccessoryDbHelper.audioTableName, AccessoryDeviceInfo.COLUMN_DEVICE_KEY, mac);

        // 接着删除audio缓存
        if (ids == null || ids.size() == 0) {
            return;
        }
        for (String id : ids) {
            String fileName = DeviceIdEncoder.shaWithSalt(DeviceIdEncoder.encode(StringCodec.decode(id)));
            if (!StringUtils.isEmpty(fileName)) {
                SharedPreferenceUtils.remove(fileName);
            }
        }
    }

    /**
     * Deletes device-info rows whose stored digest matches the salted hash of none of the given
     * ids, then removes old firmware folders through FirmwareManager. A null or empty id list
     * returns at once without either step, while an empty table still clears the old folders.
     */
    private void deleteStaleOtaDevices(ArrayList<String> peerDeviceIds) {
        if (peerDeviceIds == null || peerDeviceIds.size() == 0) {
            return;
        }

        List<DeviceInfo2> deviceInfoList = new QueryBuilder(this).query(AccessoryDbHelper.deviceInfoTableName, new DeviceInfo2Filter());
        if (deviceInfoList == null || deviceInfoList.isEmpty()) {
            // 删除旧文件夹
            FirmwareManager.deleteOldFiles();
            return;
        }
        for (DeviceInfo2 deviceInfo2 : deviceInfoList) {         
            boolean needsDelete = true;
            // Empty ids never match. A row is kept as soon as one non-empty id hashes to its
            // digest, though the loop still checks the remaining ids.
            for (String peerDeviceId : peerDeviceIds) {
                LogUtils.logDebug(TAG, "AesUtils.shaWtihSalt(deviceId)= " + DeviceIdEncoder.shaWithSalt(peerDeviceId));
                if (TextUtils.isEmpty(peerDeviceId)){
                    continue;
                }
                String dbDeviceIdDig = DeviceIdEncoder.shaWithSalt(peerDeviceId);
                if (!TextUtils.isEmpty(dbDeviceIdDig) && dbDeviceIdDig.equals(deviceInfo2.getDeviceIdDigest())){
                    // 库中存在此设备,不需要删除
                    needsDelete = false;
                }
            }
            LogUtils.logDebug(TAG, " needsDelete= " + needsDelete);
            if (needsDelete) {
                DbDeleteOperator operator = new DbDeleteOperator(MainService.this);
                // 数据库删除设备
                operator.delete(AccessoryDbHelper.deviceInfoTableName, DeviceInfo2.COLUMN_ID, deviceInfo2.getId());
            }
        }

        // 删除旧文件夹
        FirmwareManager.deleteOldFiles();
    }

    /**
     * 服务Handler 用于同步逻辑.
     */
    private final class ServiceHandler extends Handler {
        /**
         * Bound to the HandlerThread looper from onCreate, so handleMessage runs messages one
         * after another on that thread.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            // 1 comes from a finished or failed partial cleanup and triggers loadAndConnect. 2
            // comes from the full wipe and only logs, so no reconnect happens when no device ids
            // were given.
            if (msg.what == 1) {
                loadAndConnect();
            } else if (msg.what == 2) {
                LogUtils.logVerbose(TAG, "不进行操作");
            } else {
                LogUtils.logError(TAG, " not support for msg=" + msg.what);
            }
        }
    }

    /**
     * LocalBinder.
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a client in the same process reach the service instance through the IBinder
         * returned by onBind.
         */
        public MainService getService() {
            return MainService.this;
        }
    }
}
