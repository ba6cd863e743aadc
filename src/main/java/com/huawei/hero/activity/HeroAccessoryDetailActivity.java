/*
 * Shows the detail page for a pair of earbuds and their case: battery levels, connection state, a
 * noise-control fragment, a grid of quick-setting buttons, a message card and an app bar with menu
 * and survey icons. initView binds widgets, initData reads the launch extras and builds the
 * presenter, and initListener wires every click to its feature screen. The SPP connection
 * callbacks drive onConnectState, which requests device, battery and version data and starts the
 * Dora, hearing and local-find capability queries. Each capability result sets a flag and posts
 * adjustQuickSettingLayout, which rebuilds the button grid's ConstraintSet. SharedPreferences
 * keyed by deviceId hold the timers and counters that choose which message card is shown.
 */
package com.huawei.hero.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.huawei.accessory.AccessoryConstants;
import com.huawei.accessory.AppConfig;
import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.selfservice.ui.HelpActivity;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.nps.NpsPopWindow;
import com.huawei.accessory.ui.nps.NpsUtils;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.FeatureConfigUtil;
import com.huawei.accessory.utils.FindMyPhoneUtils;
import com.huawei.accessory.utils.LanguageUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.ActionGroupWidget;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.PowerGroupWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.layout.ConstraintHelper;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.accessory.widget.PowerWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.hero.R;
import com.huawei.hero.ui.mine.HeroGestureGuidanceActivity;
import com.huawei.hero.ui.mine.HeroSoundQualityActivity;
import com.huawei.hero.ui.mine.HeroTouchSettingActivity;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.dora.MorningGreetingsActivity;
import com.huawei.productfeature.dora.QuickReminderActivity;
import com.huawei.productfeature.dora.ShortAudioActivity;
import com.huawei.productfeature.dora.presenter.DoraAbilityPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityView;
import com.huawei.productfeature.dualconnect.PdlDeviceCard;
import com.huawei.productfeature.findmydevice.ui.activity.FindMyDeviceActivity;
import com.huawei.productfeature.healthalerts.HealthAlertsCallback;
import com.huawei.productfeature.healthalerts.HealthAlertsHelper;
import com.huawei.productfeature.healthalerts.HealthAlertsManager;
import com.huawei.productfeature.hearing.base.mvp.HearingAbilityCallback;
import com.huawei.productfeature.hearing.base.mvp.HearingAbilityPresenter;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;
import com.huawei.productfeature.setting.SettingActivity;
import com.huawei.scenario.aidl.HiscenarioService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Hero Accessory Detail Activity
 */
