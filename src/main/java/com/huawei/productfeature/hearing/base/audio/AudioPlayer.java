package com.huawei.productfeature.hearing.base.audio;

import com.huawei.productfeature.hearing.base.engine.HearingEngine;

/**
 * Playback of the hearing test: the test tones HearingEngine plays.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the tone that is playing, if any.
     */
    public void stop() {
        HearingEngine.getInstance().stopTestTone();
    }
}
