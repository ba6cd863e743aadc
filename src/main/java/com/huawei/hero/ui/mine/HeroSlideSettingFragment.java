/*
 * Shows the swipe gesture settings page: a static swipe image, a subhead, a link to gesture
 * guidance, and a MediaPlayer prepared in initViews for a SurfaceView video container. onResume
 * restarts the player only when the playable and paused flags allow it, and onPause pauses it.
 * onDestroy clears playable, stops and releases the player, and empties the video container.
 * MediaPlayerHandler runs on the main looper and holds the player through a WeakRefHandler; on any
 * message, it restarts a player that is not playing from position 0.
 */
package com.huawei.hero.ui.mine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.WeakRefHandler;
import com.huawei.apng.ApngImageView;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.hero.R;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 操作-滑动
 *
 */
public class HeroSlideSettingFragment extends HeroBaseSettingsFragment {
    private final float topRatio = 0.28F;
    private final float bottomRatio = 0.262F;
    private ConstraintLayout tempImageLayout;
    private ApngImageView swipeView;
    private HwTextView swipeSubheadText;
    private TextView howToHoldText;
    private FrameLayout videoContainer;
    private View swipeSpaceView;
    private View topSpaceView;
    private View bottomSpaceView;
    /**
     * onResume restarts the player only when playable is true and paused is false; onDestroy sets
     * playable to false.
     */
    private boolean playable = false;
    private boolean paused = false;

    private SurfaceView videoView;
    private MediaPlayer player;
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.hero_fragment_settings_sliding, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a player that exists and is not already playing.
        if (player != null && !player.isPlaying() && playable && !paused) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing playable first keeps any later resume from restarting a player that is about to
        // be released.
        playable = false;
        if (player != null) {
            // A playing player is stopped before release; release runs in either case.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        videoView = null;
        videoContainer.removeAllViews();
    }

    /**
     * Holds the MediaPlayer through WeakRefHandler, so onMessage can receive null once the player
     * is gone.
     */
    static class MediaPlayerHandler extends WeakRefHandler<MediaPlayer> {
        MediaPlayerHandler(MediaPlayer ref, Looper looper) {
            super(ref, looper);
        }

        @Override
        public void onMessage( @Nullable MediaPlayer mediaPlayer, Message msg) {
            // Starts a player that is not playing and rewinds it to 0, so each message replays
            // from the beginning; a null or already playing player is left alone.
            if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                mediaPlayer.seekTo(0);
            }
        }
    }

    /**
     * getRefreshInterval 重写方法
     *
     * @return int
     */
    @Override
    protected int getRefreshInterval() {
        return 3600;
    }

    /**
     * onEvent 重写方法，为空
     *
     */
    @Override
    public void onEvent(EventMessage eventMessage) {
    }

    /**
     * refresh 重写方法，为空
     *
     */
    @Override
    protected void refresh() {
    }

    private void initViews(View view) {
        videoView = (SurfaceView)view.findViewById(R.id.mermaid_slide_videoview);
        topSpaceView = view.findViewById(R.id.videoview_top_space_view);
        bottomSpaceView = view.findViewById(R.id.videoview_bottom_space_view);
        tempImageLayout = (ConstraintLayout)view.findViewById(R.id.mermaid_slide_temp_image_layout);
        videoContainer = (FrameLayout)view.findViewById(R.id.mermaid_slide_videoview_container);


        // The placeholder image layout is shown while the video is not yet displayed.
        tempImageLayout.setVisibility(View.VISIBLE);

        // Releases any earlier player before a new one is made, since initViews runs on every
        // onCreateView.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The handler runs on the main looper and refers to this new player instance.
        handler = new MediaPlayerHandler(player, Looper.getMainLooper());

        swipeView = view.findViewById(R.id.hero_shortcut_swipe);
        initSubheads(view);
        ImageLoader.loadImage(getProductId(), swipeView , "hero_shortcut_swipe", ".png");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            swipeSpaceView.setVisibility(View.GONE);
        }
        howToHoldText = view.findViewById(R.id.tv_how_to_hold);
        howToHoldText.setOnClickListener(this::onHowToHoldClick);
    }

    private void onHowToHoldClick(View v) {
        // activity comes from the base fragment; the cast assumes the host is
        // HeroTouchSettingActivity.
        if (activity != null) {
            ((HeroTouchSettingActivity) activity).openGestureGuidance();
        }
    }

    private void initSubheads(View view) {
        View swipeSubhead = view.findViewById(R.id.hero_shortcut_swipe_subhead);
        swipeSubheadText = swipeSubhead.findViewById(R.id.tv_subheader_title);
        swipeSubheadText.setText(R.string.accessory_slide_up_down_any_headset);
    }
}
