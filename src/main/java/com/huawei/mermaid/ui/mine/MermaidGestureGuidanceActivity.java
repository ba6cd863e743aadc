/*
 * Runs a guided earbud gesture practice: an intro video, then a wear check screen, then five timed
 * gesture steps driven by events from the connected earbuds. Play, pause and next-track presses
 * arrive as media button key events through a MediaSession. Noise control changes arrive as
 * protocol notifications or as the reply to an ANC state query. Both paths compare the event
 * against currentGestureStep and isOperationEnabled, and each success schedules the next step
 * after 2 seconds. A one-second idle counter, several dialogs that share one builder, and
 * lifecycle hooks work around that state. The hooks change and restore the earbuds' long press
 * setting and their wear detection switch.
 */
package com.huawei.mermaid.ui.mine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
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

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice.ConnectionListener;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCMode2DInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.mermaid.R;
import com.huawei.mermaid.ui.mine.view.MermaidLightHoldAnimator;
import com.huawei.mermaid.ui.mine.view.MermaidLongHoldAnimator;
import com.huawei.productfeature.gestureguidance.presenter.GestureGuidancePresenter;
import com.huawei.productfeature.gestureguidance.service.GuidanceMusicService;
import com.huawei.productfeature.gestureguidance.view.GestureGuidanceView;
import com.huawei.productfeature.weardetection.WearDetectionPresenter;
import com.huawei.productfeature.weardetection.WearDetectionView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Implements ServiceConnection to obtain the music player binder, and GestureGuidanceView to
 * receive wear and Bluetooth status from GestureGuidancePresenter. WearDetectionView reports
 * whether the earbuds' wear detection switch is on.
 */
