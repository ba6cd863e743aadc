/*
 * Keeps one process-wide monitor, built on the application context, that reports whether any audio
 * is playing. startListening takes a snapshot of the active playback configurations, then
 * registers a callback on the main looper that replaces the flag on every change. stopListening
 * unregisters the callback. Both are synchronized, so registering and the listening flag change
 * together.
 */
package com.huawei.commonutils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;
import android.os.Looper;

import com.huawei.accessory.utils.LogUtils;

import java.util.List;

/**
 * Watches whether any audio is playing on the phone (the system's active playback
 * configurations). While listening, the state follows the system's playback callbacks; otherwise
 * isPlaying asks the system directly.
 */
public class AudioStateMonitor {
    private static final String TAG = "AudioStateMonitor";

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile AudioStateMonitor instance;

    private final AudioManager audioManager;

    /**
     * Volatile so a read from another thread sees the callback's latest write.
     */
    private volatile boolean playing;

    private boolean listening = false;

    private final AudioManager.AudioPlaybackCallback playbackCallback = new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            // A null or empty list counts as nothing playing.
            playing = configs != null && !configs.isEmpty();
            LogUtils.logDebug(TAG, "playing=" + playing);
        }
    };

    private AudioStateMonitor(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioStateMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioStateMonitor.class) {
                if (instance == null) {
                    instance = new AudioStateMonitor(context);
                }
            }
        }
        return instance;
    }

    public synchronized void startListening() {
        // Repeated calls register the callback only once.
        if (listening) {
            return;
        }
        // Seeds the flag so isPlaying has a value before the callback first runs.
        playing = !audioManager.getActivePlaybackConfigurations().isEmpty();
        audioManager.registerAudioPlaybackCallback(playbackCallback, new Handler(Looper.getMainLooper()));
        listening = true;
    }

    public synchronized void stopListening() {
        if (!listening) {
            return;
        }
        audioManager.unregisterAudioPlaybackCallback(playbackCallback);
        listening = false;
    }

    public boolean isPlaying() {
        if (listening) {
            return playing;
        }
        // When not listening, the system is asked on every call.
        return !audioManager.getActivePlaybackConfigurations().isEmpty();
    }
}
