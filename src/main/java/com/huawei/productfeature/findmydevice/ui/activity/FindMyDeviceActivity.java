/*
 * Runs the screen for finding lost earbuds. While the device is not connected it shows a reconnect
 * prompt and a radar scan. Once connected it shows left and right earbud views, and tapping either
 * side makes it play a sound or stops it. Taps go out through presenter calls cast to
 * DeviceContract.DeviceView, and results come back through the DeviceConnectionView callbacks
 * (showConnectState, showSoundResult, showIntegerValueB/C, showWearState, showHeadsetSoundState).
 * A main-looper Handler owns the timers: 123000 ms per-side sound timeouts, a 20000 ms
 * long-sounding tip, 6000 ms waits for callbacks, and 5000 ms popup dismissal. The flags that taps
 * and callbacks share are saved in onSaveInstanceState and restored in onCreate.
 */
package com.huawei.productfeature.findmydevice.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.FindMyPhoneUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.AccessoryTextView;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseAppCompatActivity;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.productfeature.R;
import com.huawei.productfeature.findmydevice.contract.DeviceContract;
import com.huawei.productfeature.findmydevice.presenter.FindDevicePresenter;
import com.huawei.productfeature.findmydevice.view.HeadSetStateView;
import com.huawei.productfeature.findmydevice.view.HeadSetStateView.HeadSetState;
import com.huawei.productfeature.findmydevice.view.RadarImageView;
import com.huawei.productfeature.findmydevice.view.animation.FindDeviceCircleAnimation;
import com.huawei.productfeature.hearing.base.widget.progress.AnimationBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 查找我的设备的Activity类，负责展示界面和配置UI的点击事件
 */
public class FindMyDeviceActivity extends BaseAppCompatActivity implements DeviceContract.DeviceConnectionView {
    /**
     * View for the left earbud. Its HeadSetState (ENABLED, DISCONNECTED, SOUNDING, DISCOVERING,
     * DISABLED) decides what a tap does in switchSoundState.
     */
    private HeadSetStateView leftHeadset;

    private HeadSetStateView rightHeadset;

    /**
     * Its text also works as a state marker: startRadar does anything only while this view shows
     * the accessory_main_reconnect string.
     */
    private AccessoryTextView statusDetailText;

    /**
     * Made visible only when FindMyPhoneUtils reports the feature available. Its visibility picks
     * between the "with map" and plain tip strings, and it gates every map popup.
     */
    private View findAppLayout;

    private FrameLayout radarLayout;

    private ConstraintLayout headsetsLayout;

    private RadarImageView radarImage;

    private TextView statusText;

    /**
     * Read from the "mac" intent extra in initData and bound to the presenter there.
     */
    private String deviceMac;

    private DialogBuilder.AlertDialogBuilder dialogBuilder;

    /**
     * The single dialog slot. Every show method dismisses the dialog already showing before it
     * replaces this reference.
     */
    private DialogBuilder dialog;

    /**
     * Side (0 left, 1 right) whose inner reconnect is being retried, or -1 when no retry round is
     * active; showSoundResult resets it on success.
     */
    private int disconnectSide = -1;

    /**
     * Retry attempts in the current inner reconnect round; retryInnerConnect stops at 10, and
     * showSoundResult uses the value to tell a retry round from a plain result.
     */
    private int innerConnTimes = 0;

    private static final String TAG = "FindMyDeviceActivity";

    /**
     * Both alpha values are loaded from dimension resources in initData; disabledAlpha dims earbud
     * images that cannot sound, and enabledAlpha restores them.
     */
    private float disabledAlpha;

    private float enabledAlpha;

    private ImageView leftHeadsetImage;

    private ImageView rightHeadsetImage;

    private View middleSpace;

    /**
     * Captured in initData and replaced by adjustLayout. initRadar, initViewState and
     * showConnectFailed reapply it to undo the weight 1 that startRadar gives middleSpace.
     */
    private LinearLayout.LayoutParams middleSpaceParams;

    private ImageView navigationIcon;

    private Guideline guideline;

    private String deviceName;

    /**
     * Holds the latest popup from showMapTip, so the delayed dismiss message and onDestroy can
     * close it.
     */
    private PopupWindow mapPopupWindow;

    /**
     * Set once the sound-level warning dialog is shown, so later not-worn results sound directly.
     * switchSoundState clears it when a side is enabled while neither side sounds.
     */
    private boolean voiceWarningShown = false;

    /**
     * Set by showSoundResult; while true, showIntegerValueC ignores its results.
     */
    private boolean innerConnected = false;

    /**
     * Blocks switchSoundState while a sound on/off command waits for showHeadsetSoundState.
     * MSG_RESET_IS_NEED_WAIT_STATUE clears it after 6000 ms if no callback arrives.
     */
    private boolean needsWaitSoundCallback = false;

    /**
     * True while the device is treated as not connected; initRadar starts scanning at once when
     * this is set.
     */
    private boolean isDiscovering = false;

    /**
     * Lets CONNECTION_CONNECTED rebuild the connected view only on the first report after a
     * disconnect.
     */
    private boolean sppConnected = false;

    /**
     * One-shot flag: showHeadsetSoundState sets it when a sounding side changes without a pending
     * command, and the next not-worn showWearState consumes it and does nothing else.
     */
    private boolean fromCallback = false;

    /**
     * isSounding and soundStartTime track one continuous sounding period for the 20000 ms
     * long-sounding tip in updateSoundTimeout.
     */
    private boolean isSounding = false;

    private long soundStartTime = 0L;

    /**
     * Wall-clock start (ms) of each side's running 123000 ms sound timeout, or 0 when none runs.
     * It is saved in the bundle, so the deadline survives recreation.
     */
    private long leftSoundTimeoutStart = 0L;

    private long rightSoundTimeoutStart = 0L;

    private View bottomSpace;

    /**
     * Set in onCreate when DensityUtils2 reports magic windows enabled. It also makes
     * onConfigurationChanged re-run adjustLayout and makes onDestroy skip restoreDensity.
     */
    private boolean isPadMode = false;

    /**
     * True when the configuration's string form contains WINDOW_MODE_NAME; re-read on every
     * configuration change in pad mode.
     */
    private boolean isMagicWindow = false;

    /**
     * Each container holds that side's outer, middle and inner ring. It is shown only while that
     * side sounds (see refreshCircleAnimations).
     */
    private FrameLayout leftCircleContainer;

    private FrameLayout rightCircleContainer;

    private FindDeviceCircleAnimation leftOuterCircle;

    private FindDeviceCircleAnimation leftMiddleCircle;

    private FindDeviceCircleAnimation leftInnerCircle;

    private FindDeviceCircleAnimation rightOuterCircle;

    private FindDeviceCircleAnimation rightMiddleCircle;

    private FindDeviceCircleAnimation rightInnerCircle;

    /**
     * Static, so the last value adjustLayout picked (48 or 96 dp) carries over to later instances;
     * the normal-phone branch leaves it unchanged.
     */
    private static int middleSpaceDp = 48;

    private static final String WINDOW_MODE_NAME = "hw-magic-windows";

    private static final int ANIM_EXCELLENT = 2;

    private static final int ANIM_NORMAL = 1;

    /**
     * ANIM_EXCELLENT (2) in night mode and ANIM_NORMAL (1) otherwise, set in initView. In
     * setCircleSize it multiplies the third and fourth AnimationBean values of the ring chains.
     */
    private int animScale = ANIM_NORMAL;

    /**
     * Window width in pixels, or the window attribute width on a landscape pad; only used to place
     * the guideline between the earbuds.
     */
    private int screenWidth;

    /**
     * Delay handed to finishAnimations when one side's rings are stopped.
     */
    private static final long STOP_ANIM_DURATION = 200L;

    /**
     * Used as the 6000 ms limit both for waiting on a sound callback and for the showIntegerValueB
     * fallback.
     */
    private static final long LANSCAPE_ANIM_DURATION = 6000L;

    /**
     * How long a map tip popup stays before MSG_DISMISS_MAP_POPUP_WINDOW closes it.
     */
    private static final long MAP_TIPS_SHOW_DURATION = 5000L;

    /**
     * Guideline offset in dp = SCREEN_WIDTH_RATIO * screenWidth + REBUILD_SCREEN_WIDTH. For a 1080
     * px width that is about 4.0 + 160 = 164 dp.
     */
    private static final float SCREEN_WIDTH_RATIO = 0.0037013888f;

    /**
     * Ring diameters as fractions of the left earbud image width. For a 400 px image, ceil gives
     * 184 px inner, 190 px middle and 198 px outer.
     */
    private static final float RATIO_0_INNER_WIDTH = 0.458f;

    private static final float RATIO_1_MIDDLE_WIDTH = 0.475f;

