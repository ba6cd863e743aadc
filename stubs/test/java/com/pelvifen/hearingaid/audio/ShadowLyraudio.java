package com.pelvifen.hearingaid.audio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "testFitting" behind Lyraudio's native methods, which the tree
 * does not ship. Tests load it with @Config(shadows = ShadowLyraudio.class); Robolectric then skips
 * Lyraudio's System.loadLibrary and routes the native methods here. It keeps what the app hands it
 * and builds each ear's 1084-byte config from that state, in this layout (not the real WDRC
 * algorithm): byte 0 the ear (0 left, 1 right), byte 1 the channel count, bytes 2-5 the ear's
 * audiogram at 500/1000/2000/4000 Hz (dB, as set with setSubBandGain), bytes 6-17 the ear's
 * speaker MPO and 18-33 its microphone MPI (rounded dB), the rest zero.
 */
@Implements(Lyraudio.class)
public class ShadowLyraudio {
    public static final int CONFIG_SIZE = 1084;

    private int[] subBandGains = new int[8];

    private final double[][] spkMpo = new double[2][];

    private final double[][] micMpi = new double[2][];

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is this stand-in: nothing to load
    }

    @Implementation
    protected void setSpkMPO(double[] mpos, boolean isRight) {
        spkMpo[isRight ? 1 : 0] = mpos;
    }

    @Implementation
    protected void setSubBandGain(int[] gains) {
        subBandGains = gains.clone();
    }

    @Implementation
    protected void setMicMPI(double[] micMpis, boolean rightEarset) {
        micMpi[rightEarset ? 1 : 0] = micMpis;
    }

    @Implementation
    protected byte[] getWdrcConfig(byte[] audiogram, int channelCount, boolean isRight) {
        int ear = isRight ? 1 : 0;
        byte[] config = new byte[CONFIG_SIZE];
        config[0] = (byte) ear;
        config[1] = (byte) channelCount;
        for (int i = 0; i < 4 && ear * 4 + i < subBandGains.length; i++) {
            config[2 + i] = (byte) subBandGains[ear * 4 + i];
        }
        copyRounded(spkMpo[ear], config, 6, 12);
        copyRounded(micMpi[ear], config, 18, 16);
        return config;
    }

    private static void copyRounded(double[] values, byte[] target, int offset, int max) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length && i < max; i++) {
            target[offset + i] = (byte) Math.round(values[i]);
        }
    }
}
