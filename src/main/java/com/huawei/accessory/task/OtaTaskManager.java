/*
 * Starts a firmware download through one shared HotaUpdateHelper and passes each of its four
 * callback kinds to the listener that is set when the callback arrives: a message goes to
 * onSuccess, progress to onProgress, a state with data to onFailure, and a state with a message to
 * onInfo. The listener can be replaced or cleared at any time, including while a download runs.
 * Callbacks that arrive when no listener is set are dropped.
 */
package com.huawei.accessory.task;

import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.hota.HotaCallback;
import com.huawei.accessory.hota.task.HotaUpdateHelper;
import com.huawei.accessory.utils.LogUtils;

/**
 * Runs the background download of the firmware of the current OTA info and reports it to one
 * listener.
 */
public class OtaTaskManager {
    private static final String TAG = "OtaTaskManager";

    private static final OtaTaskManager INSTANCE = new OtaTaskManager();

    private final HotaUpdateHelper downloader = new HotaUpdateHelper();

    /**
     * Volatile so that callbacks on the downloader's thread see a listener set or cleared from
     * another thread; null means progress is not reported.
     */
    private volatile OtaProgressListener listener;

    private OtaTaskManager() {
    }

    public static OtaTaskManager getInstance() {
        return INSTANCE;
    }

    public void setListener(OtaProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the firmware from the given URL, or, for null, from the URL of the current OTA
     * info.
     */
    public void start(String url) {
        // TextUtils.isEmpty also treats "" as missing, so both null and an empty URL fall back to
        // the download URL of the current OTA info in DeviceInfoManager.
        String downloadUrl = TextUtils.isEmpty(url) ? DeviceInfoManager.getInstance().getOtaInfo().getDownloadUrl() : url;
        LogUtils.logInfo(TAG, "background firmware download");
        downloader.downloadHotaFirmware(downloadUrl, new HotaCallback() {
            @Override
            public void onMessage(String message) {
                // The listener is read once into a local, so the null check and the call use the
                // same object even if setListener runs in between; the other three callbacks do
                // the same.
                OtaProgressListener current = listener;
                if (current != null) {
                    current.onSuccess(message);
                }
            }

            @Override
            public void onState(int progress) {
                OtaProgressListener current = listener;
                if (current != null) {
                    current.onProgress(progress);
                }
            }

            @Override
            public void onStateWithData(int error, Object data) {
                OtaProgressListener current = listener;
                if (current != null) {
                    current.onFailure(error, data);
                }
            }

            @Override
            public void onStateWithMessage(int error, String msg) {
                OtaProgressListener current = listener;
                if (current != null) {
                    current.onInfo(error, msg);
                }
            }
        });
    }
}
