/*
 * Plays a looping video of the slide gesture on the sliding setting page, with a coloured
 * placeholder layout shown until the first frame renders. onCreateView creates a fresh
 * MediaPlayer. onViewCreated picks a light or dark video by the night-mode flag, reads its size
 * for scaling, posts a resize, starts asynchronous preparation and attaches surface callbacks.
 * Playback starts from onPrepared, surfaceChanged or onResume, each guarded by videoReady and the
 * playing state. It pauses in onPause and surfaceDestroyed, and onDestroy stops and releases the
 * player.
 */
package com.huawei.mermaid.ui.mine;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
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
import com.huawei.mermaid.R;

import java.io.IOException;

public class SlidingSettingFragment extends BaseSettingsFragment {

    private SurfaceView videoView;
    private FrameLayout videoContainer;
    private String videoPath;
    private MediaPlayer mediaPlayer;
    private ConstraintLayout tempImageLayout;

    private TextView howToHoldText;
    private View guidanceLayout;

    /**
     * Pixel size of the chosen video, used only for the aspect ratio in applyVideoHeight. It comes
     * from the file's metadata, or from the 520 by 320 design size when reading fails.
     */
    private int videoWidth;
    private int videoHeight;
    private int containerHeight;
    /**
     * True from onPrepared until an error or onDestroy; every start outside onPrepared requires
     * it.
     */
    private boolean videoReady = false;
    /**
     * Static, so one value is shared by every instance of this fragment. It is cleared in
     * surfaceCreated and set in surfaceDestroyed.
     */
    private static boolean isSurfaceDestroyed = true;

    private final int designWidth = 520;
    private final int designHeight = 320;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        LogUtils.logError("MermaidSlidingSettingFragment", "------------------------- onCreateView ");
        View view = inflater.inflate(R.layout.mermaid_fragment_settings_sliding, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LogUtils.logError("MermaidSlidingSettingFragment", "------------------------- onViewCreated ");
        // Masks out everything but the night bits of uiMode, so the comparison with
        // UI_MODE_NIGHT_YES ignores other flags.
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        LogUtils.logDebug("MermaidSlidingSettingFragment", "productId=" + getProductId());

        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            tempImageLayout.setBackgroundColor(Color.BLACK);
            // The path is resolved through ResourceFileManager for this fragment's product id.
            // Dark mode pairs a black placeholder with the dark video.
            videoPath = ResourceFileManager.getInstance().getFilePath(hostContext, getProductId(), "mermaid_hm_slide_dark.mp4");
        } else {
            tempImageLayout.setBackgroundColor(Color.WHITE);
            videoPath = ResourceFileManager.getInstance().getFilePath(hostContext, getProductId(), "mermaid_hm_slide.mp4");
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // extractMetadata may return null, and Integer.parseInt throws NumberFormatException
            // on null or non-numeric text, which falls back to the design size.
            videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (NumberFormatException e) {
            LogUtils.logError("MermaidSlidingSettingFragment", "retriever throw NumberFormatException");
            videoWidth = designWidth;
            videoHeight = designHeight;
        } catch (IllegalArgumentException illegalArgumentException) {
            LogUtils.logError("MermaidSlidingSettingFragment", "retriever throw IllegalArgumentException");
            videoWidth = designWidth;
            videoHeight = designHeight;
        } finally {
            // The retriever is released on every path; a failure during release is only logged.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                LogUtils.logError("MermaidSlidingSettingFragment", "retriever release failed");
            }
        }

        videoView.setZOrderOnTop(true);
        videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // Posting defers the resize until the placeholder has been laid out, so its measured
        // height can size the video view.
        postUpdateVideoSize();

