/*
 * Callback with a single no-argument notification that some state has changed.
 */
package com.huawei.productfeature.qualitymode.sound;

public interface SoundQualityCallback {
    void onStateChanged();
}
