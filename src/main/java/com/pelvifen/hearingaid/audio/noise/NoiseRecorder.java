/*
 * Captures 8 kHz 16-bit mono microphone audio on a background thread, writes it to a file as
 * little-endian PCM and tracks the peak absolute sample value for polling. start opens the
 * microphone and the file, then launches readLoop. readLoop reads blocks, updates the shared peak
 * under amplitudeLock and writes the bytes until the recording flag drops. readAmplitude hands out
 * the peak and resets it. stopRecording clears the flag, waits briefly for the thread and releases
 * the microphone, while the thread itself closes the file.
 */
package com.pelvifen.hearingaid.audio.noise;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit mono PCM into a file and keeps the highest sample amplitude
 * since the last readAmplitude, as MediaRecorder.getMaxAmplitude does.
 */
public class NoiseRecorder {
    private static final String TAG = "Pelvifen";

    private static final int SAMPLE_RATE = 8000;

    private AudioRecord audioRecord;

    private Thread readThread;

    private volatile boolean recording = false;

    private volatile int maxAmplitude = 0;

    private final Object amplitudeLock = new Object();

    /**
     * Starts recording into the file. Throws IllegalStateException when the microphone cannot be
     * opened, and SecurityException when recording is not permitted.
     */
    public synchronized void start(File file) throws IOException {
        if (recording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least 3200 bytes (8000 / 5 * 2); at two bytes per sample that is 1600
        // samples, or 0.2 s of audio.
        int bufferSize = Math.max(minSize, SAMPLE_RATE / 5 * 2);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("microphone not available");
        }
        final OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            // The AudioRecord is already initialised here, so it is released before the exception
            // goes up and no microphone handle stays open.
            record.release();
            throw e;
        }
        record.startRecording();
        audioRecord = record;
        // Reset so a new recording does not report the peak of the previous one.
        maxAmplitude = 0;
        recording = true;
        // Half the byte size, since each sample takes two bytes.
        final short[] samples = new short[bufferSize / 2];
        readThread = new Thread(() -> readLoop(record, samples, out), "NoiseRecorder");
        readThread.start();
    }

    private void readLoop(AudioRecord record, short[] samples, OutputStream out) {
        byte[] bytes = new byte[samples.length * 2];
        try {
            while (recording) {
                int read = record.read(samples, 0, samples.length);
                // When a read yields no samples (zero or an error code), the loop waits and reads
                // again while the flag is still set.
                if (read <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                int max = 0;
                for (int i = 0; i < read; i++) {
                    int value = Math.abs((int) samples[i]);
                    if (value > max) {
                        max = value;
                    }
                    // Low byte first, so the file holds little-endian PCM; for example, sample
                    // 0x1234 becomes bytes 0x34, 0x12.
                    bytes[i * 2] = (byte) (samples[i] & 0xFF);
                    bytes[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xFF);
                }
                // The lock makes the compare and the update one step against readAmplitude's
                // read-and-reset, so a peak cannot fall between them.
                synchronized (amplitudeLock) {
                    if (max > maxAmplitude) {
                        maxAmplitude = max;
                    }
                }
                out.write(bytes, 0, read * 2);
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "NoiseRecorder : [readLoop] " + e.getMessage());
        } finally {
            try {
                // The read thread owns the stream and closes it on every exit from the loop,
                // whether stopped by the flag or by an exception.
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "NoiseRecorder : [readLoop] close " + e.getMessage());
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The highest amplitude (0 to 32767) recorded since the previous call; 0 before any sample.
     */
    public float readAmplitude() {
        int value;
        synchronized (amplitudeLock) {
            value = maxAmplitude;
            maxAmplitude = 0;
        }
        return value;
    }

    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            if (readThread != null) {
                // Waits at most 500 ms; the loop sees the cleared flag only after its current read
                // and its 20 ms sleep.
                readThread.join(500);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status for the caller, then goes on to release the
            // microphone.
            Thread.currentThread().interrupt();
        }
        readThread = null;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "NoiseRecorder : [stopRecording] " + e.getMessage());
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
