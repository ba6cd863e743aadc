package com.huawei.productfeature.touch.noise.view;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;

/**
 * Screen that shows and changes which noise modes a press-and-hold of each earbud cycles through.
 */
public interface NoiseControlView {
    /**
     * The headset's noise-control cycle per earbud.
     *
     * @param info the answer to a query
     */
    void onAncControlInfo(ANCControlInfo info);

    /**
     * The headset's answer to a set: 0 left set, 1 left refused, 2 right set, 3 right refused;
     * any other code is an error of the link.
     *
     * @param result the answer to a set
     */
    void onNoiseControlSetResult(int result);
}
