package com.huawei.accessory.ui.nps.process;

import android.content.Context;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.ui.nps.callback.NpsCacheListener;
import com.huawei.accessory.ui.nps.callback.NpsErrorCallback;

/**
 * NPS问卷流程
 */
public interface NpsProcess {

    /**
     * startNps
     *
     * @param device device
     * @param context context
     * @param cacheListener cacheListener
     * @param errorCallback errorCallback
     */
    void startNps(DeviceInfo device, Context context, NpsCacheListener cacheListener,
            NpsErrorCallback errorCallback);
}
