package com.huawei.accessory.utils.feature;

import android.os.Bundle;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.record.HdRecordHelper;

/**
 * Headset features the phone keeps, queried and changed by feature id with Bundles (from
 * Android R on). Known ids: FEATURE_QUERY_HD_RECORD ("mac" in; "isSupport", "isActive", "isOpen"
 * out) and FEATURE_SET_HD_RECORD ("mac", "setValue" in; "setResult" out). Unknown ids give null.
 */
public class FeatureManager {
    private static final String TAG = "FeatureManager";

    private static final byte FEATURE_QUERY_HD_RECORD = 3;

    private static final byte FEATURE_SET_HD_RECORD = 4;

    private static final FeatureManager INSTANCE = new FeatureManager();

    private FeatureManager() {
    }

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public Bundle queryFeature(byte featureId, Bundle params) {
        if (featureId != FEATURE_QUERY_HD_RECORD || params == null) {
            LogUtils.logInfo(TAG, "unknown query " + featureId);
            return null;
        }
        boolean[] state = HdRecordHelper.getState(params.getString("mac"));
        if (state.length != 3) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBoolean("isSupport", state[0]);
        result.putBoolean("isActive", state[1]);
        result.putBoolean("isOpen", state[2]);
        return result;
    }

    public Bundle updateFeature(byte featureId, Bundle params) {
        if (featureId != FEATURE_SET_HD_RECORD || params == null) {
            LogUtils.logInfo(TAG, "unknown update " + featureId);
            return null;
        }
        Bundle result = new Bundle();
        result.putBoolean("setResult",
            HdRecordHelper.setState(params.getString("mac"), params.getBoolean("setValue", false)));
        return result;
    }
}