public class HeroAccessoryDetailActivity extends BaseDeviceDetailActivity implements DeviceStateCallback,
        HealthAlertsCallback {
    private static final String TAG = "HeroAccessoryDetailActivity";

    /**
     * Static, so every instance of this page shares one adapter reference; initData sets it and
     * onReconnectClick fetches it again before use.
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Bluetooth address from the launch extra "mac"; it is passed to the presenters and feature
     * screens and compared against event data in onEvent.
     */
    private String macAddress;

    private String productId;

    /**
     * The launching intent, kept after initData has read its extras.
     */
    private Intent launchIntent;

    /**
     * Opaque extra taken from the launch intent and handed on unchanged to the device settings
     * screen.
     */
    private Serializable otherDevice;

    private DialogBuilder bluetoothOffDialog;

    private DialogBuilder deleteDeviceDialog;

    /**
     * Kept so onConfigurationChanged can build a fresh delete dialog from the same settings after
     * the old one is cancelled.
     */
    private DialogBuilder.AlertDialogBuilder dialogBuilder;

    private ConstraintLayout messageCard;

    private TextView messageTitle;

    private TextView messageBody;

    private TextView enterButton;

    private TextView notNeedButton;

    /**
     * Decides back navigation: empty means a plain finish, and otherwise goBack picks a host main
     * screen by its value.
     */
    private String region;

    /**
     * Prefix for the SharedPreferences keys that track first entry, health-alert trigger time,
     * tutorial counts and gesture clicks, so each device has its own timers.
     */
    private String deviceId;

    private boolean isRegistered;

    private ImageView mermaidLogo;

    /**
     * Host application package used to build ComponentNames for the FAQ and device settings
     * screens.
     */
    private String smartHomePackage;

    /**
     * hearingAbility
     */
    private int hearingMode;

    /**
     * Set once the hearing query returns a usable result; adjustQuickSettingLayout reads it to
     * decide whether the hearing button gets a slot in the grid.
     */
    private boolean hearingCardShown;

    /**
     * Null unless the page was opened by a click with source bounds; finish uses it to choose
     * between the exit animation and an immediate close.
     */
    private AnimationHelper animationHelper;

    private LinearLayout rootContentLayout;

    private FrameLayout clickCardFrame;

    private ImageView clickCardContainer;

    private NpsPopWindow npsHelper;

    private ImageView questionCardIcon;

    private ViewStub thirdIconStub;

    private String subProdId;

    private CarButtonWidget soundQualityCapsule;

    private TextView voiceSubHeader;

    private TextView moreSettingsSubHeader;

    private TextView aboutSubHeader;

    private ImageView backIcon;

    private TextView appBarTitle;

    private ImageView menuIcon;

    private ViewStub navigationStub;

    private ViewStub menuStub;

    private HealthAlertsHelper healthAlertsHelper;

    private HearingAbilityPresenter hearingPresenter;

    private AncFragment ancFragment;

    private CarButtonWidget helloMorningButton;

    private CarButtonWidget selfListenButton;

    private CarButtonWidget selfRemindButton;

    private TextView doraSubHeader;

    private DoraAbilityPresenter doraPresenter;

    /**
     * Hash of the encoded deviceId, appended to preference keys so that deleteDevice can remove
     * this device's entries.
     */
    private String deviceKeySuffix;

    private String morningGreetingKey;

    protected HeroDetailPresenter devicePresenter;

    protected MoreMenuPopup mainPopMenu;

    private ConnectionLabel connectionLabel;

    private ConnectionLabel connectionSettingLabel;

    private PowerWidget leftPowerWidget;

    private PowerWidget rightPowerWidget;

    private PowerWidget boxPowerWidget;

    private PowerGroupWidget powerGroup;

    private ActionGroupWidget actionGroup;

    private CarButtonWidget touchSettingButton;

    private CarButtonWidget updateCheckButton;

    private CarButtonWidget helpButton;

    private CarButtonWidget settingButton;

    private CarButtonWidget searchHeadsetButton;

    private CarButtonWidget hearingCardButton;

    private Guideline centerGuide;

    private Guideline thirdGuide;

    private Guideline twoThirdGuide;

    private ProgressBar connectProgress;

    /**
     * Fallback name, replaced by the launch extra, by a rename result from device settings, or by
     * a product-based default in showUpdateDialog when it is empty.
     */
    private String deviceName = "HUAWEI FreeBuds 4";

    private String newDeviceName = "";

    /**
     * True between showConnecting and hideConnecting; onConnectState reads it to choose between
     * the connecting text and the reconnect label.
     */
    private boolean isConnecting = false;

    /**
     * Reference time for the preference timers; onResume refreshes it on every resume.
     */
    private long currentTime = System.currentTimeMillis();

    /**
     * The message card offers three tips: the health alert tip, the cleaning tip and the tutorial,
     * in that priority; showMessageCard checks these three flags in that order.
     */
    private boolean healthAlertsShown = false;

    private boolean cleaningTipShown = false;

    private boolean tutorialShown = false;

    /**
     * Argument handed to the TextFormatter when the update dialog's sub text is built.
     */
    private String percentText = "30%";

    private Boolean isStartFromGestureGuidance = false;

    private boolean isUpdateClicked = false;

    private boolean hasNewVersion = false;

    /**
     * Starts from the cached capability in initData and may be switched on later by
     * onLocalFindCapability; once true it stays true for this page.
     */
    private boolean localFindSupported = false;

    /**
     * Result of FindMyPhoneUtils.isFindMyPhoneAvailable; like localFindSupported it makes the
     * search button visible in the grid.
     */
    private boolean isSpecialDevice = false;

    /**
     * Dora buttons are shown only when both the hardware and the software flag are true; see
     * refreshDoraVisibility.
     */
    private boolean hardwareDoraSupport = false;

    private boolean softwareDoraSupport = false;

    private boolean healthAlertsStatus = false;

    /**
     * Starts false and turns true on the first supported report, which is also the only time
     * HealthAlertsManager is initialised.
     */
    private boolean healthAlertsSupported = false;

    /**
     * Defaults to true; the update dialog's check box can change it, and it is forwarded to the
     * OTA screens and decides whether auto update is switched on.
     */
    private boolean silentUpdateEnabled = true;

    /**
     * 初始化绑定成员变量
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // The base class runs first, so the views and data it prepares exist before the page state
        // is published.
        super.onCreate(bundle);
        // Marks the detail page as open; onDestroy sets the state back to 0.
        DeviceStateManager.getInstance().setDetailPageState(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.accessory_main_bg));
        DeviceInfoManager.getInstance().setPriority(2);
        // Passes the saved state so that a recreated activity (non-null bundle) does not count as
        // another launch.
        checkMermaidTutorial(bundle);
        // An invalid address is only logged here; the page still stays open.
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            LogUtils.logError(TAG, "the device mac is error");
            return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hero_activity_main;
    }

    /**
     * 页面控件绑定
     *
     */
    @Override
    protected void initView() {
        // The popup and the survey window need this activity as context and must exist before
        // initListener attaches their listeners.
        mainPopMenu = new MoreMenuPopup(this);
        npsHelper = new NpsPopWindow(this);
        leftPowerWidget = findViewById(R.id.tabLeft);
        rightPowerWidget = findViewById(R.id.tabRight);
        boxPowerWidget = findViewById(R.id.tabBox);
        powerGroup = findViewById(R.id.powerGroup);
        actionGroup = findViewById(R.id.actionLayoutParent);
        connectionLabel = findViewById(R.id.tvConnectionState);
        centerGuide = findViewById(R.id.guid_center);
        thirdGuide = findViewById(R.id.guid_third);
        twoThirdGuide = findViewById(R.id.guid_two_third);
        connectionSettingLabel = findViewById(R.id.tvConnectionSetting);
        touchSettingButton = findViewById(R.id.actionTouchSetting);
        searchHeadsetButton = findViewById(R.id.actionSearchHeadset);
        hearingCardButton = findViewById(R.id.card_hearing);
        settingButton = findViewById(R.id.actionSetting);
        updateCheckButton = findViewById(R.id.actionUpdateCheck);
        helpButton = findViewById(R.id.actionHelp);
        connectProgress = findViewById(R.id.connect_progressBar);
        messageCard = findViewById(R.id.layout_message_card);
        messageTitle = findViewById(R.id.tv_message_title);
        messageBody = findViewById(R.id.tv_message_body);
        enterButton = findViewById(R.id.tv_enter);
        notNeedButton = findViewById(R.id.tv_not_need);
        mermaidLogo = findViewById(R.id.iv_mermaid_log);
        soundQualityCapsule = findViewById(R.id.sound_quality_capsule);
        // Each subheader is an included layout that reuses the id hwsubheader_title_left, so the
        // lookup first finds the include and then searches inside it.
        doraSubHeader = findViewById(R.id.hero_detail_duola).findViewById(R.id.hwsubheader_title_left);
        doraSubHeader.setText(R.string.product_feature_dora_subheader);
        helloMorningButton = findViewById(R.id.hero_dora_hello_morning);
        selfListenButton = findViewById(R.id.hero_dora_self_listen);
        selfRemindButton = findViewById(R.id.hero_dora_self_remind);
        moreSettingsSubHeader = findViewById(R.id.other_textview).findViewById(R.id.hwsubheader_title_left);
        voiceSubHeader = findViewById(R.id.hero_detail_voice_tv).findViewById(R.id.hwsubheader_title_left);
        aboutSubHeader = findViewById(R.id.about_headset).findViewById(R.id.hwsubheader_title_left);
        moreSettingsSubHeader.setText(R.string.more_settings);
        voiceSubHeader.setText(R.string.sound);
        aboutSubHeader.setText(R.string.about);
        // The app bar views must exist before initData sets the title and before initListener
        // attaches the back and menu clicks.
        initAppBarViews();
        // Registers the dual-connect card, so the card loop in onConnectState reports each
        // connection change to it.
        addDeviceCard((PdlDeviceCard) findViewById(R.id.hero_multiple_device_card));
        // Must be bound before initData runs initAnimationHelper and the posted layout pass, which
        // both read it.
        rootContentLayout = findViewById(R.id.root_content_layout);
        clickCardFrame = findViewById(R.id.click_card_frameLayout);
        clickCardContainer = findViewById(R.id.click_card_container);
        addAncFragment();
    }

    private void initAppBarViews() {
        // Each ViewStub can be inflated only once, because inflating removes it from its parent,
        // so this method must run a single time per view hierarchy.
        navigationStub = (ViewStub)findViewById(R.id.hero_main_appbar).findViewById(R.id.hwappbarpattern_navigation_icon_container);
        backIcon = (ImageView)navigationStub.inflate().findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);

        appBarTitle = (TextView)findViewById(R.id.hero_main_appbar).findViewById(R.id.hwappbarpattern_title);

        menuStub = (ViewStub)findViewById(R.id.hero_main_appbar).findViewById(R.id.hwappbarpattern_menu_icon_container);
        menuIcon = (ImageView)menuStub.inflate().findViewById(R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_public_more);
        menuIcon.setVisibility(View.VISIBLE);

        thirdIconStub = (ViewStub)findViewById(R.id.hero_main_appbar).findViewById(R.id.hwappbarpattern_third_icon_container);
        // The question icon stays hidden until onNpsStateChanged makes it visible.
        questionCardIcon = thirdIconStub.inflate().findViewById(R.id.hwappbarpattern_third_icon);
    }

    private void syncButtonHeights() {
        if (updateCheckButton != null && helpButton != null) {
            // Raises the help button to match the update button when the update button is taller,
            // and never shrinks it; for example heights 120 and 96 make the help button 120, while
            // 96 and 120 leave both unchanged.
            int buttonHeight = updateCheckButton.getWidgetHeigt();
            int buttonHeight2 = helpButton.getWidgetHeigt();
            if (buttonHeight > buttonHeight2) {
                helpButton.setRlWidgetHeigt(buttonHeight);
            }
        }
    }

    private void addAncFragment() {
        // After the activity is recreated the FragmentManager restores the fragment it already
        // holds, so looking it up first prevents a second copy from being added to the same
        // container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment instanceof AncFragment) {
            ancFragment = (AncFragment) fragment;
        }
        if (ancFragment == null) {
            // A new fragment is created only when the container holds none; the string argument is
            // passed through as it stands.
            ancFragment = AncFragment.newInstance("ZA09");
            fragmentManager.beginTransaction().add(R.id.fragment_container, ancFragment).commit();
        }
    }

    /**
     * 同步升级与帮助按钮高度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, after the window is showing, so the widget heights it reads
        // come from a laid-out view.
        super.onWindowFocusChanged(hasFocus);
        syncButtonHeights();
    }

    /**
     * 页面数据初始化
     *
     */
    @Override
    protected void initData() {
        // When no host context has been provided, the manager is initialised with this activity so
        // later calls on it have a context.
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug(TAG, "SmartHome Context is null,hero Start self init");
            DeviceInfoManager.getInstance().initialize(this);
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        launchIntent = getIntent();

        // Without extras every id field stays null and deviceName keeps its default; the steps
        // after this block still run with those values.
        if (launchIntent.getExtras() != null) {
            macAddress = launchIntent.getStringExtra("mac");
            productId = launchIntent.getStringExtra("productId");
            isStartFromGestureGuidance = launchIntent.getBooleanExtra("HERO_GESTURE_IS_START_FROM_DIALOG", false);
            deviceId = launchIntent.getStringExtra("deviceId");
            subProdId = launchIntent.getStringExtra("subProdId");
            region = launchIntent.getStringExtra("region");
            LogUtils.logInfo(TAG, "productId = " + productId);
            LogUtils.logInfo(TAG, "subProId = " + subProdId);
            LogUtils.logInfo(TAG, "region = " + region);
            LogUtils.logInfo(TAG, "isStartFromGestureGuidance = " + isStartFromGestureGuidance);
            //获取耳机名称，初始化appBar及全局变量deviceName
            deviceName = launchIntent.getStringExtra("deviceName");
            otherDevice = launchIntent.getSerializableExtra("otherDevice");
            isRegistered = launchIntent.getBooleanExtra("registered", false);
            LogUtils.logDebug(TAG, "isRegistered  ===  " + isRegistered);
            // The extra defaults to true, so the remote service is bound only when the launcher
            // explicitly passes false.
            boolean isDevelopment = launchIntent.getBooleanExtra("TEST", true);
            if (!isDevelopment) {
                RemoteServiceManager.getInstance().bind(this);
            }
            // Reads the stored first-entry time with now as the default and writes it back, so the
            // first visit records now and later visits keep the original value.
            long firstEnterTime = SharedPreferenceUtils.get(deviceId + "FIRST_ENTER_TIME",
                    Long.valueOf(currentTime)).longValue();
            LogUtils.logInfo(TAG, " firstEntryTime = " + firstEnterTime);
            SharedPreferenceUtils.put(deviceId + "FIRST_ENTER_TIME", Long.valueOf(firstEnterTime));
            // 首次进入超过30天后提示清洁耳机
            if (currentTime - firstEnterTime > 2592000000L) {
                cleaningTipShown = true;
            }
            // The enter animation is only prepared when the base class says the intent asks for
            // one.
            if (needEnterAnimation(launchIntent)) {
                initAnimationHelper(launchIntent);
            }
            // The same hash is the suffix for the morning greeting key here and for the
            // text-to-speech key cleared in deleteDevice.
            deviceKeySuffix = DeviceIdEncoder.hash(DeviceIdEncoder.encode(deviceId));
            morningGreetingKey = "morning_greeting_key" + deviceKeySuffix;
        }
        if (!TextUtils.isEmpty(productId)) {
            PicassoUtils.loadProductImage(mermaidLogo, productId, subProdId);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            appBarTitle.setText(deviceName);
        }
        //初始化Hero activity Presenter
        devicePresenter = new HeroDetailPresenter(this);
        devicePresenter.setMacAddress(macAddress);
        devicePresenter.setProductId(productId);
        devicePresenter.setRegistered(isRegistered);
        bindPresenter(devicePresenter.getBasePresenter());
        devicePresenter.setAutoConnect(false);
        devicePresenter.setDeviceId(deviceId);
        // The fragment needs the address before the first connection change reaches it through
        // onConnectState.
        if (ancFragment != null) {
            ancFragment.initANCFragment(this, macAddress);
        }
        smartHomePackage = DeviceInfoManager.getInstance().getAppPackageName();
        // A device UUID is generated only when the presenter has a non-empty device key.
        if (!StringUtils.isEmpty(devicePresenter.getDeviceKey())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(devicePresenter.getDeviceKey());
        }
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
        this.isSpecialDevice = FindMyPhoneUtils.isFindMyPhoneAvailable();
        // Cached capability stored under the encoded mac + "support_local_find", as MainPresenter
        // stores it. The default -1 means unknown. Only 1 enables local find; any other value
        // leaves it false so onConnectState queries the device again.
        String key = DeviceIdEncoder.encode(macAddress + "support_local_find");
        // With the default -1 an absent entry reads as unknown, so localFindSupported stays false
        // and the device is queried after connecting.
        int localFindSupport = SharedPreferenceUtils.get(key, Integer.valueOf(-1)).intValue();
        LogUtils.logInfo(TAG, " getLocalFindDeviceCap  = " + localFindSupport);
        if (localFindSupport == 1) {
            this.localFindSupported = true;
        }
        // Posted because adjustQuickSettingLayout reads the root layout's width, which is zero
        // before the first layout pass.
        actionGroup.post(new Runnable() {
            @Override
            public void run() {
                adjustQuickSettingLayout();
            }
        });
        // When opened from the gesture dialog the popup menu takes its matching start path.
        if (isStartFromGestureGuidance) {
            mainPopMenu.handleGestureDialogStart();
        }
        // Created last; onConnectState uses it to query health alerts once a connection is up.
        this.healthAlertsHelper = new HealthAlertsHelper(this);
    }

    private void initDoraAbility() {
        LogUtils.logDebug(TAG, "doraAbility sport start ");
        // Only showSportResult is acted on; the other callbacks of the view interface are left
        // empty.
        DoraAbilityView doraView = new DoraAbilityView() {
            @Override
            public void showSportResult(int doraAbility) {
                setDeviceSupportDoraAbility(doraAbility);
            }

            @Override
            public void onServiceBound(HiscenarioService response) {
            }

            @Override
            public void showDeviceId(String agreementVer) {
            }

            @Override
            public void showShortAudioState(boolean result) {
            }
        };
        // onConnectState calls this on every connect, so the previous presenter is destroyed
        // before a new one replaces it.
        if (doraPresenter != null) {
            doraPresenter.destroy();
        }
        doraPresenter = new DoraAbilityPresenter(doraView);
        doraPresenter.querySportAbility();
    }

    private void setDeviceSupportDoraAbility(int doraAbility) {
        // Hardware support is an ability value of exactly 1; any other value counts as
        // unsupported.
        this.hardwareDoraSupport = doraAbility == 1;
        // Reads the software flag only after the sport result arrives, because the presenter
        // creating the callback is the one asked.
        this.softwareDoraSupport = doraPresenter.isSoftwareDoraSupported();
        refreshDoraVisibility();
    }

    /**
     * refreshDoraVisibility.
     */
    private void refreshDoraVisibility() {
        // All four conditions must hold for the Dora group to show: both support flags, the remote
        // feature switch, a non-empty deviceId and a country code other than OVERSEA or
        // FOREIGNCLOUD; for example a supported device with country OVERSEA still hides it.
        if (hardwareDoraSupport && softwareDoraSupport) {
            boolean doraSwitch = FeatureConfigUtil.getFeatureSwitch(this, productId,
                FeatureConfigUtil.FeatureConfigKey.CONFIG_1, "feature_switch", "dora");
            LogUtils.logInfo(TAG, "doraSwitch : " + doraSwitch);

            String isOverSea = CommonUtils.getCountryCode(this);
            LogUtils.logInfo(TAG, "isOverSea : " + isOverSea);
            boolean isOverSeaCheck = "OVERSEA".equalsIgnoreCase(isOverSea) || "FOREIGNCLOUD".equalsIgnoreCase(isOverSea);
            if (!doraSwitch || TextUtils.isEmpty(deviceId) || isOverSeaCheck) {
                hideDoraViews();
            } else {
                findViewById(R.id.hero_detail_duola).setVisibility(View.VISIBLE);
                doraSubHeader.setVisibility(View.VISIBLE);
                helloMorningButton.setVisibility(View.VISIBLE);
                selfListenButton.setVisibility(View.VISIBLE);
                selfRemindButton.setVisibility(View.VISIBLE);

                // Relayout is posted so the new visibility is in place before the grid constraints
                // are rebuilt.
                actionGroup.post(() -> requestLayoutAdjustDora());
            }
        } else {
            hideDoraViews();
        }
    }

    private void requestLayoutAdjustDora() {
        adjustQuickSettingLayout();
    }

    private void hideDoraViews() {
        findViewById(R.id.hero_detail_duola).setVisibility(View.GONE);
        doraSubHeader.setVisibility(View.GONE);
        helloMorningButton.setVisibility(View.GONE);
        selfListenButton.setVisibility(View.GONE);
        selfRemindButton.setVisibility(View.GONE);
    }

    private void initHearingAbility() {
        LogUtils.logDebug(TAG, "getHearingAbility sport start ");
        // The callback only forwards the result; the thread change happens in
        // postHearingAbilityUpdate.
        final HearingAbilityCallback hearingAbility = result -> {
            onHearingAbilityResult(result);
        };
        // The presenter is created once per page and reused; init and query run again on each
        // connect.
        if (hearingPresenter == null) {
            hearingPresenter = new HearingAbilityPresenter(macAddress, hearingAbility);
        }
        hearingPresenter.init();
        hearingPresenter.queryHearingAbility();
    }

    private void onHearingAbilityResult(int result) {
        postHearingAbilityUpdate(result);
    }

    private void postHearingAbilityUpdate(int result) {
        // Hops to the UI thread because the query result may arrive on another thread and
        // updateHearingCard touches views.
        runOnUiThread(() -> updateHearingCard(result));
    }

    private void updateHearingCard(int result) {
        // -1 hides the card; any other value is kept as the mode and shows it.
        if (result == -1) {
            hearingCardButton.setVisibility(View.GONE);
        } else {
            hearingMode = result;
            hearingCardShown = true;
            hearingCardButton.setVisibility(View.VISIBLE);
            actionGroup.post(() -> requestLayoutAdjust());
            // A result of 0 shows the card in its closed state, and any other value shows it open.
            hearingCardButton.setIsOpen(result != 0);
        }
    }

    private void requestLayoutAdjust() {
        adjustQuickSettingLayout();
    }

    /**
     * initAnimationHelper
     *
     * @param intent intent
     */
    protected void initAnimationHelper(Intent intent) {
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }
        // Source bounds of the tapped card; together with the isClick extra they decide whether an
        // expanding animation can start from it.
        Rect rect = intent.getSourceBounds();
        boolean isClick = intent.getBooleanExtra("isClick", false);
        ViewGroup contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            animationHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }
        // Without a click origin the content is shown at once and no helper is kept, so finish
        // closes immediately.
        if (!isClick || rect == null) {
            contentView.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn(TAG, "not from click");
            return;
        }
        // Content is hidden until the enter animation reveals it, so it does not flash at full
        // size first.
        contentView.setVisibility(View.INVISIBLE);
        animationHelper = new AnimationHelper(rect, contentView);
        animationHelper.setRootLayout(rootContentLayout);
        animationHelper.setCardFrame(clickCardFrame);
        animationHelper.setCardImage(clickCardContainer);
        animationHelper.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Calls the base finish directly, since this class's finish would start the exit
                // animation again instead of closing.
                HeroAccessoryDetailActivity.super.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
            }
        });
        animationHelper.startEnterAnimation();
    }

    private void checkMermaidTutorial(Bundle mBundle) {
        // Below Lollipop no tutorial counting happens and tutorialShown stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Counting is keyed by deviceId, so an empty id or one that is a Bluetooth address is
        // skipped.
        if (TextUtils.isEmpty(deviceId) || CommonUtils.isBluetoothAddress(deviceId)) {
            LogUtils.logInfo(TAG, "deviceId is null or is mac");
            return;
        }
        boolean alreadyClick = SharedPreferenceUtils.get(deviceId + "ALREADY_CLICKED_GESTURE",
                Boolean.valueOf(false)).booleanValue();
        int connectTime = SharedPreferenceUtils.get(deviceId + "MERMAID_CONNECT_TIMES", Integer.valueOf(0)).intValue();
        LogUtils.logInfo(TAG, " connectTime = " + connectTime + " alreadyClicked = " + alreadyClick);
        // Once the user has tapped either tutorial button the counter stops and the tutorial never
        // shows again.
        if (alreadyClick) {
            return;
        }
        // Only a fresh launch counts; a recreation after rotation passes a saved bundle and keeps
        // the count.
        if (mBundle == null) {
            connectTime += 1;
        }
        SharedPreferenceUtils.put(deviceId + "MERMAID_CONNECT_TIMES", Integer.valueOf(connectTime));
        // The tutorial shows for launches 1 to 5; on the 6th the count is still stored but the
        // flag stays false.
        if (connectTime <= 5) {
            tutorialShown = true;
        }
    }

    private void adjustQuickSettingLayout() {
        // The screen size level comes from the root width converted to dp; it is 0 before layout,
        // which is why callers post this method.
        int columns = DensityUtils2.getScreenSizeLevel(DensityUtils2.pxToDp(rootContentLayout.getWidth()));
        LogUtils.logDebug("adjustQuickSettingLayout", "columns = " + columns + ",Width = "
                + DensityUtils2.pxToDp(rootContentLayout.getWidth()));
        ConstraintSet cs = new ConstraintSet();
        // Starts from the current constraints of the action group so that views this method does
        // not touch keep theirs.
        cs.clone(actionGroup);
        boolean isAllShowed = false;
        // The search button takes part in the grid only when either local find or the phone-based
        // search is available.
        if (this.isSpecialDevice || this.localFindSupported) {
            isAllShowed = true;
        }
        // At level 4 each group is laid out two per row split at centerGuide; at any other level
        // three per row split at the two third guides.
        if (columns == 4) {
            if (hearingCardShown) {
                cs.setVisibility(hearingCardButton.getId(), ConstraintSet.VISIBLE);
                constrainFourColumnRow(cs, hearingCardButton, soundQualityCapsule);
            } else {
                cs.setVisibility(hearingCardButton.getId(), ConstraintSet.GONE);
                constrainFourColumnRow(cs, soundQualityCapsule);
            }
            // Rows are built group by group: hearing and sound quality, the three Dora buttons,
            // touch, search and settings, then help and update.
            constrainFourColumnRow(cs, helloMorningButton, selfListenButton, selfRemindButton);
            if (isAllShowed) {
                cs.setVisibility(searchHeadsetButton.getId(), ConstraintSet.VISIBLE);
                constrainFourColumnRow(cs, touchSettingButton, searchHeadsetButton, settingButton);
            } else {
                cs.setVisibility(searchHeadsetButton.getId(), ConstraintSet.GONE);
                constrainFourColumnRow(cs, touchSettingButton, settingButton);
            }
            constrainFourColumnRow(cs, helpButton, updateCheckButton);
        } else {
            if (hearingCardShown) {
                cs.setVisibility(hearingCardButton.getId(), ConstraintSet.VISIBLE);
                constrainThreeColumnRow(cs, hearingCardButton, soundQualityCapsule);
            } else {
                cs.setVisibility(hearingCardButton.getId(), ConstraintSet.GONE);
                constrainThreeColumnRow(cs, soundQualityCapsule);
            }
            constrainThreeColumnRow(cs, helloMorningButton, selfListenButton, selfRemindButton);
            if (isAllShowed) {
                cs.setVisibility(searchHeadsetButton.getId(), ConstraintSet.VISIBLE);
                constrainThreeColumnRow(cs, touchSettingButton, searchHeadsetButton, settingButton);
            } else {
                cs.setVisibility(searchHeadsetButton.getId(), ConstraintSet.GONE);
                constrainThreeColumnRow(cs, touchSettingButton, settingButton);
            }
            constrainThreeColumnRow(cs, helpButton, updateCheckButton);
        }
        // Writes all accumulated constraint and visibility changes back to the action group in one
        // pass.
        cs.applyTo(actionGroup);
    }

    /**
     * constrainFourColumnRow
     *
     * @param cs       cs
     * @param btns     按钮
     */
    private void constrainFourColumnRow(ConstraintSet cs, View... btns) {
        // An empty group changes nothing.
        if (btns.length < 1) {
            return;
        }
        int i = 0;
        int offset = 0;
        int rowStart = 0;
        // With an odd count the first button is centered alone on its row and the rest are placed
        // in pairs underneath it.
        boolean isOdd = btns.length % 2 == 1;
        if (isOdd) {
            ConstraintHelper.centerBetween(cs,
                    btns[0].getId(),
                    actionGroup.getId(),
                    actionGroup.getId());
            // 优先校正第一行
            i = 1;
            offset = 1;
            rowStart = 1;
        }

        int previousRowStart = 0;
        for (; i < btns.length; i++) {
            // Even positions after the offset start a new row; the first button of each row is
            // chained 12 dp below the first button of the previous row.
            if ((i - offset) % 2 == 0) { // 左侧
                // Tracks the row starts; for [a, b, c, d] the third button becomes rowStart 2 with
                // previousRowStart 0, so c sits under a and d beside c.
                if (i != rowStart) {
                    previousRowStart = rowStart;
                    rowStart = i;
                }
                // The very first button has no row above it, so it gets no top constraint; with an
                // odd count the first row start is button 1, which links below the centered button
                // 0.
                if (i > 0) {
                    cs.connect(btns[rowStart].getId(),
                            ConstraintSet.TOP,
                            btns[previousRowStart].getId(),
                            ConstraintSet.BOTTOM, DensityUtils2.dpToPx(12.0F));
                }
                ConstraintHelper.alignStartColumn(cs,
                        btns[rowStart].getId(),
                        actionGroup.getId(),
                        centerGuide.getId(),
                        6);
            } else { // 右侧
                // The right-hand button shares its top with the row's first button and is aligned
                // between centerGuide and the group's end.
                cs.connect(btns[i].getId(),
                        ConstraintSet.TOP,
                        btns[rowStart].getId(),
                        ConstraintSet.TOP, 0);
                ConstraintHelper.alignEndColumn(cs,
                        btns[i].getId(),
                        centerGuide.getId(),
                        actionGroup.getId(),
                        6);
            }
        }
    }

    /**
     * constrainThreeColumnRow
     *
     * @param cs       cs
     * @param btns     按钮
     */
    private void constrainThreeColumnRow(ConstraintSet cs, View... btns) {
        // An empty group changes nothing.
        if (btns.length < 1) {
            return;
        }
        int i = 0;
        int offset = 0;
        int group = 0;
        // When the count leaves a remainder of 1 after dividing by 3, the first button is centered
        // alone; for four buttons that gives one centered button with a row of three below it.
        if (btns.length % 3 == 1) {
            ConstraintHelper.centerBetween(cs,
                    btns[0].getId(),
                    actionGroup.getId(),
                    actionGroup.getId());
            // 优先校正第一行
            i = 1;
            offset = 1;
            group = 1;
        }

        int previousGroup = 0;
        for (; i < btns.length; i++) {
            // The column within the row: 0 starts a new row at the left, 1 is the middle and 2 is
            // the right.
            int r = ((i - offset) % 3);
            if (r == 0) { // 第一列 ，当前行 第一列
                // For six buttons the fourth becomes the group start and is placed 12 dp below the
                // first; with a centered first button the second is linked below it.
                if (i != group) {
                    previousGroup = group;
                    group = i;
                }
                if (i > 0) {
                    cs.connect(btns[i].getId(),
                            ConstraintSet.TOP,
                            btns[previousGroup].getId(),
                            ConstraintSet.BOTTOM, DensityUtils2.dpToPx(12.0F));
                }
                // The left column spans from the group start to the first third guide with a
                // margin of 4.
                ConstraintHelper.alignStartColumn(cs,
                        btns[i].getId(),
                        actionGroup.getId(),
                        thirdGuide.getId(),
                        4);
            } else if (r == 1) { // 第二列 ，当前行 第二列
                // Middle and right buttons take their top from the row's first button so that a
                // row lines up.
                cs.connect(btns[i].getId(),
                        ConstraintSet.TOP,
                        btns[group].getId(),
                        ConstraintSet.TOP, 0);
                ConstraintHelper.alignMiddleColumn(cs,
                        btns[i].getId(),
                        thirdGuide.getId(),
                        twoThirdGuide.getId(),
                        4);
            } else { // 第三列 ，当前行 第三列
                cs.connect(btns[i].getId(),
                        ConstraintSet.TOP,
                        btns[group].getId(),
                        ConstraintSet.TOP, 0);
                // The right column spans from the second third guide to the group end with a
                // margin of 8, unlike the 4 used for the other columns.
                ConstraintHelper.alignEndColumn(cs,
                        btns[i].getId(),
                        twoThirdGuide.getId(),
                        actionGroup.getId(),
                        8);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared accessory menu; its actionMore item opens the same popup as the app
        // bar menu icon.
        getMenuInflater().inflate(R.menu.accessory_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the page and actionMore opens the popup; every item, handled or not, is
        // reported as consumed by returning true.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.actionMore) {
            mainPopMenu.show(menuIcon);
        }
        return true;
    }

    private void showBluetoothOffDialog() {
        // A dialog already on screen is dismissed first so that repeated calls do not stack
        // dialogs.
        if (bluetoothOffDialog != null && bluetoothOffDialog.isShowing()) {
            bluetoothOffDialog.dismiss();
        }
        // The dialog is not cancelable, so it closes only through one of its two buttons or the
        // dismiss in onResume.
        bluetoothOffDialog = new DialogBuilder.AlertDialogBuilder(this)
                .setTitle(getString(R.string.nile_bluetooth_open_notification_title))
                .setMessage(getString(R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                .addButton(getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissDialogAction(dialog, which))
                .addButton(getString(R.string.nile_bluetooth_open_notification_positive),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> openBluetoothSettings(dialog, which))
                .create();
        bluetoothOffDialog.show();
    }

    @SuppressWarnings("UnsedParams")
    private static void dismissDialogAction(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressWarnings("UnsedParams")
    private void openBluetoothSettings(DialogInterface dialog, int which) {
        // Opens the system Bluetooth settings by action string; the dialog stays up, and onResume
        // dismisses it on return once Bluetooth is on.
        Intent openBluetoothSettings = new Intent("android.settings.BLUETOOTH_SETTINGS");
        startActivity(openBluetoothSettings);
    }

    /**
     * 页面点击事件注册
     */
    @Override
    protected void initListener() {
        backIcon.setClickable(true);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A two-second throttle stops repeated taps from running finish or goBack more
                // than once.
                if (ClickThrottle.isFastClickWithin(2000L)) {
                    return;
                }
                // With no region the page simply closes; otherwise goBack returns to the host main
                // screen for that region.
                if (TextUtils.isEmpty(region)) {
                    finish();
                } else {
                    goBack();
                }
            }
        });

        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01312001");
                mainPopMenu.show(menuIcon);
            }
        });

        // The label handles reconnect taps, but onReconnectClick acts only while it shows the
        // reconnect text.
        connectionSettingLabel.setOnClickListener((v) -> onReconnectClick(v));

        touchSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01306001");
                Intent intent = new Intent(getBaseContext(), HeroTouchSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("productId", productId);
                intent.putExtra("mac", macAddress);
                // The Dora support flags are forwarded so the touch settings screen can offer the
                // matching gestures.
                intent.putExtra("isSoftwareDoraSupport", softwareDoraSupport);
                intent.putExtra("isHardwareDoraSupport", hardwareDoraSupport);
                startActivity(intent);
            }
        });
        searchHeadsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // With local find the in-app search screen opens for this device; otherwise the
                // phone-based search is opened.
                if (localFindSupported) {
                    BiReporter.appendServiceDate("oper_key", "01313001");
                    Intent intent = new Intent();
                    intent.setClass(HeroAccessoryDetailActivity.this, FindMyDeviceActivity.class);

                    intent.putExtra("mac", macAddress);
                    intent.putExtra("deviceName", deviceName);
                    intent.putExtra("prodId", productId);
                    startActivity(intent);
                } else {
                    FindMyPhoneUtils.openFindMyPhone();
                }
            }
        });

        settingButton.setOnClickListener((v) -> onSettingClick(v));

        helloMorningButton.setOnClickListener((v) -> onMorningGreetingClick(v));

        selfListenButton.setOnClickListener((v) -> onShortAudioClick(v));

        selfRemindButton.setOnClickListener((v) -> onQuickReminderClick(v));

        hearingCardButton.setOnClickListener((v) -> onHearingClick(v));

        soundQualityCapsule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01307001");
                Intent intent = new Intent(getBaseContext(), HeroSoundQualityActivity.class);
                intent.putExtra("mac", macAddress);
                intent.putExtra("productId", productId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        /* register actionUpdateCheck button on click listener event */
        updateCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01311001");
                // Set on each tap of the update button.
                isUpdateClicked = true;
                Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
                intent.putExtra("mac", macAddress);
                intent.putExtra("productId", productId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Only with a pending version does the OTA screen get the version details, which
                // onOtaVersionChecked placed in the shared OTA info.
                if (hasNewVersion) {
                    /* New Version of the device firmware */
                    intent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo()
                            .getVersionId());
                    intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
                    intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
                    intent.putExtra("isHaveNewVersion", hasNewVersion);
                    intent.putExtra("isCurrent", false);
                    intent.putExtra("isSilentUpdateOpen", silentUpdateEnabled);
                }
                startActivity(intent);
            }
        });

        /* register HelpButton on click listener event */
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01310001");
                String countryCode = CommonUtils.getCountryCode(HeroAccessoryDetailActivity.this);
                // The in-app help opens only for a domestic country code with simplified Chinese;
                // every other case goes to the host application's FAQ screen.
                if (!"OVERSEA".equalsIgnoreCase(countryCode)
                        && !"FOREIGNCLOUD".equalsIgnoreCase(countryCode)
                        && LanguageUtil.isSimplifiedChinese(HeroAccessoryDetailActivity.this)) {
                    Intent intent = new Intent(HeroAccessoryDetailActivity.this, HelpActivity.class);
                    // The help title name depends on the product id; any product other than ZAA4
                    // gets the default name.
                    intent.putExtra("deviceName", "ZAA4".equals(productId) ? "Hero-E" : "HUAWEI FreeBuds 4");
                    intent.putExtra("subProdId", subProdId);
                    intent.putExtra("prodId", productId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    // The host package may not contain this screen, so the start is wrapped and a
                    // missing activity is only logged.
                    intent.setComponent(new ComponentName(smartHomePackage,
                            "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                    try {
                        intent.putExtra("prodId", productId);
                        intent.putExtra("faqFlag", 2);
                        intent.putExtra("faqTitle", deviceName);
                        intent.putExtra("offeringCode", TypeUtils.getOfferingCode(productId));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "actionHelp.setOnClickListener Exception");
                    }
                }
            }
        });

        mainPopMenu.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View pma) {
                int id = pma.getId();
                if (id == R.id.tvDeviceSet) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(smartHomePackage,
                            "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                    try {
                        intent.putExtra("mac", macAddress);
                        intent.putExtra("otherDevice", otherDevice);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("device_new_name", deviceName);
                        String deviceAlias = DeviceInfoManager.getInstance().getDeviceAlias();
                        if (!TextUtils.isEmpty(deviceAlias)) {
                            intent.putExtra("deviceModel", deviceAlias);
                        }
                        intent.putExtra("FirmwareVersion", DeviceInfoManager.getInstance().getFirmwareVersion(macAddress));
                        // Request code 20 is matched in onActivityResult, where a returned name
                        // renames the page title.
                        startActivityForResult(intent, 20);
                        BiReporter.appendServiceDate("oper_key", "12302004");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "mainPopMenu.setListener Exception");
                    }
                }
                if (id == R.id.accessoryDeviceDelete) { // 删除设备
                    BiReporter.appendServiceDate("oper_key", "12303011");
                    showDeleteDeviceDialog();
                }
                if (id == R.id.tvClub) { // 进论坛
                    try {
                        String domain = CommonUtils.getDomain(HeroAccessoryDetailActivity.this, "domain_ailife_forum_logout");
                        // With no forum domain configured nothing opens.
                        if (domain == null || "".equals(domain)) {
                            return;
                        }
                        // Only the ZA09 product gets the extra forum path appended to the domain.
                        if ("ZA09".equals(productId)) {
                            domain += "/forum-4444-1.html";
                        }
                        LogUtils.logDebug(TAG, "pollen_club == " + domain);
                        Uri uri = Uri.parse(domain);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        BiReporter.appendServiceDate("oper_key", "12304014");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logError(TAG, "BrowerActivity Not Found");
                    }
                }
            }
        });

        npsHelper.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.nps_reject) {
                    BiReporter.appendServiceDate("oper_key", "01319002");
                } else if (id == R.id.nps_enter) {
                    NpsUtils.startNpsActivity(HeroAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(TAG, "unknown view id");
                }
            }
        });

        questionCardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The survey window is shown again only if it is not already visible.
                if (!npsHelper.isShowing()) {
                    npsHelper.show(questionCardIcon, devicePresenter.getNpsInfo());
                }
            }
        });
    }

    private void onReconnectClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01323001");
        if (getResources() == null) {
            return;
        }
        // The label also shows other texts; the tap is acted on only while it reads the reconnect
        // string, compared case-insensitively.
        String reconnectStr = getResources().getString(com.huawei.accessory.R.string.accessory_main_reconnect);
        if (!reconnectStr.equalsIgnoreCase(connectionSettingLabel.getText().toString())) {
            return;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter or an invalid address ends the tap without feedback.
        if (bluetoothAdapter == null || (!BluetoothAdapter.checkBluetoothAddress(macAddress))) {
            return;
        }
        // A disabled adapter asks the user to turn Bluetooth on instead of connecting.
        if (!bluetoothAdapter.isEnabled()) {
            showBluetoothOffDialog();
            return;
        }
        BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        if (btDevice == null) {
            return;
        }
        // A bonded device is reconnected over its profiles; an unbonded one starts pairing with
        // the current device name.
        if (!bluetoothAdapter.isEnabled() || btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            LogUtils.logInfo(TAG, "reconnect");
            BluetoothDeviceManager.getInstance().connectWithProfiles(macAddress);
            return;
        } else {
            startPairing(deviceName);
            return;
        }
    }

    private void onSettingClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01320001");
        Intent intent = new Intent(getBaseContext(), SettingActivity.class);
        intent.putExtra("mac", macAddress);
        intent.putExtra("HealthAlerts_Status", healthAlertsStatus);
        // Function 1 is always listed and function 2 is added only when health alerts are
        // supported; for example a supported device sends [1, 2].
        ArrayList<Integer> func = new ArrayList<>();
        func.add(1);
        if (healthAlertsSupported) {
            func.add(2);
        }
        intent.putIntegerArrayListExtra("Supported_Functions_List", func);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void onMorningGreetingClick(View view) {
        // Each Dora button is throttled so a double tap opens its screen once.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        BiReporter.appendServiceDate("oper_key", "01321001");
        Intent intent = new Intent(getBaseContext(), MorningGreetingsActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("mac", macAddress);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    private void onShortAudioClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        BiReporter.appendServiceDate("oper_key", "01321002");
        Intent intent = new Intent(getBaseContext(), ShortAudioActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("mac", macAddress);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    private void onQuickReminderClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        BiReporter.appendServiceDate("oper_key", "01321003");
        Intent intent = new Intent(getBaseContext(), QuickReminderActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("mac", macAddress);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    private void onHearingClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01115001");
        Intent intent = new Intent(getBaseContext(), HearingBaseSettingsActivity.class);
        intent.putExtra("HEARING_MODEL", hearingMode);
        intent.putExtra("productId", productId);
        intent.putExtra("mac", macAddress);
        // The model id sent to the hearing screen depends on the product id: ZAA4 gets one value
        // and every other product the other.
        String modelId = "ZAA4".equals(productId) ?
                "000135" : "000129";
        intent.putExtra("modelId", modelId);
        startActivity(intent);
    }

    private void showDeleteDeviceDialog() {
        // A dialog already showing is dismissed before a new one is built.
        if (deleteDeviceDialog != null && deleteDeviceDialog.isShowing()) {
            deleteDeviceDialog.dismiss();
        }

        // The builder is stored before create so onConfigurationChanged can rebuild the same
        // dialog.
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialogBuilder.setTitle(this.getResources().getString(R.string.accessory_audio_delete_device_title))
                .setMessage(this.getResources().getString(R.string.accessory_audio_delete_device))
                .setCancelable(false)
                .addButton(this.getResources().getString(R.string.accessory_audio_ota_cancel),
                        this.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> onDeleteCancel(dialog, which))
                .addButton(this.getResources().getString(R.string.accessory_audio_delete),
                        this.getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> onDeleteConfirm(dialog, which));
        deleteDeviceDialog = dialogBuilder.create();

        deleteDeviceDialog.show();
    }

    @SuppressWarnings("UnsedParams")
    private static void onDeleteCancel(DialogInterface dialog, int which) {
        BiReporter.appendServiceDate("oper_key", "12303012");
        dialog.dismiss();
    }

    @SuppressWarnings("UnusedParams")
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        // The dialog closes before the delete request starts, and the report is sent after the
        // request has been issued.
        dialog.dismiss();
        deleteDevice();
        BiReporter.appendServiceDate("oper_key", "12303013");
    }

    private void deleteDevice() {
        // Refreshes the id from the manager, which initData seeded with the launch deviceId.
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId,
                HeroAccessoryDetailActivity.this, new DeleteCallback() {
                    @Override
                    public void onSuccess(int errcode, String msg, String data) {
                        LogUtils.logDebug(TAG, "deleteDevice onSuccess code = "
                                + errcode + ",msg = " + msg + ",response = " + data);
                        // On success the presenter is told first, then this device's preference
                        // entries are cleared.
                        devicePresenter.onDeviceDeleted();
                        // The device UUID key is derived the same way as in initData but from the
                        // address rather than the id.
                        String deviceUuid = DeviceIdEncoder.hash(DeviceIdEncoder.encode(macAddress));
                        if (!StringUtils.isEmpty(deviceUuid)) {
                            SharedPreferenceUtils.remove(deviceUuid);
                        }
                        // delete device
                        String textToSpeechSwitchKey = "enableTextToSpeechkey" + deviceKeySuffix;
                        SharedPreferenceUtils.remove(textToSpeechSwitchKey);
                        SharedPreferenceUtils.remove(morningGreetingKey);
                        // The callback may run off the main thread, so finish is moved onto the UI
                        // thread.
                        HeroAccessoryDetailActivity.this.runOnUiThread(() -> {
                            finishPage();
                        });
                    }

                    private void finishPage() {
                        finish();
                    }

                    @Override
                    public void onFailure(int errcode, String msg, String data) {
                        LogUtils.logDebug(TAG, "deleteDevice onFailure errcode = "
                                + errcode + ",msg = " + msg + ",response = " + data);
                        // On failure the page stays open and only a short toast is shown.
                        ToastUtil.showShortToastText("删除设备失败");
                    }
                });
    }

    /**
     * 通道状态实现接口实现
     *
     * @param isConnect 是否连接成功
     */
    @Override
    public void onConnectState(boolean isConnect) {
        LogUtils.logInfo(TAG, "onConnectState ===  " + isConnect);
        // Every registered device card hears each connection change, including the dual-connect
        // card added in initView.
        for (CardCallback card : deviceCards) {
            card.onVisibilityChanged(isConnect);
        }
        isConnected = isConnect;
        connectionLabel.setConnectState(isConnect);
        connectionSettingLabel.setConnectState(isConnect);
        powerGroup.setConnectState(isConnect);
        actionGroup.setConnectState(isConnect);
        helpButton.refreshView();
        if (searchHeadsetButton != null) {
            // The search button is kept in its connected look whether or not the earbuds are
            // connected.
            searchHeadsetButton.setConnectState(true);
        }
        setSubHeaderAlpha(isConnect);
        if (isConnect) {
            // The stored serial number is cleared on both connect and disconnect before new device
            // info is requested.
            DeviceInfoManager.getInstance().setSerialNumber("");
            devicePresenter.requestDeviceInfo();
            devicePresenter.requestBatteryInfo();
            devicePresenter.requestVersionInfo();
            // The device is asked for local find only when the cache and earlier answers did not
            // already enable it.
            if (!localFindSupported) {
                devicePresenter.queryLocalFindDeviceCap();
            }
            // Health alerts are queried only in supported regions; the answer arrives in
            // onHealthAlertsStatus.
            if (CountryUtil.isSupportedRegion(AppConfig.getRegion())) {
                healthAlertsHelper.queryHealthAlerts(macAddress);
            }
            hideConnecting();
            connectionSettingLabel.setVisibility(View.GONE);
            powerGroup.setVisibility(View.VISIBLE);
            // The card is chosen from the flags set in initData, checkMermaidTutorial and
            // onResume.
            showMessageCard();

            // Dora and hearing abilities are queried again on every connect, so their buttons
            // follow the current device state.
            initDoraAbility();
            initHearingAbility();
        } else {
            powerGroup.setVisibility(View.GONE);
            // Power widgets are reset to -1, so stale levels are not shown while disconnected.
            resetPowerWidgets();
            updateCheckButton.setIsShowUpdate(false);
            // Retry and thread counts are reset to 4 on every disconnect.
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            DeviceInfoManager.getInstance().setSerialNumber("");
            // During a connection attempt the label keeps the connecting text; otherwise the
            // reconnect label is offered.
            if (isConnecting) {
                connectionLabel.setText(getString(R.string.accessory_connecting));
            } else {
                connectionSettingLabel.setVisibility(View.VISIBLE);
            }
            messageCard.setVisibility(View.GONE);
        }
        // The noise-control fragment hears both connect and disconnect.
        if (ancFragment != null) {
            ancFragment.onConnectionStateChanged(isConnect);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showMessageCard() {
        // The card and its enter button start visible and each branch adjusts them; when no tip
        // applies the card is hidden again.
        messageCard.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.VISIBLE);
        if (healthAlertsShown) {
            BiReporter.appendServiceDate("oper_key", "01118001");
            messageTitle.setText(getString(R.string.healthh_alerts_title_tips));
            String tips = getString(R.string.healthh_alerts_title_tips_contnt, 1, "60%");
            messageBody.setText(tips);
            // The enter button is hidden unless the language is simplified Chinese; the not-needed
            // button stays.
            if (!LanguageUtil.isSimplifiedChinese(this)) {
                enterButton.setVisibility(View.GONE);
            }
            enterButton.setText(getString(R.string.view_details));
            notNeedButton.setText(getString(R.string.accessory_update_state_success));
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01318001");
                    healthAlertsShown = false;
                    messageCard.setVisibility(View.GONE);
                    // Both buttons store the current time as the trigger time, so the 20-day wait
                    // checked in onResume starts over.
                    SharedPreferenceUtils.put(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", Long.valueOf(currentTime));
                    Intent intent = new Intent();
                    intent.putExtra("FunctionSource", 4);
                    intent.setClass(HeroAccessoryDetailActivity.this, KnowledgeViewActivity.class);
                    startActivity(intent);
                }
            });
            notNeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01318002");
                    healthAlertsShown = false;
                    messageCard.setVisibility(View.GONE);
                    SharedPreferenceUtils.put(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", Long.valueOf(currentTime));
                }
            });
        } else if (cleaningTipShown) {
            BiReporter.appendServiceDate("oper_key", "01117001");
            messageTitle.setText(getString(R.string.headphones_cleaning_text_title));
            messageBody.setText(getString(R.string.headphones_cleaning_text_body));
            enterButton.setText(getString(R.string.how_to_clean_text));
            notNeedButton.setText(getString(R.string.accessory_update_state_success));
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01317001");
                    cleaningTipShown = false;
                    messageCard.setVisibility(View.GONE);
                    // Both cleaning buttons store now as the first-entry time, so the 30-day wait
                    // checked in initData starts over.
                    SharedPreferenceUtils.put(deviceId + "FIRST_ENTER_TIME", Long.valueOf(currentTime));
                    Intent intent = new Intent();
                    intent.putExtra("FunctionSource", 1);
                    intent.setClass(HeroAccessoryDetailActivity.this, KnowledgeViewActivity.class);
                    startActivity(intent);
                }
            });
            notNeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01317002");
                    // Dismissing the cleaning tip also marks the survey as cancelled for this
                    // device key.
                    DeviceInfoManager.getInstance().setNpsCanceled(Boolean.valueOf(true), devicePresenter.getDeviceKey());
                    cleaningTipShown = false;
                    messageCard.setVisibility(View.GONE);
                    SharedPreferenceUtils.put(deviceId + "FIRST_ENTER_TIME", Long.valueOf(currentTime));
                }
            });
        } else if (tutorialShown) {
            BiReporter.appendServiceDate("oper_key", "01114001");
            messageTitle.setText(getString(R.string.tv_entry_title_text));
            // The tutorial text names the device by product id: ZA09 gets one name and any other
            // product the other.
            if ("ZA09".equals(productId)) {
                String text = getString(R.string.hero_learn_how_to_control, "HUAWEI FreeBuds 4");
                messageBody.setText(text);
            } else {
                String text = getString(R.string.hero_learn_how_to_control, "Hero-E");
                messageBody.setText(text);
            }
            enterButton.setText(getString(R.string.mermaid_tutorial));
            notNeedButton.setText(getString(R.string.mermaid_no_thanks));
            notNeedButton.setOnClickListener(v -> onTutorialDismissClick(v));
            enterButton.setOnClickListener(v -> onTutorialEnterClick(v));
        } else {
            messageCard.setVisibility(View.GONE);
        }
    }

    private void onTutorialDismissClick(View v) {
        BiReporter.appendServiceDate("oper_key", "01314002");
        messageCard.setVisibility(View.GONE);
        tutorialShown = false;
        // Storing true makes checkMermaidTutorial return early on every later launch.
        SharedPreferenceUtils.put(deviceId + "ALREADY_CLICKED_GESTURE", Boolean.valueOf(true));
    }

    private void onTutorialEnterClick(View v) {
        BiReporter.appendServiceDate("oper_key", "01314001");
        tutorialShown = false;
        messageCard.setVisibility(View.GONE);
        Intent intent = new Intent(this, HeroGestureGuidanceActivity.class);
        intent.putExtra("mac", macAddress);
        startActivity(intent);
        // The flag is stored after the guidance screen starts, so entering the tutorial also ends
        // the counting.
        SharedPreferenceUtils.put(deviceId + "ALREADY_CLICKED_GESTURE", Boolean.valueOf(true));
    }

    /**
     * 根据连接状态设置子标题透明度
     *
     */
    private void setSubHeaderAlpha(boolean isSppConnected) {
        // Disconnected sections are dimmed to 0.38 alpha and connected ones shown at full alpha.
        float alpha = isSppConnected ? 1.0f : 0.38f;
        voiceSubHeader.setAlpha(alpha);
        // The more-settings header stays at full alpha when a search method exists, matching the
        // search button that onConnectState keeps active.
        if (localFindSupported || isSpecialDevice) {
            moreSettingsSubHeader.setAlpha(1.0f);
        } else {
            LogUtils.logInfo(TAG,
                    "----------------------------------- setSubHeaderAlpha  isConnect=" + isSppConnected);
            alpha = (isSppConnected ? 1.0f : 0.38f);
            moreSettingsSubHeader.setAlpha(alpha);
        }
    }

    /**
     * 蓝牙状态事件回调实现接口
     *
     */
    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectStarted");
        // The disconnected state is applied first, and showConnecting then hides the reconnect
        // label it showed and sets the connecting text.
        onConnectState(false);
        showConnecting();
    }

    /**
     * 蓝牙状态事件回调实现接口
     *
     */
    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnected");
        onConnectState(true);
    }

    /**
     * 蓝牙状态事件回调实现接口
     *
     */
    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppDisConnected");
        // Connecting is cleared first so that onConnectState(false) shows the reconnect label
        // rather than the connecting text.
        hideConnecting();
        onConnectState(false);
    }

    /**
     * 蓝牙状态事件回调实现接口
     *
     */
    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectionFailed");
        // Same order as a disconnect, so a failed attempt also ends with the reconnect label.
        hideConnecting();
        onConnectState(false);
    }

    private void resetPowerWidgets() {
        // A level of -1 is the cleared value that onConnectState sets on disconnect.
        leftPowerWidget.setPower(-1, false);
        rightPowerWidget.setPower(-1, false);
        boxPowerWidget.setPower(-1, false);
    }

    /**
     * 更新电量回调
     *
     * @param powerOn  是否充电
     * @param level 左耳剩余电量
     */
    @Override
    public void updateLeftBattery(boolean powerOn, int level) {
        LogUtils.logInfo(TAG, "left ear power :powerOn = " + powerOn + " level = " + level);
        // Levels are clamped to 0 to 100; for example -5 becomes 0 and 120 becomes 100.
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        leftPowerWidget.setPower(level, powerOn);
        // Only the first positive level after the flag was set is reported; a level of 0 does not
        // clear it.
        if (isLeftPowerFirstReport && level > 0) {
            BiReporter.appendServiceDate("01102001", String.valueOf(level));
            isLeftPowerFirstReport = false;
        }
    }

    /**
     * 更新电量回调
     *
     * @param powerOn  是否充电
     * @param level 右耳剩余电量
     */
    @Override
    public void updateRightBattery(boolean powerOn, int level) {
        LogUtils.logInfo(TAG, "right ear power :powerOn = " + powerOn + " level = " + level);
        // Same clamping and one-time report as the left earbud, under its own key.
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        rightPowerWidget.setPower(level, powerOn);
        if (isRightPowerFirstReport && level > 0) {
            BiReporter.appendServiceDate("01102002", String.valueOf(level));
            isRightPowerFirstReport = false;
        }
    }

    /**
     * 更新电量回调
     *
     * @param powerOn  是否充电
     * @param level 盒子剩余电量
     */
    @Override
    public void updateBoxBattery(boolean powerOn, int level) {
        LogUtils.logInfo(TAG, "box power :powerOn = " + powerOn + " level = " + level);
        // Same clamping and one-time report for the case.
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        boxPowerWidget.setPower(level, powerOn);
        if (isBoxPowerFirstReport && level > 0) {
            BiReporter.appendServiceDate("01102003", String.valueOf(level));
            isBoxPowerFirstReport = false;
        }
    }

    /**
     * 固件升级更新小红点回调
     *
     * @param updateFlag 是否有新版本
     */
    @Override
    public void onOtaVersionChecked(boolean updateFlag, String versionString) {
        // The red dot and hasNewVersion follow each check result; the version string is stored
        // only when an update exists.
        updateCheckButton.setIsShowUpdate(updateFlag);
        hasNewVersion = updateFlag;
        if (updateFlag) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(versionString);
        }
    }

    /**
     * 更新电量信息
     *
     * @param batteryPercent 电量返回信息
     */
    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        if (batteryPercent != null) {
            // A non-null value is stamped with the receive time; null is still passed to the
            // manager for this address.
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(macAddress, batteryPercent);
    }

    /**
     * 固件升级弹框
     */
    @Override
    public void showOtaUpdate(String size, String version, String versionId, boolean flag) {
        // Moved to the UI thread because the update offer may arrive from a background callback.
        runOnUiThread(() -> {
            showUpdateDialog(version, size, versionId);
        });
    }

    private void showUpdateDialog(String version, String size, String versionId) {
        final String updateNow = getString(R.string.accessory_update_download_android_update);
        final String later = getString(R.string.accessory_leter);
        // An empty name is replaced by a default picked by product id before it is formatted into
        // the message.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "ZAA4".equals(productId) ? "Hero-E" : "HUAWEI FreeBuds 4";
        }
        // Locale.ROOT keeps the placeholder formatting independent of the device locale.
        String remindStr = String.format(Locale.ROOT,
                getString(R.string.accessory_newversion_dialog_remind_str),
                version, deviceName, size);
        String remindEnStr = TextFormatter.getInstance("004O", HeroAccessoryDetailActivity.this).format(percentText);

        DialogBuilder.CheckDialogBuilder checkBox = new DialogBuilder.CheckDialogBuilder(this);
        // The auto-update check box is offered only when auto update is not yet set for this
        // serial number; it starts checked and resets silentUpdateEnabled to true.
        if (!devicePresenter.isAutoUpdateSet(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdateEnabled = true;
            checkBox.setSubText(getResources().getString(R.string.nile_wifi_auto_sub))
                    .setChecked(true).setOnCheckedChangeListener((button, checked) -> onSilentUpdateToggled(button, checked));
        }
        // Three buttons: download now, show details, and later, which only dismisses.
        checkBox.setTitle(getResources().getString(R.string.accessory_check_upgrade))
                .setMessage(remindStr)
                .setSubText(remindEnStr)
                .setCancelable(false)
                .addButton(updateNow, getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> onUpdateDownloadClick(versionId, version, size, dialog, which))
                .addButton(getResources().getString(R.string.accessory_info_detail),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> onUpdateDetailClick(versionId, version, size, dialog, which))
                .addButton(later, getResources().getColor(
                        R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissUpdateDialog(dialog, which))
                .create().show();
    }

    @SuppressWarnings("UnusedParams")
    private void onSilentUpdateToggled(CompoundButton button, boolean checked) {
        silentUpdateEnabled = checked;
    }

    private void onUpdateDownloadClick(String versionId, String version, String size,
                                       DialogInterface dialog, int which) {
        dialog.dismiss();
        // Choosing download with the box checked also switches auto update on through the
        // presenter.
        if (silentUpdateEnabled) {
            devicePresenter.setAutoUpdate("1");
        }
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateEnabled);
        // need_download is what sets the download path apart from the details path, which
        // otherwise sends the same extras.
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    private void onUpdateDetailClick(String versionId, String version, String size,
                                     DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateEnabled);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    @SuppressWarnings("UnusedParams")
    private static void dismissUpdateDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * onNpsStateChanged
     *
     * @param msg 消息类型
     */
    @Override
    public void onNpsStateChanged(int msg) {
        LogUtils.logInfo(TAG, "msg = " + msg);
        // 1 shows the survey popup and the icon, 2 shows only the icon, and any other value
        // dismisses the popup and hides the icon.
        switch (msg) {
            case 1:
                questionCardIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                if (npsHelper != null) {
                    npsHelper.show(questionCardIcon, devicePresenter.getNpsInfo());
                }
                questionCardIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                questionCardIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                questionCardIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (npsHelper != null) {
                    npsHelper.dismiss();
                }
                // INVISIBLE rather than GONE keeps the icon's slot in the app bar.
                questionCardIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 本地查找设备能力查询回调
     *
     * @param ability 是否支持
     */
    @Override
    public void onLocalFindCapability(int ability) {
        LogUtils.logInfo(TAG, "----------------------------------- 0   onLocalFindDeviceCapResult  ability=" + ability);
        // Once local find is on, later answers are ignored, so a cached 1 cannot be switched off
        // by a query.
        if (localFindSupported) {
            return;
        }
        LogUtils.logInfo(TAG, "----------------------------------- 1   onLocalFindDeviceCapResult  ability=" + ability);
        // Only an ability of 1 enables the feature, and the grid is rebuilt only when it becomes
        // enabled.
        localFindSupported = (ability == 1);
        if (localFindSupported) {
            actionGroup.post(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            });
        }
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // currentTime is refreshed so both tip timers and the stored times use this resume's
        // clock.
        currentTime = System.currentTimeMillis();
        // With no stored trigger time the default equals now, which is then saved, so the first
        // resume starts the 20-day window.
        long healthAlertsFirstEnterTime = SharedPreferenceUtils
                .get(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", Long.valueOf(currentTime)).longValue();
        if (healthAlertsFirstEnterTime == currentTime) {
            SharedPreferenceUtils.put(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", Long.valueOf(healthAlertsFirstEnterTime));
        }
        // 超过20天后提示健康提醒
        if (currentTime - healthAlertsFirstEnterTime > 1728000000L
                && CountryUtil.isSupportedRegion(AppConfig.getRegion())) {
            healthAlertsShown = true;
        }
        // With Bluetooth off the dialog is shown and nothing else runs.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            showBluetoothOffDialog();
            return;
        }
        // With Bluetooth on again, a dialog left from before the trip to settings is closed.
        if (bluetoothOffDialog != null && bluetoothOffDialog.isShowing()) {
            bluetoothOffDialog.dismiss();
            return;
        }
        LogUtils.logInfo(TAG, "do nothing for logic of dialog");
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop()");
    }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        if (data != null) {
            extras = data.getExtras();
            // Request code 100 refreshes the presenter only when the returned result string is
            // "true".
            if (requestCode == 100 && extras != null) {
                if ("true".equals(extras.getString("result"))) {
                    devicePresenter.refresh();
                }
            } else if (requestCode == 20) {
                newDeviceName = data.getStringExtra("device_name");
                if (!TextUtils.isEmpty(newDeviceName)) {
                    deviceName = newDeviceName;
                    appBarTitle.setText(deviceName + "");
                }
            } else {
                LogUtils.logVerbose(TAG, "requestCodeIsNotSatisfied");
            }
        }
    }

    /**
     * goBack
     */
    private void goBack() {
        Intent intent = new Intent();
        // Only the two known region values lead to a host main screen; any other value just closes
        // the page.
        if ("domestic".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug(TAG, "hero goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug(TAG, "hero goBack DOMESTIC = " + region);
        } else {
            LogUtils.logDebug(TAG, "regionIsNotSatisfied");
            finish();
            return;
        }
        // CLEAR_TOP brings the existing main screen forward and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "返回error Exception");
        } finally {
            // The page closes in finally, so it closes even when the main screen cannot be
            // started.
            finish();
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Each cached level above 0 is reported before the base class is torn down.
        if (rightPowerWidget.getCachePowerLevel() > 0) {
            BiReporter.appendServiceDate("01202002", String.valueOf(rightPowerWidget.getCachePowerLevel()));
        }
        if (leftPowerWidget.getCachePowerLevel() > 0) {
            BiReporter.appendServiceDate("01202001", String.valueOf(leftPowerWidget.getCachePowerLevel()));
        }
        if (boxPowerWidget.getCachePowerLevel() > 0) {
            BiReporter.appendServiceDate("01202003", String.valueOf(boxPowerWidget.getCachePowerLevel()));
        }
        super.onDestroy();
        // Clears the OTA back command state and marks the detail page closed, matching the state
        // set in onCreate.
        CommandState.COMMAND_STATE_BACK_OTA.setState(0);
        DeviceStateManager.getInstance().setDetailPageState(0);
        if (doraPresenter != null) {
            doraPresenter.destroy();
        }
    }

    /**
     * Hides the reconnect label, shows the progress bar and sets isConnecting, which
     * onConnectState reads.
     */
    private void showConnecting() {
        connectionSettingLabel.setVisibility(View.GONE);
        connectProgress.setVisibility(View.VISIBLE);
        isConnecting = true;
        connectionLabel.setText(getString(R.string.accessory_connecting));
    }

    private void hideConnecting() {
        // Clears the connecting flag and brings the reconnect label back; onConnectState hides the
        // label again on a successful connection.
        isConnecting = false;
        connectProgress.setVisibility(View.GONE);
        connectionSettingLabel.setVisibility(View.VISIBLE);
    }

    /**
     * onEvent
     *
     * @param event event
     */
    @Override
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            case 45066:
                // Only a String payload equal to this page's address closes all accessory
                // activities; other addresses are ignored.
                if (!(event.getData() instanceof String)) {
                    return;
                }
                String mac = (String) event.getData();
                if (TextUtils.isEmpty(mac) || !mac.equals(macAddress)) {
                    return;
                }
                AccessoryActivityManager.getInstance().finishAllActivities();
                break;
            case 16385:
                // The survey process starts only once the presenter exists, which initData
                // ensures.
                if (devicePresenter == null) {
                    return;
                }
                LogUtils.logInfo(TAG, "startNpsProcess");
                devicePresenter.startNpsProcess(this, devicePresenter);
                break;
            default:
                break;
        }
    }

    /**
     * 屏幕旋转或适配处理
     *
     * @param newConfig 旋转方向
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is anchored to the old layout, so it is dismissed on any configuration change.
        if (mainPopMenu != null) {
            mainPopMenu.dismiss();
            mainPopMenu.isShowing();
        }
        // A delete dialog on screen is cancelled and rebuilt from the saved builder so it is laid
        // out for the new configuration.
        if (deleteDeviceDialog != null && deleteDeviceDialog.isShowing()) {
            deleteDeviceDialog.cancel();
            if (dialogBuilder != null) {
                deleteDeviceDialog = dialogBuilder.create();
                deleteDeviceDialog.show();
            }
        }
        if (actionGroup == null) {
            return;
        }
        // The 200 ms delay lets the layout pass for the new configuration run first, because
        // adjustQuickSettingLayout reads the root layout's new width.
        actionGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustQuickSettingLayout();
            }
        }, 200L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rule as the app bar back icon: no region closes the page,
        // otherwise goBack runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(region)) {
                finish();
            } else {
                goBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Presenters are released on every call, including the one that starts the exit animation.
        if (devicePresenter != null) {
            devicePresenter.release();
            devicePresenter.detach();
        }
        if (hearingPresenter != null) {
            hearingPresenter.release();
        }
        int orientation = getResources().getConfiguration().orientation;
        Intent intent = this.getIntent();
        boolean isClick = true;
        if (intent != null) {
            // The animation flag defaults to true, so only an explicit false skips the exit
            // animation.
            isClick = this.getIntent().getBooleanExtra(AccessoryConstants.EXTRA_ANIMATION_FLAG, true);
        }
        // No animation, landscape orientation, or a false flag closes the page at once; otherwise
        // the helper's end listener closes it after the exit animation.
        if (!isClick || animationHelper == null || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        } else {
            animationHelper.startExitAnimation();
        }
        // A popup still showing is dismissed so it does not outlive the page.
        if (mainPopMenu != null && mainPopMenu.isShowing()) {
            mainPopMenu.dismiss();
        }
    }

    /**
     * on health-service card status change
     */
    @Override
    public void onHealthAlertsStatus(boolean supported, boolean status) {
        // The manager is initialised the first time support is reported, and never again for this
        // page.
        if (!healthAlertsSupported && supported) {
            healthAlertsSupported = true;
            HealthAlertsManager.getInstance().init(this, productId, macAddress);
        }
        // The status is only taken from reports that say health alerts are supported.
        if (supported) {
            healthAlertsStatus = status;
        }
    }

    /**
     * No action on health card visibility changes.
     */
    public void onHealthCardVisibilityChanged(boolean priority, boolean visibility) {
    }

    /**
     * No action on data changes.
     */
    public void onDataChanged() {

    }
}
