/*
 * The builder is a lazily created singleton, and its single OkHttpClient serves every download.
 * For each device, requestChangeLogs checks four things in order: the device has a pending
 * version, the firmware folder can be had, no log is saved there yet, and a version row gives a
 * log address. Only then does it download. The file is written to a temporary name and renamed
 * into place, and the audio row is updated only after that succeeds, so a failed or partial
 * download leaves no trace and is tried again on the next call.
 */
package com.huawei.accessory.update;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.filter.VersionInfoFilter;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.ui.newota.bean.VersionInfo;
import com.huawei.accessory.update.file.FileUtils;
import com.huawei.accessory.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the change log of the new version waiting for each device before a silent update. The
 * log's address comes from the version row that has the device's version id; the file is saved as
 * changeLog.xml in the device's firmware folder and its path written to the audio table. Devices
 * without a pending version, or whose log is already saved, are skipped.
 */
public class ChangeLogRequestBuilder {
    private static final String TAG = "ChangeLogRequestBuilder";

    private static final String CHANGE_LOG_FILE = "changeLog.xml";

    private static final String COLUMN_CHANGE_LOG_PATH = "changelogpath";

    /**
     * The field is volatile so that getInstance's double-checked locking publishes a fully built
     * instance to other threads.
     */
    private static volatile ChangeLogRequestBuilder instance;

    /**
     * These timeouts apply to each change log request: 10 seconds to connect and 20 seconds
     * between reads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private ChangeLogRequestBuilder() {
    }

    public static ChangeLogRequestBuilder getInstance() {
        // The first check avoids locking once the instance exists, and the second stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ChangeLogRequestBuilder.class) {
                if (instance == null) {
                    instance = new ChangeLogRequestBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the logs one device after the other on the calling thread.
     */
    public void requestChangeLogs(List<AccessoryDeviceInfo> devices) {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        // With no list or no app context, nothing is fetched and nothing is written.
        if (devices == null || context == null) {
            return;
        }
        for (AccessoryDeviceInfo device : devices) {
            String newVersion = device.getNewVersion();
            // A device is skipped when it has no new version, when the new version equals the
            // current one, or when it has no package hash. The hash is the version id looked up
            // below.
            if (TextUtils.isEmpty(newVersion) || newVersion.equals(device.getCurrentVersion())
                    || TextUtils.isEmpty(device.getPackageHash())) {
                continue;
            }
            // The folder name comes from the cache's AES key for the device's address plus the
            // model. An empty result means no key, no app context or a failed mkdirs.
            String dir = FileUtils.getFirmwareDir(CacheManager.getInstance().getAesKey(device.getMac()),
                    device.getModel());
            if (TextUtils.isEmpty(dir)) {
                continue;
            }
            File logFile = new File(dir, CHANGE_LOG_FILE);
            // A file under the final name exists only after a completed rename, so its presence
            // means the log was already saved and no request is made.
            if (logFile.exists()) {
                continue;
            }
            // This looks up the version rows whose version id equals the package hash. Only the
            // first row is used.
            List<VersionInfo> versions = new QueryBuilder<VersionInfo>(context).query(
                    AccessoryDbHelper.versionInfoTableName, new VersionInfoFilter(),
                    VersionInfo.versionIdColumn, device.getPackageHash());
            if (versions.isEmpty() || TextUtils.isEmpty(versions.get(0).getChangelogDownloadUrl())) {
                LogUtils.logDebug(TAG, "no change log address for the new version");
                continue;
            }
            // The path is stored in the changelogpath column of the row matched by MAC only when
            // download returns true.
            if (download(versions.get(0).getChangelogDownloadUrl(), logFile)) {
                new DataStore<AccessoryDeviceInfo>(context).update(AccessoryDbHelper.audioTableName,
                        AccessoryDeviceInfo.macColumn, device.getMac(), COLUMN_CHANGE_LOG_PATH,
                        logFile.getPath());
            }
        }
    }

    private boolean download(String url, File target) {
        Request request;
        try {
            // OkHttp rejects a malformed or non-HTTP address with IllegalArgumentException, so a
            // bad address ends this device's attempt without a request.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "bad change log address");
            return false;
        }
        // The temporary file sits beside the target. Otherwise a partial download under
        // changeLog.xml would make the exists check skip this device forever.
        File temp = new File(target.getPath() + ".tmp");
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body counts as failure. The try-with-resources still
            // closes the response.
            if (!response.isSuccessful() || body == null) {
                LogUtils.logError(TAG, "change log request failed: " + response.code());
                return false;
            }
            // The stream is copied in 8 KB chunks. Both streams are closed before the rename so
            // the file is complete on disk.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The method's result is whether the temporary file could be renamed to changeLog.xml.
            return temp.renameTo(target);
        } catch (IOException e) {
            LogUtils.logError(TAG, "change log download failed");
            // After an I/O error the partial temporary file is removed so it is not mistaken for a
            // download later.
            temp.delete();
            return false;
        }
    }
}
