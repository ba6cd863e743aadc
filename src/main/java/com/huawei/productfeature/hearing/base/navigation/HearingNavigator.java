package com.huawei.productfeature.hearing.base.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.hearing.base.data.HearingDataManager;

/**
 * Points the hearing screens at the earbud model they work for: the custom test navigates with
 * the model id it was started with, and the engine then uses that model's calibration.
 */
public class HearingNavigator {
    private static final HearingNavigator INSTANCE = new HearingNavigator();

    private HearingNavigator() {
    }

    public static HearingNavigator getInstance() {
        return INSTANCE;
    }

    public void navigate(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) {
            LogUtils.logDebug("HearingNavigator", "navigate without model");
            return;
        }
        HearingDataManager.getInstance().loadModelData(context, action);
    }
}
