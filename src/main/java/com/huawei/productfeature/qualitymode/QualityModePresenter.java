/*
 * Maps the sound quality switch to an A2DP codec config and back: setQualityMode picks values from
 * three parallel tables and asks A2dpCodecModel to apply them, while onStateChanged reads the
 * current codec type and first codec-specific value and turns them into a state for the view. The
 * model calls onStateChanged itself once its A2DP proxy connects.
 */
package com.huawei.productfeature.qualitymode;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.qualitymode.sound.SoundQualityCallback;
import com.huawei.productfeature.qualitymode.sound.SoundQualityView;

/**
 * quality mode presenter
 *
 */

public class QualityModePresenter implements SoundQualityCallback {
    private SoundQualityView view;
    private A2dpCodecModel model;

    /**
     * Starts at -1, which the view ignores, and is left unchanged when the codec type is not
     * recognized.
     */
    private int codecState = -1;

    public QualityModePresenter(SoundQualityView view) {
        this.view = view;
        model = new A2dpCodecModel();
        bindModel();
    }

    private void bindModel() {
        model.registerProfiles(view.getContext(), this);
    }

    /**
     * set sound quality A2dp bluetooth
     *
     * @param state quality mode state
     */
    public void setQualityMode(int state) {
        // Valid states are 0 to 2, the table length; example: state 0 gives sample rate 8, bits
        // per sample 2, codec specific 0 and codec type 8.
        int[] sampleRateArray = new int[]{8, 2, 1};
        int[] bitsPerSampleArray = new int[]{2, 2, 1};
        int[] codecTypeArray = new int[]{8, 8, 1};

        int sampleRate = sampleRateArray[state];
        int bitsPerSample = bitsPerSampleArray[state];
        int codecSpecific = state;
        int codecType = codecTypeArray[state];
        model.setCodecConfig(sampleRate, bitsPerSample, codecSpecific, codecType);
    }

    @Override
    public void onStateChanged() {
        int encordType = (int) model.getCodecType();
        // Parsing through toString accepts both the value read from the config and the Integer -1
        // returned on failure.
        long encordBitrate = Long.valueOf(model.getCodecSpecificParam().toString());
        // 1: AAC, 0: SBC
        if (encordType == 1 || encordType == 0) {
            codecState = 1;
            LogUtils.logInfo("QualityModePresenter", "inAAC and SBC");
        } else if (encordType == 8
                 || encordType == 7) {
            LogUtils.logInfo("QualityModePresenter", "inL2HC");
            // Example: after setQualityMode(0) the config reads back type 8 with value 0, giving
            // state 0; value 1 or anything else gives 1.
            if (encordBitrate == 1) {
                codecState = 1;
            } else if (encordBitrate == 0) {
                codecState = 0;
            } else {
                codecState = 1;
            }
        } else {
            LogUtils.logError("QualityModePresenter", "not support the codecTyep:" + encordType);
        }
        LogUtils.logInfo("QualityModePresenter", "qualitymode is " + codecState);
        view.setSoundQualityState(codecState);
    }
}
