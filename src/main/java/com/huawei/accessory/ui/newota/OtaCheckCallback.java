/*
 * Callback contract that adds delivery of new-version information to BaseCallback.
 */
package com.huawei.accessory.ui.newota;

import com.huawei.accessory.base.BaseCallback;

public interface OtaCheckCallback extends BaseCallback {
    void onNewVersionInfo(String versionID);
}
