/*
 * Drives firmware and notify-file downloads through a HotaUpdateHelper and keeps the OTA device
 * and version tables in step with the device's update state. checkUpdateState and
 * updateDatabaseAfterUpgrade run on background threads. Each looks up or stores the version row
 * for the current OTA info by version id, then updates the device row found by the encoded serial
 * number. After an upgrade, syncDatabaseWithDevices removes version rows and files that no device
 * row links any more. The last two methods read and write a separate per-device value and flag in
 * the audio table.
 */
package com.huawei.accessory.ui.newota.manager;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.download.base.PathUtils;
import com.huawei.accessory.hota.HotaCallback;
import com.huawei.accessory.hota.task.HotaUpdateHelper;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.DbDeleteOperator;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.ui.newota.bean.VersionInfo;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.accessory.utils.bean.NotifyFileBean;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class FirmwareManager {
    private static final String TAG = "b";
    /**
     * Each FirmwareManager builds its own helper; downloads started here run through it, while
     * cancelDownload goes through DeviceStateManager instead.
     */
    private HotaUpdateHelper downloader;

    public FirmwareManager() {
        downloader = new HotaUpdateHelper();
    }

    /**
     * downloadFirmware
     * @param filename filename
     * @param callback callback
     * @return boolean
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean downloadFirmware(String filename, HotaUpdateHelper.ChangeLogCallback callback) {
        // When PathUtils gives an empty path, false is returned and nothing is downloaded;
        // otherwise the result is the helper's own.
        String filePath = PathUtils.getFirmwarePath(filename);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = StringUtils.formatPath(filePath);
        return downloader.loadFile(new File(filePath), callback);
    }

    /**
     * Download the notify files.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean downloadNotifyFile(String notifyFileName, DownloadCallback<NotifyFileBean> callback) {
        // Same flow as downloadFirmware, for a notify file whose result comes back to the callback
        // as a NotifyFileBean.
        String notifyFilePath = PathUtils.getNotifyFilePath(notifyFileName);
        if (TextUtils.isEmpty(notifyFilePath)) {
            return false;
        }
        // start download
        notifyFilePath = StringUtils.formatPath(notifyFilePath);
        return downloader.loadNotifyFile(new File(notifyFilePath), callback);
    }

    /**
     * cancelDownload
     */
    public void cancelDownload() {
        // Goes through the shared DeviceStateManager rather than this object's helper.
        DeviceStateManager.getInstance().cancelDownload();
    }

    /**
     * startFirmwareDownload
     * @param filename filename
     * @param callback callback
     */
    public void startFirmwareDownload(String filename, HotaCallback callback) {
        // An empty name only logs and returns, so the callback is never invoked on that path.
        if (TextUtils.isEmpty(filename)) {
            LogUtils.logDebug(TAG, "downloadFirmware = null");
            return;
        }

        downloader.downloadHotaFirmware(filename, callback);

    }

    /**
     * checkUpdateState
     */
    public void checkUpdateState() {
        // All database work runs on a ThreadUtils worker, so the caller returns before the rows
        // change.
        ThreadUtils.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // check if version exists in the local database
                        QueryBuilder<VersionInfo> versionInfoDao =
                                new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());
                        List<VersionInfo> versionInfoList =
                                versionInfoDao.query(
                                        AccessoryDbHelper.versionInfoTableName,
                                        new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                                        VersionInfo.versionIdColumn,
                                        DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
                        // A row missing for the OTA info's version id is inserted with an empty
                        // remark and the current time as download time. When the row exists
                        // nothing is inserted, so a repeated call after the first finishes adds no
                        // second row.
                        if (versionInfoList == null || versionInfoList.isEmpty()) {
                            DbInsertOperator ops =
                                    new DbInsertOperator(
                                            DeviceInfoManager.getInstance().getAppContext());

                            // Keys and values line up by position, eight each; the version item id
                            // is not among them.
                            String[] keys = {
                                VersionInfo.versionIdColumn,
                                VersionInfo.versionCodeColumn,
                                VersionInfo.totalFileSizeColumn,
                                VersionInfo.zipNameColumn,
                                VersionInfo.firmNameColumn,
                                VersionInfo.changelogDownloadUrlColumn,
                                VersionInfo.remarkColumn,
                                VersionInfo.downloadTimeColumn
                            };
                            String[] value = {
                                DeviceInfoManager.getInstance().getOtaInfo().getVersionId(),
                                DeviceInfoManager.getInstance().getOtaInfo().getVersionCode(),
                                DeviceInfoManager.getInstance().getOtaInfo().getTotalFileSize(),
                                DeviceInfoManager.getInstance().getOtaInfo().getZipName(),
                                DeviceInfoManager.getInstance().getOtaInfo().getFirmwareName(),
                                DeviceInfoManager.getInstance().getOtaInfo().getChangelogUrl(),
                                "",
                                System.currentTimeMillis() + ""
                            };

                            ops.insert(
                                    AccessoryDbHelper.versionInfoTableName,
                                    keys,
                                    value);
                        }

                        // Queried again because the insert does not hand back the row's item id,
                        // which the device row needs.
                        List<VersionInfo> verInfo =
                                versionInfoDao.query(
                                        AccessoryDbHelper.versionInfoTableName,
                                        new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                                        VersionInfo.versionIdColumn,
                                        DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
                        // If the row still cannot be found, the device row is left unchanged, but
                        // the reload below still runs.
                        if (verInfo != null && !verInfo.isEmpty()) {
                            // The device row is keyed by the encoded serial number in the mac
                            // column, the same key OtaManager uses when it inserts and loads the
                            // row.
                            String macId =
                                    DeviceIdEncoder.encode(DeviceInfoManager.getInstance().getDeviceSn());
                            String[] key = {
                                DeviceInfo2.newVerItemIdColumn,
                                DeviceInfo2.isNewVerDnColumn,
                                DeviceInfo2.updateTimeColumn,
                            };
                            // Links the new version's item id and marks it downloaded ("1") with
                            // the current time.
                            String[] value = {
                                verInfo.get(0).getVersionItemId() + "",
                                "1",
                                "" + System.currentTimeMillis(),
                            };
                            DataStore<List<DeviceInfo2>> ds = new DataStore<>(
                                    DeviceInfoManager.getInstance().getAppContext());
                            ds.update(AccessoryDbHelper.deviceInfoTableName, DeviceInfo2.macColumn,
                                    macId, key, value);
                        }

                        // Refreshes OtaManager's cached rows so its new-version getters see the
                        // link; that load runs as a further background task.
                        OtaManager.getInstance().loadDeviceInfo();
                    }
                });
    }

    /**
     * Asynchronously update the database after a successful update.
     */
    public void updateDatabaseAsync() {
        // Returns at once; the work runs on a ThreadUtils worker.
        ThreadUtils.execute(() -> updateDatabaseAfterUpgrade());
    }

    /**
     * Steps run in this order: read the version row, update the device row, update
     * DeviceInfoManager, then clean up. The cleanup needs the device row to already link the new
     * current version so that version's row is kept.
     */
    private static void updateDatabaseAfterUpgrade() {
        LogUtils.logVerbose(TAG, " ------ update database after update success ------");
        // 1. check if version exists in the local database
        QueryBuilder<VersionInfo> versionInfoDao =
            new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());
        List<VersionInfo> versionInfoList =
            versionInfoDao.query(
                AccessoryDbHelper.versionInfoTableName,
                new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                VersionInfo.versionIdColumn,
                DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
        // -1 stays when the version row is missing; OtaManager reads any item id below 1 as no
        // current version, so its current-version getters then return an empty string.
        long currentVersonId = -1;
        if (versionInfoList != null && !versionInfoList.isEmpty()) {
            // already existed version info
            currentVersonId =
                versionInfoList.get(0).getVersionItemId();
        }
        String macId = DeviceIdEncoder.encode(DeviceInfoManager.getInstance().getDeviceSn());
        // Six keys and six values by position: the installed version becomes current, both flags
        // go back to "0" and the new-version link is cleared with null.
        String[] key = {
            DeviceInfo2.curVerItemIdColumn,
            DeviceInfo2.curVerCodeColumn,
            DeviceInfo2.hasNewVerColumn,
            DeviceInfo2.isNewVerDnColumn,
            // New version item id should be null when upgrade success
            DeviceInfo2.newVerItemIdColumn,
            DeviceInfo2.updateTimeColumn,
        };
        String[] value = {
            "" + currentVersonId,
            DeviceInfoManager.getInstance().getOtaInfo().getVersionCode(),
            "0",
            "0",
            null,
            "" + System.currentTimeMillis(),
        };
        DataStore<List<DeviceInfo2>> ds = new DataStore<>(
            DeviceInfoManager.getInstance().getAppContext());
        ds.update(AccessoryDbHelper.deviceInfoTableName, DeviceInfo2.macColumn,
            macId, key, value);

        // DeviceInfoManager is updated only after the row update: setLastError gets the OTA info's
        // version id, this serial number gets the installed version code, and the Hota flag is set
        // to true.
        DeviceInfoManager.getInstance().setLastError(DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
        DeviceInfoManager.getInstance().setFirmwareVersion(DeviceInfoManager.getInstance().getDeviceSn(),
            DeviceInfoManager.getInstance().getOtaInfo().getVersionCode());
        DeviceInfoManager.getInstance().setHotaEnabled(true);
        // clear useless data and files from database
        syncDatabaseWithDevices();
    }

    /**
     * Synchronize the version table and its files with the device table.
     */
    public static void syncDatabaseWithDevices() {
        // step1: get all of current version ItemId and new version ItemId from DB
        final HashSet<Long> currentVersionItemIds = new HashSet<>();
        final HashSet<Long> newVersionItemIds = new HashSet<>();
        List<DeviceInfo2> all = new QueryBuilder<DeviceInfo2>(DeviceInfoManager.getInstance().getAppContext()).
            queryAll(AccessoryDbHelper.deviceInfoTableName,
                new com.huawei.accessory.storage.filter.OtaDeviceInfoFilter());
        // Sets drop duplicates, so an item id linked by several devices is kept once.
        for (DeviceInfo2 deviceInfo : all) {
            currentVersionItemIds.add(deviceInfo.getCurrentVersionItemId());
            newVersionItemIds.add(deviceInfo.getNewVersionItemId());
        }
        // step2: delete the data, which have no relation with the currentVersionItemIds and newVersionItemIds,
        // from versionInfo table
        HashSet<Long> deleteDataColumns = new HashSet<>();
        List<VersionInfo> infoList =
                new QueryBuilder<VersionInfo>(DeviceInfoManager.getInstance().getAppContext()).
                    queryAll(AccessoryDbHelper.versionInfoTableName,
                        new com.huawei.accessory.storage.filter.VersionInfoFilter());
        // Worked example: device A has current 3 and new 5, and device B has current 5 and new 0.
        // With version rows 3, 5 and 7, only 7 is collected here.
        if (infoList != null && !infoList.isEmpty()) {
            for (VersionInfo versionInfo : infoList) {
                final long versionInfoId = versionInfo.getVersionItemId();
                if (!currentVersionItemIds.contains(versionInfoId) && !newVersionItemIds.contains(versionInfoId)) {
                    deleteDataColumns.add(versionInfoId);
                }
            }
        }
        // step3: delete the collected rows from the versionInfo table and their files
        if (!deleteDataColumns.isEmpty()) {
            // Each collected id is looked up again to learn its version id. Its files are deleted
            // before the row, since once the row is gone that id can no longer be read.
            for (long versionItemId : deleteDataColumns) {
                List<VersionInfo> list =
                        new QueryBuilder<VersionInfo>(DeviceInfoManager.getInstance().getAppContext()).
                        query(AccessoryDbHelper.versionInfoTableName,
                                new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                                VersionInfo.versionItemIdColumn, versionItemId + "");
                if (list != null && !list.isEmpty()) {
                    FileUtils.deleteVersionFiles(list.get(0).getVersionId());
                }
                // The row is deleted even when the lookup found nothing.
                new DbDeleteOperator(
                    DeviceInfoManager.getInstance().getAppContext()).
                    deleteByColumnValue(AccessoryDbHelper.versionInfoTableName,
                        VersionInfo.versionItemIdColumn, versionItemId + "");
            }
        }

        // step4: handle the files of current versions which are not also a new version
        for (long originPackage : currentVersionItemIds) {
            // Continuing the example, current ids {3, 5} are checked against new ids {5, 0}. Row 3
            // has its unused files removed by its version id, zip name and firmware name, while 5
            // is skipped because it is also some device's new version.
            if (!newVersionItemIds.contains(originPackage)) {
                List<VersionInfo> list =
                        new QueryBuilder<VersionInfo>(DeviceInfoManager.getInstance().getAppContext()).
                            query(AccessoryDbHelper.versionInfoTableName,
                                new com.huawei.accessory.storage.filter.VersionInfoFilter(),
                                VersionInfo.versionItemIdColumn,
                                originPackage + "");
                if (list != null && !list.isEmpty()) {
                    VersionInfo versionInfo = list.get(0);
                    FileUtils.deleteUnusedFiles(versionInfo.getVersionId(), versionInfo.getZipName(),
                        versionInfo.getFirmwareName());
                }
            }
        }
    }

    /**
     * Deletes the version rows and files that no device row links any more, e.g. after devices
     * were removed.
     */
    public static void deleteOldFiles() {
        syncDatabaseWithDevices();
    }

    /**
     * saveDeviceValue
     * @param deviceMac deviceMac
     * @param param param
     */
    public void saveDeviceValue(String deviceMac, String param) {
        // Updates only the value column of the audio-table row whose mac column equals
        // CacheManager.getAesKey(deviceMac), the same key isDeviceFlagSet looks up.
        new DataStore<List<AccessoryDeviceInfo>>(DeviceInfoManager.getInstance()
                .getAppContext()).updateField(AccessoryDbHelper.audioTableName,
                        AccessoryDeviceInfo.macColumn,
                        CacheManager.getInstance().getAesKey(deviceMac),
                        AccessoryDeviceInfo.valueColumn,
                        param);
    }

    /**
     * isDeviceFlagSet
     * @param deviceMac deviceMac
     * @return boolean
     */
    public boolean isDeviceFlagSet(String deviceMac) {
        QueryBuilder<AccessoryDeviceInfo> ds =
                new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());
        List<AccessoryDeviceInfo> list = ds.query(AccessoryDbHelper.audioTableName,
                new DeviceInfoFilter(),
                AccessoryDeviceInfo.macColumn,
                CacheManager.getInstance().getAesKey(deviceMac));
        // Only the first matching row counts; a null or empty result, or any flag other than 1,
        // gives false.
        if (list != null && list.size() > 0) {
            return list.get(0).getFlag() == 1;
        } else {
            return false;
        }
    }
}