    private static final float RATIO_2_OUTER_WIDTH = 0.494f;

    /**
     * Start and end values of the first two AnimationBean arguments in the outer ring chain; the
     * MID_ and INNER_ ratios play the same role for the middle and inner rings.
     */
    private static final float OUT_ENTER_RATIO_FACTOR = 1.4f;

    private static final float OUT_SHOW_RATIO_1 = 1.7f;

    private static final float OUT_SHOW_RATIO_2 = 1.3f;

    private static final float MID_ENTER_RATIO_FACTOR = 1.4f;

    private static final float MID_SHOW_RATIO_1 = 1.2f;

    private static final float MID_SHOW_RATIO_2 = 1.1f;

    private static final float INNER_ENTER_RATIO_FACTOR = 1.0f;

    private static final float INNER_HIDE_RATIO = 0.88f;

    /**
     * The -1 placed in the AnimationBean slots that the outer-ring and last chains in
     * setCircleSize fill with it.
     */
    private static final float ANIM_NO_RATIO = -1.0f;

    /**
     * Upper bound on the line count adjustTextLines gives the status detail text.
     */
    private static final int LINE_NUM_4 = 4;

    private static final float INNER_ANIM_SCALE = 0.15f;

    private static final float INNER_ANIM_SCALE_HIDE = 0.055f;

    private static final float INNER_ANIM_SCALE_SHOW = 0.04f;

    private static final float MID_ANIM_SCALE_DIV = 0.15f;

    private static final float MID_ANIM_SCALE_MULTI = 0.09f;

    /**
     * Base 160 dp of the guideline offset; the screen-width term is added to it.
     */
    private static final float REBUILD_SCREEN_WIDTH = 160f;

    /**
     * Connection codes matched in showConnectState; any other value is ignored there.
     */
    private static final int CONNECTION_CONNECTING = 3;

    private static final int CONNECTION_CONNECTED = 4;

    private static final int CONNECTION_DISCONNECTED = 5;

    private static final int CONNECTION_CONNECT_FAILED = 6;

    /**
     * What codes for messageHandler; each side has its own timeout code so the two sides can be
     * cancelled separately.
     */
    private static final int MSG_SOUND_TIME_OUT_LEFT = 0;

    private static final int MSG_SOUND_TIME_OUT_RIGHT = 1;

    private static final int MSG_DISMISS_MAP_POPUP_WINDOW = 2;

    private static final int MSG_LONG_TIME_SOUND = 3;

    private static final int MSG_SHOW_SOUND_RESULT = 4;

    private static final int MSG_RESET_IS_NEED_WAIT_STATUE = 5;

    /**
     * Passed to radarImage.start when a scan begins.
     */
    private static final int WIN_WIDTH = 126;

    /**
     * Side codes used by the views and also passed as-is to the presenter side arguments.
     */
    private static final int HEADSET_SIDE_LEFT = 0;

    private static final int HEADSET_SIDE_RIGHT = 1;

    /**
     * Compared with the state in showHeadsetSoundState and sent to setHeadsetSound.
     */
    private static final int HEADSET_SOUND_ENABLED = 0;

    /**
     * Sent with setHeadsetSound to stop a sounding side.
     */
    private static final int HEADSET_SOUND_DISABLED = 1;

    /**
     * Original densityDpi saved when onCreate or onConfigurationChanged lowers it; -1 means not
     * lowered, and onDestroy restores it only when above 0.
     */
    private int systemDpi = -1;

    /**
     * Snapshots taken in updateSoundState; refreshCircleAnimations uses them to decide which ring
     * container stays visible.
     */
    private boolean leftSounding = false;

    private boolean rightSounding = false;

    /**
     * Posted to leftHeadsetImage so it runs after layout, when the image width is known. A width
     * of 0 still works because setCircleSize falls back to 160 dp.
     */
    private Runnable updateCircleRunnable = new Runnable() {
        @Override
        public void run() {
            // 圆环的设置需要在leftHeadset initView后获取leftHeadset的设置
            int leftHeadWidth = leftHeadsetImage.getWidth();
            LogUtils.logInfo(TAG, " leftHeadset width =" + leftHeadWidth);
            setCircleSize(leftHeadWidth);
        }
    };

    /**
     * Bound to the main looper, so every delayed step below touches views on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A timeout fires only if the side still sounds; switchSoundState then sends the
                // stop command, unless another command is still pending.
                case MSG_SOUND_TIME_OUT_LEFT:
                    if (leftHeadset.getState() == HeadSetState.SOUNDING) {
                        switchSoundState(HEADSET_SIDE_LEFT);
                    }
                    break;
                case MSG_SOUND_TIME_OUT_RIGHT:
                    if (rightHeadset.getState() == HeadSetState.SOUNDING) {
                        switchSoundState(HEADSET_SIDE_RIGHT);
                    }
                    break;
                case MSG_DISMISS_MAP_POPUP_WINDOW:
                    dismissPopup();
                    break;
                // After 20000 ms of continuous sounding, swap in the long-sounding text and the
                // one-time map tip.
                case MSG_LONG_TIME_SOUND:
                    showLongTimeTip();
                    break;
                case MSG_SHOW_SOUND_RESULT:
                    // Posted by showIntegerValueB when no result came within 6000 ms, and
                    // reported as a failure.
                    showSoundResult(1);
                    break;
                // Releases the tap block after 6000 ms when no showHeadsetSoundState came back.
                case MSG_RESET_IS_NEED_WAIT_STATUE:
                    needsWaitSoundCallback = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Hands the base class a fresh FindDevicePresenter; each call creates a new one.
     */
    @Override
    public BasePresenter providePresenter() {
        return (BasePresenter) createPresenter();
    }

    @Override
    public BaseView provideView() {
        // The activity itself serves as the view the presenter reports to.
        return getPresenterView();
    }

    /**
     * The detail text changes only if a side still sounds by the time the message runs. The map
     * tip is shown at most once ever under the key "longtime_find".
     */
    private void showLongTimeTip() {
        if (leftHeadset.getState() == HeadSetState.SOUNDING || rightHeadset.getState() == HeadSetState.SOUNDING) {
            statusDetailText.setText(getResources().getString(R.string.find_device_longtime_sounding));
        }
        showMapTip("longtime_find", getResources().getString(R.string.find_device_map_app_tip));
    }

    /**
     * No-op when no popup was created or it is already closed.
     */
    private void dismissPopup() {
        if (mapPopupWindow != null && mapPopupWindow.isShowing()) {
            mapPopupWindow.dismiss();
        }
    }

