package com.huawei.productfeature.hearing.base.data;

import android.content.Context;

import com.huawei.accessory.storage.bean.HearingInfoColumns;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.hearing.base.cache.HearingCacheStore;
import com.huawei.productfeature.hearing.base.download.HearingJsonDownloader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The hearing data of the headset in use: its saved effect (HearingCacheStore) and the calibration
 * of its earbud model, read from the hearing json that HearingJsonDownloader keeps, where each
 * model id maps to its speaker MPO, microphone MPI, speaker correction and base thresholds.
 */
public class HearingDataManager {
    private static final String TAG = "HearingDataManager";

    private static volatile HearingDataManager instance;

    private Context context;

    private String modelId;

    private HearingDataManager() {
    }

    public static HearingDataManager getInstance() {
        if (instance == null) {
            synchronized (HearingDataManager.class) {
                if (instance == null) {
                    instance = new HearingDataManager();
                }
            }
        }
        return instance;
    }

    public HearingInfoColumns queryByMac(String mac) {
        return HearingCacheStore.getInstance().getByMac(mac);
    }

    public void save(HearingInfoColumns info) {
        HearingCacheStore.getInstance().save(info);
    }

    /**
     * Selects the earbud model whose calibration getModelData gives.
     */
    public void loadModelData(Context context, String modelId) {
        this.context = context.getApplicationContext();
        this.modelId = modelId;
        LogUtils.logDebug(TAG, "loadModelData modelId=" + modelId + " found=" + (getModelData() != null));
    }

    /**
     * The selected model's entry of the hearing json, read from the file each time so a newer
     * download is used; null when no model is selected, the file is missing or has no entry.
     */
    public JSONObject getModelData() {
        if (context == null || modelId == null) {
            return null;
        }
        File file = HearingJsonDownloader.getJsonFile(context);
        if (!file.isFile()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new JSONObject(json).optJSONObject(modelId);
        } catch (IOException | JSONException e) {
            LogUtils.logError(TAG, "hearing json unreadable: " + e.getMessage());
            return null;
        }
    }
}
