package com.huawei.productfeature.hearing.base.download;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.hearing.network.HearingModel;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.UrlConfigReader;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.File;

/**
 * Downloads the hearing json (calibration per earbud model) from the address named
 * "hearing_json_url" in urlConfig.xml into the app's files, replacing the previous copy.
 */
public class HearingJsonDownloader {
    private static final String TAG = "HearingJsonDownloader";

    private static final String URL_KEY = "hearing_json_url";

    private static final String FOLDER = "hearing";

    private static final String FILE_NAME = "hearing.json";

    private static final HearingJsonDownloader INSTANCE = new HearingJsonDownloader();

    private HearingJsonDownloader() {
    }

    public static HearingJsonDownloader getInstance() {
        return INSTANCE;
    }

    public static File getJsonFile(Context context) {
        return new File(new File(context.getFilesDir(), FOLDER), FILE_NAME);
    }

    /**
     * The listener runs on the main thread once the file is saved; a failed download keeps the old
     * file and only logs.
     */
    public void startDownload(Context context, Runnable onDownloaded) {
        String url = UrlConfigReader.getConfigValue(context, URL_KEY);
        if (TextUtils.isEmpty(url)) {
            LogUtils.logInfo(TAG, "no hearing json address configured");
            return;
        }
        File file = getJsonFile(context);
        OkhttpUtils.getInstance().downloadFile(url, file.getParent(), FILE_NAME, new HearingModel() {
            @Override
            public void onProgress(int progress) {
                LogUtils.logDebug(TAG, "progress " + progress);
            }

            @Override
            public void onSuccess(String folderPath, String fileName) {
                LogUtils.logInfo(TAG, "hearing json saved");
                if (onDownloaded != null) {
                    onDownloaded.run();
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                LogUtils.logError(TAG, "hearing json download failed " + errorCode);
            }
        });
    }
}
