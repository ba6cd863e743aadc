package com.pelvifen.hearingaid.audio.noise;

/**
 * Keeps the last ambient noise level in dB and the lowest and highest level of the current
 * measuring window. AudiometryFitting resets the window by setting maxLevel to 0 and minLevel to
 * 100.
 */
public class NoiseMeter {
    public static volatile double level = 0;

    public static volatile double minLevel = 100;

    public static volatile double maxLevel = 0;

    private NoiseMeter() {
    }

    public static void updateLevel(double value) {
        level = value;
        if (value < minLevel) {
            minLevel = value;
        }
        if (value > maxLevel) {
            maxLevel = value;
        }
    }
}
