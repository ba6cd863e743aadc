package com.huawei.accessory.base.card;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * CardCallback
 */
public interface CardCallback {
    /**
     * onCreate
     *
     * @param savedInstanceState Bundle
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * onResume
     */
    default void onResume() {
    }

    /**
     * onPause
     */
    default void onPause() {
    }

    /**
     * On visibility is changed
     *
     * @param visible if visible
     */
    default void onVisibilityChanged(boolean visible) {
    }

    /**
     * onDestroy
     */
    void onDestroy();

    /**
     * onConfigurationChanged
     *
     * @param newConfig Configuration
     */
    default void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Set card infomation
     *
     * @param cardInfo CardInfo
     */
    default void setCardInfo(CardInfo cardInfo) {
    }
}