    /**
     * Restores the shared flags, then clamps density, all before super.onCreate, so whatever runs
     * inside it sees the restored state and final density. A missing bundle key reads as false/0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isDiscovering = savedInstanceState.getBoolean("isDiscovering");
            disconnectSide = savedInstanceState.getInt("disconn_side");
            innerConnTimes = savedInstanceState.getInt("innerConnTimes");
            voiceWarningShown = savedInstanceState.getBoolean("isVoiceWarningShown");
            innerConnected = savedInstanceState.getBoolean("innerConnected");
            needsWaitSoundCallback = savedInstanceState.getBoolean("needsWaiteSoundStateCallback");
            sppConnected = savedInstanceState.getBoolean("isSppConnected");
            fromCallback = savedInstanceState.getBoolean("isFromCallback");
            isSounding = savedInstanceState.getBoolean("isSounding");
            soundStartTime = savedInstanceState.getLong("soundStartTime");
            leftSoundTimeoutStart = savedInstanceState.getLong("leftSoundTimeoutStartTime");
            rightSoundTimeoutStart = savedInstanceState.getLong("rightSoundTimeoutStartTime");
            systemDpi = savedInstanceState.getInt("systemDpi");
        }
        Configuration configuration = getResources().getConfiguration();
        int maxDensity = DensityUtils2.getInitialDensity();
        // If the current density exceeds the initial one, it is remembered and replaced. For
        // example, 560 with an initial 480 stores systemDpi 560 and lays out at 480.
        if (configuration.densityDpi > maxDensity) {
            systemDpi = configuration.densityDpi;
            configuration.densityDpi = maxDensity;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        // Magic-window devices keep their own density and only detect the window mode; other
        // devices get DensityUtils2.adaptDensity, which onDestroy undoes.
        if (DensityUtils2.getMagicWinEnabled()) {
            isPadMode = true;
            isMagicWindow = getResources().getConfiguration().toString().contains(WINDOW_MODE_NAME);
            LogUtils.logInfo(TAG, "isMagicWinowEnabled= " + isMagicWindow);
        } else {
            DensityUtils2.adaptDensity(this, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base class; every findViewById below relies on its ids.
        return R.layout.activity_find_my_device;
    }

    /**
     * Finds and decorates the views, then posts work that needs measured sizes: text line count,
     * ring sizes, the guideline offset and the space layout. The posted steps run after the first
     * layout pass, not in call order against the measurements.
     */
    @Override
    protected void initView() {
        Window window = getWindow();
        screenWidth = DensityUtils2.getWindowMetrics(window).widthPixels;
        // On a landscape pad the activity uses its window attribute width rather than the window
        // metrics width.
        if (DensityUtils2.isLandscapePad(FindMyDeviceActivity.this)) {
            LogUtils.logInfo(TAG, "isPadLandscape ");
            int windowWidth = window.getAttributes().width;
            LogUtils.logInfo(TAG, "windowWidth= " + windowWidth);
            screenWidth = windowWidth;
        } else {
            LogUtils.logInfo(TAG, "normal display");
        }
        // Night mode doubles animScale, which setCircleSize later folds into the ring animation
        // values.
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            animScale = ANIM_EXCELLENT;
        } else {
            animScale = ANIM_NORMAL;
        }
        bottomSpace = findViewById(R.id.bottom_space);
        View toolbar = findViewById(R.id.toolbar);
        // The back icon lives in a ViewStub, which must be inflated before the icon can be found.
        ViewStub vsBack = (ViewStub) toolbar.findViewById(R.id.hwappbarpattern_navigation_icon_container);
        navigationIcon = (ImageView) vsBack.inflate().findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        TextView textview = (TextView) toolbar.findViewById(R.id.hwappbarpattern_title);
        textview.setText(getResources().getString(R.string.accessory_find_headset));
        middleSpace = findViewById(R.id.middle_space);
        leftHeadset = (HeadSetStateView) findViewById(R.id.left_headset);
        rightHeadset = (HeadSetStateView) findViewById(R.id.right_headset);
        leftHeadsetImage = (ImageView) findViewById(R.id.iv_headset_left);
        rightHeadsetImage = (ImageView) findViewById(R.id.iv_headset_right);
        // Earbud images are loaded by product id with fixed name stems and a ".png" suffix.
        ImageLoader.loadImage(DeviceInfoManager.getInstance().getProductId(), leftHeadsetImage, "hero_gesture_guid_left", ".png");
        ImageLoader.loadImage(DeviceInfoManager.getInstance().getProductId(), rightHeadsetImage, "hero_gesture_guid_right", ".png");
        findAppLayout = findViewById(R.id.layout_find_app);
        // The find-app entry is only ever made visible here; otherwise it keeps its layout
        // visibility, and many tips below branch on it.
        if (FindMyPhoneUtils.isFindMyPhoneAvailable()) {
            findAppLayout.setVisibility(View.VISIBLE);
        }
        radarLayout = (FrameLayout) findViewById(R.id.layout_radar);
        radarImage = (RadarImageView) findViewById(R.id.scan_radar);
        headsetsLayout = (ConstraintLayout) findViewById(R.id.layout_headsets);
        statusText = (TextView) findViewById(R.id.tv_status);

        statusDetailText = (AccessoryTextView) findViewById(R.id.tv_status_detail);
        // Posted because adjustTextLines needs the measured width of the text view.
        statusDetailText.post(new Runnable() {
            @Override
            public void run() {
                adjustTextLines(statusDetailText);
            }
        });
        leftCircleContainer = (FrameLayout) findViewById(R.id.find_device_circle_animation_left);
        leftOuterCircle = (FindDeviceCircleAnimation) leftCircleContainer
            .findViewById(R.id.find_device_circle_animation_out);
        leftMiddleCircle = (FindDeviceCircleAnimation) leftCircleContainer
            .findViewById(R.id.find_device_circle_animation_middle);
        leftInnerCircle = (FindDeviceCircleAnimation) leftCircleContainer
            .findViewById(R.id.find_device_circle_animation_inner);
        rightCircleContainer = (FrameLayout) findViewById(R.id.find_device_circle_animation_right);
        rightOuterCircle = (FindDeviceCircleAnimation) rightCircleContainer
            .findViewById(R.id.find_device_circle_animation_out);
        rightMiddleCircle = (FindDeviceCircleAnimation) rightCircleContainer
            .findViewById(R.id.find_device_circle_animation_middle);
        rightInnerCircle = (FindDeviceCircleAnimation) rightCircleContainer
            .findViewById(R.id.find_device_circle_animation_inner);
        // 初始化设置耳机环为耳机上方
        leftHeadsetImage.bringToFront();
        rightHeadsetImage.bringToFront();
        // 因为圆环的设置需要在leftHeadset后获取leftHeadset的初始化数据，再设置圆环合适的大小数值，所以这里用异步处理
        leftHeadsetImage.post(updateCircleRunnable);
        guideline = (Guideline) findViewById(R.id.guide_line);
        // The guideline sets how far the two earbuds sit from each other; the dp offset is
        // converted to pixels and applied with a cloned ConstraintSet.
        guideline.post(new Runnable() {
            @Override
            public void run() {
                // 控制左右耳机的距离
                float interval = SCREEN_WIDTH_RATIO * screenWidth + REBUILD_SCREEN_WIDTH;
                ConstraintSet set = new ConstraintSet();
                set.clone(headsetsLayout);
                set.setGuidelineBegin(guideline.getId(), DensityUtils2.dpToPx(interval));
                // 建立新约束
                set.applyTo(headsetsLayout);
            }
        });

