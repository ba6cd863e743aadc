package com.huawei.accessory.grs;

/**
 * Result of a GRS (global route service) URL query.
 */
public interface GrsResultListener {
    /**
     * Called with the URL found for the queried service and key.
     *
     * @param url the url
     */
    void onSuccess(String url);

    /**
     * Called when no URL could be had.
     *
     * @param errorCode error code
     */
    void onFailure(int errorCode);
}
