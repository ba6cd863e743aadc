/*
 * Runs a screen that drives an earbud check-and-optimize flow and plays a chain of video clips
 * that match the current gear and state. initData takes the connection, ANC and wear flags from
 * intent extras, registers a connection listener and a packet listener for the device, starts
 * AemPresenter and polls it every 1200 ms. The presenter answers through the AemCallback methods.
 * Levels from those callbacks become a gear via levelToGear, addAnimaPaths appends cached clip
 * paths for that gear, and onVideoCompleted walks animaPaths through pathIndex. The flags
 * connected, ancOn, wearOn and playState are shared by every handler and decide which status text,
 * button state and playback action apply; onDestroy removes the listeners and the pending poll.
 */
package com.huawei.productfeature.aem;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.VideoView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCMode2DInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.AemLevelsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.bluetooth.protocol.entity.packet.MbbPacket;
import com.huawei.accessory.bluetooth.protocol.entity.packet.PacketNotifyListener;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.productfeature.R;
import com.huawei.productfeature.aem.callback.AemCallback;
import com.huawei.productfeature.aem.presenter.AemPresenter;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every UI change goes through updateStatusText and the checkButton alpha and enabled pair. Alpha
 * 0.4 gives the dimmed look even where the button stays clickable.
 */
public class AemCheckActivity extends BaseSppStateActivity
        implements AemCallback {
    private static final String TAG = "AemCheckActivity";
    /**
     * Level reported for an earbud that has none. When both sides carry it, gear falls back to 0,
     * which addAnimaPaths treats like gear 1.
     */
    private static final int DEFAULT_LEVEL = -1;
    /**
     * Values of playState: NO_UPDATE_ANIMA after a not-worn load, UPDATING_ANIMA while a check
     * runs, and UPDATED_ANIMA once a finished result is shown or the last clip repeats.
     * UPDATING_ANIMA also names the two-clip set in addAnimaPaths.
     */
    private static final int NO_UPDATE_ANIMA = 0;
    private static final int UPDATING_ANIMA = 1;
    private static final int UPDATED_ANIMA = 2;
    /**
     * Gears returned by levelToGear. CORRECT_GEAR_1 also serves as status type 1 and as the
     * argument to startCheck, and CORRECT_GEAR_2 serves as the minimum ANC info length.
     */
    private static final int CORRECT_GEAR_1 = 1;
    private static final int CORRECT_GEAR_2 = 2;
    private static final int CORRECT_GEAR_3 = 3;
    /**
     * Status types for updateStatusText. OPTIMIZING is also the addAnimaPaths type that appends
     * the single third clip of a gear.
     */
    private static final int OPTIMIZED = 2;
    private static final int OPTIMIZING = 3;
    private static final int NO_NEED_UPDATE = 4;
    private static final int WEAR_PAUSE = 5;
    /**
     * Suffixes of the first clip in each of the first three gear groups.
     */
    private static final String ANIMA_TYPE_NOT_WEAR = "_0101.mp4";
    private static final String ANIMA_TYPE_CHECKING = "_0201.mp4";
    private static final String ANIMA_TYPE_FINISH = "_0301.mp4";
    /**
     * Asset names in four groups of three, one group per gear: indices 0-2 for gear 0 or 1, 3-5
     * for gear 2, 6-8 for gear 3 and 9-11 for any other gear. Used when uiMode is not
     * UI_MODE_NIGHT_YES.
     */
    private static final String[] dayAnimaFiles = {
            "aem_l_anima" + ANIMA_TYPE_NOT_WEAR,
            "aem_l_anima_0102.mp4",
            "aem_l_anima_0103.mp4",
            "aem_l_anima" + ANIMA_TYPE_CHECKING,
            "aem_l_anima_0202.mp4",
            "aem_l_anima_0203.mp4",
            "aem_l_anima" + ANIMA_TYPE_FINISH,
            "aem_l_anima_0302.mp4",
            "aem_l_anima_0303.mp4",
            "aem_l_anima_0401.mp4",
            "aem_l_anima_0402.mp4",
            "aem_l_anima_0403.mp4"
    };
    /**
     * Same layout as dayAnimaFiles, chosen when uiMode equals UI_MODE_NIGHT_YES.
     */
    private static final String[] nightAnimaFiles = {
            "aem_d_anima" + ANIMA_TYPE_NOT_WEAR,
            "aem_d_anima_0102.mp4",
            "aem_d_anima_0103.mp4",
            "aem_d_anima" + ANIMA_TYPE_CHECKING,
            "aem_d_anima_0202.mp4",
            "aem_d_anima_0203.mp4",
            "aem_d_anima" + ANIMA_TYPE_FINISH,
            "aem_d_anima_0302.mp4",
            "aem_d_anima_0303.mp4",
            "aem_d_anima_0401.mp4",
            "aem_d_anima_0402.mp4",
            "aem_d_anima_0403.mp4"
    };
    /**
     * Holds only the night bits of the configuration's uiMode, masked in initData.
     */
    private int uiMode;
    private ViewStub navigationIconStub;
    private HwImageView navigationIcon;
    private HwTextView titleView;
    private ImageView animaImage;
    private VideoView animaVideo;
    private HwTextView statusTitleView;
    private HwTextView contentView;
    private HwButton checkButton;
    /**
     * Runs pollRunnable and is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private AemPresenter aemPresenter;
    /**
     * Per-side wear states; wearOn becomes true when at least one side is worn.
     */
    private boolean leftWearing = false;
    private boolean rightWearing = false;
    /**
     * Raw levels from the last levels result; DEFAULT_LEVEL marks a side without one.
     */
    private int leftLevel;
    private int rightLevel;
    /**
     * gear is the last value from levelToGear, or 0 when neither side has a level. startGear is
     * the gear of the last clip set loaded, and later OPTIMIZING clips are picked with it.
     */
    private int gear;
    private int startGear;
    /**
     * These flags start from intent extras and are then kept current by the listeners and
     * callbacks below.
     */
    private boolean connected = false;
    private boolean ancOn = false;
    private boolean wearOn = false;
    /**
     * Cache file paths of queued clips, played in list order. addAnimaPaths only appends, and
     * several handlers branch on the list's size.
     */
    private List<String> animaPaths = new ArrayList<>();
    /**
     * Index into animaPaths of the clip currently set on animaVideo; onVideoCompleted advances it.
     */
    private int pathIndex = 0;
    private int playState = NO_UPDATE_ANIMA;
    /**
     * Poll task; pollCheck reschedules it every 1200 ms.
     */
    private Runnable pollRunnable;
    /**
     * Registered in initData and also returned from getConnectionListener. Only connect,
     * disconnect and failure change state, and each of them routes through updateForConnection.
     */
    private AccessoryBluetoothDevice.ConnectionListener connectListener
            = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logInfo(TAG, "onDeviceConnectStarted");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(TAG, "onDeviceReconnecting");
        }

        @Override
        public void onConnected() {
            LogUtils.logInfo(TAG, "onDeviceConnected");
            connected = true;
            updateForConnection(true);
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(TAG, "onDeviceDisconnected");
            connected = false;
            updateForConnection(false);
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(TAG, "onDeviceConnectionFailed");
            connected = false;
            updateForConnection(false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aem_check;
    }

    @Override
    protected void initView() {
        // The navigation icon lives inside this stub, so the stub is inflated before the icon is
        // looked up. When the stub is null, the icon is looked up directly.
        navigationIconStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        if (navigationIconStub != null) {
            navigationIconStub.inflate();
        }
        navigationIcon = findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.aem_title);
        navigationIcon.setOnClickListener(v -> onNavigationClick(v));
        animaImage = (ImageView) findViewById(R.id.aem_iv_anima);
        animaVideo = (VideoView) findViewById(R.id.aem_vv_anima);
        // The background color covers the video surface until the first frame renders; onVideoInfo
        // or onPlayerInfo then clear it.
        animaVideo.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        statusTitleView = (HwTextView) findViewById(R.id.aem_tv_title);
        contentView = (HwTextView) findViewById(R.id.aem_tv_content);
        checkButton = (HwButton) findViewById(R.id.aem_btn_check);
    }

    private void onNavigationClick(View v) {
        finish();
    }

    @Override
    protected void initData() {
        // Keeping only the night bits lets addAnimaPaths compare directly against
        // UI_MODE_NIGHT_YES. The mode is read once here, so a later change is seen only if
        // initData runs again.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        connected = getIntent().getBooleanExtra("isConnection", false);
        ancOn = getIntent().getBooleanExtra("isAnc", false);
        wearOn = getIntent().getBooleanExtra("isWear", false);
        // The listener is keyed by device serial, and onDestroy removes it with the same serial.
        BluetoothDeviceManager.getInstance()
                .addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(),
                        connectListener);
        // Registered under TAG as its key; onDestroy passes the same key to unregister.
        MbbProtocolApi.getInstance().registerNotifyListener(
                DeviceInfoManager.getInstance().getDeviceSn(),
                TAG,
                new PacketNotifyListener() {
                    @Override
                    public void onNotify(MbbPacket packet) {
                        // Only service 43 is handled. Within it, only command 42 is decoded as ANC
                        // mode info, and other commands are just logged.
                        if (packet.getServiceID() != 43) {
                            return;
                        }
                        LogUtils.logInfo(TAG,
                                "onNotify = " + Arrays.toString(packet.getAppData()));
                        if (packet.getCommandID() == 42) {
                            ANCMode2DInfo result =
                                    MbbProtocolCodec.parseAncMode2DInfo(packet.getAppData());
                            onCheckAncResult(result);
                        }
                    }
                });
        // The presenter reports back through this activity's AemCallback methods.
        aemPresenter = new AemPresenter(this);
        aemPresenter.start();
        // The first poll runs 1200 ms after start. pollCheck then re-posts itself, so polling
        // continues until onDestroy removes the callbacks.
        pollRunnable = () -> pollCheck();
        handler.postDelayed(pollRunnable, 1200L);
    }

    /**
     * Asks the presenter for a check, then schedules the next one.
     */
    private void pollCheck() {
        aemPresenter.check();
        handler.postDelayed(pollRunnable, 1200L);
    }

    @Override
    protected void initListener() {
        // onWearStatus may later replace this prepared listener with onPreparedAnimate.
        animaVideo.setOnPreparedListener(mp -> onVideoPrepared(mp));
        animaVideo.setOnCompletionListener(mp -> onVideoCompleted(mp));
        checkButton.setOnClickListener(v -> onCheckClick(v));
    }

    /**
     * Exactly two paths is what one UPDATING_ANIMA load leaves on an empty list, as in the
     * not-worn case, so playback is not started then. Any other size starts at once and hooks the
     * render-start info event.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        if (animaPaths.size() != 2) {
            animaVideo.start();
            mp.setOnInfoListener((mp1, what, extra) -> onVideoInfo(mp1, what, extra));
        }
    }

    /**
     * Clears the cover background once the first frame is drawn. Returning true marks the info
     * event as handled.
     */
    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            animaVideo.setBackgroundColor(Color.TRANSPARENT);
        }
        return true;
    }

    /**
     * With several clips, each completion advances pathIndex and plays the next path. Once on the
     * last clip, every completion starts it again, shows OPTIMIZED, re-enables the button and sets
     * UPDATED_ANIMA. Example: paths [A, B] play A, then B, then B repeatedly. A single clip simply
     * loops.
     */
    private void onVideoCompleted(MediaPlayer mp) {
        if (animaPaths.size() > 1) {
            if (pathIndex != animaPaths.size() - 1) {
                pathIndex++;
                LogUtils.logDebug(TAG, "startNum:" + pathIndex);
                if (pathIndex >= 0 && pathIndex < animaPaths.size()) {
                    animaVideo.setVideoPath(animaPaths.get(pathIndex));
                    animaVideo.start();
                }
            } else {
                if (animaVideo != null && !animaVideo.isPlaying()) {
                    animaVideo.start();
                    updateStatusText(OPTIMIZED);
                    checkButton.setAlpha(1.0f);
                    checkButton.setEnabled(true);
                    playState = UPDATED_ANIMA;
                }
            }
        } else {
            if (animaVideo != null && !animaVideo.isPlaying()) {
                animaVideo.start();
                playState = UPDATED_ANIMA;
            }
        }
    }

    /**
     * Checks run in the order connected, ANC on, worn, and only the first one that fails is
     * reported by toast. When all pass, the button is disabled, the OPTIMIZING clip for startGear
     * is appended and the presenter starts a check with CORRECT_GEAR_1.
     */
    private void onCheckClick(View v) {
        if (!connected) {
            ToastUtil.showShortToastResApp(R.string.mermaid_bluetooth_notification_title);
        } else if (!ancOn) {
            ToastUtil.showShortToastResApp(R.string.aem_optimization_turn);
        } else if (!wearOn) {
            ToastUtil.showShortToastResApp(R.string.hero_both_earbuds_are_not_wear);
        } else {
            updateStatusText(OPTIMIZING);
            checkButton.setAlpha(0.4f);
            checkButton.setEnabled(false);
            // Appended after the clips already queued, so onVideoCompleted reaches it once the
            // earlier ones have played.
            addAnimaPaths(OPTIMIZING, startGear);
            aemPresenter.startCheck(CORRECT_GEAR_1);
            playState = UPDATING_ANIMA;
        }
    }

    /**
     * Lets the base activity use the same listener that initData registers.
     */
    @Override
    protected AccessoryBluetoothDevice.ConnectionListener getConnectionListener() {
        return connectListener;
    }

    /**
     * 连接状态改变时，更新UI.
     */
    private void updateForConnection(boolean mConnected) {
        LogUtils.logInfo(TAG, "SppConnectState.STATE_NONE");
        // Resuming needs connection, ANC and wear together. playState then picks between the
        // finished look (OPTIMIZED, button enabled) and the in-progress look (OPTIMIZING, button
        // disabled). Both branches act only when the video is not already playing, so repeated
        // connect events change nothing.
        if (mConnected && ancOn && wearOn) {
            if (playState == UPDATED_ANIMA) {
                if (animaVideo != null && !animaVideo.isPlaying()) {
                    animaVideo.start();
                    updateStatusText(OPTIMIZED);
                    checkButton.setAlpha(1.0f);
                    checkButton.setEnabled(true);
                }
            } else {
                if (animaVideo != null && !animaVideo.isPlaying()) {
                    animaVideo.start();
                    updateStatusText(OPTIMIZING);
                    checkButton.setAlpha(0.4f);
                    checkButton.setEnabled(false);
                }
            }
        } else {
            // When the condition fails, the paused look is shown only if a clip was playing; a
            // stopped video leaves the UI as it is. The button stays clickable though dimmed, and
            // onCheckClick then reports whichever condition fails.
            if (animaVideo != null && animaVideo.isPlaying()) {
                animaVideo.pause();
                statusTitleView.setText(R.string.aem_optimization_pause);
                contentView.setText(R.string.accessory_ble_is_inter);
                checkButton.setText(R.string.aem_re_optimize);
                checkButton.setAlpha(0.4f);
                checkButton.setEnabled(true);
            }
        }
    }

    /**
     * @param info 入参为ANC的模式
     */
    public void onCheckAncResult(ANCMode2DInfo info) {
        // A missing info object, or an array shorter than two entries, leaves ancOn unchanged.
        if (info == null) {
            LogUtils.logError(TAG, "onCheckANCNewResult info == null");
            return;
        }
        if (info.getANCMode2DInfo() == null || info.getANCMode2DInfo().length < CORRECT_GEAR_2) {
            LogUtils.logError(TAG, "onCheckANCNewResult getANCMode2DInfo == null");
        } else {
            // ANC counts as on only when the first entry is exactly 1.
            ancOn = info.getANCMode2DInfo()[0] == 1;
            LogUtils.logDebug(TAG, "onCheckANCNewResult--" + info.getANCMode2DInfo()[0]);
            // Same resume rule as updateForConnection, except that the connection flag is not
            // checked here.
            if (ancOn && wearOn) {
                if (playState == UPDATED_ANIMA) {
                    if (animaVideo != null && !animaVideo.isPlaying()) {
                        animaVideo.start();
                        updateStatusText(OPTIMIZED);
                        checkButton.setAlpha(1.0f);
                        checkButton.setEnabled(true);
                    }
                } else {
                    if (animaVideo != null && !animaVideo.isPlaying()) {
                        animaVideo.start();
                        updateStatusText(OPTIMIZING);
                        checkButton.setAlpha(0.4f);
                        checkButton.setEnabled(false);
                    }
                }
            } else if (ancOn && !wearOn) {
                updateStatusText(CORRECT_GEAR_1);
                checkButton.setAlpha(0.4f);
                checkButton.setEnabled(true);
            } else {
                // ANC off pauses a playing clip and shows NO_NEED_UPDATE; with nothing playing,
                // the UI is left alone.
                if (animaVideo != null && animaVideo.isPlaying()) {
                    animaVideo.pause();
                    updateStatusText(NO_NEED_UPDATE);
                    checkButton.setAlpha(0.4f);
                    checkButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onWearStatus(WearDetectionStatus status) {
        // A null status is ignored, and the wear flags keep their values.
        if (status == null) {
            return;
        }
        // A side counts as worn only when its state is exactly 1, and wearing either side is
        // enough for wearOn.
        leftWearing = status.getLeftState() == 1;
        rightWearing = status.getRightState() == 1;
        if (!leftWearing && !rightWearing) {
            wearOn = false;
            // The pause look and the toast appear only when a clip was playing at that moment.
            if (animaVideo != null && animaVideo.isPlaying()) {
                animaVideo.pause();
                updateStatusText(WEAR_PAUSE);
                checkButton.setAlpha(0.4f);
                checkButton.setEnabled(true);
                ToastUtil.showShortToastResApp(R.string.hero_both_earbuds_are_not_wear);
            }
        } else {
            // Two queued paths mean the not-worn load left the still image showing. The video view
            // now replaces it, and its prepared listener becomes onPreparedAnimate, which starts
            // playback and shows OPTIMIZING.
            if (animaPaths.size() == 2) {
                LogUtils.logDebug(TAG, "从未佩戴到佩戴：" + animaPaths.size());
                animaImage.setVisibility(View.GONE);
                if (animaVideo != null && !animaVideo.isPlaying()) {
                    animaVideo.setVisibility(View.VISIBLE);
                    animaVideo.setOnPreparedListener(mp -> onPreparedAnimate(mp));
                }
            }
            wearOn = true;
            if (ancOn) {
                // Putting the earbuds on during a running check restarts playback and starts a
                // fresh check, appending another OPTIMIZING clip for startGear. If a clip is
                // already playing, only the dim is reapplied.
                if (playState == UPDATING_ANIMA) {
                    if (animaVideo != null && !animaVideo.isPlaying()) {
                        animaVideo.start();
                        updateStatusText(OPTIMIZING);
                        checkButton.setAlpha(0.4f);
                        checkButton.setEnabled(false);
                        addAnimaPaths(OPTIMIZING, startGear);
                        aemPresenter.startCheck(CORRECT_GEAR_1);
                    } else {
                        checkButton.setAlpha(0.4f);
                    }
                } else if (playState == UPDATED_ANIMA) {
                    if (animaVideo != null && !animaVideo.isPlaying()) {
                        animaVideo.start();
                        updateStatusText(OPTIMIZING);
                        checkButton.setAlpha(0.4f);
                        checkButton.setEnabled(false);
                        addAnimaPaths(OPTIMIZING, startGear);
                        aemPresenter.startCheck(CORRECT_GEAR_1);
                        playState = UPDATING_ANIMA;
                    } else {
                        checkButton.setAlpha(1.0f);
                    }
                } else {
                    // NO_UPDATE_ANIMA lands here and changes nothing.
                    LogUtils.logDebug(TAG, "不做状态处理");
                }
            }
        }
    }

    /**
     * Used in place of onVideoPrepared once the earbuds are put on after the not-worn load. It
     * sets the in-progress look, starts the clip and hooks the same render-start handling.
     */
    private void onPreparedAnimate(MediaPlayer mp) {
        updateStatusText(OPTIMIZING);
        checkButton.setAlpha(0.4f);
        checkButton.setEnabled(false);
        animaVideo.start();
        mp.setOnInfoListener((mp1, what, extra) -> onPlayerInfo(mp1, what, extra));
    }

    /**
     * Drops the cover background at the first rendered frame and consumes the event.
     */
    private boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            animaVideo.setBackgroundColor(Color.TRANSPARENT);
        }
        return true;
    }

    /**
     * @param levelsResult 入参levels:当前档位
     */
    @Override
    public void onGetLevelsResult(AemLevelsResult levelsResult) {
        // A null result is ignored, and all fields keep their values.
        if (levelsResult != null) {
            leftLevel = levelsResult.getLeftLevels();
            rightLevel = levelsResult.getRightLevels();
            LogUtils.logDebug(TAG, "left:" + leftLevel + "---" + "right:" + rightLevel);
            // The left level wins when present, otherwise the right; when both are DEFAULT_LEVEL,
            // gear is 0. Example: left 5 and right -1 give levelToGear(5) = 2; left -1 and right 9
            // give 3; left 12 gives 4.
            if (leftLevel != DEFAULT_LEVEL && rightLevel != DEFAULT_LEVEL) {
                gear = levelToGear(leftLevel);
            } else if (leftLevel != DEFAULT_LEVEL && rightLevel == DEFAULT_LEVEL) {
                gear = levelToGear(leftLevel);
            } else if (leftLevel == DEFAULT_LEVEL && rightLevel != DEFAULT_LEVEL) {
                gear = levelToGear(rightLevel);
            } else {
                gear = 0;
            }
            LogUtils.logDebug(TAG, "onAemGetLevelsResult当前档位：" + gear);
            // When worn and ready, the single finished clip for the gear becomes the source and
            // the result is shown as already optimized.
            if (connected && ancOn && wearOn) {
                animaImage.setVisibility(View.GONE);
                animaVideo.setVisibility(View.VISIBLE);
                updateStatusText(OPTIMIZED);
                checkButton.setAlpha(1.0f);
                checkButton.setEnabled(true);
                playAnimation(gear);
                LogUtils.logDebug(TAG,
                        "佩戴进来此时startPath数目：" + animaPaths.size());
                playState = UPDATED_ANIMA;
            } else if (connected && ancOn && !wearOn) {
                animaImage.setVisibility(View.VISIBLE);
                animaVideo.setVisibility(View.GONE);
                ToastUtil.showShortToastResApp(R.string.hero_both_earbuds_are_not_wear);
                updateStatusText(CORRECT_GEAR_1);
                checkButton.setAlpha(0.4f);
                checkButton.setEnabled(true);
                showNoPlayAnimation(gear);
                LogUtils.logDebug(TAG,
                        "未佩戴进来此时startPath数目：" + animaPaths.size());
                playState = NO_UPDATE_ANIMA;
                // Reads a frame from the first queued file without playing it. A null bitmap
                // leaves the image view unchanged.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                if (animaPaths.size() > 0) {
                    retriever.setDataSource(animaPaths.get(0));
                }
                Bitmap bitmap = retriever.getFrameAtTime();
                if (bitmap != null) {
                    animaImage.setImageBitmap(bitmap);
                }
                // release is declared to throw IOException, and a failure is only logged.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    LogUtils.logError(TAG, "release retriever failed");
                }
            } else {
                // Without both connection and ANC on, the levels are stored but nothing is shown.
                LogUtils.logDebug(TAG, "非场景加载");
            }
        }
    }

    /**
     * @param channelLevelsResult 当前左耳机档位与右耳机档位
     */
    @Override
    public void onStartCheckResult(AemLevelsResult channelLevelsResult) {
        // Same gear rule as onGetLevelsResult; only the clip loading that follows differs.
        if (channelLevelsResult != null) {
            leftLevel = channelLevelsResult.getLeftLevels();
            rightLevel = channelLevelsResult.getRightLevels();
            LogUtils.logDebug(TAG, "left:" + leftLevel + "---" + "right:" + rightLevel);
            if (leftLevel != DEFAULT_LEVEL && rightLevel != DEFAULT_LEVEL) {
                gear = levelToGear(leftLevel);
            } else if (leftLevel != DEFAULT_LEVEL && rightLevel == DEFAULT_LEVEL) {
                gear = levelToGear(leftLevel);
            } else if (leftLevel == DEFAULT_LEVEL && rightLevel != DEFAULT_LEVEL) {
                gear = levelToGear(rightLevel);
            } else {
                /**
                 * 未佩戴过耳机
                 */
                LogUtils.logDebug(TAG, "未佩戴过耳机");

                gear = 0;
            }
            LogUtils.logDebug(TAG, "onAemStartCheckResult当前档位：" + gear);
            // Queues the UPDATING pair for the new gear after any clips already queued. No source
            // is set here, so onVideoCompleted reaches them in turn.
            startAnimation(gear);
        }
    }

    /**
     * Queues the two-clip UPDATING set for the gear and points the video at the first path in the
     * list without starting it. startGear changes only when the list is non-empty.
     */
    private void showNoPlayAnimation(int gear) {
        addAnimaPaths(UPDATING_ANIMA, gear);
        if (animaPaths.size() > 0) {
            animaVideo.setVideoPath(animaPaths.get(0));
            LogUtils.logDebug(TAG, "isNoPlayAnima--pathSize:" + animaPaths.size());
            startGear = gear;
            LogUtils.logDebug(TAG, "isNoPlayAnima--startGear:" + startGear);
        }
    }

    /**
     * Queues the single UPDATED clip for the gear and sets the first path in the list as the
     * source. onVideoPrepared then starts it unless the list holds exactly two paths.
     */
    private void playAnimation(int gear) {
        addAnimaPaths(UPDATED_ANIMA, gear);
        if (animaPaths.size() > 0) {
            animaVideo.setVideoPath(animaPaths.get(0));
            LogUtils.logDebug(TAG, "playAnimation--pathSize:" + animaPaths.size());
            startGear = gear;
            LogUtils.logDebug(TAG, "playAnimation--startGear:" + startGear);
        }
    }

    /**
     * Unlike the two methods above, this one always updates startGear and leaves the video source
     * alone.
     */
    private void startAnimation(int gear) {
        addAnimaPaths(UPDATING_ANIMA, gear);
        LogUtils.logDebug(TAG, "startAnimation--pathSize:" + animaPaths.size());
        startGear = gear;
        LogUtils.logDebug(TAG, "startAnimation--startGear:" + startGear);
    }

    /**
     * Maps levels 0-3 to gear 1, 4-7 to gear 2 and 8-11 to gear 3; anything else, negatives
     * included, maps to 4. Example: level 7 gives 2 and level 8 gives 3.
     */
    private int levelToGear(int level) {
        if (isInRange(level, 0, 3)) {
            return CORRECT_GEAR_1;
        } else if (isInRange(level, 4, 7)) {
            return CORRECT_GEAR_2;
        } else if (isInRange(level, 8, 11)) {
            return CORRECT_GEAR_3;
        } else {
            return 4;
        }
    }

    /**
     * True exactly when start <= num <= end, because only then does the larger of start and num
     * equal the smaller of num and end. Example: num 5 in 4..7 gives max 5 and min 5, so true; num
     * 2 gives max 4 and min 2, so false.
     */
    private static boolean isInRange(int num, int startRangeNum, int endRangeNum) {
        return Math.max(startRangeNum, num) == Math.min(num, endRangeNum);
    }

    /**
     * Appends cache copies of assets chosen by type and gear. Gear 0 shares the gear 1 clips, and
     * any gear above 3 uses the fourth group. UPDATING_ANIMA adds two clips (group positions 0 and
     * 1), UPDATED_ANIMA adds only position 1, OPTIMIZING adds only position 2, and any other type
     * adds nothing. Example: day mode, OPTIMIZING, gear 2 appends dayAnimaFiles[5].
     */
    private void addAnimaPaths(int type, int gear) {
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            switch (type) {
                case UPDATING_ANIMA:
                    switch (gear) {
                        case 0:
                        case 1:
                            // The path returned by copyAssetToCache is what animaPaths stores and
                            // what setVideoPath later loads.
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[0]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[1]));
                            break;
                        case 2:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[3]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[4]));
                            break;
                        case 3:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[6]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[7]));
                            break;
                        default:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[9]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[10]));
                            break;
                    }
                    break;
                case UPDATED_ANIMA:
                    switch (gear) {
                        case 0:
                        case 1:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[1]));
                            break;
                        case 2:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[4]));
                            break;
                        case 3:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[7]));
                            break;
                        default:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[10]));
                            break;
                    }
                    break;
                case OPTIMIZING:
                    switch (gear) {
                        case 0:
                        case 1:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[2]));
                            break;
                        case 2:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[5]));
                            break;
                        case 3:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[8]));
                            break;
                        default:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, nightAnimaFiles[11]));
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Same selection as the night branch, reading from dayAnimaFiles instead.
            switch (type) {
                case UPDATING_ANIMA:
                    switch (gear) {
                        case 0:
                        case 1:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[0]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[1]));
                            break;
                        case 2:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[3]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[4]));
                            break;
                        case 3:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[6]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[7]));
                            break;
                        default:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[9]));
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[10]));
                            break;
                    }
                    break;
                case UPDATED_ANIMA:
                    switch (gear) {
                        case 0:
                        case 1:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[1]));
                            break;
                        case 2:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[4]));
                            break;
                        case 3:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[7]));
                            break;
                        default:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[10]));
                            break;
                    }
                    break;
                case OPTIMIZING:
                    switch (gear) {
                        case 0:
                        case 1:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[2]));
                            break;
                        case 2:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[5]));
                            break;
                        case 3:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[8]));
                            break;
                        default:
                            animaPaths.add(
                                    CommonUtils.copyAssetToCache(this, dayAnimaFiles[11]));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param typeNum 1: ANC已开启但未佩戴 | 2: 优化已完成 | 3: 优化中 |
     *                4: ANC关闭时暂停 | 5: 未佩戴时暂停 | 其他值不处理
     */
    private void updateStatusText(int typeNum) {
        // Type 1 is matched through CORRECT_GEAR_1. Every type except OPTIMIZING sets the button
        // to the re-optimize label.
        if (typeNum == CORRECT_GEAR_1) {
            statusTitleView.setText(R.string.aem_optimize_get);
            contentView.setText(R.string.aem_content_one);
            checkButton.setText(R.string.aem_re_optimize);
        } else if (typeNum == OPTIMIZED) {
            statusTitleView.setText(R.string.aem_optimized);
            contentView.setText(R.string.aem_check_complete);
            checkButton.setText(R.string.aem_re_optimize);
        } else if (typeNum == OPTIMIZING) {
            statusTitleView.setText(R.string.aem_optimizing);
            contentView.setText(R.string.aem_checking);
            checkButton.setText(R.string.aem_building);
        } else if (typeNum == NO_NEED_UPDATE) {
            statusTitleView.setText(R.string.aem_optimization_pause);
            contentView.setText(R.string.aem_optimization_open);
            checkButton.setText(R.string.aem_re_optimize);
        } else if (typeNum == WEAR_PAUSE) {
            statusTitleView.setText(R.string.aem_optimization_pause);
            contentView.setText(R.string.aem_wear_pause);
            checkButton.setText(R.string.aem_re_optimize);
        } else {
            LogUtils.logDebug(TAG, "text default");
        }
    }

    /**
     * A clip still playing when the screen returns has its cover cleared again, since onPause
     * restored it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (animaVideo != null && animaVideo.isPlaying()) {
            animaVideo.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Covers the video area while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (animaVideo != null) {
            animaVideo.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        }
    }

    /**
     * The removal keys (device serial and TAG) match those used in initData. Removing all handler
     * callbacks ends the poll loop, and nulling animaVideo makes the null checks in the other
     * handlers skip it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothDeviceManager.getInstance()
                .removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(),
                        this.connectListener);
        MbbProtocolApi.getInstance().unregisterNotifyListener(
                DeviceInfoManager.getInstance().getDeviceSn(),
                TAG);
        handler.removeCallbacksAndMessages(null);
        if (animaVideo != null) {
            animaVideo.stopPlayback();
            animaVideo.setOnCompletionListener(null);
            animaVideo.setOnPreparedListener(null);
            animaVideo = null;
        }
    }
}
