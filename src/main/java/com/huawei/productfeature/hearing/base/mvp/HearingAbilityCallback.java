package com.huawei.productfeature.hearing.base.mvp;

/**
 * The headset's hearing enhancement ability as a detail page shows it: -1 when the headset has
 * none, else the state of its main switch (0 off).
 */
public interface HearingAbilityCallback {
    void onResult(int result);
}
