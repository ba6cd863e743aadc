/*
 * Bound service that owns one MediaPlayer and lets clients control it through the MusicBinder
 * returned from onBind. The player is created in onCreate and released in onDestroy. Between those
 * two points, clients follow MediaPlayer's state order: setDataSource, then prepare, then play.
 * They call reset before loading another source. prepare turns looping on, so the clip repeats
 * until paused or until the service is destroyed. Every binder method checks the player for null,
 * so calls made after onDestroy do nothing.
 */
package com.huawei.productfeature.gestureguidance.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.accessory.utils.LogUtils;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Voice Guidance Service.
 */
public class GuidanceMusicService extends Service {
    private static final String TAG = "GuidanceMusicService";

    private MediaPlayer mediaPlayer;

    /**
     * The service creates one binder and hands it to every client, so all bound clients control
     * the same player.
     */
    private MusicBinder binder = new MusicBinder();

    /**
     * on Create
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * on Bind
     *
     * @param intent intent
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * on Unbind
     *
     * @param intent intent
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.logInfo(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * on Destroy
     */
    @Override
    public void onDestroy() {
        // Playback is stopped before release. The field is then set to null so that later binder
        // calls see null and return without touching the released player.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        LogUtils.logInfo(TAG, "mMediaPlayer release");
        super.onDestroy();
        LogUtils.logInfo(TAG, "onDestroy");
    }

    /**
     * music Binder
     *
     */
    public class MusicBinder extends Binder {
        /**
         *set Data Source
         *
         * @param fd fd
         * @param offset offset
         * @param length length
         */
        public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
            if (mediaPlayer != null) {
                // MediaPlayer accepts a data source only in its idle state, so reset must come
                // first if a source was already set.
                mediaPlayer.setDataSource(fd, offset, length);
            }
        }

        /**
         * reset
         */
        public void reset() {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        }

        /**
         * prepare
         */
        public void prepare() throws IOException {
            if (mediaPlayer != null) {
                // prepare blocks until the source is ready. Looping is switched on afterwards, and
                // only if it is not already on.
                mediaPlayer.prepare();
                if (!mediaPlayer.isLooping()) {
                    mediaPlayer.setLooping(true);
                }
            }
        }

        /**
         * play
         */
        public void play() {
            // A call made while already playing is skipped, so repeated play or start calls do not
            // restart anything.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                LogUtils.logInfo(TAG, "music is playing");
            }
        }

        /**
         * start: the same as play, under the name some clients use
         */
        public void start() {
            play();
        }

        /**
         *pause
         */
        public void pause() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                LogUtils.logInfo(TAG, "music is pause");
            }
        }

        /**
         *Judging whether the current mediaPlayer is playing
         *
         * @return mediaPlayer is playing or not
         */
        public boolean isPlaying() {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
            return false;
        }
    }
}
