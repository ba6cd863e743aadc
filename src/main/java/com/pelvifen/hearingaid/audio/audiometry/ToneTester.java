package com.pelvifen.hearingaid.audio.audiometry;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays a continuous sine tone on one ear through a stereo AudioTrack until stopPlaying. Frequency,
 * amplitude and ear may change while it plays; the next buffer uses the new values.
 */
public class ToneTester extends Thread {
    private static final String TAG = "Pelvifen";

    private static final int SAMPLE_RATE = 44100;

    /**
     * Frames written per buffer, about 23 ms.
     */
    private static final int FRAMES = 1024;

    private volatile int frequency = 1000;

    /**
     * Peak of the sine in 16-bit sample units; Lyraudio passes 10^(dB/20), so 90 dB is about 31623.
     */
    private volatile double amplitude = 0;

    private volatile boolean rightChannel = false;

    private volatile boolean playing = true;

    private double phase = 0;

    private AudioTrack audioTrack;

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    public void setRightChannel(boolean rightChannel) {
        this.rightChannel = rightChannel;
    }

    public boolean isPlaying() {
        return playing && isAlive();
    }

    /**
     * Ends the tone; the thread stops and releases its track after the buffer it is writing.
     */
    public void stopPlaying() {
        playing = false;
    }

    @Override
    public void run() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minSize, FRAMES * 4);
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(android.media.AudioManager.STREAM_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(SAMPLE_RATE)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                        .build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        try {
            audioTrack.play();
            byte[] buffer = new byte[FRAMES * 4];
            while (playing) {
                fillBuffer(buffer);
                audioTrack.write(buffer, 0, buffer.length);
            }
            audioTrack.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "ToneTester : [run] track failed " + e.getMessage());
        } finally {
            audioTrack.release();
            playing = false;
        }
    }

    /**
     * Writes interleaved little-endian 16-bit frames, left sample first; the ear not tested stays
     * silent. Samples are clipped to the 16-bit range.
     */
    private void fillBuffer(byte[] buffer) {
        double step = 2 * Math.PI * frequency / SAMPLE_RATE;
        double peak = Math.min(amplitude, Short.MAX_VALUE);
        boolean right = rightChannel;
        for (int i = 0; i < FRAMES; i++) {
            short sample = (short) Math.round(peak * Math.sin(phase));
            phase += step;
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI;
            }
            short left = right ? 0 : sample;
            short rightSample = right ? sample : 0;
            int offset = i * 4;
            buffer[offset] = (byte) (left & 0xFF);
            buffer[offset + 1] = (byte) ((left >> 8) & 0xFF);
            buffer[offset + 2] = (byte) (rightSample & 0xFF);
            buffer[offset + 3] = (byte) ((rightSample >> 8) & 0xFF);
        }
    }
}
