package com.huawei.productfeature.hearing.base.player;

import com.huawei.productfeature.hearing.base.engine.HearingEngine;

/**
 * Player of the test tones of the custom hearing test (played by HearingEngine).
 */
public class TestAudioPlayer {
    private static final TestAudioPlayer INSTANCE = new TestAudioPlayer();

    private TestAudioPlayer() {
    }

    public static TestAudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the tone that is playing, if any.
     */
    public void stopPlay() {
        HearingEngine.getInstance().stopTestTone();
    }
}
