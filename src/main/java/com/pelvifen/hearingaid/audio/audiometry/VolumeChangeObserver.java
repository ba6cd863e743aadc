/*
 * Tells one listener the new music-stream volume whenever the system broadcasts a volume change
 * for that stream. register stores the listener and, on its first call, registers a receiver with
 * the stored context. The receiver filters each broadcast by action and stream type, then reads
 * the current volume from AudioManager and hands it to the listener. unregister removes both the
 * receiver and the listener, so a later register sets up a fresh receiver.
 */
package com.pelvifen.hearingaid.audio.audiometry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * Reports changes of the music stream volume. The system announces every stream volume change with
 * the VOLUME_CHANGED_ACTION broadcast; only those of STREAM_MUSIC are passed on.
 */
public class VolumeChangeObserver {
    private static final String TAG = "Pelvifen";

    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private final Context context;

    private final AudioManager audioManager;

    private VolumeChangeListener listener;

    private BroadcastReceiver receiver;

    public VolumeChangeObserver(Context context) {
        // The application context, when there is one, is used for registering, so the registration
        // is not tied to an activity passed in; unregister must still be called.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Registering again only replaces the listener; the receiver is registered once.
     */
    public void register(VolumeChangeListener volumeChangeListener) {
        listener = volumeChangeListener;
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The stream type extra defaults to -1, which never equals STREAM_MUSIC, so a
                // broadcast without it is dropped.
                if (!VOLUME_CHANGED_ACTION.equals(intent.getAction())
                        || intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) != AudioManager.STREAM_MUSIC) {
                    return;
                }
                // Read once into a local, so an unregister between the null check and the call
                // cannot leave a null to call.
                VolumeChangeListener current = listener;
                if (current != null) {
                    // Passes the volume read from AudioManager at this moment, not a value carried
                    // by the broadcast.
                    current.onVolumeChanged(getCurrentVolume());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregister() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "VolumeChangeObserver : [unregister] receiver not registered");
            }
            // Cleared even when unregistering failed, so the next register registers a new
            // receiver.
            receiver = null;
        }
        listener = null;
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }
}
