/*
 * Runs a guided earbud gesture practice: an intro video, a wear check, then three stages
 * (media-button pause and resume, slide gestures, and long-press mode toggles), each judged
 * against events from the earbuds. Media-button presses arrive through a MediaSession and slide
 * and mode events through a protocol notification listener. Both compare the event with
 * practiceStep and canProceed: a match shows success and a delayed step method advances, while a
 * mismatch shows failure feedback. One Handler drives wear polling every 1.2 s and a 1 s idle
 * counter. While the activity is in the foreground, the earbuds' double-click and long-press
 * functions are switched to practice values and wear detection is turned off; both are restored on
 * pause or when practice ends.
 */
package com.huawei.hero.ui.mine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCMode2DInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.VolumeAdjustmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ui.doubleclick.DoubleClickPresenter;
import com.huawei.accessory.ui.doubleclick.view.DoubleClickView;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.apng.ApngImageView;
import com.huawei.hero.R;
import com.huawei.productfeature.gestureguidance.presenter.GestureGuidancePresenter;
import com.huawei.productfeature.gestureguidance.service.GuidanceMusicService;
import com.huawei.productfeature.gestureguidance.view.GestureGuidanceView;
import com.huawei.productfeature.touch.longpress.LongPressContract;
import com.huawei.productfeature.touch.longpress.LongPressPresenter;
import com.huawei.productfeature.weardetection.WearDetectionPresenter;
import com.huawei.productfeature.weardetection.WearDetectionView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

