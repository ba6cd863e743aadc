/*
 * Holds one process-wide instance, created on the first call, that answers whether a call is in
 * progress by handing the question to the PhoneStateUtils instance fetched with the first caller's
 * context.
 */
package com.huawei.commonutils.call;

import android.content.Context;

import com.huawei.commonutils.phone.PhoneStateUtils;

/**
 * Call state for the hearing error page (see PhoneStateUtils).
 */
public class CallStateManager {
    private static volatile CallStateManager instance;

    private final PhoneStateUtils phoneStateUtils;

    private CallStateManager(Context context) {
        phoneStateUtils = PhoneStateUtils.getInstance(context);
    }

    /**
     * Once the instance exists, later contexts are ignored.
     */
    public static CallStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CallStateManager.class) {
                if (instance == null) {
                    instance = new CallStateManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isInCall() {
        return phoneStateUtils.isInCall();
    }
}
