/*
 * Keeps the current device's OTA state in memory, reached through getInstance. On a background
 * thread, loadDeviceInfo reads the device row keyed by the encoded serial number, or inserts it,
 * and loads the version rows it links into deviceVersionInfo. The getters answer from that cached
 * copy. Once loading has finished, a target version set by setTargetVersion is compared with the
 * current version name to turn DeviceInfoManager's Hota flag on or off. Other methods pass version
 * checks and downloads to a HotaUpdateHelper, start the background OTA service or a silent
 * install, and mirror result listeners onto DeviceStateManager.
 */
package com.huawei.accessory.ui.newota.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.db.DatabaseQuery;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.db.DbTables;
import com.huawei.accessory.db.DeviceIdResolver;
import com.huawei.accessory.db.dataObject.AccessoryVersionInfo;
import com.huawei.accessory.db.mapper.ColumnFilter;
import com.huawei.accessory.ota.DeviceResultListener;
import com.huawei.accessory.service.OtaService;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.hota.download.HotaFileBean;
import com.huawei.accessory.hota.task.HotaUpdateHelper;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.ui.newota.bean.DeviceVersionInfo;
import com.huawei.accessory.ui.newota.bean.VersionInfo;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.accessory.utils.bean.NotifyFileBean;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OtaManager {
    private static final String TAG = "a";
    /**
     * Stays false until the first loadDeviceInfo task ends; until then setTargetVersion only
     * stores the target.
     */
    private volatile boolean initialized = false;
    /**
     * An empty target means none was set, and loadDeviceInfo then leaves the Hota flag alone.
     */
    private volatile String targetVersion = "";
    private HotaUpdateHelper downloader;

    /**
     * Both query objects are recreated on each load from the application context.
     */
    private QueryBuilder<DeviceInfo2> deviceInfoDao;
    private QueryBuilder<VersionInfo> versionInfoDao;

    /**
     * Until the first load ends, getters read the default empty objects and return empty strings
     * or defaults.
     */
    private DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();

    /**
     * Listeners of the update results, by tag, and what each is registered with on
     * DeviceStateManager.
     */
    private final Map<String, DeviceResultListener> resultListeners = new ConcurrentHashMap<>();

    public OtaManager() {
        downloader = new HotaUpdateHelper();
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once under the class-loading rules.
     */
    public static OtaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Example: set to "2.0" before loading, the value waits and is applied at the end of
     * loadDeviceInfo. Set afterwards, it is applied at once, and even an empty value then turns
     * the Hota flag off.
     */
    public void setTargetVersion(String version) {
        targetVersion = version;
        if (initialized) {
            applyTargetVersion();
        }
    }

    public void setCallback(okhttp3.Callback call) {
        downloader.checkNewVersion(call);
    }

    /**
     * Marks the device row as having a new version, on a worker thread; the cached
     * deviceVersionInfo is not reloaded here.
     */
    public void syncDeviceInfo() {
        ThreadUtils.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String macId = DeviceIdEncoder.encode(DeviceInfoManager.getInstance().getDeviceSn());
                        String[] key = {
                                DeviceInfo2.hasNewVerColumn, DeviceInfo2.updateTimeColumn,
                        };
                        String[] value = {
                                "1", "" + System.currentTimeMillis(),
                        };
                        DataStore<List<DeviceInfo2>> ds = new DataStore<>(
                                DeviceInfoManager.getInstance().getAppContext());
                        ds.update(AccessoryDbHelper.deviceInfoTableName, DeviceInfo2.macColumn,
                                macId, key, value);
                    }
                });
    }

    /**
     * The three request methods pass their arguments unchanged to the helper, which reports
     * through the given callback.
     */
    public void requestVersionCheck(String version, String title, DownloadCallback<HotaFileBean> back) {
        downloader.queryFirmwareInfo(version, title, back);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestFileList(String paras, String dates, DownloadCallback<List<String>> back) {
        downloader.queryChangeLog(paras, dates, back);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestNotifyFile(String dates, String valueI, String version,
                                  DownloadCallback<NotifyFileBean> back) {
        downloader.queryNotifyFile(dates, valueI, version, back);
    }

    /**
     * Load device info.
     */
    public void loadDeviceInfo() {
        // Pick device version
        ThreadUtils.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        deviceInfoDao =
                                new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());

                        // Set before the lookup, on the object that is about to be replaced when a
                        // stored row exists.
                        deviceVersionInfo.getDeviceInfo().setSerialNumber(
                                DeviceInfoManager.getInstance().getDeviceSn());
                        String macId = DeviceIdEncoder.encode(DeviceInfoManager.getInstance().getDeviceSn());
                        List<DeviceInfo2> infoList =
                                deviceInfoDao.query(
                                        AccessoryDbHelper.deviceInfoTableName,
                                        new com.huawei.accessory.storage.filter.OtaDeviceInfoFilter(),
                                        DeviceInfo2.macColumn,
                                        macId);

                        if (infoList != null && !infoList.isEmpty()) {
                            LogUtils.logInfo(
                                    TAG,
                                    " ------- the device is exist currentVersionItemId = "
                                            + deviceVersionInfo.getDeviceInfo().getCurrentVersionItemId());

                            // The stored row replaces the cached device object. The version
                            // objects below are replaced only when their rows are found, so a
                            // missing row leaves the earlier ones in place.
                            deviceVersionInfo.setDeviceInfo(infoList.get(0));

                            // Item ids below 1, such as the default 0 or the -1 written after an
                            // upgrade without a version row, mean no link and skip the lookup.
                            if (deviceVersionInfo.getDeviceInfo().getCurrentVersionItemId() >= 1) {
                                // find current version info
                                versionInfoDao =
                                        new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());
                                List<VersionInfo> currentList =
                                        versionInfoDao.query(
                                                AccessoryDbHelper.versionInfoTableName,
                                                new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                                                VersionInfo.versionItemIdColumn,
                                                deviceVersionInfo.getDeviceInfo().getCurrentVersionItemId() + "");

                                if (currentList != null && !currentList.isEmpty()) {
                                    deviceVersionInfo.setCurrentVersion(currentList.get(0));
                                }
                            }

                            if (deviceVersionInfo.getDeviceInfo().getNewVersionItemId() >= 1) {
                                // find new version info
                                versionInfoDao =
                                        new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());
                                List<VersionInfo> newVerList =
                                        versionInfoDao.query(
                                                AccessoryDbHelper.versionInfoTableName,
                                                new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                                                VersionInfo.versionItemIdColumn,
                                                deviceVersionInfo.getDeviceInfo().getNewVersionItemId() + "");

                                if (newVerList != null && !newVerList.isEmpty()) {
                                    deviceVersionInfo.setNewVersion(newVerList.get(0));
                                }
                            }
                        } else {
                            LogUtils.logInfo(TAG, " ------- the device is null ,we need to insert it ");
                            // insert device info to the database
                            DbInsertOperator ops =
                                    new DbInsertOperator(
                                            DeviceInfoManager.getInstance().getAppContext());
                            // Thirteen keys and thirteen values by position. Both version links
                            // start null and both flags "0", so the next load finds the row but no
                            // linked versions. The cached object keeps its defaults on this path.
                            String[] keys = {
                                    DeviceInfo2.macColumn,
                                    DeviceInfo2.snColumn,
                                    DeviceInfo2.modelIdColumn,
                                    DeviceInfo2.deviceIdColumn,
                                    DeviceInfo2.productIdColumn,
                                    DeviceInfo2.otaPackageNameColumn,
                                    DeviceInfo2.remarkColumn,
                                    DeviceInfo2.curVerItemIdColumn,
                                    DeviceInfo2.curVerCodeColumn,
                                    DeviceInfo2.hasNewVerColumn,
                                    DeviceInfo2.isNewVerDnColumn,
                                    DeviceInfo2.newVerItemIdColumn,
                                    DeviceInfo2.createTimeColumn
                            };
                            // The sn column receives the encoded device name and device_id the
                            // encoded hardware version, while the mac column gets the encoded
                            // serial number used as the lookup key.
                            String[] value = {
                                    macId,
                                    DeviceIdEncoder.encode(DeviceInfoManager.getInstance().getDeviceName()),
                                    DeviceInfoManager.getInstance().getDeviceModel(DeviceInfoManager.getInstance().getDeviceSn()),
                                    DeviceIdEncoder.encode(DeviceInfoManager.getInstance().getHardwareVersion()),
                                    DeviceInfoManager.getInstance().getProductId(),
                                    DeviceInfoManager.getInstance().getDeviceAddress(),
                                    "",
                                    null,
                                    "",
                                    "0",
                                    "0",
                                    null,
                                    System.currentTimeMillis() + ""
                            };

                            ops.insert(AccessoryDbHelper.deviceInfoTableName, keys, value);
                        }

                        // The flag is set before targetVersion is read, so a target set from here
                        // on is applied by setTargetVersion itself.
                        initialized = true;
                        if (!TextUtils.isEmpty(targetVersion)) {
                            applyTargetVersion();
                        }

                        LogUtils.logInfo(TAG, " ------- the deviceVersionInfo = " + deviceVersionInfo);
                    }
                });
    }

    /**
     * Gets new version name.
     *
     * @return the new version name
     */
    public String getNewVersionName() {
        // Returns "" when no new version is linked, meaning the item id is below 1, or when the
        // linked version's row was not loaded.
        return deviceVersionInfo.getDeviceInfo().getNewVersionItemId() >= 1
                && deviceVersionInfo.getNewVersion() != null
                ? deviceVersionInfo.getNewVersion().getVersion()
                : "";
    }

    /**
     * These four getters return "" when no new version is linked and otherwise read the new
     * version row cached by loadDeviceInfo.
     */
    public String getNewVersionId() {
        return deviceVersionInfo.getDeviceInfo().getNewVersionItemId() >= 1
                ? deviceVersionInfo.getNewVersion().getVersionId()
                : "";
    }

    public String getNewVersionSize() {
        return deviceVersionInfo.getDeviceInfo().getNewVersionItemId() >= 1
                ? deviceVersionInfo.getNewVersion().getTotalFileSize()
                : "";
    }

    public String getNewZipName() {
        return deviceVersionInfo.getDeviceInfo().getNewVersionItemId() >= 1
                ? deviceVersionInfo.getNewVersion().getZipName()
                : "";
    }

    public String getNewFirmwareName() {
        return deviceVersionInfo.getDeviceInfo().getNewVersionItemId() >= 1
                ? deviceVersionInfo.getNewVersion().getFirmwareName()
                : "";
    }

    /**
     * Gets current version id.
     *
     * @return the current version id
     */
    public String getCurrentVersionId() {
        String currentVesion = "";
        // Gated on DeviceInfoManager's Hota flag: while it is off the id is "" even when a current
        // version is linked.
        if (DeviceInfoManager.getInstance().isHotaEnabled()) {
            currentVesion =
                    deviceVersionInfo.getDeviceInfo().getCurrentVersionItemId() >= 1
                            ? deviceVersionInfo.getCurrentVersion().getVersionId()
                            : "";
        } else {
            currentVesion = "";
        }
        return currentVesion;
    }

    /**
     * Gets current version name.
     *
     * @return the current version name
     */
    public String getCurrentVersionName() {
        String currentVesion = "";
        // Unlike the id and size getters, this does not look at the Hota flag, which lets
        // applyTargetVersion decide the flag from it. It needs both a non-empty version code on
        // the device row and a link of at least 1.
        if (!TextUtils.isEmpty(deviceVersionInfo.getDeviceInfo().getCurrentVersionCode())
                && deviceVersionInfo.getDeviceInfo().getCurrentVersionItemId() >= 1) {
            return deviceVersionInfo.getCurrentVersion().getVersion();
        } else {
            currentVesion = "";
        }

        return currentVesion;
    }

    /**
     * Apply target version.
     */
    public void applyTargetVersion() {
        // Example: with current version name "V1.2" and target "v1.2", the case-insensitive match
        // turns the flag on and passes the current version id to setLastError. An empty name or
        // any mismatch turns it off.
        if (!TextUtils.isEmpty(getCurrentVersionName())
                && getCurrentVersionName().equalsIgnoreCase(targetVersion)) {
            DeviceInfoManager.getInstance().setHotaEnabled(true);
            DeviceInfoManager.getInstance()
                    .setLastError(deviceVersionInfo.getCurrentVersion().getVersionId());
        } else {
            DeviceInfoManager.getInstance().setHotaEnabled(false);
        }
    }

    public String getCurrentFileSize() {
        String currentFile = "";

        // Same gating as getCurrentVersionId, returning the current version's total size as text.
        if (DeviceInfoManager.getInstance().isHotaEnabled()) {
            currentFile =
                    deviceVersionInfo.getDeviceInfo().getCurrentVersionItemId() >= 1
                            ? deviceVersionInfo.getCurrentVersion().getTotalFileSize()
                            : "";
        } else {
            currentFile = "";
        }

        return currentFile;
    }

    /**
     * After a check found a new version: when the user allowed automatic updates for this
     * headset, the background service downloads and installs it.
     */
    public void startDownload() {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        // Nothing starts without an application context or when the per-device silent update
        // setting is off.
        if (context == null || !isSilentUpdateEnabled(context)) {
            LogUtils.logInfo(TAG, "automatic update is off, no background download");
            return;
        }
        Intent intent = new Intent(context, OtaService.class);
        intent.putExtra("SERVICE_UPDATE_OTA", 10001);
        context.startService(intent);
    }

    private boolean isSilentUpdateEnabled(Context context) {
        // The serial number is resolved to a device id first; an empty id counts as off.
        String deviceId = DeviceIdResolver.getInstance().getDeviceId(DeviceInfoManager.getInstance().getDeviceSn());
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // Reads a separate version table through DatabaseQuery, matching its mac column against
        // the resolved id. Only the first row's silent flag counts, and only the value 1 means on.
        List<AccessoryVersionInfo> rows = new DatabaseQuery<AccessoryVersionInfo>(context)
            .queryList(DbTables.VERSION_INFO_TABLE, new ColumnFilter(), AccessoryVersionInfo.DBColumn_MAC, deviceId);
        return rows != null && !rows.isEmpty() && rows.get(0).getIsSilentUpdate() == 1;
    }

    /**
     * Installs the downloaded package at filePath on the current headset in the background
     * (DeviceStateManager's silent update, mode 2).
     */
    public void startUpdate(String filePath, String version) {
        String mac = DeviceInfoManager.getInstance().getDeviceSn();
        // The file hash comes from the OTA info, and the serial number is passed as the mac
        // argument.
        DeviceStateManager.getInstance().startOta(filePath, version,
            DeviceInfoManager.getInstance().getOtaInfo().getFileHash(), 2, mac);
    }

    /**
     * Registers a listener of the update results under a tag (a later one replaces it).
     */
    public void registerListener(String tag, DeviceResultListener listener) {
        // DeviceStateManager receives a new method-reference wrapper rather than the listener
        // itself, so the map is what lets unregisterListener find the tag from the original
        // object.
        resultListeners.put(tag, listener);
        DeviceStateManager.getInstance().registerListener(tag, listener::onDeviceResult);
    }

    public void unregisterListener(DeviceResultListener listener) {
        // Matches by identity and removes every tag the listener was registered under; removing
        // during the loop is allowed because ConcurrentHashMap iterators are weakly consistent.
        for (Map.Entry<String, DeviceResultListener> entry : resultListeners.entrySet()) {
            if (entry.getValue() == listener) {
                resultListeners.remove(entry.getKey());
                DeviceStateManager.getInstance().unregisterListener(entry.getKey());
            }
        }
    }

    private static final class InstanceHolder {
        static final OtaManager INSTANCE = new OtaManager();
    }
}
