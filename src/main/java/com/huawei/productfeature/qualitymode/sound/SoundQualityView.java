/*
 * View contract that exposes a Context and accepts an integer sound-quality state to show.
 */
package com.huawei.productfeature.qualitymode.sound;

import android.content.Context;

public interface SoundQualityView {
    Context getContext();
    void setSoundQualityState(int sound);
}
