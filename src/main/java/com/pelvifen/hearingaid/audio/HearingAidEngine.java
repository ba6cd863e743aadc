/*
 * Operations AudiometryFitting calls on its tone engine: per-ear levels and limits, audiometry
 * data, WDRC configuration bytes, a playback check and stop.
 */
package com.pelvifen.hearingaid.audio;

public interface HearingAidEngine {
    void setSplLevel(int channel, int mode, double level);

    void setSplLevelWithOffset(int channel, int ear, double level, float offset);

    void setSpkMpo(double[] spkMPOL, double[] spkMPOR);

    void setAudiometryData(int[] samples);

    boolean isPlaying();

    void stop();

    byte[] getWdrcConfig(byte[] wdrcConfig, int channelCount, boolean isRight);

    void setMicMPI(double[] micMPIL, boolean isRight);
}
