package com.huawei.accessory.ui.mine;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.touch.noise.view.NoiseControlView;

/**
 * Queries and sets the noise modes that a press-and-hold of each earbud cycles through, and hands
 * the headset's answers to the view (on the main thread, where MbbProtocolApi delivers them).
 */
public class NoiseControlPresenter {
    private static final String TAG = "NoiseControlPresenter";

    private final NoiseControlView view;

    public NoiseControlPresenter(NoiseControlView view) {
        this.view = view;
    }

    /**
     * Asks the headset for the noise-control cycle of each earbud.
     *
     * @param mac headset address
     */
    public void queryAncControl(String mac) {
        MbbProtocolApi.getInstance().getNoiseControlFunction(new ResultCallback<ANCControlInfo, Integer>() {
            @Override
            public void onSuccess(ANCControlInfo result) {
                view.onAncControlInfo(result);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "query noise control failed: " + error);
            }
        }, mac);
    }

    /**
     * Sets the cycle of one earbud; the other side is passed as -1 and left unchanged.
     *
     * @param mac headset address
     * @param left cycle of the left earbud, or -1
     * @param right cycle of the right earbud, or -1
     */
    public void setAncControl(String mac, int left, int right) {
        MbbProtocolApi.getInstance().setNoiseControlFunction((byte) left, (byte) right,
                new ResultCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        view.onNoiseControlSetResult(result);
                    }

                    @Override
                    public void onFailure(Integer error) {
                        LogUtils.logError(TAG, "set noise control failed: " + error);
                        view.onNoiseControlSetResult(error == null ? -1 : error);
                    }
                }, mac);
    }
}
