package com.huawei.accessory.ui.nps.callback;

/**
 * Told when a step of the NPS process fails and the process stops there.
 */
public interface NpsErrorCallback {
    /**
     * The process stopped.
     *
     * @param errCode what failed
     */
    void onError(String errCode);
}