        // Posted so middleSpace.getHeight() in adjustLayout reads a measured height.
        middleSpace.post(new Runnable() {
            @Override
            public void run() {
                adjustLayout();
            }
        });

    }

    /**
     * Configuration changes can bring back the system density, so the clamp from onCreate is
     * repeated; in pad mode the magic-window check and the layout are redone too.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        int maxDensity = DensityUtils2.getInitialDensity();
        if (configuration.densityDpi > maxDensity) {
            systemDpi = configuration.densityDpi;
            configuration.densityDpi = maxDensity;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        if (isPadMode) {
            isMagicWindow = getResources().getConfiguration().toString().contains(WINDOW_MODE_NAME);
            LogUtils.logInfo(TAG, "onConfigurationChanged  isMagicWinowEnabled= " + isMagicWindow);
            adjustLayout();
        }
    }

    /**
     * Chooses the middle gap and bottom filler for three cases. In a magic window: 48 dp, no
     * filler. In pad mode, or a pad layout that is not landscape: 96 dp, with the bottom space at
     * weight 0.45. Otherwise the gap and filler stay as they are.
     */
    private void adjustLayout() {
        int showBottomSpace = View.GONE;
        float bottomSpaceWeight = 0;
        if (isMagicWindow) {
            middleSpaceDp = 48;
            showBottomSpace = View.GONE;
        } else if (isPadMode || (DensityUtils2.isPadLayout() && !DensityUtils2.isLandscapePad(FindMyDeviceActivity.this))) {
            middleSpaceDp = 96;
            showBottomSpace = View.VISIBLE;
            bottomSpaceWeight = 0.45f;
        } else {
            LogUtils.logInfo(TAG, "normal display");
        }
        bottomSpace.setVisibility(showBottomSpace);/* 平板或分屏底部均分 */
        // A fresh params copy is built so the weight change takes effect through setLayoutParams.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bottomSpace.getLayoutParams());
        layoutParams.weight = bottomSpaceWeight;
        bottomSpace.setLayoutParams(layoutParams);

        int middleSpaceHeight = middleSpace.getHeight();
        LogUtils.logInfo(TAG, "adjustLayout   middleSpace.getHeight()=" + middleSpaceHeight);
        // When the measured gap is below middleSpaceDp (or always in pad mode), the headsets area
        // takes weight 1 without top padding. The gap gets a fixed height and becomes the new
        // middleSpaceParams, which later state changes reapply.
        if (middleSpaceHeight < DensityUtils2.dpToPx(DeviceInfoManager.getInstance().getAppContext(), middleSpaceDp)
            || isPadMode) {
            LogUtils.logInfo(TAG, "adjustLayout");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headsetsLayout.getLayoutParams());
            params.height = 0;
            params.weight = 1;
            headsetsLayout.setLayoutParams(params);
            headsetsLayout.setPadding(headsetsLayout.getPaddingLeft(), 0, headsetsLayout.getPaddingRight(),
                headsetsLayout.getPaddingBottom());
            params = new LinearLayout.LayoutParams(middleSpace.getLayoutParams());
            params.weight = 0;
            params.height = DensityUtils2
                .dpToPx(DeviceInfoManager.getInstance().getAppContext(), middleSpaceDp);
            middleSpace.setLayoutParams(params);
            middleSpaceParams = params;
        }
    }

    /**
     * Sizes the detail text to fit its longest possible message. Candidates are keyed by character
     * count, so equal-length strings keep only the last one put. Lines = ceil(pixel width / view
     * width), capped at 4. For example, 1000 px of text in a 400 px view gives 2 plus a remainder,
     * so 3 lines.
     */
    private void adjustTextLines(TextView textview) {
        int tvWidth = textview.getWidth();
        LogUtils.logInfo(TAG, " ------------  tvWidth =" + tvWidth);
        Map<Integer, String> map = new ConcurrentHashMap<Integer, String>();
        map.put(getResources().getString(R.string.find_device_connecting_detail).length(),
            getResources().getString(R.string.find_device_connecting_detail));
        map.put(getResources().getString(R.string.find_device_sounding_now).length(),
            getResources().getString(R.string.find_device_sounding_now));
        if (findAppLayout.getVisibility() == View.VISIBLE) {
            map.put(getResources().getString(R.string.find_device_base_tip_with_map).length(),
                getResources().getString(R.string.find_device_base_tip_with_map));
            map.put(getResources().getString(R.string.find_device_longtime_sounding).length(),
                getResources().getString(R.string.find_device_longtime_sounding));
        } else {
            map.put(getResources().getString(R.string.find_device_base_tip).length(),
                getResources().getString(R.string.find_device_base_tip));
        }
        int lineViewSize = 0;
        for (Integer key : map.keySet()) {
            if (key > lineViewSize) {
                lineViewSize = key;
            }
        }
        // Reached only when every candidate string is empty.
        if (lineViewSize <= 0) {
            return;
        }
        String lineString = map.get(lineViewSize);
        float lineWidth = textview.getPaint().measureText(lineString);
        // With a view width of 0 the float division gives infinity, which casts to
        // Integer.MAX_VALUE and is then capped at 4.
        int lineNums = (int) (lineWidth / tvWidth);
        if (lineWidth % tvWidth > 0) {
            LogUtils.logInfo(TAG, " ------------  %  lineNum++");
            lineNums++;
        }
        if (lineNums > 0) {
            if (lineNums > LINE_NUM_4) {
                lineNums = LINE_NUM_4;
            }
            textview.setLines(lineNums);
        }
        LogUtils.logInfo(TAG, " ------------  lineNums =" + lineNums);
    }

    /**
     * Sizes the three rings from the left earbud image width and colors them, then builds each
     * ring's animation as a linked AnimationBean chain. The last link of a chain points back into
     * the chain, so the tail repeats until the rings are finished. Both ring containers start
     * hidden.
     */
    private void setCircleSize(int tmpLeftHW) {
        // 获取到需要的width的数值
        int leftHeadsetWidth = tmpLeftHW;
        // A width of 0 or less (not yet laid out) falls back to 160 dp.
        if (tmpLeftHW <= 0) {
            leftHeadsetWidth = DensityUtils2.dpToPx(this, 160);
        }
        // 内圈参数
        FrameLayout.LayoutParams innerLayoutParam = new FrameLayout.LayoutParams(leftInnerCircle.getLayoutParams());
        innerLayoutParam.height = innerLayoutParam.width = (int) Math.ceil(RATIO_0_INNER_WIDTH * leftHeadsetWidth);
        innerLayoutParam.gravity = Gravity.CENTER;
        LogUtils.logInfo(TAG, " innerLayoutParam.width =" + innerLayoutParam.width);
        leftInnerCircle.setLayoutParams(innerLayoutParam);
        rightInnerCircle.setLayoutParams(innerLayoutParam);
        // 中圈参数
        FrameLayout.LayoutParams middleLayoutParam = new FrameLayout.LayoutParams(leftMiddleCircle.getLayoutParams());
        middleLayoutParam.height = middleLayoutParam.width = (int) Math.ceil(RATIO_1_MIDDLE_WIDTH * leftHeadsetWidth);
        middleLayoutParam.gravity = Gravity.CENTER;
        LogUtils.logInfo(TAG, " middleLayoutParam.width =" + middleLayoutParam.width);
        leftMiddleCircle.setLayoutParams(middleLayoutParam);
        rightMiddleCircle.setLayoutParams(middleLayoutParam);
        // 外圈参数
        FrameLayout.LayoutParams outLayoutParam = new FrameLayout.LayoutParams(leftOuterCircle.getLayoutParams());
        outLayoutParam.height = outLayoutParam.width = (int) Math.ceil(RATIO_2_OUTER_WIDTH * leftHeadsetWidth);
        outLayoutParam.gravity = Gravity.CENTER;
        LogUtils.logInfo(TAG, " outLayoutParam.width =" + outLayoutParam.width);
        leftOuterCircle.setLayoutParams(outLayoutParam);
        rightOuterCircle.setLayoutParams(outLayoutParam);
        // 设置颜色
        leftOuterCircle.setCircleColor(getResources().getColor(R.color.smarthome_functional_blue));
        leftMiddleCircle.setCircleColor(getResources().getColor(R.color.smarthome_functional_blue));
        leftInnerCircle.setCircleColor(getResources().getColor(R.color.smarthome_functional_blue));
        rightOuterCircle.setCircleColor(getResources().getColor(R.color.smarthome_functional_blue));
        rightMiddleCircle.setCircleColor(getResources().getColor(R.color.smarthome_functional_blue));
        rightInnerCircle.setCircleColor(getResources().getColor(R.color.smarthome_functional_blue));

        // 设置内圈动画参数，最后一段循环回到第三段
        AnimationBean animBean0 = new AnimationBean(0, 0, 0, 0, 100L);
        AnimationBean animBean1 = new AnimationBean(0, INNER_ENTER_RATIO_FACTOR, 0, animScale * INNER_ANIM_SCALE,
            500L);
        AnimationBean animBean2 = new AnimationBean(INNER_ENTER_RATIO_FACTOR, INNER_HIDE_RATIO,
            animScale * INNER_ANIM_SCALE, animScale * INNER_ANIM_SCALE, 700L);
        AnimationBean animBean3 = new AnimationBean(INNER_HIDE_RATIO, INNER_ENTER_RATIO_FACTOR,
            animScale * INNER_ANIM_SCALE, animScale * INNER_ANIM_SCALE, 300L);
        animBean0.link(animBean1);
        animBean1.link(animBean2);
        animBean2.link(animBean3);
        animBean3.link(animBean2);
        leftInnerCircle.setAnimation(animBean0);
        rightInnerCircle.setAnimation(animBean0);

        // 设置中圈动画参数
        animBean0 = new AnimationBean(0, 0, 0, 0, 50L);
        animBean1 = new AnimationBean(0, MID_ENTER_RATIO_FACTOR, 0, animScale * MID_ANIM_SCALE_DIV, 550L);
        animBean2 = new AnimationBean(MID_ENTER_RATIO_FACTOR, MID_SHOW_RATIO_1, animScale * MID_ANIM_SCALE_MULTI,
            animScale * MID_ANIM_SCALE_MULTI, 700L);
        animBean0.link(animBean1);
        animBean1.link(animBean2);
        animBean3 = new AnimationBean(MID_SHOW_RATIO_1, MID_SHOW_RATIO_2, animScale * MID_ANIM_SCALE_MULTI,
            animScale * MID_ANIM_SCALE_MULTI, 150L);
        animBean2.link(animBean3);
        AnimationBean animBean4 = new AnimationBean(MID_SHOW_RATIO_2, MID_ENTER_RATIO_FACTOR,
            animScale * MID_ANIM_SCALE_MULTI, animScale * MID_ANIM_SCALE_MULTI, 300L);
        animBean3.link(animBean4);
        AnimationBean animBean5 = new AnimationBean(MID_ENTER_RATIO_FACTOR, MID_SHOW_RATIO_1,
            animScale * MID_ANIM_SCALE_MULTI, animScale * MID_ANIM_SCALE_MULTI, 550L);
        animBean4.link(animBean5);
        animBean5.link(animBean3);
        leftMiddleCircle.setAnimation(animBean0);
        rightMiddleCircle.setAnimation(animBean0);

        // 设置外圈动画参数
        animBean0 = new AnimationBean(0, OUT_ENTER_RATIO_FACTOR, ANIM_NO_RATIO, ANIM_NO_RATIO, 600L);
        animBean1 = new AnimationBean(OUT_ENTER_RATIO_FACTOR, OUT_SHOW_RATIO_1, ANIM_NO_RATIO, ANIM_NO_RATIO, 150L);
        animBean2 = new AnimationBean(OUT_SHOW_RATIO_1, OUT_ENTER_RATIO_FACTOR, ANIM_NO_RATIO, ANIM_NO_RATIO, 550L);
        animBean0.link(animBean1);
        animBean1.link(animBean2);
        animBean3 = new AnimationBean(OUT_ENTER_RATIO_FACTOR, OUT_SHOW_RATIO_2, ANIM_NO_RATIO, ANIM_NO_RATIO, 150L);
        animBean2.link(animBean3);
        animBean4 = new AnimationBean(OUT_SHOW_RATIO_2, OUT_SHOW_RATIO_1, ANIM_NO_RATIO, ANIM_NO_RATIO, 450L);
        animBean3.link(animBean4);
        animBean5 = new AnimationBean(OUT_SHOW_RATIO_1, OUT_ENTER_RATIO_FACTOR, ANIM_NO_RATIO, ANIM_NO_RATIO, 400L);
        animBean4.link(animBean5);
        animBean5.link(animBean3);
        leftOuterCircle.setAnimation(animBean0);
        rightOuterCircle.setAnimation(animBean0);

        // 设置圆环动画参数
        animBean0 = new AnimationBean(ANIM_NO_RATIO, ANIM_NO_RATIO, 0, animScale * INNER_ANIM_SCALE, 600L);
        animBean1 = new AnimationBean(ANIM_NO_RATIO, ANIM_NO_RATIO, animScale * INNER_ANIM_SCALE_HIDE,
            animScale * INNER_ANIM_SCALE_SHOW, 700L);
        animBean0.link(animBean1);
        animBean2 = new AnimationBean(ANIM_NO_RATIO, ANIM_NO_RATIO, animScale * INNER_ANIM_SCALE_SHOW,
            animScale * INNER_ANIM_SCALE_SHOW, 300L);
        animBean1.link(animBean2);
        animBean3 = new AnimationBean(ANIM_NO_RATIO, ANIM_NO_RATIO, animScale * INNER_ANIM_SCALE_SHOW,
            animScale * INNER_ANIM_SCALE_HIDE, 300L);
        animBean2.link(animBean3);
        animBean4 = new AnimationBean(ANIM_NO_RATIO, ANIM_NO_RATIO, animScale * INNER_ANIM_SCALE_HIDE,
            animScale * INNER_ANIM_SCALE_SHOW, 400L);
        animBean3.link(animBean4);
        animBean4.link(animBean2);

        leftOuterCircle.setAnimation(animBean0);
        rightOuterCircle.setAnimation(animBean0);
        leftCircleContainer.setVisibility(View.GONE);
        rightCircleContainer.setVisibility(View.GONE);
    }

    /**
     * Finishes every ring on both sides at once and restarts all six, so both sides stay in step.
     * Then it shows only the containers of sides that sound, as recorded by updateSoundState.
     */
    private void refreshCircleAnimations() {
        startCircleAnimation(HEADSET_SIDE_RIGHT, 0L);
        startCircleAnimation(HEADSET_SIDE_LEFT, 0L);
        leftOuterCircle.startAll();
        leftMiddleCircle.startAll();
        leftInnerCircle.startAll();
        rightOuterCircle.startAll();
        rightMiddleCircle.startAll();
        rightInnerCircle.startAll();
        leftCircleContainer.setVisibility(leftSounding ? View.VISIBLE : View.GONE);
        rightCircleContainer.setVisibility(rightSounding ? View.VISIBLE : View.GONE);

    }

    /**
     * Despite its name, this ends the animations: finishAnimations runs on all three rings of one
     * side after delayTime. Any side value other than 0 is treated as the right side.
     */
    private void startCircleAnimation(int side, long delayTime) {
        if (side == HEADSET_SIDE_LEFT) {
            leftOuterCircle.finishAnimations(delayTime);
            leftMiddleCircle.finishAnimations(delayTime);
            leftInnerCircle.finishAnimations(delayTime);
        } else {
            rightOuterCircle.finishAnimations(delayTime);
            rightMiddleCircle.finishAnimations(delayTime);
            rightInnerCircle.finishAnimations(delayTime);
        }
    }

    /**
     * Must run after initView, because it reads middleSpace params. It binds the presenter to the
     * "mac" extra and opens in radar mode or connected mode depending on the presenter's
     * connection check. A null intent leaves the presenter unbound.
     */
    @Override
    protected void initData() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.emui_disabled_alpha, typedValue, true);
        disabledAlpha = typedValue.getFloat();
        getResources().getValue(R.dimen.view_enabled_alpha, typedValue, true);
        enabledAlpha = typedValue.getFloat();
        middleSpaceParams = (LinearLayout.LayoutParams) middleSpace.getLayoutParams();
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialog = dialogBuilder.create();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        deviceMac = intent.getStringExtra("mac");
        deviceName = intent.getStringExtra("deviceName");
        ((DeviceContract.DeviceView) getPresenter()).bindDevice(deviceMac);
        if (!((DeviceContract.DeviceView) getPresenter()).isDeviceConnected(deviceMac)) {
            isDiscovering = true;
            sppConnected = false;
            initRadar();
        } else {
            sppConnected = true;
            initViewState();
        }
    }

    /**
     * Shows both earbuds dimmed and disabled and stops their rings after 200 ms. Setting the
     * reconnect text here is what lets the startRadar guard pass, both right after this and on a
     * later tap.
     */
    private void initRadar() {
        LogUtils.logInfo(TAG, " initRadar");
        radarImage.stop();
        radarLayout.setVisibility(View.GONE);
        headsetsLayout.setVisibility(View.VISIBLE);
        leftHeadsetImage.setAlpha(disabledAlpha);
        rightHeadsetImage.setAlpha(disabledAlpha);
        statusText.setText(getResources().getString(R.string.find_device_device_unconnected));
        statusDetailText.setText(getResources().getString(R.string.accessory_main_reconnect));
        leftHeadset.setState(HeadSetState.DISABLED);
        rightHeadset.setState(HeadSetState.DISABLED);
        startCircleAnimation(HEADSET_SIDE_LEFT, STOP_ANIM_DURATION);
        startCircleAnimation(HEADSET_SIDE_RIGHT, STOP_ANIM_DURATION);
        statusDetailText.setTextColor(getResources().getColor(R.color.smarthome_functional_blue));
        middleSpace.setLayoutParams(middleSpaceParams);
        LogUtils.logInfo(TAG, " isDiscovering=" + isDiscovering);
        if (isDiscovering) {
            startRadar();
        }
    }

    /**
     * Connected view: the title comes from a fixed mapping of three "prodId" values, and any other
     * value leaves it unchanged. The tip depends on whether the find-app entry shows, and the
     * presenter is told to stop any sound left playing.
     */
    private void initViewState() {
        LogUtils.logInfo(TAG, "initViewState");
        radarImage.stop();
        radarLayout.setVisibility(View.GONE);
        headsetsLayout.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        String prodId = intent.getStringExtra("prodId");
        if ("ZA09".equals(prodId)) {
            statusText.setText("Example FreeBuds 4");
        } else if ("ZAA4".equals(prodId)) {
            statusText.setText("Hero-E");
        } else if ("ZA08".equals(prodId)) {
            statusText.setText("Example FreeBuds 4i");
        } else {
            LogUtils.logDebug(TAG, "no prodId");
        }
        if (findAppLayout.getVisibility() == View.VISIBLE) {
            statusDetailText.setText(getResources().getString(R.string.find_device_base_tip_with_map));
        } else {
            statusDetailText.setText(getResources().getString(R.string.find_device_base_tip));
        }
        statusDetailText.setTextColor(getResources().getColor(R.color.emui_color_text_secondary));
        middleSpace.setLayoutParams(middleSpaceParams);
        ((DeviceContract.DeviceView) getPresenter()).stopHeadsetSound();
    }

    /**
     * Each listener drops rapid repeat taps through ClickThrottle before acting.
     */
    @Override
    protected void initListener() {
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        // Tapping the detail text retries the scan; startRadar ignores it unless the reconnect
        // prompt is showing.
        statusDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                startRadar();
            }
        });
        findAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                FindMyPhoneUtils.openFindMyPhone();
            }
        });
        leftHeadset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                switchSoundState(HEADSET_SIDE_LEFT);
            }
        });
        rightHeadset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                switchSoundState(HEADSET_SIDE_RIGHT);
            }
        });
    }

    /**
     * Starts a scan only from the reconnect prompt. With Bluetooth off it shows the enable dialog
     * instead. Otherwise it gives the gap weight 1 so the radar fills the screen, swaps in the
     * radar, starts it with WIN_WIDTH and unregisters the presenter listener.
     */
    private void startRadar() {
        LogUtils.logInfo(TAG, " startRadar");
        if (!(getResources().getString(R.string.accessory_main_reconnect).contentEquals(statusDetailText.getText()))) {
            return;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showBluetoothDialog();
            return;
        }
        BiReporter.appendServiceDate("oper_key", "13301021");
        isDiscovering = true;
        // A new params object is used, so middleSpaceParams itself stays intact for the later
        // restore.
        if (middleSpaceParams.weight != 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(middleSpace.getLayoutParams());
            params.weight = 1;
            middleSpace.setLayoutParams(params);
        }
        radarLayout.setVisibility(View.VISIBLE);
        headsetsLayout.setVisibility(View.GONE);
        statusText.setText(getResources().getString(R.string.find_device_connecting));
        statusDetailText.setText(getResources().getString(R.string.find_device_connecting_detail));
        statusDetailText.setTextColor(getResources().getColor(R.color.emui_color_text_secondary));
        LogUtils.logInfo(TAG, " startScan");
        radarImage.start(WIN_WIDTH);
        ((DeviceContract.DeviceView) getPresenter()).unregisterListener();
    }

    /**
     * Acts on the tapped side's current state: ENABLED asks the presenter to select the side,
     * DISCONNECTED starts a fresh inner reconnect round, SOUNDING asks for sound off, DISCOVERING
     * does nothing, and any other state shows a toast. All of it is skipped while a sound command
     * is pending.
     */
    private void switchSoundState(int side) {
        LogUtils.logInfo(TAG,
            " switchHeadsetSoundState  , side = " + side + "  , needsWaiteSoundStateCallback=" + needsWaitSoundCallback);
        if (needsWaitSoundCallback) {
            return;
        }
        HeadSetStateView headset = side == HEADSET_SIDE_LEFT ? leftHeadset : rightHeadset;
        switch (headset.getState()) {
            case ENABLED:
                // Clearing the flag only when neither side sounds makes the sound-level warning
                // appear again at the start of each new sounding session.
                if (leftHeadset.getState() != HeadSetState.SOUNDING
                    && rightHeadset.getState() != HeadSetState.SOUNDING) {
                    voiceWarningShown = false;
                }
                ((DeviceContract.DeviceView) getPresenter()).onSideSelected(side);
                if (side == HEADSET_SIDE_LEFT) {
                    BiReporter.appendServiceDate("oper_key", "13301011");
                } else {
                    BiReporter.appendServiceDate("oper_key", "13301013");
                }
                break;
            case DISCONNECTED:
                // A new round begins at 0 so retryInnerConnect allows the full 10 attempts.
                innerConnTimes = 0;
                headset.setState(HeadSetState.DISCOVERING);
                disconnectSide = side;
                retryInnerConnect();
                if (side == HEADSET_SIDE_LEFT) {
                    BiReporter.appendServiceDate("oper_key", "13301015");
                } else {
                    BiReporter.appendServiceDate("oper_key", "13301018");
                }
                break;
            // Blocks further taps until showHeadsetSoundState arrives or 6000 ms pass, whichever comes
            // first. The old reset message is removed so only one is pending.
            case SOUNDING:
                needsWaitSoundCallback = true;
                messageHandler.removeMessages(MSG_RESET_IS_NEED_WAIT_STATUE);
                messageHandler.sendEmptyMessageDelayed(MSG_RESET_IS_NEED_WAIT_STATUE, LANSCAPE_ANIM_DURATION);
                ((DeviceContract.DeviceView) getPresenter()).setHeadsetSound(side, HEADSET_SOUND_DISABLED);
                if (side == HEADSET_SIDE_LEFT) {
                    BiReporter.appendServiceDate("oper_key", "13301012");
                } else {
                    BiReporter.appendServiceDate("oper_key", "13301014");
                }
                break;
            case DISCOVERING:
                break;
            default:
                ToastUtil.showShortToastText(getResources().getString(R.string.find_device_cannot_sound));
                break;
        }
    }

    /**
     * Each of the first 10 calls counts one attempt and calls stopSoundMode. The 11th call reports
     * failure through showSoundResult(1), which, with the count at 10 and a known side, ends the
     * round as connect failed.
     */
    private void retryInnerConnect() {
        if (innerConnTimes < 10) {
            innerConnTimes++;
            ((DeviceContract.DeviceView) getPresenter()).stopSoundMode();
        } else {
            showSoundResult(1);
        }
    }

    /**
     * Also used by providePresenter; each call builds a new instance.
     */
    public DeviceContract.DeviceView createPresenter() {
        return new FindDevicePresenter();
    }

    /**
     * Result 0 means success: sound mode starts, every side that does not sound becomes tappable,
     * and the retry round closes. Any other result either continues a retry round, ends it as
     * failed at 10 attempts, or, when no round is active, asks the presenter for the current sound
     * state.
     */
    @Override
    public void showSoundResult(int result) {
        LogUtils.logInfo(TAG, "onHeadsetsInnerConnStateChanged   result=" + result);
        if (result == 0) {
            // Cancels the 6000 ms fallback armed by showIntegerValueB, which would otherwise
            // report failure later.
            messageHandler.removeMessages(MSG_SHOW_SOUND_RESULT);
            ((DeviceContract.DeviceView) getPresenter()).startSoundMode();
            innerConnected = true;
            if (leftHeadset.getState() != HeadSetState.SOUNDING) {
                leftHeadset.setState(HeadSetState.ENABLED);
            }
            if (rightHeadset.getState() != HeadSetState.SOUNDING) {
                rightHeadset.setState(HeadSetState.ENABLED);
            }
            leftHeadsetImage.setAlpha(enabledAlpha);
            rightHeadsetImage.setAlpha(enabledAlpha);
            // The success key is reported only when the success ended a retry round, picked by
            // which side was being retried.
            if (innerConnTimes > 0) {
                if (disconnectSide == HEADSET_SIDE_LEFT) {
                    BiReporter.appendServiceDate("oper_key", "13301016");
                } else {
                    BiReporter.appendServiceDate("oper_key", "13301019");
                }
            }
            innerConnTimes = 0;
            disconnectSide = -1;
        } else {
            innerConnected = false;
            LogUtils.logInfo(TAG, "innerConnTimes=" + innerConnTimes);
            LogUtils.logInfo(TAG, "disconSide=" + disconnectSide);
            if (innerConnTimes > 0 && disconnectSide != -1) {
                HeadSetStateView headset = disconnectSide == HEADSET_SIDE_LEFT ? leftHeadset : rightHeadset;
                ImageView headsetImage = disconnectSide == HEADSET_SIDE_LEFT ? leftHeadsetImage
                    : rightHeadsetImage;
                // Below 10 attempts the side stays dimmed as discovering, another attempt is
                // counted, and the opposite side is told to sound. For example, a failure at count
                // 3 moves it to 4 and calls stopSoundMode.
                if (innerConnTimes < 10) {
                    headsetImage.setAlpha(disabledAlpha);
                    headset.setState(HeadSetState.DISCOVERING);
                    retryInnerConnect();
                    ((DeviceContract.DeviceView) getPresenter())
                        .startHeadsetSound(disconnectSide == HEADSET_SIDE_LEFT ? HEADSET_SIDE_RIGHT
                            : HEADSET_SIDE_LEFT);
                } else {
                    ToastUtil.showShortToastText(getResources().getString(R.string.find_device_connect_failed));
                    showMapTip("conn_failed",
                        getResources().getString(R.string.find_device_map_app_without_conn_tip));
                    innerConnTimes = 0;
                    headsetImage.setAlpha(disabledAlpha);
                    headset.setState(HeadSetState.DISCONNECTED);
                    if (disconnectSide == HEADSET_SIDE_LEFT) {
                        BiReporter.appendServiceDate("oper_key", "13301017");
                    } else {
                        BiReporter.appendServiceDate("oper_key", "13301020");
                    }
                }
            } else {
                ((DeviceContract.DeviceView) getPresenter()).queryHeadsetSoundState();
            }
        }
    }

    /**
     * Unless inner-connected, sounds the reported side and treats the other as disconnected: it
     * dims that side, stops its rings if it was sounding, and sets it DISCONNECTED so a tap starts
     * a reconnect round.
     */
    @Override
    public void showIntegerValueC(int side) {
        LogUtils.logInfo(TAG, "onMasterHeadsetSideGetResult    result=" + side);
        if (innerConnected) {
            return;
        }
        ((DeviceContract.DeviceView) getPresenter()).startHeadsetSound(side);
        if (side == HEADSET_SIDE_LEFT) {
            leftHeadsetImage.setAlpha(enabledAlpha);
            rightHeadsetImage.setAlpha(disabledAlpha);
            if (rightHeadset.getState() == HeadSetState.SOUNDING) {
                startCircleAnimation(HEADSET_SIDE_RIGHT, STOP_ANIM_DURATION);
            }
            rightHeadset.setState(HeadSetState.DISCONNECTED);
        } else {
            rightHeadsetImage.setAlpha(enabledAlpha);
            leftHeadsetImage.setAlpha(disabledAlpha);
            if (leftHeadset.getState() == HeadSetState.SOUNDING) {
                startCircleAnimation(HEADSET_SIDE_LEFT, STOP_ANIM_DURATION);
            }
            leftHeadset.setState(HeadSetState.DISCONNECTED);
        }
    }

    /**
     * Only closes any showing dialog; side and result are used just for the log.
     */
    @Override
    public void showHeadsetSoundSetResult(int side, int result) {
        LogUtils.logInfo(TAG, "onHeadsetSoundStateSetResult    result=" + result + " ,  side=" + side);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Syncs one side's view with the reported sound state. 0 arms or resumes the 123000 ms timeout
     * and marks the side sounding; anything else cancels that timeout and marks it enabled. The
     * pending-command block is always released here.
     */
    @Override
    public void showHeadsetSoundState(int side, int state) {
        LogUtils.logInfo(TAG, "onHeadsetSoundStateCallback   state=" + state + " ,  side=" + side);
        messageHandler.removeMessages(MSG_RESET_IS_NEED_WAIT_STATUE);
        HeadSetStateView headsetView = side == HEADSET_SIDE_LEFT ? leftHeadset : rightHeadset;
        HeadSetState preState = headsetView.getState();
        if (state == HEADSET_SOUND_ENABLED) {
            sendSoundTimeoutMessage(side);
            headsetView.setState(HeadSetState.SOUNDING);
        } else {
            messageHandler.removeMessages(side == HEADSET_SIDE_LEFT ? MSG_SOUND_TIME_OUT_LEFT : MSG_SOUND_TIME_OUT_RIGHT);
            if (side == HEADSET_SIDE_LEFT) {
                leftSoundTimeoutStart = 0;
            } else {
                rightSoundTimeoutStart = 0;
            }
            headsetView.setState(HeadSetState.ENABLED);
        }
        // A side that was sounding changed without a pending command, so the change came from the
        // device. fromCallback makes the next not-worn showWearState from the presenter be
        // ignored.
        if (preState == HeadSetState.SOUNDING && !needsWaitSoundCallback) {
            fromCallback = true;
            ((DeviceContract.DeviceView) getPresenter()).onSideSelected(side);
        }
        needsWaitSoundCallback = false;
        // Skipped only when the side was sounding and still is, so rings and tip timers are not
        // restarted by a repeat report.
        if (preState != HeadSetState.SOUNDING || headsetView.getState() != HeadSetState.SOUNDING) {
            updateSoundState(side);
        }
    }

    /**
     * Keeps one 123000 ms deadline per side across repeat reports and recreation. If that side's
     * timeout started 30000 ms ago, the message fires in 93000 ms. If none is recorded (start 0
     * gives a huge elapsed time) or it has run out, a full timeout is armed and now is recorded.
     */
    private void sendSoundTimeoutMessage(int side) {
        LogUtils.logInfo(TAG, "sendSoundTimeOutMessage     side=" + side);
        Message msg = new Message();
        msg.what = side == HEADSET_SIDE_LEFT ? MSG_SOUND_TIME_OUT_LEFT : MSG_SOUND_TIME_OUT_RIGHT;
        long timeoutStart = side == HEADSET_SIDE_LEFT ? leftSoundTimeoutStart : rightSoundTimeoutStart;
        long leftTime = System.currentTimeMillis() - timeoutStart;
        // Removing the pending message first keeps at most one timeout per side queued.
        messageHandler.removeMessages(msg.what);
        long realTimeOutTime = 123000;//超时时间，单位ms
        if (leftTime > 0 && leftTime < realTimeOutTime) {
            messageHandler.sendMessageDelayed(msg, realTimeOutTime - leftTime);
        } else {
            messageHandler.sendMessageDelayed(msg, realTimeOutTime);
            if (side == HEADSET_SIDE_LEFT) {
                leftSoundTimeoutStart = System.currentTimeMillis();
            } else {
                rightSoundTimeoutStart = System.currentTimeMillis();
            }
        }
    }

    /**
     * While either side sounds, shows the sounding text, or drives the long-sounding timer when
     * the find-app entry is visible. When neither sounds, it restores the base tip and clears the
     * sounding period. Then it restarts all rings if this side sounds, or stops this side's rings
     * after 200 ms.
     */
    private void updateSoundState(int side) {
        if (leftHeadset.getState() == HeadSetState.SOUNDING || rightHeadset.getState() == HeadSetState.SOUNDING) {
            if (messageHandler == null || findAppLayout.getVisibility() != View.VISIBLE) {
                statusDetailText.setText(getResources().getString(R.string.find_device_sounding_now));
            } else {
                updateSoundTimeout();
            }
        } else {
            if (findAppLayout.getVisibility() == View.VISIBLE) {
                statusDetailText.setText(getResources().getString(R.string.find_device_base_tip_with_map));
            } else {
                statusDetailText.setText(getResources().getString(R.string.find_device_base_tip));
            }
            isSounding = false;
            soundStartTime = 0L;
            messageHandler.removeMessages(MSG_LONG_TIME_SOUND);
        }
        HeadSetStateView statusView = side == HEADSET_SIDE_LEFT ? leftHeadset : rightHeadset;
        leftSounding = leftHeadset.getState() == HeadSetState.SOUNDING;
        rightSounding = rightHeadset.getState() == HeadSetState.SOUNDING;
        if (statusView.getState() == HeadSetState.SOUNDING) {
            refreshCircleAnimations();
        } else {
            startCircleAnimation(side, STOP_ANIM_DURATION);
        }
    }

    /**
     * Continues one sounding period across calls. If it began 12000 ms ago the tip comes in 8000
     * ms; past 20000 ms it comes at once. Without a running period, it starts one now and
     * schedules the tip 20000 ms out.
     */
    private void updateSoundTimeout() {
        if (isSounding && soundStartTime > 0L) {
            long timeoutMillis = System.currentTimeMillis() - soundStartTime;
            if (timeoutMillis > 20000L) {//间隔ms数
                messageHandler.sendEmptyMessage(MSG_LONG_TIME_SOUND);
            } else {
                statusDetailText.setText(getResources().getString(R.string.find_device_sounding_now));
                messageHandler.removeMessages(MSG_LONG_TIME_SOUND);
                messageHandler.sendEmptyMessageDelayed(MSG_LONG_TIME_SOUND, 20000L - timeoutMillis);
            }
        } else {
            statusDetailText.setText(getResources().getString(R.string.find_device_sounding_now));
            isSounding = true;
            messageHandler.removeMessages(MSG_LONG_TIME_SOUND);
            messageHandler.sendEmptyMessageDelayed(MSG_LONG_TIME_SOUND, 20000L);
            soundStartTime = System.currentTimeMillis();
        }
    }

    /**
     * An earbud being worn cancels any pending callback skip and only shows the wearing warning.
     * When it is not worn, the first time per session shows the sound-level warning; after that
     * the side is told to sound, with the tap block and its 6000 ms release armed.
     */
    @Override
    public void showWearState(int side, boolean wearingState) {
        LogUtils.logInfo(TAG, "onWearDetectionStateGetResult  side = " + side + " ,  wearing=" + wearingState
            + "  isFromCallback=" + fromCallback);
        if (wearingState) {
            fromCallback = false;
            showWearingWarning();
        } else {
            // Consumes the one-shot flag set in showHeadsetSoundState.
            if (fromCallback) {
                fromCallback = false;
                return;
            }
            if (!voiceWarningShown) {
                showSoundLevelWarning(side);
            } else {
                needsWaitSoundCallback = true;
                messageHandler.removeMessages(MSG_RESET_IS_NEED_WAIT_STATUE);
                messageHandler.sendEmptyMessageDelayed(MSG_RESET_IS_NEED_WAIT_STATUE, LANSCAPE_ANIM_DURATION);
                ((DeviceContract.DeviceView) getPresenter()).setHeadsetSound(side, HEADSET_SOUND_ENABLED);
            }
        }
    }

    /**
     * Replaces any showing dialog with a non-cancelable warning. Start re-selects the side;
     * because voiceWarningShown is now set, a later not-worn showWearState goes straight to
     * setHeadsetSound instead of reopening this dialog.
     */
    private void showSoundLevelWarning(final int side) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.find_device_sound_level_warning_title))
            .setMessage(getResources().getString(R.string.find_device_sound_level_warning)).setCancelable(false).addButton(
            getResources().getString(R.string.accessory_audio_ota_cancel),
            getResources().getColor(R.color.smarthome_functional_blue), (dialogInterface, i) -> {
                dismissDialog(dialogInterface, i);
            }).addButton(getResources().getString(R.string.find_device_start_sound),
            getResources().getColor(R.color.smarthome_functional_blue), (dialogInterface, i) -> {
                startSoundFromDialog(side, dialogInterface, i);
            });
        dialog = dialogBuilder.create();
        if (dialog != null) {
            voiceWarningShown = true;
            dialog.show();
        }
    }

    /**
     * Cancel button of the sound-level warning just closes it.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }

    /**
     * Selecting the side again lets the flow continue after the user agreed to the warning.
     */
    private void startSoundFromDialog(int side, DialogInterface dialogInterface, int whichButton) {
        ((DeviceContract.DeviceView) getPresenter()).onSideSelected(side);
        dialogInterface.dismiss();
    }

    /**
     * One-button notice, style 1, shown in place of any open dialog.
     */
    private void showWearingWarning() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialogBuilder.setStyle(1).setMessage(getResources().getString(R.string.find_device_wearing_warning)).addButton(
            getResources().getString(R.string.mermaid_got_it), getResources().getColor(R.color.smarthome_functional_blue),
            (dialogInterface, i) -> {
                dismissWarningDialog(dialogInterface, i);
            });
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
        }

    }

    private static void dismissWarningDialog(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }

    /**
     * Like initRadar but with the "no find" title, and it neither stops rings nor restarts
     * scanning. It also tries the one-time connect-failed map tip.
     */
    private void showConnectFailed() {
        radarImage.stop();
        radarLayout.setVisibility(View.GONE);
        headsetsLayout.setVisibility(View.VISIBLE);
        leftHeadset.setState(HeadSetState.DISABLED);
        rightHeadset.setState(HeadSetState.DISABLED);
        statusText.setText(getResources().getString(R.string.find_device_no_find));
        statusDetailText.setText(getResources().getString(R.string.accessory_main_reconnect));
        statusDetailText.setTextColor(getResources().getColor(R.color.smarthome_functional_blue));
        middleSpace.setLayoutParams(middleSpaceParams);
        showMapTip("conn_failed", getResources().getString(R.string.find_device_map_app_without_conn_tip));
    }

    /**
     * Shows a tip popup at most once ever per key: the stored count goes from 0 to 1 on first
     * show, and the tip appears only while the find-app entry is visible. It closes on any touch
     * of its content, or after 5000 ms.
     */
    private void showMapTip(final String which, final String info) {
        int count = (int) SharedPreferenceUtils.get(which, 0);
        if (count == 0 && findAppLayout.getVisibility() == View.VISIBLE) {
            SharedPreferenceUtils.put(which, 1);
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_map_popwindow, null);
            TextView popupText = (TextView) contentView.findViewById(R.id.tv_popupwindow);
            popupText.setText(info);
            mapPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
            mapPopupWindow.setOutsideTouchable(true);
            // Measuring with unspecified specs gives the content a measured width before the popup
            // is shown, which the centering below needs.
            contentView.measure(0, 0);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mapPopupWindow.isShowing()) {
                        mapPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            int[] location = new int[2];
            findAppLayout.getLocationOnScreen(location);
            // On pads the popup is centered horizontally 550 px from the top. Elsewhere it sits
            // centered one entry-height above the entry. For example, location (100, 1800), width
            // 600, height 120 and popup width 300 give x = 250 and y = 1680.
            if (DensityUtils2.judgePadDevice()) {
                mapPopupWindow.showAtLocation(findAppLayout, Gravity.CENTER_HORIZONTAL, 0, 550);
            } else {
                mapPopupWindow.showAtLocation(findAppLayout, Gravity.NO_GRAVITY,
                    location[0] + findAppLayout.getWidth() / 2 - contentView.getMeasuredWidth() / 2,
                    location[1] - findAppLayout.getHeight());
            }
            messageHandler.removeMessages(MSG_DISMISS_MAP_POPUP_WINDOW);
            messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_MAP_POPUP_WINDOW, MAP_TIPS_SHOW_DURATION);
        }
    }

    /**
     * Maps connection codes to screens. CONNECTED rebuilds the connected view only on the first
     * report after a disconnect. DISCONNECTED goes back to the radar screen, which scans at once
     * if isDiscovering is still set. CONNECT_FAILED shows the failure screen.
     */
    @Override
    public void showConnectState(int connectionState) {
        switch (connectionState) {
            case CONNECTION_CONNECTED:
                LogUtils.logInfo(TAG, "----------------------- CONNECTED ");
                if (!sppConnected) {
                    sppConnected = true;
                    isDiscovering = false;
                    BiReporter.appendServiceDate("oper_key", "113301022");
                    initViewState();
                }
                break;
            case CONNECTION_DISCONNECTED:
                LogUtils.logInfo(TAG, "----------------------- DIS CONNECTED ");
                initRadar();
                sppConnected = false;
                break;
            case CONNECTION_CONNECTING:
                LogUtils.logInfo(TAG, "----------------------- CONNECTING ");
                sppConnected = false;
                break;
            case CONNECTION_CONNECT_FAILED:
                LogUtils.logInfo(TAG, "----------------------- CONNECTFAILD ");
                showConnectFailed();
                sppConnected = false;
                BiReporter.appendServiceDate("oper_key", "13301023");
                break;
            default:
                break;
        }
    }

    /**
     * Side value 0 arms a 6000 ms fallback that reports sound failure unless a success result
     * cancels it first; any other value counts another inner reconnect attempt.
     */
    @Override
    public void showIntegerValueB(int headsetSide) {
        if (headsetSide == 0) {
            messageHandler.removeMessages(MSG_SHOW_SOUND_RESULT);
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_SOUND_RESULT, LANSCAPE_ANIM_DURATION);
        } else {
            retryInnerConnect();
        }
    }

    /**
     * Reuses the builder through reset(), creating one only if none exists, and replaces any
     * showing dialog with the Bluetooth prompt.
     */
    private void showBluetoothDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder.reset()
            .setTitle(getResources().getString(R.string.nile_bluetooth_open_notification_title))
            .setMessage(getResources().getString(R.string.nile_bluetooth_open_notification_body))
            .setCancelable(false)
            .addButton(
                getResources().getString(R.string.accessory_audio_ota_cancel),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialogInterface, i) -> {
                    dismissBluetoothDialog(dialogInterface, i);
                })
            .addButton(getResources().getString(R.string.nile_bluetooth_open_notification_positive),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialogInterface, i) -> {
                    openBluetoothSettings(dialogInterface, i);
                });
        dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Cancel leaves Bluetooth off and the reconnect prompt in place.
     */
    private static void dismissBluetoothDialog(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }

    /**
     * Opens the system Bluetooth settings screen through its settings action, then closes the
     * prompt.
     */
    private void openBluetoothSettings(DialogInterface dialogInterface, int whichButton) {
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        startActivity(intent);
        dialogInterface.dismiss();
    }

    /**
     * The keys must match those read in onCreate exactly, or the value reads back as false/0.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("isDiscovering", isDiscovering);
        outState.putInt("disconn_side", disconnectSide);
        outState.putInt("innerConnTimes", innerConnTimes);
        outState.putBoolean("isVoiceWarningShown", voiceWarningShown);
        outState.putBoolean("innerConnected", innerConnected);
        outState.putBoolean("needsWaiteSoundStateCallback", needsWaitSoundCallback);
        outState.putBoolean("isSppConnected", sppConnected);
        outState.putBoolean("isFromCallback", fromCallback);
        outState.putBoolean("isSounding", isSounding);
        outState.putLong("soundStartTime", soundStartTime);
        outState.putLong("leftSoundTimeoutStartTime", leftSoundTimeoutStart);
        outState.putLong("rightSoundTimeoutStartTime", rightSoundTimeoutStart);
        outState.putInt("systemDpi", systemDpi);
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts back the original density if it was clamped, and undoes adaptDensity outside pad mode.
     * It removes every pending message type so none fires against the destroyed views, and closes
     * any popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (systemDpi > 0) {
            Configuration configuration = getResources().getConfiguration();
            configuration.densityDpi = systemDpi;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            LogUtils.logInfo(TAG, "-------------- configuration.densityDpi= " + configuration.densityDpi);
            LogUtils.logInfo(TAG, "-------------- systemDpi= " + systemDpi);
        }
        if (!isPadMode) {
            DensityUtils2.restoreDensity(this);
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_RESET_IS_NEED_WAIT_STATUE);
            messageHandler.removeMessages(MSG_SHOW_SOUND_RESULT);
            messageHandler.removeMessages(MSG_LONG_TIME_SOUND);
            messageHandler.removeMessages(MSG_SOUND_TIME_OUT_LEFT);
            messageHandler.removeMessages(MSG_SOUND_TIME_OUT_RIGHT);
            messageHandler.removeMessages(MSG_DISMISS_MAP_POPUP_WINDOW);
        }
        dismissPopup();
        BiReporter.appendServiceDate("oper_key", "13301010");
    }

    @Override
    public Context getContext() {
        // The activity serves as the context handed to the presenter side.
        return this;
    }

    public DeviceContract.DeviceConnectionView getPresenterView() {
        return this;
    }
}
