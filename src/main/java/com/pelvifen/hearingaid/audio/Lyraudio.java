/*
 * Plays hearing-test tones and passes fitting data to a native library that is loaded when the
 * class is first used. getInstance returns one shared instance, created on the first call.
 * setSplLevel and setSplLevelWithOffset create and start a ToneTester on demand, then set its
 * channel, linear amplitude and frequency. stop ends playback and drops the tester, so the next
 * call creates a new one. setSpkMpo keeps the left and right speaker arrays for getReferenceLevel
 * and also hands them to native code.
 */
package com.pelvifen.hearingaid.audio;

import android.util.Log;

import com.pelvifen.hearingaid.audio.audiometry.ToneTester;

/**
 *  开放Audio能力
 *
 */
public class Lyraudio implements HearingAidEngine {

    static {
        System.loadLibrary("testFitting");
    }

    /**
     * Creates the instance on the first call and returns that same one after it.
     */
    public static Lyraudio getInstance() {
        if (mInstance == null) {
            mInstance = new Lyraudio();
        }
        return mInstance;
    }

    public static Lyraudio mInstance;

    public native void setSpkMPO(double[] mpos, boolean isRight);

    private native void setSubBandGain(int[] gains);

    @Override
    public native byte[] getWdrcConfig(byte[] audiogram, int freq, boolean isRight);

    public int[] subBandGains = null;

    public ToneTester tester = null;

    /**
     * Frequency of the last tone that was set.
     */
    public int currentFreq = 0;

    public double[] spkMpo = null;

    public double[] spkMpoSecond = null;

    @Override
    public void setSplLevel(int freq, int channel, double dbSPL) {
        Log.d("Pelvifen",
                "Lyraudio : [setTestConfig]: freq=" + freq +
                        " channel=" + channel + " dBSpl:" + dbSPL + " playTone=" + tester);

        // The first call creates the tester and starts it before the level is set; later calls
        // only change the settings of the running tester.
        if (tester == null) {
            tester = new ToneTester();
            tester.start();
        }
        double refLevel = getReferenceLevel(freq, channel == 1);

        // Channel 1 is the right ear; any other value plays on the left.
        tester.setRightChannel(channel == 1);
        tester.setAmplitude(dbToSpl(dbSPL, refLevel));

        if (currentFreq != freq) {
            currentFreq = freq;
        }

        tester.setFrequency(freq);
    }

    /**
     * 播放指定频率和声压级的测试音
     *
     * @param freq  频率
     * @param channel  左右耳
     * @param dbSPL 分贝
     * @param vol   声音的大小
     */
    @Override
    public void setSplLevelWithOffset(int freq, int channel, double dbSPL, float vol) {
        Log.d("Pelvifen",
                "Lyraudio : [startTestAudio]: freq=" + freq + " channel=" + channel
                        + " dBSpl:" + dbSPL + " playTone=" + tester);
        // A new tester is fully configured before start, so it plays the requested tone from the
        // start; an existing one is changed through setSplLevel.
        if (tester == null) {
            tester = new ToneTester();
            if (currentFreq != freq) {
                currentFreq = freq;
            }
            double refLevel = getReferenceLevel(freq, channel == 1);

            tester.setRightChannel(channel == 1);
            tester.setAmplitude(dbToSpl(dbSPL, refLevel));
            tester.setFrequency(freq);
            tester.start();
        } else {
            setSplLevel(freq, channel, dbSPL);
        }
    }

    private double dbToSpl(double dbVal, double mpo) {
        // Converts decibels to a linear amplitude factor: 20 dB gives 10, 0 dB gives 1, and -20 dB
        // gives 0.1.
        double spl = Math.pow(10, dbVal / 20);
        Log.d("Pelvifen", "Lyraudio : [dBtoSPL]: dBVal = " + dbVal + " SPL = " + spl);
        return spl;
    }

    private double getReferenceLevel(int freq, boolean isRight) {
        // The reference is taken from a fixed index in each array (500 Hz index 9, 1000 Hz 0, 2000
        // Hz 2, 4000 Hz 4), from the second array for the right ear. Other frequencies, or either
        // array unset, give 110.
        if (spkMpo != null && spkMpoSecond != null) {
            if (isRight) {
                if (freq == 500) {
                    return spkMpoSecond[9];
                } else if (freq == 1000) {
                    return spkMpoSecond[0];
                } else if (freq == 2000) {
                    return spkMpoSecond[2];
                } else if (freq == 4000) {
                    return spkMpoSecond[4];
                }
            } else {
                if (freq == 500) {
                    return spkMpo[9];
                } else if (freq == 1000) {
                    return spkMpo[0];
                } else if (freq == 2000) {
                    return spkMpo[2];
                } else if (freq == 4000) {
                    return spkMpo[4];
                }
            }
        }
        return 110;
    }

    @Override
    public native void setMicMPI(double[] mic_mpis, boolean right_earset);

    @Override
    public void setSpkMpo(double[] left, double[] right) {
        // The arrays are stored before the native calls so getReferenceLevel can read them.
        spkMpo = left;
        spkMpoSecond = right;
        setSpkMPO(left, false);
        setSpkMPO(right, true);
    }

    @Override
    public void setAudiometryData(int[] gains) {
        subBandGains = gains;
        setSubBandGain(subBandGains);
    }

    @Override
    public boolean isPlaying() {
        // Reports whether a tester exists, from the first level call until stop, not whether sound
        // is being heard.
        if (tester != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止播放声音
     */
    @Override
    public void stop() {
        Log.d("Pelvifen", "Lyraudio : [stopTestAudio]: playTone=" + tester);
        if (tester != null) {
            tester.stopPlaying();
            // Dropping the reference makes isPlaying return false and makes the next level call
            // create a new tester.
            tester = null;
        }
    }
}
