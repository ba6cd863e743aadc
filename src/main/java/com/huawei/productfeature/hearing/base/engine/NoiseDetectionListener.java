package com.huawei.productfeature.hearing.base.engine;

/**
 * Receives the ambient noise verdicts of HearingEngine.checkEnvironment on the main thread.
 */
public interface NoiseDetectionListener {
    /**
     * @param resultLevel 0 quiet, 1 the last reading is above the noise threshold but the
     *                    measuring window is not, 2 the window's level is above the threshold
     */
    void onNoiseDetected(int resultLevel);
}
