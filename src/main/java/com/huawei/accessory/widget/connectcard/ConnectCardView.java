/*
 * Callback through which the presenter passes one battery slot's charging flag and level.
 */
package com.huawei.accessory.widget.connectcard;

import com.huawei.accessory.base.BaseCallback;

public interface ConnectCardView extends BaseCallback {
    void setBatteryLevel(int index, boolean charging, int level);
}