public class MermaidGestureGuidanceActivity extends BaseSppStateActivity
        implements ServiceConnection, GestureGuidanceView, WearDetectionView {
    private static final String TAG = "MermaidGestureGuidanceActivity";
    /**
     * Index into musicNames of the track now playing; switchToNextSong toggles it between 0 and 1.
     */
    private int musicIndex = 0;
    /**
     * Noise control mode last accepted as the baseline, compared against curNoiseControlMode,
     * which holds the most recently reported mode.
     */
    private int noiseControlMode = 0;
    private int curNoiseControlMode = 0;
    /**
     * Wear states are bitmasks built in showWearStatus: bit 1 is the left earbud and bit 2 the
     * right one, so both worn is 3.
     */
    private int lastWearState = 0;
    private int curWearState = 0;
    /**
     * Filled by setSwitchChecked from the wear detection query; onResume turns detection off when
     * it is true, and onPause turns it back on.
     */
    private boolean isWearDetectionOn = false;
    /**
     * Holds the first long press setting read from the earbuds. onLongPressFunction ignores later
     * reads, so this stays the value to restore.
     */
    private LongPressFunction longPressFunction = null;
    private WearDetectionPresenter wearDetectionPresenter;

    private ViewStub menuIconStub;
    private ComponentName mediaButtonComponent;
    private ImageView menuIcon;
    private View leftEarLayout;
    private View rightEarLayout;
    private View animationLayout;
    private HwButton startButton;
    private HwButton tokenButton;
    private HwButton gotItButton;
    private ImageView doneImage;
    private ImageView endImage;
    private TextView titleText;
    private TextView contentText;
    private TextView doneTitleText;
    private TextView doneContentText;
    private TextView pageText;
    private TextView successText;
    private ImageView successImage;
    private TextView failText;
    private ImageView failImage;
    private View videoContainer;
    private VideoView videoView;
    private MermaidLightHoldAnimator lightHoldOne;
    private MermaidLightHoldAnimator lightHoldTwo;
    private MermaidLongHoldAnimator longHoldAnimator;
    /**
     * Seconds without a user action, counted by countDownRunnable; gesture events, dialog buttons
     * and new step prompts reset it to 0.
     */
    private int countDownNumForNoOperation = 0;
    private boolean isLeftWorn = false;
    private boolean isRightWorn = false;
    /**
     * Created on the thread that constructs the activity, so every posted step, poll and countdown
     * runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable wearCheckRunnable;
    private Runnable countDownRunnable;
    private MediaSession mediaSession;
    // 0: no step, 10: pause, 11: resume, 12: next song, 13 and 14: switch noise control
    private int currentGestureStep = 0;
    /**
     * Gates gesture handling: a key or noise event counts as success or failure only while this is
     * true. Failure hints, most dialogs and onPause clear it.
     */
    private boolean isOperationEnabled = true;
    /**
     * Set once the practice ends either way; delayed step callbacks check it so that they do
     * nothing after the end screen is shown.
     */
    private boolean isFinished = false;
    /**
     * Set when the disconnect dialog is shown; it lets finish() close the page and stops the
     * dialog from being shown a second time.
     */
    private boolean isDisconnected = false;
    private String mac = "";
    private String productId = "";
    private String subProdId = "";
    /**
     * True when the launch intent carried the dialog flag. In that case this activity opens the
     * connection itself and, in onDestroy, closes it and starts another activity.
     */
    private boolean isStartFromDialog = false;
    private GestureGuidancePresenter guidancePresenter;
    private AudioManager audioManager;
    private GuidanceMusicService.MusicBinder musicBinder;
    private AssetManager assetManager;
    private String[] musicNames;
    /**
     * One dialog instance is kept so that isShowing() can be checked before another dialog
     * replaces it; initDialogs fills it before any other use.
     */
    private DialogBuilder dialog;
    private DialogBuilder.AlertDialogBuilder dialogBuilder;
    private BluetoothDevice bluetoothDevice;

    /**
     * Set by the wear prompt's retry button when no earbud is worn yet; the next showWearStatus
     * that reports a worn earbud starts the music and clears it.
     */
    private boolean needResumeMusic = false;
    /**
     * Stays true until the practice ends through showGoodJob or showNotCompleted. While it is
     * true, onPause restores the saved long press setting and onResume applies the guidance
     * setting again.
     */
    private boolean needRestoreLongPress = true;
    /**
     * False until the first ANC state reply or failure. It is passed on as isFromUser, so earlier
     * notifications only update the baseline mode.
     */
    private boolean isAncStateReady = false;
    /**
     * Receives earbud notifications for the device serial registered in initData; only service ID
     * 43 with command ID 42 is decoded as an ANC mode update.
     */
    private MessageListener notifyListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            if (result.getServiceID() != 43) {
                return;
            }
            if (result.getCommandID() == 42) {
                LogUtils.logError(TAG, "-------notifyListener onSuccess  result = " + result);
                ANCMode2DInfo mode2DInfo = MbbProtocolCodec.parseAncMode2DInfo(result.getAppData());
                // Uses the readiness flag as it stands now, so before checkAncSwitch completes a
                // mode change is recorded but not judged as a gesture.
                onNoiseModeChanged(mode2DInfo.getANCModeInfo(), isAncStateReady);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mermaid_activity_gesture_guidance;
    }

    @Override
    protected void initView() {
        // The stub can be inflated only once, and the cancel icon inside it becomes the close
        // button handled by onMenuClick.
        menuIconStub = findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon_container);
        menuIcon = menuIconStub.inflate().findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(com.huawei.productfeature.R.drawable.ic_public_cancel);
        menuIcon.setVisibility(View.VISIBLE);
        setPageBackgroundColor(ContextCompat.getColor(this, com.huawei.productfeature.R.color.emui_color_subbg));
        leftEarLayout = findViewById(R.id.layout_left_ear);
        rightEarLayout = findViewById(R.id.layout_right_ear);
        startButton = findViewById(R.id.btn_start);
        tokenButton = findViewById(R.id.btn_token);
        gotItButton = findViewById(R.id.btn_got_it);
        doneImage = findViewById(R.id.iv_done);
        endImage = findViewById(R.id.iv_end);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        doneTitleText = findViewById(R.id.tv_done_title);
        doneContentText = findViewById(R.id.tv_done_content);
        pageText = findViewById(R.id.tv_page);
        successText = findViewById(R.id.tv_success);
        successImage = findViewById(R.id.iv_success);
        failText = findViewById(R.id.tv_fail);
        failImage = findViewById(R.id.iv_fail);
        videoContainer = findViewById(R.id.layout_video_container);
        videoView = findViewById(R.id.vv_gesture);
        animationLayout = findViewById(R.id.layout_animation);
        lightHoldOne = findViewById(R.id.mermaid_light_hold_one);
        lightHoldTwo = findViewById(R.id.mermaid_light_hold_two);
        longHoldAnimator = findViewById(R.id.mermaid_long_hold);
        // Creates the shared dialog early, because the countdown and updateEarbudAlpha call
        // dialog.isShowing() without a null check.
        initDialogs();
    }

    /**
     * Uses videoView, so initView must have run first; reads the launch extras, sets up the
     * connection, audio, music service and first status queries.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mac = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
            subProdId = intent.getStringExtra("subProdId");
            isStartFromDialog = intent.getBooleanExtra("MERMAID_GESTURE_IS_START_FROM_DIALOG", false);
            LogUtils.logInfo(TAG, "isStartFromDialog = " + isStartFromDialog + " productId = " + productId
                    + " subId = " + subProdId);
        }
        wearDetectionPresenter = new WearDetectionPresenter(this);
        // Launched from a dialog, the page sets the device type and serial, then connects with its
        // own listener, whose onConnected fetches the long press setting again.
        if (isStartFromDialog) {
            DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
            DeviceInfoManager.getInstance().setDeviceSn(mac);
            BluetoothDeviceManager.getInstance().connectDeviceWithListener(mac, mConnectionListener);
        }
        // Registered under the device serial with TAG as key, after the serial may have been set
        // just above.
        MbbProtocolApi.getInstance().registerNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(), TAG,
                notifyListener);
        // May also run from onConnected; onLongPressFunction keeps only the first result, so a
        // second fetch does not overwrite the saved setting.
        fetchLongPressFunction();
        String videoPath;
        // Night mode selects a different intro clip; the asset is copied to cache and the returned
        // path is given to the VideoView.
        int currentMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentMode == Configuration.UI_MODE_NIGHT_YES) {
            videoPath = CommonUtils.copyAssetToCache(this, "take_out_earbuds_night.mp4");
        } else {
            videoPath = CommonUtils.copyAssetToCache(this, "take_out_hm_earbuds.mp4");
        }
        videoView.setVideoPath(videoPath);
        videoView.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        // Requests transient music focus; audioFocusChangeListener gives it up on a permanent
        // loss, and releaseMediaSession abandons it on destroy.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        LogUtils.logInfo(TAG, "getPackageName = " + getPackageName());
        // Used only in releaseMediaSession to unregister the media button receiver.
        mediaButtonComponent = new ComponentName(getPackageName(), GuidanceMusicService.class.getName());
        guidancePresenter = new GestureGuidancePresenter(this);
        // The first wear reply sets the ear icons' alpha before the polling in resetToStart
        // begins.
        guidancePresenter.queryWearStatus();
        initMediaSession();
        loadTestMusic();
        startWearDetection();
    }

    @Override
    protected ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    /**
     * Called from startStepOne to take the current ANC mode as a baseline. The first reply passes
     * isAncStateReady while it is still false, so the reply is recorded without being judged. The
     * flag is then set either way, so later notifications are judged.
     */
    private void checkAncSwitch() {
        MbbProtocolApi.getInstance().getAncState(new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                LogUtils.logError(TAG, "---------checkANCSwitch onSuccess  result = " + result);
                // The field is read before the next line sets it, so on the first reply this call
                // passes false.
                onNoiseModeChanged(result, isAncStateReady);
                isAncStateReady = true;
            }

            @Override
            public void onFailure(Integer errorCode) {
                // A failed query still opens judging, so notifications are counted even without a
                // baseline from the reply.
                isAncStateReady = true;
                LogUtils.logError(TAG, "---------checkANCSwitch onFailed  errorCode = " + errorCode);
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    @Override
    protected void initListener() {
        menuIcon.setOnClickListener(view -> onMenuClick(view));
        tokenButton.setOnClickListener(view -> onTokenClick(view));
        startButton.setOnClickListener(view -> onStartClick(view));
        gotItButton.setOnClickListener(view -> onGotItClick(view));
        // The prepared listener starts playback and installs the info listener that removes the
        // masking background once the first frame renders.
        videoView.setOnPreparedListener(mediaPlayer -> onVideoPrepared(mediaPlayer));
        // On the first completion the clip restarts and looping is turned on, so later plays
        // repeat without further callbacks.
        videoView.setOnCompletionListener(mediaPlayer -> startLooping(mediaPlayer));
    }

    private void onMenuClick(View view) {
        showExitDialog();
    }

    private void onTokenClick(View view) {
        BiReporter.appendServiceDate("oper_key", "14301001");
        resetToStart();
    }

    /**
     * A call, communication mode or any active music blocks the start with a toast. Otherwise the
     * wear state chooses the path, and the practice begins in showBtStatus after the Bluetooth
     * status reply.
     */
    private void onStartClick(View view) {
        if (isAudioOccupied()) {
            LogUtils.logInfo(TAG, "isAudioOccupy");
            ToastUtil.showShortToastText(getResources().getString(R.string.gesture_iscall_toast));
            return;
        }
        // With both earbuds worn, the Bluetooth status is queried directly; showBtStatus starts
        // step one when the reply arrives.
        if (isLeftWorn && isRightWorn) {
            BiReporter.appendServiceDate("oper_key", "14301002");
            guidancePresenter.queryBtMainStatus();
        } else if (!isLeftWorn && !isRightWorn) {
            ToastUtil.showShortToastResApp(com.huawei.productfeature.R.string.hero_both_earbuds_are_not_wear);
        } else if (isRightWorn) {
            showEarbudSelectDialog(false);
        } else {
            showEarbudSelectDialog(true);
        }
    }

    /**
     * Goes through the overridden finish(), which closes the page only when the practice has ended
     * or the earbuds are disconnected.
     */
    private void onGotItClick(View view) {
        finish();
    }

    /**
     * The background set in initData hides the player surface until rendering starts; onVideoInfo
     * then clears it to transparent.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onVideoInfo(mp, what, extra));
    }

    private boolean onVideoInfo(MediaPlayer mp, int what, int extra) {
        // Returning true marks every info event as handled.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView.setBackgroundColor(0);
        }
        return true;
    }

    /**
     * Static because it only acts on the MediaPlayer it is given.
     */
    private static void startLooping(MediaPlayer mp) {
        mp.start();
        mp.setLooping(true);
    }

    /**
     * Asks for the wear detection switch state; the reply arrives in setSwitchChecked. Nothing is
     * asked when no device can be built from mac.
     */
    private void startWearDetection() {
        initBluetoothDevice();
        if (bluetoothDevice != null) {
            wearDetectionPresenter.queryState(bluetoothDevice);
        }
    }

    /**
     * Turns the earbuds' wear detection on or off; it is skipped when mac does not give a device.
     */
    private void setWearDetectionEnabled(boolean open) {
        initBluetoothDevice();
        if (bluetoothDevice != null) {
            wearDetectionPresenter.setWearState(bluetoothDevice, open);
        }
    }

    /**
     * Builds the device lazily and caches it; when mac is not colon-separated, bluetoothDevice
     * stays null and both callers skip their request.
     */
    private void initBluetoothDevice() {
        if (bluetoothDevice == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!CommonUtils.isColonSeparatedMac(mac)) {
                LogUtils.logInfo(TAG, "Invalid mac address.");
                return;
            }
            bluetoothDevice = adapter.getRemoteDevice(mac);
        }
    }

    /**
     * Returned to the base class by getConnectionListener, and passed to connectDeviceWithListener
     * when the page opens its own connection; it is removed in onDestroy.
     */
    private ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logInfo(TAG, " onDeviceConnectStarted   ");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(TAG, " onDeviceReconnecting   ");
        }

        // A new connection re-reads the long press setting; onLongPressFunction discards it if a
        // value was already saved.
        @Override
        public void onConnected() {
            LogUtils.logInfo(TAG, " onDeviceConnected   ");
            fetchLongPressFunction();
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(TAG, " onDeviceDisconnected   ");
            onSppDisconnected();
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(TAG, " onDeviceConnectionFailed   ");
            onSppDisconnected();
        }
    };

    /**
     * Pauses the music. The dialog appears only before the practice ends, while the menu icon is
     * still visible, and only once, because showing it sets isDisconnected.
     */
    private void onSppDisconnected() {
        LogUtils.logInfo(TAG, "SppConnectState.STATE_NONE");
        if (musicBinder != null) {
            musicBinder.pause();
        }
        if (!isDisconnected && menuIcon.getVisibility() == View.VISIBLE) {
            showDisconnectDialog();
        }
    }

    /**
     * Takes media button events so that earbud tap and pinch gestures, delivered as media keys,
     * reach the callback below instead of another player.
     */
    private void initMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSession(this, TAG);
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent intent) {
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    LogUtils.logInfo(TAG, "event = " + event);
                    if (event == null) {
                        return true;
                    }
                    int keyCode = event.getKeyCode();
                    int keyAction = event.getAction();
                    int scanCode = event.getScanCode();
                    LogUtils.logInfo(TAG,
                            "onReceive: keyCode = " + keyCode + " keyAction = " + event.getAction() + " scanCode = " + scanCode);
                    // Any media key, including key-up, counts as activity and resets the idle
                    // counter.
                    countDownNumForNoOperation = 0;
                    // Only key-down is judged, so one press produces one success or failure rather
                    // than two.
                    if (keyAction != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // In every case, step 0 (the 2-second success screen or no running practice)
                    // leads only to a log, and any other step that does not match the key shows
                    // the failure hint.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (musicBinder == null) {
                                return true;
                            }
                            // Play/pause is resolved from the player's state. Example: at step 10
                            // with music playing, the press pauses the music and calls
                            // showPauseSuccess, which sets step 0. After 2 seconds,
                            // showResumePrompt sets step 11.
                            if (musicBinder.isPlaying()) {
                                if (currentGestureStep == 10 && isOperationEnabled) {
                                    LogUtils.logInfo(TAG, "音乐暂停了");
                                    musicBinder.pause();
                                    showPauseSuccess();
                                } else if (currentGestureStep != 0 && isOperationEnabled) {
                                    LogUtils.logInfo(TAG, "该做其他操作时暂停了");
                                    showFailureHint();
                                } else {
                                    LogUtils.logError(TAG, " not support the currentGestureStep = " + currentGestureStep);
                                }
                            } else if (currentGestureStep == 11 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "音乐播放了");
                                musicBinder.play();
                                showVeryGood();
                            } else if (currentGestureStep != 0 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "该做其他操作时播放了");
                                showFailureHint();
                            } else {
                                LogUtils.logError(TAG, " not support the currentGestureStep = " + currentGestureStep);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (currentGestureStep == 12 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "下一首");
                                switchToNextSong();
                                showNice();
                            } else if (currentGestureStep != 0 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "该做其他操作时切歌了");
                                showFailureHint();
                            } else {
                                LogUtils.logError(TAG, " not support the currentGestureStep = " + currentGestureStep);
                            }
                            break;
                        // Previous track never matches a step, so during any step it is always a
                        // failure.
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (currentGestureStep != 0 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "该做其他操作时做了上一首的操作");
                                showFailureHint();
                            }
                            break;
                        // Unlike the play/pause branch, this does not check whether musicBinder is
                        // null before calling play.
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if (currentGestureStep == 11 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "音乐播放了");
                                musicBinder.play();
                                showVeryGood();
                            } else if (currentGestureStep != 0 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "该做其他操作时播放了");
                                showFailureHint();
                            } else {
                                LogUtils.logError(TAG, " not support the currentGestureStep = " + currentGestureStep);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            if (currentGestureStep == 10 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "音乐暂停了");
                                musicBinder.pause();
                                showPauseSuccess();
                            } else if (currentGestureStep != 0 && isOperationEnabled) {
                                LogUtils.logInfo(TAG, "该做其他操作时暂停了");
                                showFailureHint();
                            } else {
                                LogUtils.logError(TAG, " not support the currentGestureStep = " + currentGestureStep);
                            }
                            break;
                        default:
                            LogUtils.logInfo(TAG, "其他未知操作: " + keyCode);
                            break;

                    }
                    // Returning true consumes every event, including ignored ones.
                    return true;
                }
            });
        } else {
            LogUtils.logInfo(TAG, "android version < 21, cannot check media session");
        }
    }

    /**
     * Abandons audio focus and unregisters the media button receiver, then removes the callback
     * and releases the session. Nothing is released when audioManager or mediaButtonComponent is
     * null.
     */
    private void releaseMediaSession() {
        if (audioManager == null || mediaButtonComponent == null) {
            return;
        }
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        if (mediaSession != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setCallback(null);
                mediaSession.setActive(false);
                mediaSession.release();
            } else {
                LogUtils.logInfo(TAG, "android version < 21, cannot check media session");
            }
        }
    }

    /**
     * Started by startStepOne. Each run reposts itself before counting, so it ticks once a second
     * until showCompleted, showNotCompleted or onDestroy removes it.
     */
    private void startCountDown() {
        countDownRunnable = () -> {
            handler.postDelayed(countDownRunnable, 1000L);
            countDownNumForNoOperation++;
            LogUtils.logInfo(TAG, " countDownNumForNoOperation = " + countDownNumForNoOperation);
            // The check is for equality, so the timeout dialog is shown at most once per idle
            // period. With the first tick immediate, 20 is reached about 19 seconds after the last
            // reset. If a step is 0 or a dialog is showing at that tick, the counter passes 20 and
            // no dialog appears until something resets it.
            if (countDownNumForNoOperation == 20
                    && currentGestureStep != 0 && !dialog.isShowing()) {
                showTimeoutDialog();
            }
        };
        handler.post(countDownRunnable);
    }

    /**
     * Only a permanent focus loss is handled, by giving up focus; transient losses and gains are
     * ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The binding completes asynchronously, so musicBinder stays null until onServiceConnected
     * runs.
     */
    private void loadTestMusic() {
        bindService(new Intent(this, GuidanceMusicService.class), this, BIND_AUTO_CREATE);
        assetManager = getAssets();
        try {
            // Lists the files in the testMusic asset folder; startStepOne and switchToNextSong
            // read indexes 0 and 1 of this array.
            musicNames = assetManager.list("testMusic");
            if (musicNames == null || musicNames.length <= 0) {
                LogUtils.logInfo(TAG, "guidance test music lost");
            } else {
                LogUtils.logInfo(TAG, "init:  musics.length = " + musicNames.length);
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "init: musicsName get failed: " + e.getMessage());
        }
    }

    /**
     * Runs after the intro video: it shows the start screen, releases the video, and starts
     * polling the wear state.
     */
    private void resetToStart() {
        tokenButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.mermaid_start_practicing));
        contentText.setText(getResources().getString(R.string.mermaid_when_ready));
        leftEarLayout.setVisibility(View.VISIBLE);
        rightEarLayout.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        // After this videoView is null, so the null checks in onPause and onResume skip video
        // handling.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        }
        // Posted with no delay, so the first poll runs on the next loop; checkWearState then
        // reposts itself every 1200 ms.
        wearCheckRunnable = () -> checkWearState();
        handler.postDelayed(wearCheckRunnable, 0L);
    }

    /**
     * Each query result arrives in showWearStatus, which updates the wear flags, icon alpha and
     * wear prompt.
     */
    private void checkWearState() {
        LogUtils.logInfo(TAG, "checkWearState");
        guidancePresenter.queryWearStatus();
        handler.postDelayed(wearCheckRunnable, 1200L);
    }

    /**
     * Setting step 0 means gestures during the 2-second success message are only logged and not
     * judged as failures.
     */
    private void showSuccess(int stringId) {
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);
        successText.setText(getResources().getString(stringId));
        currentGestureStep = 0;
    }

    /**
     * Shows the failure mark and blocks gesture judging for 2 seconds; currentGestureStep is
     * unchanged, so the user retries the same step afterwards.
     */
    private void showFailureHint() {
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        failImage.setVisibility(View.VISIBLE);
        failText.setVisibility(View.VISIBLE);
        isOperationEnabled = false;
        handler.postDelayed(() -> clearFailureHint(), 2000L);
    }

    /**
     * Skipped once the practice has ended. Otherwise it resets the idle counter and turns judging
     * back on.
     */
    private void clearFailureHint() {
        if (isFinished) {
            return;
        }
        countDownNumForNoOperation = 0;
        titleText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        failImage.setVisibility(View.GONE);
        failText.setVisibility(View.GONE);
        isOperationEnabled = true;
    }

    /**
     * Replaces the success message with the next step's title and content.
     */
    private void showStepHint(int titleId, int contentId) {
        successImage.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(titleId));
        contentText.setText(getResources().getString(contentId));
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * True when the default locale lays out right to left; the page counter then receives its two
     * numbers in reverse order.
     */
    private boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Called from showBtStatus. musicBinder must be bound and musicNames loaded, because playback
     * starts here without null checks.
     */
    private void startStepOne() {
        titleText.setText(getResources().getString(R.string.mermaid_press_once_to_pause));
        contentText.setText(getResources().getString(R.string.mermaid_pinch_middle));
        contentText.setGravity(Gravity.CENTER_HORIZONTAL);
        pageText.setVisibility(View.VISIBLE);
        // Example: in right-to-left locales the counter gets 3 then 1; otherwise it gets 1 then 3.
        if (isRtlLayout()) {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three,
                    new DecimalFormat("0").format(3), new DecimalFormat("0").format(1)));
        } else {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three,
                    new DecimalFormat("0").format(1), new DecimalFormat("0").format(3)));
        }
        startButton.setVisibility(View.INVISIBLE);
        leftEarLayout.setVisibility(View.INVISIBLE);
        rightEarLayout.setVisibility(View.INVISIBLE);
        animationLayout.setVisibility(View.VISIBLE);
        playMusicByName(musicNames[musicIndex]);
        isOperationEnabled = true;
        // Starting step 10 turns on gesture judging; the countdown starts in the same call.
        currentGestureStep = 10;
        startCountDown();
        // Takes baselines of wear state and noise mode at the start, so checkNoiseGuidance
        // compares later reports with them.
        lastWearState = curWearState;
        noiseControlMode = curNoiseControlMode;
        LogUtils.logInfo(TAG, "checkLongClick");
        checkAncSwitch();
    }

    /**
     * Reads the long press setting. On failure longPressFunction stays null, and
     * applyDefaultLongPress and resetLongPressSetting then send nothing.
     */
    private void fetchLongPressFunction() {
        MbbProtocolApi.getInstance()
                .getLongPressFunction(true, new ResultCallback<LongPressFunction, Integer>() {
                    @Override
                    public void onSuccess(LongPressFunction result) {
                        LogUtils.logInfo(MermaidGestureGuidanceActivity.TAG, "getLongClick Success!");
                        onLongPressFunction(result);
                    }

                    @Override
                    public void onFailure(Integer errorCode) {}
                }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * Step 10 success; showResumePrompt runs after 2 seconds.
     */
    private void showPauseSuccess() {
        showSuccess(R.string.mermaid_well);
        handler.postDelayed(() -> showResumePrompt(), 2000L);
    }

    /**
     * Returns early after the practice has ended, since this delayed callback is not removed by
     * showNotCompleted.
     */
    private void showResumePrompt() {
        if (isFinished) {
            return;
        }
        countDownNumForNoOperation = 0;
        showStepHint(R.string.mermaid_press_once_again_to_resume, R.string.mermaid_pinch_stem_again);
        // Step 11 waits for a play key; music stays paused from step 10 until then.
        currentGestureStep = 11;
    }

    /**
     * Step 11 success; startStepTwo runs after 2 seconds.
     */
    private void showVeryGood() {
        showSuccess(R.string.mermaid_very_good);
        handler.postDelayed(() -> startStepTwo(), 2000L);
    }

    private void startStepTwo() {
        // Skipped when the practice ended during the 2-second wait.
        if (isFinished) {
            return;
        }
        countDownNumForNoOperation = 0;
        showStepHint(R.string.mermaid_press_twice_to_next, R.string.mermaid_pinch_stem_twice);
        lightHoldOne.setVisibility(View.INVISIBLE);
        lightHoldTwo.setVisibility(View.VISIBLE);
        if (isRtlLayout()) {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three,
                    new DecimalFormat("0").format(3), new DecimalFormat("0").format(2)));
        } else {
            pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three,
                    new DecimalFormat("0").format(2), new DecimalFormat("0").format(3)));
        }
        currentGestureStep = 12;
    }

    /**
     * Step 12 success; startStepThree runs after 2 seconds.
     */
    private void showNice() {
        showSuccess(R.string.mermaid_nice);
        handler.postDelayed(() -> startStepThree(), 2000L);
    }

    private void startStepThree() {
        if (isFinished) {
            return;
        }
        countDownNumForNoOperation = 0;
        showStepHint(R.string.mermaid_long_press_to_switch, R.string.mermaid_pinch_and_release);
        lightHoldTwo.setVisibility(View.INVISIBLE);
        longHoldAnimator.setVisibility(View.VISIBLE);
        // Both numbers are 3, so no right-to-left branch is needed here.
        pageText.setText(getResources().getString(R.string.mermaid_one_out_of_three,
                new DecimalFormat("0").format(3), new DecimalFormat("0").format(3)));
        // Step 13 waits for a noise control change, judged in checkNoiseGuidance.
        currentGestureStep = 13;
    }

    private void showAwesome() {
        showSuccess(R.string.mermaid_awesome);
        handler.postDelayed(() -> startStepFour(), 2000L);
    }

    /**
     * Step 14 repeats the noise control change; a success there ends the practice in showGoodJob.
     */
    private void startStepFour() {
        if (isFinished) {
            return;
        }
        countDownNumForNoOperation = 0;
        showStepHint(R.string.mermaid_long_press_again, R.string.mermaid_pinch_and_release_again);
        currentGestureStep = 14;
    }

    /**
     * Restores the saved long press setting once, clears needRestoreLongPress so onPause and
     * onResume stop changing it, then shows completion after 2 seconds.
     */
    private void showGoodJob() {
        if (needRestoreLongPress) {
            resetLongPressSetting();
            needRestoreLongPress = false;
        }
        showSuccess(R.string.mermaid_good_job);
        handler.postDelayed(() -> showCompleted(), 2000L);
        BiReporter.appendServiceDate("oper_key", "14201002");
    }

    /**
     * The music is paused even when the page has already ended. After that it shows the completion
     * screen, marks the practice finished, and stops the wear polling and idle countdown.
     */
    private void showCompleted() {
        if (musicBinder != null) {
            musicBinder.pause();
        }
        if (isFinished) {
            return;
        }
        successImage.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        doneTitleText.setVisibility(View.VISIBLE);
        doneContentText.setVisibility(View.VISIBLE);
        longHoldAnimator.setVisibility(View.GONE);
        leftEarLayout.setVisibility(View.GONE);
        animationLayout.setVisibility(View.GONE);
        endImage.setVisibility(View.INVISIBLE);
        doneImage.setVisibility(View.VISIBLE);
        doneTitleText.setText(getResources().getString(R.string.mermaid_completed_practice));
        doneContentText.setText(getResources().getString(R.string.mermaid_practice_again));
        pageText.setVisibility(View.GONE);
        gotItButton.setVisibility(View.VISIBLE);
        currentGestureStep = 0;
        isFinished = true;
        // Hiding the menu icon also stops onSppDisconnected from showing the disconnect dialog.
        menuIcon.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(wearCheckRunnable);
        handler.removeCallbacks(countDownRunnable);
    }

    /**
     * Shared end path for the exit, timeout and disconnect choices. It restores long press once,
     * pauses music, shows the not-completed screen and stops both repeating runnables.
     */
    private void showNotCompleted() {
        if (needRestoreLongPress) {
            resetLongPressSetting();
            needRestoreLongPress = false;
        }
        if (musicBinder != null) {
            musicBinder.pause();
        }
        currentGestureStep = 0;
        successImage.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        failImage.setVisibility(View.GONE);
        failText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        leftEarLayout.setVisibility(View.GONE);
        animationLayout.setVisibility(View.GONE);
        isFinished = true;
        doneImage.setVisibility(View.INVISIBLE);
        menuIcon.setVisibility(View.INVISIBLE);
        endImage.setVisibility(View.VISIBLE);
        doneTitleText.setVisibility(View.VISIBLE);
        doneContentText.setVisibility(View.VISIBLE);
        doneTitleText.setText(getResources().getString(R.string.mermaid_practice_is_not_completed));
        doneContentText.setText(getResources().getString(R.string.mermaid_practice_again));
        gotItButton.setVisibility(View.VISIBLE);
        handler.removeCallbacks(wearCheckRunnable);
        handler.removeCallbacks(countDownRunnable);
    }

    /**
     * Creates an empty dialog so the dialog field is never null before the first real dialog
     * replaces it.
     */
    private void initDialogs() {
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialog = dialogBuilder.create();
    }

    /**
     * Any showing dialog is dismissed first, then the shared builder is reset and rebuilt. The new
     * dialog replaces the field, so only the latest dialog is tracked.
     */
    private void showEarbudSelectDialog(Boolean useLeftEarOnly) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder
                .reset()
                .setStyle(1)
                .setMessage((CharSequence) (useLeftEarOnly
                        ? getResources().getString(R.string.mermaid_use_left_earphone_only)
                        : getResources().getString(R.string.mermaid_use_right_earphone_only)))
                .addButton(getResources().getString(R.string.mermaid_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> dismissDialog(dialogInterface, which))
                .addButton(getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> onSelectConfirm(dialogInterface, which));
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Confirming single-earbud use continues the same way as the both-worn case, through the
     * Bluetooth status query.
     */
    private void onSelectConfirm(DialogInterface dialog, int which) {
        guidancePresenter.queryBtMainStatus();
        dialog.dismiss();
    }

    /**
     * Shown by updateEarbudAlpha when both earbuds come out during a step; it clears any pending
     * music resume and blocks judging.
     */
    private void showWearPrompt() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        needResumeMusic = false;
        dialogBuilder
                .reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_wear_earbuds_to_continue))
                .addButton(getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, which) -> onWearPromptExit(dialogInterface, which))
                .addButton(getResources().getString(R.string.mermaid_retry),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> onWearPromptRetry(dialogInterface, which));
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            isOperationEnabled = false;
        }
    }

    private void onWearPromptExit(DialogInterface dialog, int which) {
        showNotCompleted();
        dialog.dismiss();
    }

    /**
     * Re-enables judging and resets the idle counter. Music is restarted unless the step is 11,
     * which expects the user to resume with a play press. With no earbud worn, needResumeMusic is
     * left set, so showWearStatus plays the music later.
     */
    private void onWearPromptRetry(DialogInterface dialog, int which) {
        if (currentGestureStep != 11 && !musicBinder.isPlaying()) {
            needResumeMusic = true;
            if (isLeftWorn || isRightWorn) {
                musicBinder.play();
                needResumeMusic = false;
            }
        }
        isOperationEnabled = true;
        countDownNumForNoOperation = 0;
        dialog.dismiss();
    }

    /**
     * Triggered by the idle counter. Like the other blocking dialogs it turns off judging, and it
     * is not shown while the activity is finishing.
     */
    private void showTimeoutDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder
                .reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_more_than_10s))
                .addButton(getResources().getString(R.string.mermaid_do_not_want),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> onTimeoutExit(dialogInterface, which))
                .addButton(getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> onTimeoutContinue(dialogInterface, which));
        dialog = dialogBuilder.create();
        if (dialog != null && !isFinishing()) {
            dialog.show();
            isOperationEnabled = false;
        }
    }

    private void onTimeoutExit(DialogInterface dialog, int which) {
        showNotCompleted();
        dialog.dismiss();
    }

    private void onTimeoutContinue(DialogInterface dialog, int which) {
        countDownNumForNoOperation = 0;
        isOperationEnabled = true;
        dialog.dismiss();
    }

    /**
     * Shown from onResume; judging is already off at that point, so this dialog does not clear it
     * again.
     */
    private void showContinueDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder
                .reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_continue_tutorial_or_not))
                .addButton(getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, which) -> onContinueExit(dialogInterface, which))
                .addButton(getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> onContinueConfirm(dialogInterface, which));
        dialog = dialogBuilder.create();
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    private void onContinueExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        showNotCompleted();
    }

    /**
     * Resumes judging and restarts the music if an earbud is worn, except at step 11, where the
     * music is meant to stay paused.
     */
    private void onContinueConfirm(DialogInterface dialog, int which) {
        countDownNumForNoOperation = 0;
        isOperationEnabled = true;
        if (currentGestureStep != 11 && (isLeftWorn || isRightWorn)) {
            musicBinder.play();
        }
        dialog.dismiss();
    }

    /**
     * Shown from the close icon and from finish() before the practice ends; Exit leads to
     * showNotCompleted and the other button resumes judging.
     */
    private void showExitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder
                .reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_exit_practice_or_not))
                .addButton(getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, which) -> onExitConfirm(dialogInterface, which))
                .addButton(getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, which) -> onExitCancel(dialogInterface, which));
        dialog = dialogBuilder.create();
        if (dialog != null && !isFinishing()) {
            dialog.show();
            isOperationEnabled = false;
        }
    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        showNotCompleted();
    }

    private void onExitCancel(DialogInterface dialog, int which) {
        countDownNumForNoOperation = 0;
        isOperationEnabled = true;
        dialog.dismiss();
    }

    private void showDisconnectDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder
                .reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_earbuds_disconnected))
                .addButton(getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialogInterface, which) -> onDisconnectExit(dialogInterface, which));
        dialog = dialogBuilder.create();
        // Offers only an exit. Setting isDisconnected lets finish() close the page and keeps
        // onSppDisconnected from showing this dialog again.
        if (dialog != null) {
            dialog.show();
            isOperationEnabled = false;
            isDisconnected = true;
        }
    }

    private void onDisconnectExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        showNotCompleted();
    }

    /**
     * Dims icons to 0.38 alpha for unworn earbuds and dims the start button while audio is
     * occupied. Called after each wear status reply.
     */
    private void updateEarbudAlpha() {
        if (isAudioOccupied()) {
            LogUtils.logInfo(TAG, "isAudioOccupy");
            startButton.setAlpha(0.38F);
        }
        // Both worn and audio free: everything is fully opaque.
        if (isLeftWorn && isRightWorn && !isAudioOccupied()) {
            leftEarLayout.setAlpha(1.0F);
            rightEarLayout.setAlpha(1.0F);
            startButton.setAlpha(1.0F);
        } else if (!isLeftWorn && !isRightWorn) {
            leftEarLayout.setAlpha(0.38F);
            rightEarLayout.setAlpha(0.38F);
            startButton.setAlpha(0.38F);
            // During a step, taking out both earbuds pauses the music and raises the wear prompt,
            // unless a dialog is already up. This keeps the 1200 ms polling from stacking prompts.
            if (currentGestureStep != 0) {
                if (musicBinder != null) {
                    musicBinder.pause();
                }
                if (!dialog.isShowing()) {
                    showWearPrompt();
                }
            }
        } else {
            // One earbud worn and audio free: the worn side and the start button are opaque. When
            // audio is occupied, nothing is changed apart from the dimming above.
            if (isRightWorn && !isAudioOccupied()) {
                leftEarLayout.setAlpha(0.38F);
                rightEarLayout.setAlpha(1.0F);
                startButton.setAlpha(1.0F);
            } else if (!isAudioOccupied()) {
                leftEarLayout.setAlpha(1.0F);
                rightEarLayout.setAlpha(0.38F);
                startButton.setAlpha(1.0F);
            } else {
                LogUtils.logInfo(TAG, "other wear detect times");
            }
        }
    }

    /**
     * Returns true in call or communication mode or while any music stream is active. With no
     * AudioManager both checks default to free.
     */
    private boolean isAudioOccupied() {
        int mode = 0;
        boolean isActive = false;
        if (audioManager != null) {
            mode = audioManager.getMode();
            isActive = audioManager.isMusicActive();
        }
        LogUtils.logInfo(TAG, "isAudioOccupy mode = " + mode);
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION || isActive;
    }

    /**
     * The try-with-resources closes the asset descriptor after the player has been given it and
     * prepared. IO and state errors are logged and the step continues without music.
     */
    private void playMusicByName(String musicName) {
        try (AssetFileDescriptor afd = assetManager.openFd("testMusic/" + musicName)) {
            musicBinder.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            musicBinder.prepare();
            musicBinder.play();
            LogUtils.logInfo(TAG, "playMusicByFileName: name = " + musicName);
        } catch (IOException | IllegalStateException e) {
            LogUtils.logError(TAG, "playMusicByFileName error = " + e.getMessage());
        }
    }

    /**
     * Resets the player before playMusicByName sets the new source. Example: from index 0 the next
     * track is musicNames[1], and from 1 it goes back to musicNames[0].
     */
    private void switchToNextSong() {
        musicBinder.reset();
        musicIndex = (musicIndex == 0 ? 1 : 0);
        playMusicByName(musicNames[musicIndex]);
    }

    /**
     * Keeps only the first setting read, so a later fetch after reconnecting cannot overwrite the
     * values to restore; the guidance setting is then applied.
     */
    private void onLongPressFunction(LongPressFunction function) {
        if (longPressFunction != null) {
            return;
        }
        longPressFunction = function;
        applyDefaultLongPress();
    }

    /**
     * Callers set one side per command and pass -1 for the side they leave unchanged.
     */
    private void sendLongPressSetting(int left, int right) {
        MbbProtocolApi.getInstance().sendIntFunctionCommand(left, right, mac);
    }

    // Restores the long press functions read from the earbuds before the guidance started
    private void resetLongPressSetting() {
        // Without a saved setting nothing is sent. Otherwise each side with a non-negative saved
        // value is written back in its own command.
        if (longPressFunction == null) {
            return;
        }
        LogUtils.logInfo(TAG, "curLeftLongPressState = " + longPressFunction.getLeft()
                + " curRightLongPressState = " + longPressFunction.getRight());
        if (longPressFunction.getLeft() >= 0) {
            sendLongPressSetting(longPressFunction.getLeft(), -1);
        }
        if (longPressFunction.getRight() >= 0) {
            sendLongPressSetting(-1, longPressFunction.getRight());
        }
    }

    /**
     * Keeps the binder only when it comes from GuidanceMusicService and has the expected type;
     * otherwise musicBinder stays null.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (GuidanceMusicService.class.getName().equals(className.getClassName())) {
            if (service instanceof GuidanceMusicService.MusicBinder) {
                LogUtils.logInfo(TAG, "onServiceConnected success");
                musicBinder = (GuidanceMusicService.MusicBinder) service;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (GuidanceMusicService.class.getName().equals(name.getClassName())) {
            LogUtils.logInfo(TAG, "onServiceDisconnected success");
        }
    }

    /**
     * Records the reported mode, resets the idle counter and asks for the wear state again.
     * Judging is delayed 100 ms, so a wear reply arriving in that window updates curWearState
     * first.
     */
    private void onNoiseModeChanged(int ancMode, boolean isFromUser) {
        curNoiseControlMode = ancMode;
        LogUtils.logInfo(TAG,
                "切换噪声控制 curNoiseControlMode = " + curNoiseControlMode + " noiseControlMode = " + noiseControlMode);
        countDownNumForNoOperation = 0;
        guidancePresenter.queryWearStatus();
        handler.postDelayed(() -> checkNoiseGuidance(isFromUser), 100L);
    }

    /**
     * Compares the latest noise mode and wear state with the baselines from startStepOne and
     * updates them. Only a user-originated mode change with unchanged wear state is judged against
     * steps 13 and 14.
     */
    private void checkNoiseGuidance(boolean isFromUser) {
        // Example: baseline wear 3 (both worn), then the right earbud comes out, giving 1. The
        // next mode change only moves both baselines and is not judged.
        if (lastWearState != curWearState) {
            LogUtils.logInfo(TAG, "耳机佩戴状态发生改变，不判断降噪引导流程");
            lastWearState = curWearState;
            if (noiseControlMode != curNoiseControlMode) {
                noiseControlMode = curNoiseControlMode;
            }
        } else {
            // A report that repeats the baseline mode is ignored, so judging starts only on an
            // actual mode change.
            if (noiseControlMode == curNoiseControlMode) {
                LogUtils.logInfo(TAG, "噪声控制模式没有改变");
                return;
            }
            noiseControlMode = curNoiseControlMode;
            // Not-ready reports update the baseline but are not judged.
            if (!isFromUser) {
                return;
            }
            if (currentGestureStep == 13 && isOperationEnabled) {
                LogUtils.logInfo(TAG, "降噪控制成功，再来一次");
                showAwesome();
            } else if (currentGestureStep == 14 && isOperationEnabled) {
                LogUtils.logInfo(TAG, "降噪控制再次成功，引导完成");
                showGoodJob();
            } else if (currentGestureStep != 0 && isOperationEnabled) {
                LogUtils.logInfo(TAG, "该做其他操作时切换了降噪模式");
                showFailureHint();
            } else {
                LogUtils.logInfo(TAG, "其他事件");
            }
        }
    }

    /**
     * Hides the first hold animation on any configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lightHoldOne != null) {
            lightHoldOne.hide();
        }
    }

    /**
     * Until the practice has ended or the earbuds are disconnected, every call to finish() opens
     * the exit dialog instead of closing the page.
     */
    @Override
    public void finish() {
        if (isFinished || isDisconnected) {
            BiReporter.appendServiceDate("oper_key", "14201001");
            super.finish();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logInfo(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo(TAG, "onResume");
        // Puts the guidance long press setting back after onPause restored the user's setting, as
        // long as the practice has not ended.
        if (needRestoreLongPress) {
            applyDefaultLongPress();
        }
        // Wear detection is kept off while the page is visible; onPause turns it back on if it was
        // on.
        if (isWearDetectionOn) {
            LogUtils.logInfo(TAG, "wear detection state on, close it");
            setWearDetectionEnabled(false);
        }
        // onPause clears isOperationEnabled, so returning to a started, unfinished guidance always
        // asks whether to continue. A hint or dialog that was up when the page was left also leads
        // here.
        if (!isOperationEnabled && !isFinished && !isDisconnected && countDownRunnable != null) {
            showContinueDialog();
        }
        // onPause set a masking background, which is cleared only when the intro video is still
        // playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.setBackgroundColor(0);
        }
    }

    // Sets both earbuds' long press function to 10 while the guidance is running
    private void applyDefaultLongPress() {
        // Each side is sent only when it differs. Example: saved left 10 and right 3 leads to one
        // command, (-1, 10).
        if (longPressFunction != null && longPressFunction.getLeft() != 10) {
            sendLongPressSetting(10, -1);
        }
        if (longPressFunction != null && longPressFunction.getRight() != 10) {
            sendLongPressSetting(-1, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logInfo(TAG, "onPause ");
        // Gives the earbuds back their saved long press setting while the page is hidden, unless
        // the practice has ended.
        if (needRestoreLongPress) {
            resetLongPressSetting();
        }
        if (isWearDetectionOn) {
            LogUtils.logInfo(TAG, "wear detection state was on, open it again");
            setWearDetectionEnabled(true);
        }
        if (videoView != null) {
            videoView.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        }
        if (musicBinder != null) {
            musicBinder.pause();
        }
        // Blocks judging while hidden, and lets onResume offer the continue dialog.
        isOperationEnabled = false;
    }

    /**
     * Stops the repeating runnables, releases the presenter and media session, and unbinds the
     * music service. The connection listener is removed before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (lightHoldOne != null) {
            lightHoldOne.stopAnimations();
        }
        if (wearCheckRunnable != null) {
            handler.removeCallbacks(wearCheckRunnable);
        }
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }
        guidancePresenter.release();
        releaseMediaSession();
        unbindService(this);
        // A page that opened its own connection closes it. It then reuses the launch intent to
        // start an external main activity with the mac, sub product ID, fixed product and device
        // name values, and the dialog flag.
        if (isStartFromDialog) {
            LogUtils.logInfo(TAG, "isStartFromDialog closeSppSocket");
            BluetoothDeviceManager.getInstance().closeConnect(mac);
            Intent intent = getIntent();
            intent.setComponent(
                    new ComponentName("com.huawei.smartaudioplugin", "com.huawei.smartaudioplugin.MainActivity"));
            intent.putExtra("mac", mac);
            intent.putExtra("productId", "ZA07");
            intent.putExtra("subProdId", subProdId);
            intent.putExtra("deviceName", "HUAWEI FreeBuds Pro");
            intent.putExtra("MERMAID_GESTURE_IS_START_FROM_DIALOG", true);
            startActivity(intent);
        }
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), mConnectionListener);
        super.onDestroy();
        LogUtils.logInfo(TAG, "onDestroy");
    }

    /**
     * Stores the wear detection switch state from the query started in startWearDetection.
     */
    @Override
    public void setSwitchChecked(boolean checked) {
        isWearDetectionOn = checked;
    }

    @Override
    public void setSwitchState(boolean enabled, boolean open) {
        // no need deal at here
    }

    /**
     * Called for each wear query. Example: left 1 and right 0 gives isLeftWorn true, isRightWorn
     * false and curWearState 1. It then updates alpha and starts any pending music resume.
     */
    @Override
    public void showWearStatus(WearDetectionStatus wearDetectionStatus) {
        LogUtils.logInfo(TAG, "佩戴检测查询结果：" + wearDetectionStatus);
        isRightWorn = wearDetectionStatus.getRightState() == 1;
        isLeftWorn = wearDetectionStatus.getLeftState() == 1;
        curWearState = (isLeftWorn ? 1 : 0) | (isRightWorn ? 2 : 0);
        updateEarbudAlpha();
        // musicBinder is used here without a null check, so this relies on the service having
        // connected before needResumeMusic could be set.
        if (needResumeMusic && !musicBinder.isPlaying() && (isLeftWorn || isRightWorn)) {
            musicBinder.play();
            needResumeMusic = false;
        }
    }

    /**
     * Reply to queryBtMainStatus: states 1 and -1 start step one, and any other value shows a
     * toast.
     */
    @Override
    public void showBtStatus(int state) {
        if (state == 1 || state == -1) {
            startStepOne();
        } else {
            ToastUtil.showShortToastResApp(R.string.voice_road_used);
        }
    }
}
