/*
 * Holds a delay and a transaction id, set through chained setters, and passes detection items to
 * the DetectResultSaver singleton for saving.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.content.Context;

import com.huawei.accessory.selfservice.ui.remotedetection.bean.DetectItem;
import com.huawei.accessory.utils.LogUtils;

import java.util.List;

public class SaveResultManager {

    private long delay;
    private String transactionId;
    /**
     * Created eagerly and shared, so values set by one caller persist for the next.
     */
    private static SaveResultManager instance = new SaveResultManager();

    public static SaveResultManager getInstance() {
        return instance;
    }

    public SaveResultManager setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public SaveResultManager setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    /**
     * Items are added before the empty check. If the saver is still empty, it returns before the
     * listener is set, so the listener is never called.
     */
    public void saveResults(Context mContext, DetectResultSaver.DetectionType detectionType,
            List<DetectItem> detectItems, DetectResultSaver.OnSaveFinishedListener listener) {
        DetectResultSaver saver = DetectResultSaver.getInstance();
        saver.addDetectItems(detectItems);
        LogUtils.logInfo("SaveResultManager", "saver empty:" + saver.isEmpty());
        if (saver.isEmpty()) {
            return;
        }
        saver.setOnSaveFinishedListener(listener);
        saver.saveResult(transactionId, 3000L, delay, mContext, detectionType);
    }
}