// Gesture guidance activity — walks the user through a series of double-click, sliding, and press-hold practice steps with immediate feedback.
public class HeroGestureGuidanceActivity extends BaseSppStateActivity
        implements ServiceConnection, DoubleClickView,
        LongPressContract.LongPressView,
        GestureGuidanceView,
        WearDetectionView {

    private static final String logTag = "HeroGestureGuidanceActivity";

    // Animations
    private ApngImageView doubleClickAnim;
    private ApngImageView slidingAnim;
    private ApngImageView pressHoldAnim;

    // Audio
    private AudioManager audioManager;
    /**
     * Only a permanent focus loss is handled: the activity gives up its own focus request.
     * Transient losses fall through the switch with no action, and focus is requested again in
     * onResume.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // 当前音频焦点发生变化时候的回调方法
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // 当焦点永久失去，需要释放一些资源
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioManager.abandonAudioFocus(audioFocusListener);
                    break;
            }
        }
    };

    /**
     * Stays null below API 21, and releaseMediaSession checks for that before touching it.
     */
    private MediaSession mediaSession;
    /**
     * Idle ticks counted by the count-down task, one per second. Media-button presses, each new
     * step, closed dialogs and hidden failure feedback reset it to 0, so 20 means about 20 s
     * without progress.
     */
    private int noOperationCount = 0;
    /**
     * Keys every Bluetooth, protocol and presenter call. It is replaced by the "mac" extra
     * whenever an intent exists, so it can become null if that extra is absent.
     */
    private String deviceMac = "";
    private String productId = "";
    private String subProdId = "";
    /**
     * When true, this activity opens and closes the device connection itself and, on destroy,
     * relaunches the component named in onDestroy.
     */
    private boolean startedFromDialog = false;

    // 佩戴状态轮询
    private Runnable wearCheckTask;
    /**
     * Set only from showWearStatus, where a state of 1 counts as worn. These two flags gate the
     * start button, the single-earbud dialog and the deferred music restart.
     */
    private boolean leftEarWorn = false;
    private boolean rightEarWorn = false;
    /**
     * Created during construction, so it posts to the thread that builds the activity. Wear
     * polling, the idle count-down and every delayed step share it, and removeCallbacks stops them
     * by Runnable identity.
     */
    private Handler handler = new Handler();
    /**
     * Index into musicNames for the track that showPauseStep plays. Nothing in this class changes
     * it from 0.
     */
    private int pageIndex = 0; // 测试音乐下标
    /**
     * Values used: 0 means not waiting (before start, during a success display, or after the end);
     * 10 waits for pause; 11 waits for play; 12 waits for a slide either way; 13 and 14 wait for
     * the other slide; 15 waits for a long-press toggle either way; 16 and 17 wait for the
     * opposite toggle.
     */
    private int practiceStep = 0; // 表示 阅读说明/音乐模式/滑动模式 等等状态下的点击
    private Runnable countDownTask;
    /**
     * Gate checked by every media-button and protocol branch. It is cleared while failure
     * feedback, the exit, wear, long-wait or disconnect dialog is up, and on pause. Events that
     * arrive while it is false are neither counted as success nor as failure.
     */
    private boolean canProceed = true;
    /**
     * Once set, finish() exits directly instead of asking, and onResume no longer replaces the
     * state with the continue dialog.
     */
    private boolean disconnectDialogShown = false;
    /**
     * A single builder and dialog pair serves every prompt. Each show method dismisses the current
     * dialog, clears the builder and overwrites dialog, so at most one prompt is visible at a
     * time.
     */
    private DialogBuilder.AlertDialogBuilder dialogBuilder;
    private DialogBuilder dialog;

    // Practice state
    private boolean practiceFinished = false;

    // Wear detection
    private boolean wearDetectionOn = false;
    /**
     * Created in initData. It reports the device's wear-detection setting through
     * setSwitchChecked, and setWearDetectionEnabled uses it to switch that setting.
     */
    private WearDetectionPresenter wearDetection;
    /**
     * Resolved lazily from deviceMac by resolveBluetoothDevice. It stays null when the address is
     * not colon-separated, and every wear-detection call is then skipped.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Component passed to unregisterMediaButtonEventReceiver when the media session is released.
     */
    private ComponentName musicServiceName;

    // Device controls
    private DoubleClickPresenter headsetController = new DoubleClickPresenter(this);
    /**
     * The first double-click configuration read from the device; later query answers are ignored.
     * restoreFunctions writes these values back.
     */
    private DoubleClickFunction doubleClickFunction = null;
    /**
     * Sentinel meaning "leave this side unchanged". sendDoubleClickSetting turns it into a null
     * Byte, while sendLongPressSetting passes it on as the int -1.
     */
    private int noValue = -1;
    private LongPressPresenter functionPresenter = new LongPressPresenter(this);
    private LongPressFunction longPressFunction = null;
    /**
     * Set once the saved functions have been written back at the end of practice. It stops
     * onResume from applying practice values again and stops onPause from restoring a second time.
     */
    private boolean functionsSynced = false;
    // 播放标志
    private boolean pendingResume = false;

    // 音乐
    private GuidanceMusicService.MusicBinder musicBinder;
    /**
     * Asset file names under "testMusic". They may be null or empty if that listing fails or finds
     * nothing.
     */
    private String[] musicNames;
    private AssetManager assetManager;

    // Delegates
    private GestureGuidancePresenter guidanceController;

    // Protocol message listener
    private MessageListener protocolListener = new MessageListener() {
        // The service 43 notifications drive the slide and long-press stages. A matching event
        // calls a success method, which sets practiceStep to 0, so the trailing "practiceStep !=
        // 0" check then fails and no failure is shown. Any other event that arrives while a step
        // is waiting falls through to showFailureFeedback.
        @Override
        public void onNotify(ProtocolMessage message) {
            if (message == null) {
                return;
            }
            if (message.getServiceID() == 43) {
                switch (message.getCommandID()) {
                    // Example: at step 15 the mode reads 0x00, so showLongPressCloseSuccess runs
                    // and step 17 then waits for 0x01. Had it read 0x01, showPressOpenSuccess
                    // would lead to step 16, which waits for 0x00. Either way the user must toggle
                    // back.
                    case 42:
                        LogUtils.logInfo(logTag, "---------checkANCSwitch onSuccess  result = " + message);
                        ANCMode2DInfo mode2DInfo = MbbProtocolCodec.parseAncMode2DInfo(message.getAppData());
                        if (mode2DInfo.getANCModeInfo() == 0x00 && practiceStep == 15 && canProceed) {
                            showLongPressCloseSuccess();
                        }
                        if (mode2DInfo.getANCModeInfo() == 0x01 && practiceStep == 15 && canProceed) {
                            showPressOpenSuccess();
                        }
                        if (mode2DInfo.getANCModeInfo() == 0x00 && practiceStep == 16 && canProceed) {
                            showPracticeGoodJob();
                        }
                        if (mode2DInfo.getANCModeInfo() == 0x01 && practiceStep == 17 && canProceed) {
                            showPracticeGoodJob();
                        }
                        // Reached only while a step is still waiting, meaning none of the branches
                        // above matched. Example: a mode report at step 12 counts as a wrong
                        // gesture.
                        if (practiceStep != 0 && canProceed) {
                            LogUtils.logInfo(logTag, "做了其他操作");
                            showFailureFeedback();
                        }
                        break;
                    // At step 12, operate type 0 with sliding type 0 leads through
                    // showSlideDownSuccess to step 14, which then accepts only sliding type 1.
                    // Sliding type 1 leads through showSlideUpSuccess to step 13, which accepts
                    // only sliding type 0. An operate type other than 0 at step 12 is a failure.
                    case 75:
                        LogUtils.logInfo(logTag, "---------parseGetGestureSlip onSuccess  result = " + message);
                        VolumeAdjustmentResult volumeAdjustmentResult = MbbProtocolCodec.parseVolumeAdjustment(message.getAppData());
                        if (volumeAdjustmentResult.getOperateType() == 0 && practiceStep == 12 && canProceed) {
                            if (volumeAdjustmentResult.getSlidingType() == 0) {
                                showSlideDownSuccess();
                            }
                            if (volumeAdjustmentResult.getSlidingType() == 1) {
                                showSlideUpSuccess();
                            }
                        }
                        if (volumeAdjustmentResult.getSlidingType() == 0 && practiceStep == 13 && canProceed) {
                            LogUtils.logInfo(logTag, "音量调大了");
                            showSlideDoneSuccess();
                        }
                        if (volumeAdjustmentResult.getSlidingType() == 1 && practiceStep == 14 && canProceed) {
                            LogUtils.logInfo(logTag, "音量调小了");
                            showSlideDoneSuccess();
                        }
                        // Also fires for a slide at the long-press or pause steps, because only
                        // the matched branches above clear practiceStep.
                        if (practiceStep != 0 && canProceed) {
                            LogUtils.logInfo(logTag, "该做其他操作");
                            showFailureFeedback();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // 传入ConnectionListener，回调连接状态
    private AccessoryBluetoothDevice.ConnectionListener connectionListener = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logInfo(logTag, " onDeviceConnectStarted   ");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(logTag, " onDeviceReconnecting   ");
        }

        // Repeats the function queries after a (re)connect. The result callbacks keep only the
        // first answer, so this fills the saved functions only if no earlier answer arrived.
        @Override
        public void onConnected() {
            headsetController.queryDoubleClickFunction(deviceMac, true);
            functionPresenter.queryLongPressFunction(deviceMac, true);
            LogUtils.logInfo(logTag, " onDeviceConnected  ");
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(logTag, " onDeviceDisconnected   ");
            HeroGestureGuidanceActivity.this.onDeviceDisconnected();
        }

        // A failed connection is treated the same as a disconnect: music is paused and the
        // disconnect dialog may appear.
        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(logTag, " onDeviceConnectionFailed   ");
            HeroGestureGuidanceActivity.this.onDeviceDisconnected();
        }
    };
    private ImageView menuIcon;
    private HwButton startButton;
    private HwButton tokenButton;
    private HwButton gotItButton;
    private ConstraintLayout animationContainer;
    private VideoView gestureVideo;
    private View leftEarLayout;
    private View rightEarLayout;
    private View videoContainer;
    private TextView titleText;
    private TextView contentText;
    private TextView doneTitleText;
    private TextView doneContentText;
    private TextView pageText;
    private TextView successText;
    private ImageView successIcon;
    private TextView failText;
    private ImageView failIcon;
    private ViewStub menuIconStub;
    private ImageView doneIcon;
    private ImageView endIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.hero_activity_gesture_guidance;
    }

    /**
     * The menu-icon stub is inflated here, and initListener uses menuIcon afterwards, so this
     * method must run before listeners are attached. Dialogs are created here too, because later
     * checks such as dialog.isShowing() assume dialog is not null.
     */
    @Override
    protected void initView() {
        menuIconStub = findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon_container);
        View child = menuIconStub.inflate();
        menuIcon = child.findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_public_cancel);
        menuIcon.setVisibility(View.VISIBLE);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));

        leftEarLayout = findViewById(R.id.layout_left_ear);
        rightEarLayout = findViewById(R.id.layout_right_ear);
        startButton = findViewById(R.id.btn_start);
        tokenButton = findViewById(R.id.btn_token);
        gotItButton = findViewById(R.id.btn_got_it);
        doneIcon = findViewById(R.id.iv_done);
        endIcon = findViewById(R.id.iv_end);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        doneTitleText = findViewById(R.id.tv_done_title);
        doneContentText = findViewById(R.id.tv_done_content);
        pageText = findViewById(R.id.tv_page);
        successText = findViewById(R.id.tv_success);
        successIcon = findViewById(R.id.iv_success);
        failText = findViewById(R.id.tv_fail);
        failIcon = findViewById(R.id.iv_fail);
        videoContainer = findViewById(R.id.layout_video_container);
        gestureVideo = findViewById(R.id.vv_gesture);
        animationContainer = findViewById(R.id.hero_animation);
        doubleClickAnim = findViewById(R.id.hero_double_click);
        slidingAnim = findViewById(R.id.hero_sliding);
        pressHoldAnim = findViewById(R.id.hero_press_hold);
        initDialogs();
    }

    /**
     * Reads the launch extras, queries the current double-click and long-press functions, and
     * prepares the intro video. It then registers the protocol listener, binds the music service
     * and queries the wear-detection setting. The presenters' answers arrive later through the
     * view callbacks below.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceMac = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
            subProdId = intent.getStringExtra("subProdId");
            startedFromDialog = intent.getBooleanExtra("HERO_GESTURE_IS_START_FROM_DIALOG", false);
            LogUtils.logInfo(logTag, "isStartFromDialog = " + startedFromDialog + " productId = " + productId + " subId = " + subProdId);
        }
        // Only a dialog launch opens the connection here. onDestroy closes it under the same flag.
        if (startedFromDialog) {
            BluetoothDeviceManager.getInstance().connectDeviceWithListener(deviceMac, connectionListener);
        }

        // These answers reach onDoubleClickFunctionResult and onCheckLongPressFunctionResult,
        // which save the original settings and push the practice values.
        headsetController.queryDoubleClickFunction(deviceMac, true);
        functionPresenter.queryLongPressFunction(deviceMac, true);
        String videoPath;
        // Chooses the night or day video from the current UI mode bits, for example
        // UI_MODE_NIGHT_YES selects the night asset. The asset is copied to the cache so VideoView
        // can open it by path.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            videoPath = CommonUtils.copyAssetToCache(this, "hero_take_out_buds_night.mp4");
        } else {
            videoPath = CommonUtils.copyAssetToCache(this, "hero_take_out_buds.mp4");
        }

        gestureVideo.setVideoPath(videoPath);
        gestureVideo.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        // From API 26 the video asks only for transient focus while it plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gestureVideo.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        wearDetection = new WearDetectionPresenter(this);

        if (startedFromDialog) {
            DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
            DeviceInfoManager.getInstance().setDeviceSn(deviceMac);
        }
        // Registered under logTag as the listener key, so slide and mode notifications for
        // deviceMac reach protocolListener.
        MbbProtocolApi.getInstance().registerNotifyListener(deviceMac, logTag, protocolListener);

        // 导入音效管理定义
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        LogUtils.logInfo(logTag, "getPackageName = " + getPackageName());
        musicServiceName = new ComponentName(getPackageName(), GuidanceMusicService.class.getName());
        guidanceController = new GestureGuidancePresenter(this);
        // The first wear query, made so the ear layouts and start button reflect wear state before
        // polling begins in startPractice.
        guidanceController.queryWearStatus();
        initMediaSession();
        bindMusicService();
        connectWearDetection();
    }

    @Override
    protected AccessoryBluetoothDevice.ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Wires the intro and start buttons, the close icon and the looping intro video. Most practice
     * input arrives through the media session and protocolListener rather than through views.
     */
    @Override
    protected void initListener() {
        // 返回按钮本质上就是取消，点击后弹窗提示正在练习退出
        menuIcon.setOnClickListener(view -> showExitDialog());

        // 注册按钮的交互，手势引导页
        tokenButton.setOnClickListener(view -> {
            BiReporter.appendServiceDate("oper_key", "14301001");
            startPractice();
        });
        // Audio in use blocks the start with a toast. Otherwise the start depends on the wear
        // flags last reported by showWearStatus.
        startButton.setOnClickListener(view -> {
            if (isAudioOccupied()) {
                LogUtils.logInfo(logTag, "isAudioOccupy");
                ToastUtil.showShortToastText(getResources().getString(R.string.gesture_iscall_toast));
            } else {
                // Both earbuds worn starts at once through queryBtMainStatus and then showBtStatus.
                // With one earbud worn, a dialog offers to continue with only that one. false
                // means the right earbud, true the left.
                if (leftEarWorn && rightEarWorn) {
                    BiReporter.appendServiceDate("oper_key", "14301002");
                    guidanceController.queryBtMainStatus();
                } else if (!leftEarWorn && !rightEarWorn) {
                    LogUtils.logInfo(logTag, "both earbuds are not wear");
                    ToastUtil.showShortToastResApp(R.string.hero_both_earbuds_are_not_wear);
                } else if (rightEarWorn) {
                    showSingleEarbudDialog(false);
                } else {
                    showSingleEarbudDialog(true);
                }
            }
        });
        // gotItButton is shown only on the two end screens, and both set practiceFinished, so this
        // finish() exits without the exit dialog.
        gotItButton.setOnClickListener(view -> finish());

        // The background stays the page colour until the first frame renders. It then turns
        // transparent, which avoids a blank flash before the video appears.
        gestureVideo.setOnPreparedListener(player -> {
            gestureVideo.start();
            player.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    gestureVideo.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            });
        });
        // Restarts the video when it ends and switches it to looping.
        gestureVideo.setOnCompletionListener(player -> {
            player.start();
            player.setLooping(true);
        });
    }

    /**
     * Shown only while the close icon is visible, meaning before either end screen hides it, and
     * only once because disconnectDialogShown stays true.
     */
    private void onDeviceDisconnected() {
        LogUtils.logInfo(logTag, "SppConnectState.STATE_NONE");
        if (musicBinder != null) {
            musicBinder.pause();
        }
        if (!disconnectDialogShown && menuIcon.getVisibility() == View.VISIBLE) {
            showDisconnectDialog();
        }
    }

    /**
     * Registers a session that handles media buttons and transport controls, so headset pause and
     * play presses reach onMediaButtonEvent. The pause and resume steps are judged there.
     */
    private void initMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSession(this, logTag);
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSession.Callback() {
                // Returns true for every event, including ones without a KeyEvent, so the session
                // reports each as handled. Only ACTION_DOWN is judged, so one press is not counted
                // twice on its key-up.
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    LogUtils.logInfo(logTag, "event = " + event);
                    if (event == null) {
                        return true;
                    }
                    int keyCode = event.getKeyCode();
                    int keyAction = event.getAction();
                    int scanCode = event.getScanCode();
                    LogUtils.logInfo(logTag, "onReceive: keyCode = " + keyCode + " keyAction = " + event.getAction() + " scanCode = " + scanCode);
                    // Any media button press counts as activity for the idle count-down, whether
                    // right or wrong.
                    noOperationCount = 0;
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                // Example: PLAY at step 11 starts the music and shows success,
                                // which sets the step to 0, so the next check is skipped. PLAY at
                                // step 10 matches nothing and reaches showFailureFeedback.
                                if (practiceStep == 11 && canProceed) {
                                    LogUtils.logInfo(logTag, "音乐播放了");
                                    musicBinder.start();
                                    showPlaySuccess();
                                }
                                if (practiceStep != 0 && canProceed) {
                                    LogUtils.logInfo(logTag, "该做其他操作时播放了");
                                    showFailureFeedback();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                if (practiceStep == 10 && canProceed) {
                                    LogUtils.logInfo(logTag, "音乐暂停了");
                                    musicBinder.pause();
                                    showPauseSuccess();
                                }
                                if (practiceStep != 0 && canProceed) {
                                    LogUtils.logInfo(logTag, "该做其他操作时暂停了");
                                    showFailureFeedback();
                                }
                                break;
                            // A toggle key is judged by the current player state: while music
                            // plays it counts as a pause (expected at step 10), otherwise as a
                            // play (expected at step 11). Nothing is judged until the music
                            // service is bound.
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if (musicBinder != null) {
                                    if (musicBinder.isPlaying()) {
                                        if (practiceStep == 10 && canProceed) {
                                            LogUtils.logInfo(logTag, "音乐暂停了");
                                            musicBinder.pause();
                                            showPauseSuccess();
                                        }
                                        if (practiceStep != 0 && canProceed) {
                                            LogUtils.logInfo(logTag, "该做其他操作时暂停了");
                                            showFailureFeedback();
                                        }
                                    } else {
                                        if (practiceStep == 11 && canProceed) {
                                            LogUtils.logInfo(logTag, "音乐播放了");
                                            musicBinder.start();
                                            showPlaySuccess();
                                        }
                                        if (practiceStep != 0 && canProceed) {
                                            LogUtils.logInfo(logTag, "该做其他操作时播放了");
                                            showFailureFeedback();
                                        }
                                    }
                                }
                                break;
                            default:
                                LogUtils.logInfo(logTag, "其他未知操作: " + keyCode);
                        }
                    }
                    return true;
                }
            });
        } else {
            LogUtils.logInfo(logTag, "android version < 21, cannot check media session");
        }
    }

    // 查询佩戴检测状态
    private void connectWearDetection() {
        // Asks for the device's wear-detection setting. The answer arrives at setSwitchChecked and
        // decides whether onResume and onPause toggle it.
        resolveBluetoothDevice();
        if (bluetoothDevice != null) {
            wearDetection.queryState(bluetoothDevice);
        }
    }

    /**
     * Used to switch wear detection off in onResume and back on in onPause when the device
     * reported it on.
     */
    private void setWearDetectionEnabled(boolean enabled) {
        resolveBluetoothDevice();
        if (bluetoothDevice != null) {
            wearDetection.setWearState(bluetoothDevice, enabled);
        }
    }

    /**
     * Caches the device on the first call with a valid address. An invalid address is logged and
     * retried on every later call, and the field stays null.
     */
    private void resolveBluetoothDevice() {
        if (bluetoothDevice == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (CommonUtils.isColonSeparatedMac(deviceMac)) {
                bluetoothDevice = adapter.getRemoteDevice(deviceMac);
            } else {
                LogUtils.logInfo(logTag, "Invalid mac address.");
            }
        }
    }

    // 释放mediasession
    private void releaseMediaSession() {
        // Gives up audio focus, unregisters the media button receiver for the music service
        // component, and then clears and releases the session so it stops receiving media buttons
        // after destroy.
        if (audioManager == null | musicServiceName == null) {
            return;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager.unregisterMediaButtonEventReceiver(musicServiceName);
        if (mediaSession != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setCallback(null);
                mediaSession.setActive(false);
                mediaSession.release();
            } else {
                LogUtils.logInfo(logTag, "android version < 21, cannot check media session");
            }
        }
    }

    // 无操作倒计时
    private void startCountDown() {
        // The task schedules its next run before it counts, so the chain runs once a second until
        // removeCallbacks removes this same instance.
        countDownTask = () -> {
            handler.postDelayed(countDownTask, 1000);
            noOperationCount++;  // 次数加一
            LogUtils.logInfo(logTag, " countDownNumForNoOperation = " + noOperationCount);
            // Fires only when the count equals 20 exactly. If a dialog is already up at that tick,
            // or once the count has passed 20, no prompt appears until something resets the count
            // to 0.
            if (noOperationCount == 20 && practiceStep != 0) {
                if (!dialog.isShowing()) {
                    showLongWaitDialog();
                }
            }
        };
        handler.post(countDownTask);
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. musicBinder is only set later in
     * onServiceConnected, so playback calls before that point have no binder.
     */
    private void bindMusicService() {
        Intent intent = new Intent(this, GuidanceMusicService.class);
        // BIND_AUTO_CREATE：如果当前未处于bound状态，就创建一个service
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        assetManager = getAssets();
        try {
            // The names listed here are later opened as "testMusic/" + name in playMusicByName.
            musicNames = assetManager.list("testMusic");
            if (musicNames != null && musicNames.length > 0) {
                LogUtils.logInfo(logTag, "init:  musics.length = " + musicNames.length);
            } else {
                LogUtils.logInfo(logTag, "guidance test music lost");
            }
        } catch (IOException err) {
            LogUtils.logError(logTag, "init: musicsName get failed: " + err.getMessage());
        }
    }

    /**
     * Switches from the intro to the wear-check screen. The video is stopped and the field set to
     * null, so onResume and onPause skip their video handling from then on. Wear polling starts at
     * once.
     */
    private void startPractice() {
        tokenButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        leftEarLayout.setVisibility(View.VISIBLE);
        rightEarLayout.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.mermaid_start_practicing));
        contentText.setText(getResources().getString(R.string.hero_when_ready));
        videoContainer.setVisibility(View.GONE);
        // The null check guards against a second tap on the intro button, because the field was
        // cleared on the first.
        if (gestureVideo != null) {
            gestureVideo.stopPlayback();
            gestureVideo.setOnCompletionListener(null);
            gestureVideo.setOnPreparedListener(null);
            gestureVideo = null;
        }
        // checkWearState posts this same Runnable again, which lets one removeCallbacks call at
        // the end stop the polling.
        wearCheckTask = () -> checkWearState();
        handler.postDelayed(wearCheckTask, 0);
    }

    /**
     * Each poll makes a query whose answer arrives at showWearStatus, then schedules the next poll
     * 1200 ms later.
     */
    private void checkWearState() {
        LogUtils.logInfo(logTag, "checkWearState");
        guidanceController.queryWearStatus();
        handler.postDelayed(wearCheckTask, 1200);
    }

    /**
     * Replaces the prompt with the success banner. Setting practiceStep to 0 stops events during
     * the 2 s display from being judged, until the next step method sets a new value.
     */
    private void showSuccess(int stringRes) {
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);
        successText.setText(getResources().getString(stringRes));
        practiceStep = 0;
    }

    // 练习失败的提示
    private void showFailureFeedback() {
        // Shows the failure banner for 2 s. During that time canProceed is false, so every media
        // and protocol event is ignored, and practiceStep keeps its value so the same gesture can
        // be retried.
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        failIcon.setVisibility(View.VISIBLE);
        failText.setVisibility(View.VISIBLE);
        canProceed = false;
        handler.postDelayed(() -> hideFailureFeedback(), 2000);
    }

    /**
     * Does nothing once practice has ended, so an end screen reached during the 2 s is not covered
     * again by the prompt.
     */
    private void hideFailureFeedback() {
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        titleText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        failIcon.setVisibility(View.GONE);
        failText.setVisibility(View.GONE);
        canProceed = true;
    }

    /**
     * Hides the success banner that the previous success left up, and shows the next step's
     * prompt.
     */
    private void showTitleAndContent(int titleRes, int contentRes) {
        successIcon.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(titleRes));
        contentText.setText(getResources().getString(contentRes));
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    // 双击事件 ==== 暂停逻辑
    private void showPauseStep() {
        // First practice step, reached from showBtStatus. It hides the start controls, shows the
        // double-click animation, starts the first test track, waits for a pause at step 10 and
        // starts the idle count-down.
        titleText.setText(getResources().getString(R.string.hero_press_once_to_pause));   // 提示
        contentText.setText(getResources().getString(R.string.hero_pinch_middle));   // 提示
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
        pageText.setVisibility(View.VISIBLE);
        // Swaps the two arguments for right-to-left locales. Example: "1 of 3" is passed as (1, 3)
        // normally and as (3, 1) in RTL.
        if (isLayoutRtl()) {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three, new DecimalFormat("0").format(3), new DecimalFormat("0").format(1)));
        } else {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three, new DecimalFormat("0").format(1), new DecimalFormat("0").format(3)));
        }
        startButton.setVisibility(View.INVISIBLE);
        leftEarLayout.setVisibility(View.INVISIBLE);
        rightEarLayout.setVisibility(View.INVISIBLE);
        doubleClickAnim.setVisibility(View.VISIBLE);  //指向耳机的手指动画
        // Throws if musicNames is null and indexes past the end if it is empty, because pageIndex
        // is 0.
        playMusicByName(musicNames[pageIndex]);
        practiceStep = 10;
        startCountDown();   //开始倒计时
    }

    /**
     * Each success method follows the same pattern: a banner, then the next step 2 s later through
     * the handler.
     */
    private void showPauseSuccess() {
        showSuccess(R.string.hero_good);
        handler.postDelayed(() -> showResumeStep(), 2000);
    }

    // 恢复
    private void showResumeStep() {
        // Every delayed step returns early once practiceFinished is set, so exiting during the 2 s
        // delay leaves the end screen in place.
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_press_once_again_to_resume, R.string.hero_pinch_middle2);
        practiceStep = 11;
    }

    // 恢复操作完成，播放
    private void showPlaySuccess() {
        // Reached at step 11 after the play press has already restarted the music.
        showSuccess(R.string.mermaid_well);
        handler.postDelayed(() -> showSlideStep(), 2000);
    }


    // 滑动
    private void showSlideStep() {
        // Switches from the double-click animation to the sliding one and moves the page counter
        // to 2 of 3.
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_slide_u_d_title, R.string.hero_slide_u_d);
        doubleClickAnim.setVisibility(View.GONE); // 指向耳机的手指
        slidingAnim.setVisibility(View.VISIBLE);   // 滑动音量的动画
        if (isLayoutRtl()) {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three, new DecimalFormat("0").format(3), new DecimalFormat("0").format(2)));
        } else {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three, new DecimalFormat("0").format(2), new DecimalFormat("0").format(3)));
        }
        // Step 12 accepts a slide in either direction. The direction the user chose decides
        // whether step 13 or 14 follows.
        practiceStep = 12;
    }

    /**
     * Sliding type 1 at step 12 leads here, and then to step 13, which expects sliding type 0.
     */
    private void showSlideUpSuccess() {
        showSuccess(R.string.mermaid_very_good);

        handler.postDelayed(() -> showSlideUpStep(), 2000);
    }

    private void showSlideUpStep() {
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_slide_up_title, R.string.hero_slide_up);   // 提示
        practiceStep = 13;
    }

    /**
     * Sliding type 0 at step 12 leads here, and then to step 14, which expects sliding type 1.
     */
    private void showSlideDownSuccess() {
        showSuccess(R.string.mermaid_very_good);
        handler.postDelayed(() -> showSlideDownStep(), 2000);
    }

    private void showSlideDownStep() {
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_slide_down_title, R.string.hero_slide_down);   // 提示
        practiceStep = 14;
    }

    /**
     * Shared by steps 13 and 14, since both finish the slide stage.
     */
    private void showSlideDoneSuccess() {
        showSuccess(R.string.mermaid_nice);
        handler.postDelayed(() -> showLongPressStep(), 2000);
    }

    // 长按打开或关闭降噪
    private void showLongPressStep() {
        // Replaces the sliding animation with the long-press one.
        if (practiceFinished) {
            return;
        }
        slidingAnim.setVisibility(View.GONE); // 滑动音量的手指
        pressHoldAnim.setVisibility(View.VISIBLE);   // 长按的动画
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_long_press_open_close_title, R.string.hero_long_press_open_close);   // 提示
        // Passes (3, 3) without the RTL check, because swapping equal values would change nothing.
        pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three, new DecimalFormat("0").format(3), new DecimalFormat("0").format(3)));
        practiceStep = 15;
    }

    /**
     * Mode 0x01 at step 15 leads here, and then to step 16, which waits for mode 0x00.
     */
    private void showPressOpenSuccess() {
        showSuccess(R.string.mermaid_awesome);
        handler.postDelayed(() -> showLongPressCloseStep(), 2000);
    }

    // 长按关闭降噪
    private void showLongPressCloseStep() {
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_long_press_close_title, R.string.hero_long_press_open_close);   // 提示
        practiceStep = 16;
    }

    /**
     * Mode 0x00 at step 15 leads here, and then to step 17, which waits for mode 0x01.
     */
    private void showLongPressCloseSuccess() {
        showSuccess(R.string.mermaid_awesome);
        handler.postDelayed(() -> showLongPressOpenStep(), 2000);
    }

    private void showLongPressOpenStep() {
        if (practiceFinished) {
            return;
        }
        noOperationCount = 0;
        showTitleAndContent(R.string.hero_long_press_open_title, R.string.hero_long_press_open_close);   // 提示
        practiceStep = 17;
    }

    /**
     * The final success, reached from step 16 or 17. The original functions are written back first
     * and functionsSynced is set, so onPause and onResume leave them alone from now on.
     */
    private void showPracticeGoodJob() {
        restoreFunctions();
        functionsSynced = true;
        showSuccess(R.string.mermaid_good_job);
        handler.postDelayed(() -> showPracticeCompleted(), 2000);
        BiReporter.appendServiceDate("oper_key", "14201002");
    }

    // 练习完成，根据练习状态提示
    private void showPracticeCompleted() {
        // The music is paused before the practiceFinished check, so it stops even if a
        // not-completed screen was already shown during the delay.
        if (musicBinder != null) {
            musicBinder.pause();
        }
        if (practiceFinished) {
            return;
        }
        successIcon.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        doneTitleText.setVisibility(View.VISIBLE);
        doneContentText.setVisibility(View.VISIBLE);
        animationContainer.setVisibility(View.GONE);
        leftEarLayout.setVisibility(View.GONE);
        endIcon.setVisibility(View.INVISIBLE);
        doneIcon.setVisibility(View.VISIBLE);
        doneTitleText.setText(getResources().getString(R.string.mermaid_completed_practice));
        doneContentText.setText(getResources().getString(R.string.mermaid_practice_again));
        pageText.setVisibility(View.GONE);
        gotItButton.setVisibility(View.VISIBLE);
        practiceStep = 0;
        practiceFinished = true;
        // Hiding the close icon also stops onDeviceDisconnected from opening the disconnect
        // dialog. Both handler chains are removed so polling and idle prompts end.
        menuIcon.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(wearCheckTask);
        handler.removeCallbacks(countDownTask);
    }

    /**
     * End screen for every exit path before completion. It restores the functions and stops
     * playback and both handler chains. Setting practiceFinished makes pending delayed steps
     * return and lets finish() exit directly.
     */
    private void showPracticeNotCompleted() {
        restoreFunctions();
        functionsSynced = true;
        if (musicBinder != null) {
            musicBinder.pause();
        }
        practiceStep = 0;
        successIcon.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        failIcon.setVisibility(View.GONE);
        failText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        leftEarLayout.setVisibility(View.GONE);
        animationContainer.setVisibility(View.GONE);
        practiceFinished = true;
        doneIcon.setVisibility(View.INVISIBLE);
        menuIcon.setVisibility(View.INVISIBLE);
        endIcon.setVisibility(View.VISIBLE);
        doneTitleText.setVisibility(View.VISIBLE);
        doneContentText.setVisibility(View.VISIBLE);
        doneTitleText.setText(getResources().getString(R.string.mermaid_practice_is_not_completed));
        doneContentText.setText(getResources().getString(R.string.mermaid_practice_again));
        gotItButton.setVisibility(View.VISIBLE);
        handler.removeCallbacks(wearCheckTask);
        handler.removeCallbacks(countDownTask);
    }

    // 初始化弹窗
    private void initDialogs() {
        // Creates the first dialog so that dialog is not null when the count-down and wear checks
        // call dialog.isShowing().
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialog = dialogBuilder.create();
    }

    /**
     * The second button starts practice through queryBtMainStatus, just as a start with both
     * earbuds worn does. The first button only closes the prompt.
     */
    private void showSingleEarbudDialog(Boolean isLeftEarPhone) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder.clear()
                .setStyle(1)
                .setMessage((isLeftEarPhone ?
                        getResources().getString(R.string.mermaid_use_left_earphone_only) :
                        getResources().getString(R.string.mermaid_use_right_earphone_only)))
                .addButton(
                        getResources().getString(R.string.mermaid_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> dialogInterface.dismiss()
                )
                .addButton(
                        getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> {
                            guidanceController.queryBtMainStatus();
                            dialogInterface.dismiss();
                        }
                );
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Opened from refreshEarbudAlpha when neither earbud is worn during a step. canProceed stays
     * false until one of the buttons is pressed.
     */
    private void showWearEarbudsDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Any earlier deferred restart is dropped. Only a Retry press can set it again.
        pendingResume = false;
        dialogBuilder.clear()
                .setStyle(1)
                .setMessage(getResources().getString(R.string.mermaid_wear_earbuds_to_continue))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, i) -> {
                            showPracticeNotCompleted();
                            dialogInterface.dismiss();
                        }
                )
                .addButton(
                        getResources().getString(R.string.mermaid_retry),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> {
                            // Step 11 waits for the user to resume, so the music stays paused
                            // there. Otherwise, if no earbud is worn yet, the start is deferred
                            // through pendingResume until showWearStatus sees one.
                            if (practiceStep != 11 && !musicBinder.isPlaying()) {
                                pendingResume = true;
                                if (leftEarWorn || rightEarWorn) {
                                    musicBinder.start();
                                    pendingResume = false;
                                }
                            }
                            canProceed = true;
                            noOperationCount = 0;
                            dialogInterface.dismiss();
                        }
                );
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            canProceed = false;
        }
    }

    /**
     * Idle prompt opened from the count-down at 20 ticks. Continue resets the count so another 20
     * s must pass before the next prompt.
     */
    private void showLongWaitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder.clear()
                .setStyle(1)
                .setMessage(getResources().getString(R.string.mermaid_more_than_10s))
                .addButton(
                        getResources().getString(R.string.mermaid_do_not_want),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> {
                            showPracticeNotCompleted();
                            dialogInterface.dismiss();
                        }
                )
                .addButton(
                        getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> {
                            noOperationCount = 0;
                            canProceed = true;
                            dialogInterface.dismiss();
                        }
                );
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            canProceed = false;
        }
    }

    /**
     * Shown by onResume when practice was interrupted by pausing. Unlike the exit and long-wait
     * prompts, it does not clear canProceed itself, because onPause already did.
     */
    private void showContinueDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder.clear()
                .setStyle(1)
                .setMessage(getResources().getString(R.string.mermaid_continue_tutorial_or_not))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            showPracticeNotCompleted();
                        }
                )
                .addButton(
                        getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> {
                            noOperationCount = 0;
                            canProceed = true;
                            // Restarts the music, which onPause paused, except at step 11, where
                            // the user is meant to restart it with a gesture. With no earbud worn
                            // the music stays paused.
                            if (practiceStep != 11 && (leftEarWorn || rightEarWorn)) {
                                musicBinder.start();
                            }
                            dialogInterface.dismiss();
                        }
                );
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Opened by the close icon and by finish() while practice is running. Exit ends practice as
     * not completed; the other button resumes.
     */
    private void showExitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder.clear()
                .setStyle(1)
                .setMessage(getResources().getString(R.string.mermaid_exit_practice_or_not))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            showPracticeNotCompleted();
                        }
                )
                .addButton(
                        getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> {
                            noOperationCount = 0;
                            canProceed = true;
                            dialogInterface.dismiss();
                        }
                );
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            canProceed = false;
        }
    }

    /**
     * Only an Exit button is offered. disconnectDialogShown makes later finish() calls exit
     * directly and keeps onResume from replacing this dialog.
     */
    private void showDisconnectDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder.clear()
                .setStyle(1)
                .setMessage(getResources().getString(R.string.mermaid_earbuds_disconnected))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            showPracticeNotCompleted();
                        }
                );
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            canProceed = false;
            disconnectDialogShown = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only a binder of the expected type is kept, which makes music controls usable from this
     * point on.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (GuidanceMusicService.class.getName().equals(name.getClassName())) {
            LogUtils.logInfo(logTag, "onServiceConnected success");
            if (service instanceof GuidanceMusicService.MusicBinder) {
                musicBinder = (GuidanceMusicService.MusicBinder) service;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (GuidanceMusicService.class.getName().equals(name.getClassName())) {
            LogUtils.logInfo(logTag, "onServiceDisconnected success");
        }
    }

    /**
     * 判断是否在通话或正在播放音乐
     *
     * @return true -> 音频被占用
     */
    private boolean isAudioOccupied() {
        // Reports true during a phone or VoIP call or while any music plays. Example: a mode of
        // MODE_IN_COMMUNICATION blocks the start even with no music active.
        int mode = 0;
        boolean isA2dpOn = false;
        if (audioManager != null) {
            mode = audioManager.getMode();
            isA2dpOn = audioManager.isMusicActive();
        }
        LogUtils.logInfo(logTag, "isAudioOccupy mode = " + mode);
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION || isA2dpOn;
    }

    /**
     * Decides direction from the default locale, not from the view's layout direction.
     */
    private boolean isLayoutRtl() {
        Locale locale = Locale.getDefault();
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Routes every exit through the exit dialog until practice has ended or the device
     * disconnected. The Exit button ends practice first, so its later finish() call goes through.
     */
    @Override
    public void finish() {
        // 如果练习完成、断开连接，直接退出；否则弹窗，点击退出才退出
        if (practiceFinished || disconnectDialogShown) {
            BiReporter.appendServiceDate("oper_key", "14201001");
            super.finish();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logInfo(logTag, "onRestart");
    }

    // 在onResume中 设置练习手势、申请音频焦点、关闭佩戴检测
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo(logTag, "onResume");
        // Practice values are pushed again on each resume, because onPause restores the originals
        // whenever practice has not ended.
        applyDoubleClickSettings();
        applyLongPressSettings();
        // Transient focus for the practice music. onPause abandons it.
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        if (wearDetectionOn) {
            LogUtils.logInfo(logTag, "wear detection state on, close it");
            setWearDetectionEnabled(false);
        }
        // Also fires when the flag was cleared by a dialog or failure feedback that was up before
        // pausing. In that case the continue dialog replaces it. Skipped once practice has ended
        // or the disconnect dialog has appeared. Before practice has started (no count-down yet)
        // the flag is only set again.
        if (!canProceed && !practiceFinished && !disconnectDialogShown) {
            if (countDownTask != null) {
                showContinueDialog();
            } else {
                canProceed = true;
            }
        }
        // Prevents a flash of the page background when an already-playing intro video comes back
        // on screen.
        if (gestureVideo != null && gestureVideo.isPlaying()) {
            gestureVideo.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets each side's double-click function to 1 only where the saved value differs. Example:
     * saved left 2, right 1 sends (1, noValue) and nothing for the right side. Nothing is sent
     * until the first query answer has been saved.
     */
    private void applyDoubleClickSettings() {
        if (!functionsSynced) {
            if (doubleClickFunction != null && doubleClickFunction.getLeft() != 1) {
                sendDoubleClickSetting(1, noValue);
            }
            if (doubleClickFunction != null && doubleClickFunction.getRight() != 1) {
                sendDoubleClickSetting(noValue, 1);
            }
        }
    }

    /**
     * The same rule for long-press with practice value 3. Example: saved left 3, right 0 sends
     * only (noValue, 3).
     */
    private void applyLongPressSettings() {
        if (!functionsSynced) {
            if (longPressFunction != null && longPressFunction.getLeft() != 3) {
                sendLongPressSetting(3, noValue);
            }
            if (longPressFunction != null && longPressFunction.getRight() != 3) {
                sendLongPressSetting(noValue, 3);
            }
        }
    }

    /**
     * Undoes the foreground setup: audio focus, the wear-detection switch, playback and the
     * practice functions. Clearing canProceed leads onResume to ask whether to continue.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logInfo(logTag, "onPause ");
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (wearDetectionOn) {
            LogUtils.logInfo(logTag, "wear detection state was on, open it again");
            setWearDetectionEnabled(true);
        }
        if (gestureVideo != null) {
            gestureVideo.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        }
        if (musicBinder != null) {
            musicBinder.pause();
        }
        // After the final success the functions are already written back, so they are not sent
        // twice.
        if (!functionsSynced) {
            restoreFunctions();
        }
        canProceed = false;
    }

    /**
     * Mirrors the apply methods: only sides whose saved value differs from the practice value are
     * sent, with the saved value. Example: saved double-click left 2 sends (2, noValue), which
     * undoes the earlier (1, noValue).
     */
    private void restoreFunctions() {
        if (doubleClickFunction != null && doubleClickFunction.getLeft() != 1) {
            sendDoubleClickSetting(doubleClickFunction.getLeft(), noValue);
        }
        if (doubleClickFunction != null && doubleClickFunction.getRight() != 1) {
            sendDoubleClickSetting(noValue, doubleClickFunction.getRight());
        }
        if (longPressFunction != null && longPressFunction.getLeft() != 3) {
            sendLongPressSetting(longPressFunction.getLeft(), noValue);
        }
        if (longPressFunction != null && longPressFunction.getRight() != 3) {
            sendLongPressSetting(noValue, longPressFunction.getRight());
        }
    }

    /**
     * Stops both handler chains, releases the session and unbinds the music service.
     */
    @Override
    protected void onDestroy() {
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(deviceMac, connectionListener);
        if (wearCheckTask != null) {
            handler.removeCallbacks(wearCheckTask);
        }
        if (countDownTask != null) {
            handler.removeCallbacks(countDownTask);
        }
        releaseMediaSession();   // 释放MEDIASESSION相关资源
        unbindService(this);  //停止音乐服务进程
        // A dialog launch hands control back: the connection opened in initData is closed and the
        // launch intent, with its other extras, is redirected to the named component.
        if (startedFromDialog) {
            LogUtils.logInfo(logTag, "isStartFromDialog closeSppSocket");
            BluetoothDeviceManager.getInstance().closeConnect(deviceMac);
            Intent startIntent = getIntent();
            startIntent.setComponent(new ComponentName("com.huawei.smartaudioplugin", "com.huawei.smartaudioplugin.MainActivity"));
            startIntent.putExtra("mac", deviceMac);
            // With no product id, fixed fallback id and name extras are sent instead.
            if (!TextUtils.isEmpty(productId)) {
                startIntent.putExtra("productId", productId);
                startIntent.putExtra("deviceName", CountryUtil.getDeviceName(productId));
            } else {
                startIntent.putExtra("productId", "ZA09");
                startIntent.putExtra("deviceName", "Example Buds 4");
            }
            startIntent.putExtra("subProdId", subProdId);
            startIntent.putExtra("HERO_GESTURE_IS_START_FROM_DIALOG", true);
            startActivity(startIntent);
        }
        super.onDestroy();
        LogUtils.logInfo(logTag, "onDestroy");
    }

    /**
     * Called for every wear answer, both the one made during setup and the ones from polling. It
     * updates the flags and the dimming, and performs a music restart deferred by the wear
     * dialog's Retry once either earbud is worn.
     */
    @Override
    public void showWearStatus(WearDetectionStatus bean) {
        if (bean == null) {
            return;
        }
        leftEarWorn = bean.getLeftState() == 1;
        rightEarWorn = bean.getRightState() == 1;
        refreshEarbudAlpha();
        // pendingResume is only set after Retry has been pressed, and by then the music service is
        // normally bound.
        if (pendingResume && !musicBinder.isPlaying()) {
            if (leftEarWorn || rightEarWorn) {
                musicBinder.start();
                pendingResume = false;
            }
        }
    }

    /**
     * Dims unworn sides and the start button to 0.38 alpha. Example: during a call with both
     * earbuds worn, only the start button is dimmed and the ear layouts keep their previous alpha,
     * because every other branch requires free audio.
     */
    private void refreshEarbudAlpha() {
        if (isAudioOccupied()) {
            startButton.setAlpha(0.38F);
        }
        if (leftEarWorn && rightEarWorn && !isAudioOccupied()) {
            leftEarLayout.setAlpha(1.0F);
            rightEarLayout.setAlpha(1.0F);
            startButton.setAlpha(1.0F);
        } else if (!leftEarWorn && !rightEarWorn) {
            leftEarLayout.setAlpha(0.38F);
            rightEarLayout.setAlpha(0.38F);
            startButton.setAlpha(0.38F);
            // During a step (not 0), taking both earbuds out pauses the music and prompts to wear
            // them, unless another dialog is already up.
            if (practiceStep != 0) {
                if (musicBinder != null) {
                    musicBinder.pause();
                }
                if (!dialog.isShowing()) {
                    showWearEarbudsDialog();
                }
            }
        } else if (rightEarWorn && !isAudioOccupied()) {
            leftEarLayout.setAlpha(0.38F);
            rightEarLayout.setAlpha(1.0F);
            startButton.setAlpha(1.0F);
        } else if (!isAudioOccupied()) {
            leftEarLayout.setAlpha(1.0F);
            rightEarLayout.setAlpha(0.38F);
            startButton.setAlpha(1.0F);
        } else {
            LogUtils.logInfo(logTag, "other wear detect times");
        }
    }

    /**
     * An SCO state of connected or error starts practice at the pause step. Any other reported
     * state shows a toast and practice does not start.
     */
    @Override
    public void showBtStatus(int status) {
        if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED || status == AudioManager.SCO_AUDIO_STATE_ERROR) {
            showPauseStep();
        } else {
            ToastUtil.showShortToastResApp(R.string.voice_road_used);
        }
    }

    /**
     * Stores the device's wear-detection setting, which onResume and onPause use to turn it off
     * and back on.
     */
    @Override
    public void setSwitchChecked(boolean isChecked) {
        wearDetectionOn = isChecked;
    }

    @Override
    public void setSwitchState(boolean visible, boolean enabled) {
        // no-op
    }

    /**
     * Loads one track from the assets into the bound player and starts it. A failing open, prepare
     * or start is only logged, and the step still waits for a pause.
     */
    private void playMusicByName(String musicName) {
        try (AssetFileDescriptor musicData = assetManager.openFd("testMusic/" + musicName)) {
            LogUtils.logInfo(logTag, musicBinder.toString());
            LogUtils.logInfo(logTag, musicData.toString());
            musicBinder.setDataSource(musicData.getFileDescriptor(), musicData.getStartOffset(), musicData.getLength());
            musicBinder.prepare();
            musicBinder.start();
            LogUtils.logInfo(logTag, "playMusicByFileName: name = " + musicName);
        } catch (IOException | IllegalStateException err) {
            LogUtils.logError(logTag, "playMusicByFileName error = " + err.getMessage());
        }
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {
        // no-op
    }

    /**
     * Only the first answer is saved, so restoreFunctions writes back the settings read before any
     * practice value was sent. The practice values are pushed as soon as that answer arrives.
     */
    @Override
    public void onDoubleClickFunctionResult(DoubleClickFunction function) {
        if (doubleClickFunction == null) {
            doubleClickFunction = function;
            applyDoubleClickSettings();
        }
        LogUtils.logInfo(logTag, "leftDoubleClick " + function.getLeft(), "rightDoubleClick " + function.getRight());
    }

    /**
     * Converts each side to a Byte, with null for noValue. Example: (noValue, 1) sends null for
     * the left side and 1 for the right.
     */
    private void sendDoubleClickSetting(int left, int right) {
        Byte leftValue = left != noValue ? (byte) left : null;
        Byte rightValue = right != noValue ? (byte) right : null;
        MbbProtocolApi.getInstance().sendFunctionCommand(leftValue, rightValue, deviceMac);
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult result) {
        // no-op
    }

    /**
     * Same rule as the double-click result: the first answer is saved and the practice value 3 is
     * pushed right away.
     */
    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction function) {
        if (longPressFunction == null) {
            longPressFunction = function;
            applyLongPressSettings();
        }
        LogUtils.logInfo(logTag, "leftHoldPress " + function.getLeft(), "rightHoldPress " + function.getRight());
    }

    /**
     * Both ints are passed through as they are, including -1 for a side that stays unchanged.
     */
    private void sendLongPressSetting(int left, int right) {
        MbbProtocolApi.getInstance().sendIntFunctionCommand(left, right, deviceMac);
    }
}
