/*
 * Callback through which SleepTimePresenter reports whether a sleep time set request succeeded,
 * together with its bean.
 */
package com.huawei.productfeature.sleeptime;

import com.huawei.accessory.base.BaseCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SleepTimeBean;

public interface SleepTimeView extends BaseCallback {
    void onSetResult(boolean success, SleepTimeBean bean);
}
