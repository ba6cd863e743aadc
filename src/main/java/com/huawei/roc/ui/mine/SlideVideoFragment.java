/*
 * Plays a looping demonstration video of slide gestures, choosing a dark or light clip from the
 * night-mode setting and showing a plain placeholder layout until the first frame is drawn.
 * onViewCreated reads the clip's pixel size, posts a sizing pass that fits the SurfaceView to the
 * placeholder's height at the clip's aspect ratio, and starts asynchronous preparation. Playback
 * begins once the player is prepared. After that, the readyToPlay flag together with the static
 * surfaceDestroyed flag decides whether a resume or a changed surface may start it again. The
 * player is created in bindViews and released in onDestroy.
 */
package com.huawei.roc.ui.mine;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.resource.ResourceFileManager;
import com.huawei.roc.R;

import java.io.IOException;

/**
 * 滑动操作说明
 */

public class SlideVideoFragment extends RocBaseSettingsFragment {
    private static final String TAG = "RocSlideFragment";

    private SurfaceView videoView;

    private String videoPath;

    private MediaPlayer mediaPlayer;

    /**
     * Static, so one value is shared by every instance of this fragment; the surface callbacks set
     * it and onResume reads it so playback is not restarted without a surface.
     */
    private static boolean surfaceDestroyed;

    private ConstraintLayout tempImageLayout;

    private FrameLayout videoContainer;

    /**
     * Pixel size of the clip, read from its metadata or, when that fails, set to the design size
     * of 780 by 1080.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Measured height of the placeholder layout, used as the video view's height.
     */
    private int layoutHeight;

    /**
     * True from onPrepared until an error or onDestroy; it guards each start call made outside
     * onPrepared.
     */
    private boolean readyToPlay = false;

    private final int designWidth = 780;
    private final int designHeight = 1080;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.roc_acceessory_fragment_slide, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 0x20:深色
        if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES) {
            tempImageLayout.setBackgroundColor(Color.BLACK);
            videoPath = ResourceFileManager.getInstance().getFilePath(context, productId, "roc_hm_slide_dark.mp4");
        } else {
            tempImageLayout.setBackgroundColor(Color.WHITE);
            videoPath = ResourceFileManager.getInstance().getFilePath(context, productId, "roc_hm_slide_new.mp4");
        }
        // Only the clip's dimensions are read here; the retriever is released in finally whether
        // or not reading succeeded.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            videoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (NumberFormatException e) {
            LogUtils.logError(TAG, "retriever throw NumberFormatException");
            videoWidth = designWidth;
            videoHeight = designHeight;
        } catch (IllegalArgumentException ex) {
            LogUtils.logError(TAG, "retriever throw IllegalArgumentException");
            videoWidth = designWidth;
            videoHeight = designHeight;
        } finally {
            try {
                retr.release();
            } catch (IOException e) {
                LogUtils.logError(TAG, "retriever release failed");
            }
        }

        if (videoView == null) {
            return;
        }
        // Asks for a surface pixel format with an alpha channel.
        videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // Sizing is posted to the placeholder's message queue because its height is only known
        // after layout.
        scheduleLayout();

        // Preparation starts before the surface callback is added; the display is attached to the
        // player when surfaceCreated runs.
        startPlayback(0);

        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Binds the player to the new surface; the player already exists because bindViews
                // runs before this callback is registered.
                mediaPlayer.setDisplay(holder);
                surfaceDestroyed = false;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mediaPlayer.setDisplay(holder);
                // Playback that paused while the surface was gone resumes here only if the player
                // has already been prepared.
                if (mediaPlayer != null && readyToPlay && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Recorded so onResume does not start playback with no surface to draw on.
                surfaceDestroyed = true;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only a prepared, paused player that still has a live surface.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && readyToPlay && !surfaceDestroyed) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so the start branches in onResume and the surface callbacks no longer
        // pass.
        readyToPlay = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        videoView = null;
        // Removes the surface view from its container once the player no longer draws to it.
        videoContainer.removeAllViews();
    }

    private void bindViews(View view) {
        videoView = view.findViewById(R.id.roc_slide_videoview);
        tempImageLayout = view.findViewById(R.id.roc_slide_temp_image_layout);
        videoContainer = view.findViewById(R.id.roc_slide_videoview_container);
        tempImageLayout.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        View headerOne = view.findViewById(R.id.touch_one);
        TextView headerOneTextView = headerOne.findViewById(R.id.tv_subheader_title);
        headerOneTextView.setText(R.string.roc_slide_up_and_down);

        View headerTwo = view.findViewById(R.id.touch_two);
        TextView headerTwoTextView = headerTwo.findViewById(R.id.tv_subheader_title);
        headerTwoTextView.setText(R.string.roc_slide_back_and_forth);
    }

    /**
     * startPlayback
     *
     * @param position video position
     */
    protected void startPlayback(int position) {
        try {
            // A null player or a null or empty path ends here after logging.
            if (mediaPlayer == null || TextUtils.isEmpty(videoPath)) {
                LogUtils.logError(TAG, " mediaplayer is null ; mVideoPath=" + videoPath);
                return;
            }
            // reset returns the player to the idle state that setDataSource requires, so this
            // method also works on a player that was used before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);

            // Preparation runs in the background; onPrepared starts playback once it completes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener((player) -> onPrepared(position, player));
            mediaPlayer.setOnInfoListener((player, what, extra) -> onInfo(player, what, extra));
            mediaPlayer.setOnErrorListener((player, what, extra) -> onError(player, what, extra));
        } catch (IllegalStateException e) {
            LogUtils.logInfo(TAG, "--------------------- IllegalStateException");
        } catch (IOException e) {
            LogUtils.logInfo(TAG, "--------------------- IOException");
        }
    }

    private void onPrepared(int position, MediaPlayer player) {
        mediaPlayer.start();
        // Seeks to the requested offset after starting; onViewCreated passes 0, so the clip plays
        // from its beginning.
        mediaPlayer.seekTo(position);

        readyToPlay = true;
    }

    private boolean onInfo(MediaPlayer player, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // The placeholder stays visible until the first video frame is drawn.
            tempImageLayout.setVisibility(View.GONE);
        }
        // Returning false leaves the info event marked as not handled.
        return false;
    }

    private boolean onError(MediaPlayer player, int what, int extra) {
        LogUtils.logInfo(TAG, " onError   what=" + what + "  ;  extra=" + extra);

        readyToPlay = false;
        // Returning false marks the error as not handled, so MediaPlayer goes on to a completion
        // listener, and none is set in this class.
        return false;
    }

    private void scheduleLayout() {
        tempImageLayout.post(() -> updateVideoLayout());
    }

    private void updateVideoLayout() {
        if (videoView == null) {
            return;
        }
        // Zero when the placeholder has not been laid out yet, in which case applyVideoSize uses
        // its 260 dp default.
        layoutHeight = tempImageLayout.getHeight();
        applyVideoSize(layoutHeight);
    }

    private void applyVideoSize(int viewHeight) {
        if (viewHeight <= 0) {
            viewHeight = DensityUtils2.dpToPx(260f);
        }
        // Keeps the clip's aspect ratio. For example, with the fallback 780 by 1080 and a 540 px
        // height, the width is 780 * 540 / 1080 = 390 px. Integer division rounds the result down.
        int viewWidth = videoWidth * viewHeight / videoHeight;
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        videoView.setLayoutParams(videoLayoutParams);
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected int getRefreshInterval() {
        return 2200;
    }

    @Override
    public void handleEventMessage(EventMessage eventMessage) {
    }

    @Override
    protected void onRefresh() {
    }
}