        loadVideo(0);

        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.logError("MermaidSlidingSettingFragment", "-------------------------surfaceCreated  ");
                // Attaching the holder lets frames render once the surface exists, and clearing
                // the flag lets onResume start playback.
                mediaPlayer.setDisplay(holder);
                isSurfaceDestroyed = false;

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.logError("MermaidSlidingSettingFragment", "-------------------------surfaceChanged  ");
                mediaPlayer.setDisplay(holder);
                // surfaceChanged follows each surfaceCreated, so a prepared player that was paused
                // in surfaceDestroyed restarts here.
                if (mediaPlayer != null && videoReady && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.logError("MermaidSlidingSettingFragment", "-------------------------surfaceDestroyed  ");
                isSurfaceDestroyed = true;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logError("MermaidSlidingSettingFragment", "------------------------- onResume ");
        // All four checks must pass: a player exists, it is not playing, it has been prepared and
        // the surface is alive.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && videoReady && !isSurfaceDestroyed) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        LogUtils.logError("MermaidSlidingSettingFragment", "------------------------- onPause ");
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logError("MermaidSlidingSettingFragment", "------------------------- onStop ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logError("MermaidSlidingSettingFragment", "------------------------- onDestroy ");
        // Cleared before the release, so the videoReady guards no longer pass.
        videoReady = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Nulling the view makes a still-pending updateVideoSize return early.
        videoView = null;
        videoContainer.removeAllViews();
    }

    private void initViews(View mainView) {
        videoView = mainView.findViewById(R.id.mermaid_slide_videoview);

        tempImageLayout = mainView.findViewById(R.id.mermaid_slide_temp_image_layout);
        videoContainer = mainView.findViewById(R.id.mermaid_slide_videoview_container);
        // The placeholder stays visible until the player reports that video rendering has started.
        tempImageLayout.setVisibility(View.VISIBLE);
        // When the view is recreated for the same fragment, the previous player is released before
        // a new one replaces it.
        if (mediaPlayer != null) {
            videoReady = false;
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        guidanceLayout = mainView.findViewById(R.id.layout_guidance);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            guidanceLayout.setVisibility(View.GONE);
        }
        howToHoldText = mainView.findViewById(R.id.tv_how_to_hold);
        howToHoldText.setOnClickListener(view -> onHowToHoldClick(view));
        TextView textView = mainView.findViewById(R.id.slid_one).findViewById(R.id.tv_subheader_title);
        textView.setText(R.string.base_touch_settings_slide_up_down);
    }

    private void onHowToHoldClick(View view) {
        if (hostContext != null && (hostContext instanceof MermaidTouchSettingActivity)) {
            ((MermaidTouchSettingActivity) hostContext).openGestureGuidance();
        }
    }

    protected void loadVideo(int position) {
        try {
            // With no player or an empty path, loading is skipped and only logged; videoReady then
            // stays false, so playback never starts.
            if (mediaPlayer == null || TextUtils.isEmpty(videoPath)) {
                LogUtils.logError("MermaidSlidingSettingFragment", " mediaplayer is null ; mVideoPath=" + videoPath);
                return;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            // Preparation runs asynchronously; the prepared listener below starts playback at the
            // given position once it completes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(mp -> {
                LogUtils.logError("MermaidSlidingSettingFragment", "-------------------------mMediaPlayer  onPrepared ");
                mediaPlayer.start();
                // Playback starts and then jumps to position. loadVideo is called with 0, so the
                // video starts at the beginning.
                mediaPlayer.seekTo(position);
                videoReady = true;
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    LogUtils.logError("MermaidSlidingSettingFragment", "-------------------------mMediaPlayer  onInfo ");
                    tempImageLayout.setVisibility(View.GONE);
                }
                return false;
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogUtils.logInfo("MermaidSlidingSettingFragment", " onError   what=" + what + "  ;  extra=" + extra);
                LogUtils.logError("MermaidSlidingSettingFragment", "-------------------------mMediaPlayer  onError ");
                // An error clears videoReady, so none of the later start paths restart the player.
                // Returning false means the completion listener, if one is set, is called.
                videoReady = false;
                return false;
            });

        } catch (IllegalStateException e) {
            LogUtils.logInfo("MermaidSlidingSettingFragment", "--------------------- IllegalStateException");
        } catch (IOException ioException) {
            LogUtils.logInfo("MermaidSlidingSettingFragment", "--------------------- IOException");
        }
    }

    private void postUpdateVideoSize() {
        tempImageLayout.post(this::updateVideoSize);
    }

    private void updateVideoSize() {
        if (videoView == null) {
            return;
        }

        // Height of the laid-out placeholder, or 0 if it has not been measured, which
        // applyVideoHeight replaces with a default.
        int currentHeight = tempImageLayout.getHeight();
        containerHeight = currentHeight;
        applyVideoHeight(containerHeight);
    }

    private void applyVideoHeight(int height) {
        // A non-positive height falls back to 260 dp converted to pixels.
        if (height <= 0) {
            height = DensityUtils2.dpToPx(260.0F);
        }

        // Width keeps the video's aspect ratio, with integer division after the multiply. For a
        // 520 by 320 video and a height of 640, this gives 520 * 640 / 320 = 1040.
        int width = videoWidth * height / videoHeight;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getRefreshInterval() {
        return 3600;
    }

    @Override
    public void onEvent(EventMessage event) {

    }

    @Override
    protected void onRefresh() {

    }
}
