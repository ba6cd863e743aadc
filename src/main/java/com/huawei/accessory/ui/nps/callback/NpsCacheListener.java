package com.huawei.accessory.ui.nps.callback;

import com.huawei.accessory.ui.nps.bean.NpsDataBean;

/**
 * Told by the NPS process when the device's survey is ready (fetched or taken from the cache) or
 * could not be had.
 */
public interface NpsCacheListener {
    /**
     * The survey of the device's current batch is ready.
     *
     * @param npsDataBean the device's NPS data, survey included
     */
    void onDataReady(NpsDataBean npsDataBean);

    /**
     * The survey could not be fetched.
     *
     * @param message what failed
     */
    void onCacheError(String message);
}
