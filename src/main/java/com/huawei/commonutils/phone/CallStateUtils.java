/*
 * Answers whether a call is under way by asking the PhoneStateUtils singleton, which is fetched
 * once when this class's own single instance is created.
 */
package com.huawei.commonutils.phone;

import android.content.Context;

/**
 * Call state for the hearing ready page (see PhoneStateUtils).
 */
public class CallStateUtils {
    private static volatile CallStateUtils instance;

    private final PhoneStateUtils phoneStateUtils;

    private CallStateUtils(Context context) {
        phoneStateUtils = PhoneStateUtils.getInstance(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static CallStateUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (CallStateUtils.class) {
                if (instance == null) {
                    instance = new CallStateUtils(context);
                }
            }
        }
        return instance;
    }

    public boolean isCalling() {
        return phoneStateUtils.isInCall();
    }
}
