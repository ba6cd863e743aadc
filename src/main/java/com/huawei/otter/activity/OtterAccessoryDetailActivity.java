/*
 * Runs the detail screen for a pair of earphones and their case. It reads the device identity from
 * the launching intent, builds an OtterResultHandler presenter and an AncFragment, and then
 * repaints the battery widgets, connection labels, update badge and message card as the base class
 * and the presenter report SPP connection changes, battery levels, OTA results, NPS state and
 * health-alert support. initData needs the intent captured in initView, and initListener needs the
 * mainPopMenu and npsHelper those two create, so they must run in that order. The quick-setting
 * buttons are repositioned by adjustQuickSettingLayout from the shared flags settingVisible,
 * layoutReady, touchSettingEnabled and updateEnabled. Closing goes through the overridden finish,
 * which releases the presenter and may play an exit animation before the real finish.
 */
package com.huawei.otter.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.huawei.accessory.AppConfig;
import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.R;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.base.bean.honor.HonorNpsBean;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.selfservice.ui.HelpActivity;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.selfservice.ui.remotedetection.UserPrivacyStatementActivity;
import com.huawei.accessory.selfservice.common.RateLimiter;
import com.huawei.accessory.ui.nps.NpsActivity;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.nps.NpsPopWindow;
import com.huawei.accessory.ui.nps.NpsUtils;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.DensityUtils2;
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
import com.huawei.commonutils.layout.ConstraintSetUtils;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.accessory.widget.PowerWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.otter.device.OtterResultHandler;
import com.huawei.otter.ui.mine.OtterTouchSettingActivity;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.healthalerts.HealthAlertsCallback;
import com.huawei.productfeature.healthalerts.HealthAlertsHelper;
import com.huawei.productfeature.healthalerts.HealthAlertsManager;
import com.huawei.productfeature.setting.SettingActivity;
import com.huawei.productfeature.weardetection.WearDetectionPresenter;
import com.huawei.productfeature.weardetection.WearDetectionView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OtterAccessoryDetailActivity extends BaseDeviceDetailActivity implements DeviceStateCallback,
        HealthAlertsCallback, WearDetectionView {

    private static final String LOG_TAG = "OtterAccessoryDetailActivity";

    /**
     * Static, so every instance of this activity shares it; initData and onReconnectClick both
     * refresh it from BluetoothAdapter.getDefaultAdapter(), which returns null on hardware without
     * Bluetooth.
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Created in initData and used by nearly every callback; the null checks in finish and onEvent
     * cover calls that arrive before initData has run.
     */
    protected OtterResultHandler presenter;

    /**
     * UI of power widget corresponding to the left earphone.
     */
    private PowerWidget tabLeftWidget;

    /**
     * Right earplug power control
     */
    private PowerWidget tabRightWidget;

    /**
     * Battery power widget
     */
    private PowerWidget tabBoxWidget;
    /**
     * Holds the three power widgets; onConnectState shows it only while connected and hides it on
     * disconnect.
     */
    private PowerGroupWidget powerGroupWidget;
    /**
     * Shows the connection status text; showConnecting overwrites it with the connecting string.
     */
    private ConnectionLabel connectionStateLabel;
    /**
     * Acts as the reconnect link; onReconnectClick ignores clicks unless its text equals the
     * reconnect string.
     */
    private ConnectionLabel connectionSettingLabel;

    private TextView messageTitle;
    private TextView messageBody;
    private TextView acceptButton;
    private TextView rejectButton;
    private Guideline guidelineCenter;
    private Guideline guidelineThird;
    private Guideline guidelineTwoThird;
    private CarButtonWidget touchSettingButton;
    private CarButtonWidget settingButton;
    private CarButtonWidget updateCheckButton;
    protected CarButtonWidget helpButton;
    private ImageView thirdIcon;
    /**
     * Connection status
     */
    private ProgressBar connectProgressBar;
    /**
     * Used as the title, the FAQ title and the update-dialog text; it is replaced by the intent
     * extra in initData and by a rename result in onActivityResult.
     */
    private String deviceName = "Demo";
    private TextView titleView;
    private ImageView backIcon;
    private ImageView menuIcon;
    private String subProdId;
    private boolean updateClicked = false;
    /**
     * Set true the first time adjustQuickSettingLayout runs; before that, shouldShowSettingButton
     * always reports a change so that a layout pass gets scheduled.
     */
    private boolean layoutReady = false;

    /**
     * Built in initData with productId, so initListener, which attaches its click listener, must
     * run after initData.
     */
    protected MoreMenuPopup mainPopMenu;

    /**
     * Shared by the NPS card and the health-alert card; updateMessageCard decides which one, if
     * either, it shows.
     */
    private ConstraintLayout messageCard;
    /**
     * Set only for product "ZB05" when onNpsStateChanged receives 1, and cleared when either card
     * button is pressed.
     */
    private boolean showNpsCard = false;
    /**
     * Set in onResume once the stored trigger time is more than 20 days old; it only takes effect
     * the next time updateMessageCard runs.
     */
    private boolean showHealthAlertCard = false;
    /**
     * Tracks whether settingButton is currently shown; shouldShowSettingButton writes it and
     * adjustQuickSettingLayout reads it to pick a layout branch.
     */
    private boolean settingVisible = false;
    /**
     * Cleared only for product "ZB05" in initData; the touch setting button itself stays visible,
     * and this flag only changes how adjustQuickSettingLayout places it.
     */
    private boolean touchSettingEnabled = true;

    /**
     * Read from the intent; when it is empty, back navigation just finishes, otherwise goBack
     * starts the matching home activity.
     */
    private String region;

    /**
     * Device name
     */
    private String newDeviceName = "";

    /**
     * Kept so a second delete request or a configuration change can dismiss or rebuild the dialog
     * that is showing.
     */
    private DialogBuilder deleteDialog;

    /**
     * Kept after the first create so onConfigurationChanged can build a fresh dialog from the same
     * builder after a rotation.
     */
    private DialogBuilder.AlertDialogBuilder deleteDialogBuilder;

    /**
     * Taken from the intent, then overwritten in deleteDevice with the hardware version held by
     * DeviceInfoManager; it also prefixes the health-alert trigger time key.
     */
    private String deviceId;

    private boolean registered;

    private String smartHomePackage;

    /**
     * Set by setSwitchChecked; when true, 1 is added to the feature list passed to
     * SettingActivity.
     */
    private boolean supportsFeatureOne = false;

    /**
     * Set on the first positive health-alert status; when true, 2 is added to the feature list,
     * and the guard on it keeps HealthAlertsManager registration to a single call.
     */
    private boolean supportsFeatureTwo = false;

    private ActionGroupWidget actionGroupWidget;

    private String productId;

    private ImageView demoLogIcon;

    /**
     * Holds the Bluetooth-off dialog so that showBluetoothOffDialog never stacks two copies and
     * onResume can dismiss it once Bluetooth is back on.
     */
    private DialogBuilder reconnectDialog;

    private WearDetectionPresenter wearDetector;

    /**
     * Stays null when the mac is not a valid Bluetooth address; in that case wearDetector is
     * queried with null.
     */
    private BluetoothDevice remoteDevice;

    /**
     * Non-null only when the screen was opened from a card click with source bounds; finish uses
     * it to decide between the exit animation and a direct finish.
     */
    private AnimationHelper animationHelper;
    private LinearLayout rootContentLayout;
    private FrameLayout clickCardLayout;
    private ImageView clickCardContainer;

    /**
     * True between showConnecting and hideConnecting; onConnectState(false) reads it to choose
     * between the connecting text and the reconnect link.
     */
    private boolean connecting = false;

    // need update
    private boolean updateEnabled = true;

    private ViewStub thirdIconContainer;

    private NpsPopWindow npsHelper;

    /**
     * The launching intent, captured in initView and read by initData.
     */
    private Intent intent;

    private Serializable otherDevice;

    /**
     * The time of the latest onResume, in milliseconds; the health-card buttons store it to
     * restart the 20-day wait.
     */
    private long triggerTime;

    private HealthAlertsHelper healthAlertsHelper;

    /**
     * Used as the default until onOtaCheckResult formats the threshold from an OTA check; it is
     * shown as the battery note in the update dialog.
     */
    private String batteryThreshold = "20%";

    private ScrollView scrollContent;
    /**
     * Shown in place of scrollContent while the privacy dialog is pending, and swapped back in
     * onPrivacyAgree.
     */
    private LinearLayout progressLayout;

    private DialogBuilder privacyDialog;

    private boolean unusedFlag = true;

    /**
     * Follows the checkbox in the privacy dialog; onPrivacyAgree turns it into "1" or "0" for auto
     * update and also stores it.
     */
    private boolean silentUpdate = true;

    /**
     * Follows the checkbox in the update dialog and is passed to the OTA activities;
     * showUpdateDialog resets it to true whenever it shows that checkbox.
     */
    private boolean silentUpdateOpen = true;

    private AncFragment ancFragment;

    private int lastState = -1;

    // Whether a new firmware version is available
    private boolean hasNewVersion = false;

    /**
     * Updated only when the helper reports a valid state, and passed to SettingActivity.
     */
    private boolean healthAlertsStatus = false;

    /**
     * Marks the activity as active (1) for DeviceStateManager; onDestroy sets it back to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceStateManager.getInstance().setActivityState(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_OTTER);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.accessory_main_bg));
        DeviceInfoManager.getInstance().setPriority(2);
    }

    // Initialize AncFragment
    private void initFragment() {
        // Looking the fragment up first reuses the instance the FragmentManager restores after
        // recreation, so a second AncFragment is not added to the container; productId must
        // already be read, so this runs from initData.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(com.huawei.otter.R.id.fragment_container);
        if (fragment instanceof AncFragment) {
            ancFragment = (AncFragment) fragment;
        }
        if (ancFragment == null) {
            ancFragment = AncFragment.newInstance(productId);
            fragmentManager.beginTransaction().add(com.huawei.otter.R.id.fragment_container, ancFragment).commit();
        }
    }

    /**
     * Supplies the layout that the base class inflates before initView looks up these ids.
     */
    @Override
    protected int getLayoutId() {
        return com.huawei.otter.R.layout.otter_activity_main_wear;
    }

    /**
     * Binds the views and captures the launching intent, which initData reads later.
     */
    @Override
    protected void initView() {
        intent = getIntent();
        npsHelper = new NpsPopWindow(this);
        HwAdvancedCardView circleView = findViewById(com.huawei.otter.R.id.connect_state_FrameLayout);
        circleView.setClickAnimationEnable(false);

        tabLeftWidget = findViewById(com.huawei.otter.R.id.tabLeft);
        tabRightWidget = findViewById(com.huawei.otter.R.id.tabRight);
        tabBoxWidget = findViewById(com.huawei.otter.R.id.tabBox);
        powerGroupWidget = findViewById(com.huawei.otter.R.id.powerGroup);
        actionGroupWidget = findViewById(com.huawei.otter.R.id.actionLayoutParent);
        connectionStateLabel = findViewById(com.huawei.otter.R.id.tvConnectionState);
        connectionSettingLabel = findViewById(com.huawei.otter.R.id.tvConnectionSetting);
        guidelineCenter = findViewById(com.huawei.otter.R.id.guid_center);
        guidelineThird = findViewById(com.huawei.otter.R.id.guid_third);
        guidelineTwoThird = findViewById(com.huawei.otter.R.id.guid_two_third);
        touchSettingButton = findViewById(com.huawei.otter.R.id.actionTouchSetting);
        settingButton = findViewById(com.huawei.otter.R.id.actionSetting);
        updateCheckButton = findViewById(com.huawei.otter.R.id.actionUpdateCheck);
        helpButton = findViewById(com.huawei.otter.R.id.actionHelp);
        connectProgressBar = findViewById(com.huawei.otter.R.id.connect_progressBar);
        messageCard = findViewById(com.huawei.otter.R.id.layout_message_card);
        messageTitle = findViewById(com.huawei.otter.R.id.tv_message_title);
        messageBody = findViewById(com.huawei.otter.R.id.tv_message_body);
        acceptButton = findViewById(com.huawei.otter.R.id.tv_enter);
        rejectButton = findViewById(com.huawei.otter.R.id.tv_not_need);
        demoLogIcon = findViewById(com.huawei.otter.R.id.iv_demo_log);

        initAppBar();

        rootContentLayout = findViewById(com.huawei.otter.R.id.root_content_layout);
        clickCardLayout = findViewById(com.huawei.otter.R.id.click_card_frameLayout);
        clickCardContainer = findViewById(com.huawei.otter.R.id.click_card_container);
        // Posted instead of called directly so that it runs after the current layout pass; inline,
        // rootContentLayout.getWidth() could still be 0 and the column count would be wrong.
        actionGroupWidget.post(new Runnable() {
            @Override
            public void run() {
                adjustQuickSettingLayout();
            }
        });

        scrollContent = findViewById(com.huawei.otter.R.id.scroll_content);
        progressLayout = findViewById(com.huawei.otter.R.id.linear_progress);
    }

    /**
     * Inflates the back, menu and third-icon ViewStubs of the app bar; a ViewStub can be inflated
     * only once, so this must run a single time per activity.
     */
    private void initAppBar() {
        // titlebar
        ViewGroup appBar = findViewById(com.huawei.otter.R.id.main_appbar);
        // Back
        ViewStub backIconContainer = appBar.findViewById(com.huawei.otter.R.id.hwappbarpattern_navigation_icon_container);
        // inflate replaces the stub with its layout, so the icon is looked up in the returned
        // view, not in the stub.
        View backIconView = backIconContainer.inflate();
        backIcon = backIconView.findViewById(com.huawei.otter.R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(com.huawei.otter.R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);

        // title
        titleView = appBar.findViewById(com.huawei.otter.R.id.hwappbarpattern_title);

        // Menu
        ViewStub menuIconContainer = appBar.findViewById(com.huawei.otter.R.id.hwappbarpattern_menu_icon_container);
        View menuIconView = menuIconContainer.inflate();
        menuIcon = menuIconView.findViewById(com.huawei.otter.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(com.huawei.otter.R.drawable.ic_menu_more);
        menuIcon.setVisibility(View.VISIBLE);

        View thirdContainer = findViewById(com.huawei.otter.R.id.main_appbar);
        thirdIconContainer = thirdContainer.findViewById(com.huawei.otter.R.id.hwappbarpattern_third_icon_container);
        // The third icon is left with its layout default visibility; onNpsStateChanged later sets
        // its image and shows or hides it.
        View iconView = thirdIconContainer.inflate();
        thirdIcon = iconView.findViewById(com.huawei.otter.R.id.hwappbarpattern_third_icon);
    }

    @Override
    protected void initData() {
        // Lets the screen run standalone: when no host app context was set, DeviceInfoManager is
        // initialized with this activity.
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug(LOG_TAG, "SmartHome Context is null,Demo Start self init");
            // init
            DeviceInfoManager.getInstance().initialize(this);
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no extras, mac, productId and deviceId stay unset, and the presenter below receives
        // those unset values.
        if (intent.getExtras() != null) {
            mac = intent.getStringExtra("mac");

            productId = intent.getStringExtra("productId");
            subProdId = intent.getStringExtra("subProdId");
            if (!TextUtils.isEmpty(productId)) {
                PicassoUtils.loadProductImage(demoLogIcon, productId, subProdId);
            }

            deviceId = intent.getStringExtra("deviceId");
            region = intent.getStringExtra("region");

            deviceName = intent.getStringExtra("deviceName");
            otherDevice = intent.getSerializableExtra("otherDevice");
            registered = intent.getBooleanExtra("registered", false);
            LogUtils.logDebug(LOG_TAG, "isRegistered  ===  " + registered);
            // The "TEST" extra defaults to true, so the remote service manager is initialized only
            // when the caller passes false explicitly.
            if (!intent.getBooleanExtra("TEST", true)) {
                RemoteServiceManager.getInstance().init(this);
            }
            if (needEnterAnimation(intent)) {
                initSourceAnimation(intent);
            }
            // For product "ZB05", a per-device preference keyed by mac + "privacy_statement_key"
            // records whether the privacy statement was accepted, and for which device id.
            if ("ZB05".equals(productId)) {
                if (!SharedPreferenceUtils.contains(mac + "privacy_statement_key")) {
                    showPrivacyDialog();
                } else {
                    // The key exists here, so the "0" default is not expected to be used.
                    String hardwareVersion = SharedPreferenceUtils.get(mac + "privacy_statement_key", "0");
                    // A stored value equal to deviceId means the statement was already accepted
                    // for this device, so nothing happens.
                    if (!TextUtils.equals(deviceId, hardwareVersion)) {
                        // When the stored value is a valid Bluetooth address and deviceId is not,
                        // the stored entry is migrated to deviceId without asking again; any other
                        // mismatch drops the entry and shows the dialog again.
                        if (BluetoothAdapter.checkBluetoothAddress(hardwareVersion)
                                && !BluetoothAdapter.checkBluetoothAddress(deviceId)) {
                            SharedPreferenceUtils.put(mac + "privacy_statement_key", deviceId);
                        } else {
                            SharedPreferenceUtils.remove(mac + "privacy_statement_key");
                            showPrivacyDialog();
                        }
                    }
                }
            }
        }
        // Created here rather than in initView because it needs productId from the intent.
        mainPopMenu = new MoreMenuPopup(this, productId);

        // ZB05 hides help, and also update check for overseas country codes. The touch setting
        // button stays shown; touchSettingEnabled and updateEnabled only feed
        // adjustQuickSettingLayout.
        if ("ZB05".equals(productId)) {
            helpButton.setVisibility(View.GONE);
            touchSettingEnabled = false;

            // Overseas detection relies on the "OVERSEA" and "FOREIGNCLOUD" country codes,
            // compared ignoring case; the same test gates the help route and the privacy-dialog
            // text.
            String countryCode = CommonUtils.getCountryCode(this);
            if ("OVERSEA".equalsIgnoreCase(countryCode) || "FOREIGNCLOUD".equalsIgnoreCase(countryCode)) {
                updateCheckButton.setVisibility(View.GONE);
                updateEnabled = false;
            }
        }

        // Must follow the productId read above, because a new AncFragment is created with it.
        initFragment();

        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }
        // Built before onResume queries it; onResume and onConnectState both call
        // queryAvailability on it.
        wearDetector = new WearDetectionPresenter(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice rejects malformed addresses, so the address is checked first and
        // remoteDevice stays null on bad input.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            remoteDevice = adapter.getRemoteDevice(mac);
        }
        healthAlertsHelper = new HealthAlertsHelper(this);
        // The presenter is given the device identity before it is registered with the base class
        // as the data callback, so incoming data is handled with the right mac and product.
        presenter = new OtterResultHandler(this);
        presenter.setMac(mac);
        presenter.setProductId(productId);
        presenter.setRegistered(registered);
        presenter.setDeviceId(deviceId);
        setDataCallback(presenter.getDataCallback());

        // Turned off until later callbacks ask for a refresh.
        presenter.setNeedRefresh(false);

        // ancFragment is set by initFragment, so this null check only matters if the fragment
        // could not be created.
        if (ancFragment != null) {
            ancFragment.initANCFragment(this, mac);
        }
        // Read from DeviceInfoManager; the help and device-settings entries build explicit
        // components in this package.
        smartHomePackage = DeviceInfoManager.getInstance().getAppPackageName();
        // The current time is recorded per mac, formatted as "yyyy-MM-dd HH:mm:ss", as the NPS
        // first-seen time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowDate = simpleDateFormat.format(new Date());
        DeviceInfoManager.getInstance().setNpsFirstTime(nowDate, presenter.getMac());
        // A device UUID is generated only when the presenter holds a non-empty mac.
        if (!StringUtils.isEmpty(presenter.getMac())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(presenter.getMac());
        }
        // Hardware version is set to deviceId here; onPrivacyAgree and deleteDevice read it back
        // later.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
    }

    /**
     * Initializes the animation displayed when the device card is clicked.
     *
     * @param intent intent
     */
    protected void initSourceAnimation(Intent intent) {
        // Without an intent the helper stays null, so finish falls back to a plain finish.
        if (intent == null) {
            LogUtils.logWarn(LOG_TAG, "intent is null");
            return;
        }
        Rect rect = intent.getSourceBounds();
        boolean boolFromOnClick = intent.getBooleanExtra("isClick", false);
        ViewGroup viewContent = findViewById(android.R.id.content);
        if (viewContent == null) {
            animationHelper = null;
            LogUtils.logWarn(LOG_TAG, "view is null");
            return;
        }
        // Check whether the device card is clicked and whether device card information exists.
        if (boolFromOnClick && rect != null) {
            // The content stays invisible until the enter animation has expanded the card into the
            // full page.
            viewContent.setVisibility(View.INVISIBLE);
            animationHelper = new AnimationHelper(rect, viewContent);
            animationHelper.setContentLayout(rootContentLayout);
            animationHelper.setCardLayout(clickCardLayout);
            animationHelper.setCardImage(clickCardContainer);
            // The exit animation ends here: the real Activity.finish runs, bypassing the
            // overridden finish so that the presenter is not released a second time, and the
            // default transition is replaced with no animation.
            animationHelper.setAnimationEndListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    OtterAccessoryDetailActivity.super.finish();
                    overridePendingTransition(com.huawei.otter.R.anim.no_anim, com.huawei.otter.R.anim.no_anim);
                }
            });
            animationHelper.startEnterAnimation();
        } else {
            // Without a click origin the page is shown at once and no exit animation will run.
            viewContent.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn(LOG_TAG, "not from click");
        }
    }

    /**
     * PopUp bluetooth off dialog
     */
    private void showBluetoothOffDialog() {
        // Any previous copy is dismissed first, so repeated onResume calls with Bluetooth off
        // never stack dialogs.
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
        // Not cancelable, so the user has to pick cancel or open settings.
        reconnectDialog = new DialogBuilder.AlertDialogBuilder(this)
                .setTitle(getString(com.huawei.otter.R.string.nile_bluetooth_open_notification_title))
                .setMessage(getString(com.huawei.otter.R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                .addButton(getString(com.huawei.otter.R.string.accessory_audio_ota_cancel), getResources().
                        getColor(com.huawei.otter.R.color.smarthome_functional_blue), (dialog, which) -> dialog.dismiss())
                .addButton(getString(com.huawei.otter.R.string.nile_bluetooth_open_notification_positive), getResources().
                        getColor(com.huawei.otter.R.color.smarthome_functional_blue), (dialog, which) -> {
                    // Opens the system Bluetooth settings; once Bluetooth is on, the next onResume
                    // dismisses this dialog.
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                }).create();
        reconnectDialog.show();
    }

    /**
     * Wires every button and menu entry; mainPopMenu and npsHelper must already exist, which
     * initView and initData guarantee.
     */
    @Override
    protected void initListener() {
        backIcon.setClickable(true);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within 2000 ms of the previous one are ignored, so a double tap cannot
                // start goBack twice.
                if (ClickThrottle.isFastClickWithin(2000L)) {
                    return;
                }

                // Same rule as onKeyDown: no region means a plain finish, otherwise goBack returns
                // to the host home screen.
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
            public void onClick(View view) {
                mainPopMenu.show(menuIcon);
                BiReporter.report("oper_key", "01312001");
            }
        });

        // All reconnect logic sits in onReconnectClick, which checks the label text first.
        connectionSettingLabel.setOnClickListener(view -> onReconnectClick(view));

        touchSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.report("oper_key", "01306001");
                // FLAG_ACTIVITY_NEW_TASK is set with SINGLE_TOP, so an instance already at the top
                // is reused.
                Intent intent = new Intent(getBaseContext(), OtterTouchSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("productId", productId);
                intent.putExtra("mac", mac);
                startActivity(intent);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.report("oper_key", "01320001");
                Intent intent = new Intent(getBaseContext(), SettingActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("HealthAlerts_Status", healthAlertsStatus);
                // The list tells SettingActivity which optional features to offer: for example,
                // both flags true gives [1, 2], and neither gives an empty list.
                ArrayList<Integer> featuresFunctions = new ArrayList<>();
                if (supportsFeatureOne) {
                    featuresFunctions.add(1);
                }
                if (supportsFeatureTwo) {
                    featuresFunctions.add(2);
                }
                intent.putIntegerArrayListExtra("Supported_Functions_List", featuresFunctions);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        updateCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.report("oper_key", "01311001");
                // The flag is recorded when the user opens the update check.
                updateClicked = true;
                Intent intent = new Intent(OtterAccessoryDetailActivity.this, AudioOtaCheckActivity.class);
                intent.putExtra("mac", mac);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Version extras are attached only when onOtaVersionChecked has reported a newer
                // version; otherwise the check activity receives only the mac.
                if (hasNewVersion) {
                    intent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
                    intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
                    intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
                    intent.putExtra("isHaveNewVersion", hasNewVersion);
                    intent.putExtra("isCurrent", false);
                    intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
                }
                startActivity(intent);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.report("oper_key", "01310001");

                // The in-app HelpActivity is used only for a domestic country code, simplified
                // Chinese and product "ZA08"; every other case goes to the FAQ activity in the
                // host package.
                String countryCode = CommonUtils.getCountryCode(OtterAccessoryDetailActivity.this);
                if (!"OVERSEA".equalsIgnoreCase(countryCode) && !"FOREIGNCLOUD".equalsIgnoreCase(countryCode)
                        && LanguageUtil.isSimplifiedChinese(OtterAccessoryDetailActivity.this) && "ZA08".equals(productId)) {
                    Intent faqIntent = new Intent(OtterAccessoryDetailActivity.this, HelpActivity.class);
                    faqIntent.putExtra("deviceName", "HUAWEI FreeBuds 4i");
                    faqIntent.putExtra("subProdId", subProdId);
                    faqIntent.putExtra("prodId", productId);
                    startActivity(faqIntent);
                } else {
                    // The FAQ activity is named explicitly in smartHomePackage; if that package
                    // lacks it, the ActivityNotFoundException is only logged.
                    Intent faqIntent = new Intent();
                    faqIntent.setComponent(new ComponentName(smartHomePackage,
                            "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                    try {
                        faqIntent.putExtra("prodId", productId);
                        faqIntent.putExtra("faqFlag", 2);
                        faqIntent.putExtra("faqTitle", deviceName);
                        faqIntent.putExtra("offeringCode", TypeUtils.getOfferingCode(productId));
                        startActivity(faqIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(LOG_TAG, "ActivityNotFoundException  FAQActivity");
                    }
                }
            }
        });

        mainPopMenu.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Menu entries are told apart by view id; an unknown id is only logged.
                if (id == com.huawei.otter.R.id.tvDeviceSet) {
                    // Device settings
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(smartHomePackage,
                                "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                        intent.putExtra("mac", mac);
                        intent.putExtra("otherDevice", otherDevice);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("device_new_name", deviceName);
                        intent.putExtra("FirmwareVersion", DeviceInfoManager.getInstance().getFirmwareVersion(mac));
                        // Request code 20 links this launch to onActivityResult, which takes a new
                        // name from the result and retitles the page.
                        startActivityForResult(intent, 20);
                        BiReporter.report("oper_key", "12302004");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(LOG_TAG, "ActivityNotFoundException  AccessoryDeviceSettingActivity");
                    }
                } else if (id == com.huawei.otter.R.id.accessoryDeviceDelete) {
                    // Delete device
                    BiReporter.report("oper_key", "12303011");
                    showDeleteDialog();
                } else if (id == com.huawei.otter.R.id.tvClub) {
                    // Pollen Club
                    try {
                        String domain = CommonUtils.getDomain(OtterAccessoryDetailActivity.this, "domain_ailife_forum_logout");
                        // A null or empty domain leaves the click without effect.
                        if (domain == null || "".equals(domain)) {
                            return;
                        }
                        // The forum page path is appended to the configured domain and opened
                        // through ACTION_VIEW.
                        String url = domain + "/forum-4429-1.html";
                        LogUtils.logDebug(LOG_TAG, "pollen_club == " + url);

                        Uri uri = Uri.parse(url);
                        Intent oversea = new Intent("android.intent.action.VIEW", uri);
                        startActivity(oversea);
                        BiReporter.report("oper_key", "12304014");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logError(LOG_TAG, "BrowerActivity Not Found");
                    }
                } else if (id == com.huawei.otter.R.id.accessoryUserAgreement) {
                    // Text type 4 is used for the user agreement and 1 for the privacy statement,
                    // matching the links built in showPrivacyDialog.
                    Intent intent = new Intent(OtterAccessoryDetailActivity.this, UserPrivacyStatementActivity.class);
                    intent.putExtra("textType", 4);
                    intent.putExtra("title", getString(com.huawei.otter.R.string.otter_honor_headset_user_agreement));
                    startActivity(intent);
                } else if (id == com.huawei.otter.R.id.accessoryPrivacyStatement) {
                    Intent intent = new Intent(OtterAccessoryDetailActivity.this, UserPrivacyStatementActivity.class);
                    intent.putExtra("textType", 1);
                    intent.putExtra("title", getString(com.huawei.otter.R.string.otter_honor_privacy_statement));
                    startActivity(intent);
                } else {
                    // default case
                    LogUtils.logDebug(LOG_TAG, "Clicked unknown id in the mainPopMenu");
                }
            }
        });

        npsHelper.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Reject is only reported; enter opens the NPS activity through NpsUtils.
                if (id == com.huawei.otter.R.id.nps_reject) {
                    BiReporter.report("oper_key", "01319002");
                } else if (id == com.huawei.otter.R.id.nps_enter) {
                    NpsUtils.startNpsActivity(OtterAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(LOG_TAG, "unknown view id");
                }
            }
        });
        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check keeps a second tap from calling show on a popup that is already open.
                if (!npsHelper.isShowing()) {
                    npsHelper.show(thirdIcon, presenter.getNpsContent());
                }
            }
        });
    }

    /**
     * Called when the setting text is clicked
     *
     * @param view view to be clicked
     */
    private void onReconnectClick(View view) {
        // Reports the click, then reconnects, pairs or asks for Bluetooth, depending on adapter
        // and bond state.
        BiReporter.report("oper_key", "01323001");
        if (getResources() == null) {
            return;
        }
        // The label doubles as status text, so the click only counts when its text equals the
        // reconnect string, compared ignoring case.
        String getText = getResources().getString(R.string.accessory_main_reconnect);
        // Only react while the label shows the reconnect text
        if (!getText.equalsIgnoreCase(connectionSettingLabel.getText().toString())) {
            return;
        }
        // Refetched on each click, so the static field follows the current adapter; nothing
        // happens if there is no adapter or the mac is malformed.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(this.mac)) {
            // With Bluetooth off, the user is sent to the dialog instead of a connect attempt.
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothOffDialog();
            } else {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.mac);
                if (device == null) {
                    return;
                }
                // An unbonded device needs pairing first; a bonded one is reconnected directly
                // over its profiles.
                if (bluetoothAdapter.isEnabled() && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    startPairing(deviceName);
                } else {
                    LogUtils.logInfo(LOG_TAG, "reconnect");
                    BluetoothDeviceManager.getInstance().connectWithProfiles(this.mac);
                }
            }
        }
    }

    /**
     * Pop out the delete device dialog box
     */
    private void showDeleteDialog() {
        // Any earlier delete dialog is dismissed so only one is ever shown.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        // The builder is kept in a field so onConfigurationChanged can recreate the dialog from
        // it.
        deleteDialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        deleteDialogBuilder
                .setTitle(getResources().getString(R.string.accessory_audio_delete_device_title))
                .setMessage(getResources().getString(R.string.accessory_audio_delete_device))
                .setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                            BiReporter.report("oper_key", "12303012");
                            dialog.dismiss();
                        })
                .addButton(getResources().getString(R.string.accessory_audio_delete),
                        getResources().getColor(R.color.emui_color_handup), (dialog, which) -> {
                            dialog.dismiss();
                            deleteDevice();
                            BiReporter.report("oper_key", "12303013");
                        });
        // The confirm button dismisses before deleting, so the dialog is gone before the
        // asynchronous delete starts.
        deleteDialog = deleteDialogBuilder.create();
        deleteDialog.show();

    }

    /**
     * Deletes the device and finishes the page on success
     */
    private void deleteDevice() {
        // deviceId is overwritten with the hardware version held by DeviceInfoManager, which
        // initData set from the intent's deviceId.
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int statusCode, String errorMsg, String response) {
                LogUtils.logDebug(LOG_TAG, "deleteDevice onSuccess code = " + statusCode + ",msg = " + errorMsg + ",response = " + response);
                // On success, the presenter's device data is cleared and the per-device preference
                // is removed before the page closes.
                presenter.clearDeviceData();
                // The mac is encoded and turned into a storage key; the preference is removed only
                // when that key is non-empty.
                String addr = DeviceIdEncoder.encode(OtterAccessoryDetailActivity.this.mac);
                addr = DeviceIdEncoder.toStorageKey(addr);
                if (!StringUtils.isEmpty(addr)) {
                    SharedPreferenceUtils.remove(addr);
                }
                // Posted with runOnUiThread so finish runs on the main thread, whatever thread
                // delivers the callback.
                runOnUiThread(() -> closePage());
            }

            private void closePage() {
                finish();
            }

            @Override
            public void onFailure(int statusCode, String message, String response) {
                LogUtils.logDebug(LOG_TAG, "deleteDevice onFailure errcode = " + statusCode + ",msg = " + message + ",response = " + response);
                // On failure the page stays open and only a short toast is shown.
                ToastUtil.showShortToastText("删除设备失败");
            }
        });
    }

    /**
     * The single place where the connection state repaints the page; the onSpp callbacks and the
     * base class all go through it.
     */
    @Override
    public void onConnectState(boolean connectResult) {
        LogUtils.logInfo(LOG_TAG, "onConnectState ===  " + connectResult);

        // isConnected is held by the base class and updated before the widgets are.
        isConnected = connectResult;
        connectionStateLabel.setConnectState(connectResult);
        connectionSettingLabel.setConnectState(connectResult);
        powerGroupWidget.setConnectState(connectResult);
        actionGroupWidget.setConnectState(connectResult);
        helpButton.refreshState();
        // On connect, the serial number is cleared and device info, battery, update status,
        // wear-detection support and, for domestic regions only, health-alert status are queried.
        if (connectResult) {
            DeviceInfoManager.getInstance().setSerialNumber("");
            presenter.queryDeviceInfo();
            presenter.queryBattery();
            presenter.checkUpdate();
            wearDetector.queryAvailability(remoteDevice);
            if (CountryUtil.isDomesticRegion(AppConfig.getContext())) {
                healthAlertsHelper.queryStatus(mac);
            }
            // hideConnecting shows the reconnect link, so it must run before the link is hidden on
            // the next line, or the link would stay visible while connected.
            hideConnecting();
            connectionSettingLabel.setVisibility(View.GONE);
            powerGroupWidget.setVisibility(View.VISIBLE);
            // Refreshes the message card so that an NPS or health-alert card flagged while
            // disconnected appears now.
            updateMessageCard();
            BiReporter.report("oper_key", "01101002");
        } else {
            // Device disconnected
            powerGroupWidget.setVisibility(View.GONE);
            // The widgets are reset to level -1 without charging, and the update badge is cleared,
            // so stale values do not survive a disconnect.
            resetBatteryViews();
            updateCheckButton.setIsShowUpdate(false);

            // Retry and thread counts are set back to 4 for the next connection attempt.
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            DeviceInfoManager.getInstance().setSerialNumber("");
            // While connecting, the status text reads "connecting"; otherwise the reconnect link
            // is shown.
            if (this.connecting) {
                connectionStateLabel.setText(getString(R.string.accessory_connecting));
                BiReporter.report("oper_key", "01101003");
            } else {
                connectionSettingLabel.setVisibility(View.VISIBLE);
            }
            // message card
            messageCard.setVisibility(View.GONE);
            BiReporter.report("oper_key", "01101001");
        }
        // Synchronize to AncFragment
        if (ancFragment != null) {
            // The ANC fragment is told about every state change, including repeats.
            ancFragment.onConnectionStateChanged(connectResult);
        }
    }

    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug(LOG_TAG, " -------------------------- onSppConnectStarted");
        // onConnectState(false) runs while connecting is still false and shows the reconnect link;
        // showConnecting then hides it and sets the connecting text, so the order matters.
        onConnectState(false);
        showConnecting();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(LOG_TAG, " -------------------------- onSppConnected");
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug(LOG_TAG, " -------------------------- onSppDisConnected");
        // Clearing connecting first makes onConnectState(false) show the reconnect link instead of
        // the connecting text.
        hideConnecting();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(LOG_TAG, " -------------------------- onSppConnectionFailed");
        hideConnecting();
        onConnectState(false);
    }

    /**
     * Level -1 is the value used for an unknown battery level after disconnect.
     */
    private void resetBatteryViews() {
        tabLeftWidget.setPowerLevel(-1, false);
        tabRightWidget.setPowerLevel(-1, false);
        tabBoxWidget.setPowerLevel(-1, false);
    }

    /**
     * Clamps the level to 0..100 before showing it, for example -5 becomes 0 and 130 becomes 100,
     * and reports the first positive level once per activity.
     */
    @Override
    public void updateLeftBattery(boolean isCharging, int powerValue) {
        if (powerValue < 0) {
            powerValue = 0;
        }
        if (powerValue > 100) {
            powerValue = 100;
        }
        tabLeftWidget.setPowerLevel(powerValue, isCharging);
        // The base-class flag allows a single report; a level of 0 does not consume it.
        if (isLeftPowerFirstReport && powerValue > 0) {
            BiReporter.report("01102001", String.valueOf(powerValue));
            isLeftPowerFirstReport = false;
        }
    }

    /**
     * Same clamping and one-time report as the left earphone, using the right-side flag and event.
     */
    @Override
    public void updateRightBattery(boolean isCharging, int powerValue) {
        if (powerValue < 0) {
            powerValue = 0;
        }
        if (powerValue > 100) {
            powerValue = 100;
        }
        tabRightWidget.setPowerLevel(powerValue, isCharging);
        if (isRightPowerFirstReport && powerValue > 0) {
            BiReporter.report("01102002", String.valueOf(powerValue));
            isRightPowerFirstReport = false;
        }
    }

    /**
     * Same clamping and one-time report for the charging case, using the case flag and event.
     */
    @Override
    public void updateBoxBattery(boolean isCharging, int powerValue) {
        if (powerValue < 0) {
            powerValue = 0;
        }
        if (powerValue > 100) {
            powerValue = 100;
        }
        tabBoxWidget.setPowerLevel(powerValue, isCharging);
        if (isBoxPowerFirstReport && powerValue > 0) {
            BiReporter.report("01102003", String.valueOf(powerValue));
            isBoxPowerFirstReport = false;
        }
    }

    /**
     * Shows or clears the update badge and records whether an update exists, which the
     * update-check button reads to add version extras.
     */
    @Override
    public void onOtaVersionChecked(boolean existUpdate, String version) {
        // The version is stored in DeviceInfoManager's OTA info only when an update exists, so a
        // negative result leaves the earlier value in place.
        updateCheckButton.setIsShowUpdate(existUpdate);
        hasNewVersion = existUpdate;
        if (existUpdate) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(version);
        }
    }

    /**
     * Stamps the sample with the current time before storing it per mac; a null sample is stored
     * as it is.
     */
    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        if (batteryPercent != null) {
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(mac, batteryPercent);
    }

    @Override
    public void showOtaUpdate(String size, String version, String versionId, boolean isShadow) {
        // Posted with runOnUiThread because it builds and shows a dialog.
        runOnUiThread(() -> showUpdateDialog(version, size, versionId));
    }

    /**
     * Builds the update prompt with three actions: update with download, view details, or remind
     * later.
     */
    private void showUpdateDialog(String version, String size, String versionId) {
        String strUpdateComplete = getString(com.huawei.otter.R.string.accessory_update_download_android_update);
        String strNextReminder = getString(com.huawei.otter.R.string.accessory_leter);
        // An empty device name is replaced by a fixed default so the formatted message always has
        // a name.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "FreeBuds 3";
        }
        String dialogContent = String.format(Locale.ROOT,
                getString(com.huawei.otter.R.string.accessory_newversion_dialog_remind_str), version, deviceName, size);
        // The battery note is formatted from batteryThreshold, which is "20%" until
        // onOtaCheckResult sets it from an OTA check.
        String dialogTempContent = TextFormatter.of("004O", this).format(batteryThreshold);
        DialogBuilder.CheckDialogBuilder dialog = new DialogBuilder.CheckDialogBuilder(this);
        // The auto-update checkbox appears only when auto update has not been configured for this
        // serial number; it starts checked, and silentUpdateOpen is reset to match.
        if (!presenter.isAutoUpdateConfigured(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdateOpen = true;
            dialog.setSubText(getResources().getString(com.huawei.otter.R.string.nile_wifi_auto_sub))
                    .setChecked(true)
                    .setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> updateSilent(buttonView, isChecked));
        }
        // Not cancelable, so one of the three buttons must close it.
        dialog.setTitle(getResources().getString(com.huawei.otter.R.string.accessory_check_upgrade))
                .setMessage(dialogContent)
                .setSubText(dialogTempContent)
                .setCancelable(false)
                .addButton(strUpdateComplete, getResources().
                        getColor(com.huawei.otter.R.color.smarthome_functional_blue), (dialogInterface, i) -> startUpdateWithDownload(versionId, version, size, dialogInterface, i))
                .addButton(getResources().getString(com.huawei.otter.R.string.accessory_info_detail), getResources()
                        .getColor(com.huawei.otter.R.color.smarthome_functional_blue), (dialogInterface, i) -> startUpdate(versionId, version, size, dialogInterface, i))
                .addButton(strNextReminder, getResources().
                        getColor(com.huawei.otter.R.color.smarthome_functional_blue), (dialogInterface, i) -> dialogInterface.dismiss())
                .create().show();
    }

    /**
     * Keeps silentUpdateOpen equal to the checkbox, for whichever button starts the update.
     */
    private void updateSilent(CompoundButton buttonView, boolean isChecked) {
        silentUpdateOpen = isChecked;
    }

    /**
     * Dismisses the prompt, turns on auto update if the checkbox was on, and starts the update
     * activity with need_download set.
     */
    private void startUpdateWithDownload(String versionId, String version, String size, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Auto update is only ever turned on here, never off, so leaving the box unchecked keeps
        // the earlier setting.
        if (silentUpdateOpen) {
            presenter.setAutoUpdate("1");
        }
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        intent.putExtra("need_download", true);
        startActivity(intent);
    }

    /**
     * Same launch as startUpdateWithDownload, but without need_download and without changing the
     * auto-update setting.
     */
    private void startUpdate(String versionId, String version, String size, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        startActivity(intent);
    }

    /**
     * For product "ZB05", NPS appears as the message card; for any other product it is shown
     * through the app-bar third icon.
     */
    @Override
    public void onNpsStateChanged(int result) {
        LogUtils.logInfo(LOG_TAG, "msg = " + result);
        // NPS
        if ("ZB05".equals(productId)) {
            // For "ZB05", results other than 1 leave the card as it is.
            if (result == 1) {
                showNpsCard = true;
                updateMessageCard();
            }
        } else {
            // 1 shows the icon and opens the popup, 2 shows only the icon, and any other value
            // closes the popup and hides the icon while keeping its space.
            switch (result) {
                case 1:
                    thirdIcon.setImageResource(com.huawei.otter.R.drawable.ic_question_title_card_positive);
                    if (npsHelper != null) {
                        npsHelper.show(thirdIcon, presenter.getNpsContent());
                    }
                    thirdIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    thirdIcon.setImageResource(com.huawei.otter.R.drawable.ic_question_title_card_positive);
                    thirdIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (npsHelper != null) {
                        npsHelper.dismiss();
                    }
                    thirdIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(LOG_TAG, "onResume()");
        // show health alerts card after 20 days
        if (!"ZB05".equals(productId)) {
            // On the first resume no time is stored, so get returns this triggerTime as the
            // default, the two match, and it is saved as the starting point.
            triggerTime = System.currentTimeMillis();
            long triggerTimeSp = SharedPreferenceUtils.get(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", triggerTime);
            if (triggerTimeSp == triggerTime) {
                SharedPreferenceUtils.put(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", triggerTimeSp);
            }

            // The card is flagged once more than 1728000000 ms (20 × 86,400,000 ms) have passed
            // since the stored time, and only for domestic regions; for example, a start 21 days
            // back gives a gap of 1,814,400,000 ms, which qualifies.
            if (triggerTime - triggerTimeSp > 1728000000L && (CountryUtil.isDomesticRegion(AppConfig.getContext()))) {
                showHealthAlertCard = true;
            }
        }
        // Each return to the page checks Bluetooth: off shows the dialog, on dismisses any dialog
        // left from before.
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!mAdapter.isEnabled()) {
            showBluetoothOffDialog();
        } else {
            if (reconnectDialog != null && reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
            }
        }
        // Wear-detection support is queried again each time the page resumes.
        wearDetector.queryAvailability(remoteDevice);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(LOG_TAG, "onStop()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored whatever the request code.
        if (data == null) {
            return;
        }
        // For request 100, presenter.onDeviceReset runs only when the "result" extra is the string
        // "true".
        if (requestCode == 100) {
            if (data.getExtras() != null && "true".equals(data.getExtras().getString("result"))) {
                presenter.onDeviceReset();
            }
        } else if (requestCode == 20) {
            // Request 20 comes from the device-settings entry; a non-empty returned name becomes
            // the page title.
            newDeviceName = data.getStringExtra("device_name");
            if (!TextUtils.isEmpty(newDeviceName)) {
                deviceName = newDeviceName;
                titleView.setText(deviceName + "");
            } else {
                LogUtils.logVerbose(LOG_TAG, "deviceNameTemp is empty ");
            }
        } else if (requestCode == 30) {
            // Request 30 comes from the NPS card; the extra is boxed into Boolean for toString and
            // unboxed again in the check below.
            Boolean submitted = data.getBooleanExtra("submitted", false);
            String errorReason = data.getStringExtra("reason");
            LogUtils.logVerbose(LOG_TAG, "nps submitted: " + submitted.toString());
            // A failed submission or missing survey info shows the error reason as a toast, unless
            // the reason is "404".
            if (!submitted || presenter.getHonorNpsInfo() == null || presenter.getHonorNpsInfo().getSurveyInfo() == null) {
                if (!"404".equals(errorReason)) {
                    ToastUtil.showLongToast(this, errorReason);
                }
            } else {
                // A completed survey is recorded per mac, and the survey's closing text is toasted
                // from the bean that matches the product.
                DeviceInfoManager.getInstance().setNpsParticipated(true, presenter.getMac());
                if ("ZB05".equals(productId)) {
                    ToastUtil.showShortToastText(presenter.getHonorNpsInfo().getSurveyInfo().getEndDesc());
                } else {
                    ToastUtil.showShortToastText(presenter.getNpsBean().getSurveyInfo().getEndDesc());
                }
            }
        } else {
            LogUtils.logDebug(LOG_TAG, "onActivityResult: unprocessed requestCode=" + requestCode);
        }
    }

    @Override
    public void onEvent(EventMessage message) {
        // Dispatches on the event code: 192 carries an OTA check result, 45066 closes every
        // accessory activity for a matching mac, and 16385 starts the NPS flow.
        switch (message.getCode()) {
            case 192:
                onOtaCheckResult(message);
                break;
            case 45066:
                // Only a non-empty String payload equal to this page's mac closes the activities;
                // events for other devices are ignored.
                if (!(message.getData() instanceof String) || TextUtils.isEmpty((String) message.getData()) ||
                        !((String) message.getData()).equals(mac)) {
                    return;
                }
                AccessoryActivityManager.getInstance().finishAllActivities();
                break;
            // "ZB05" uses the card-based NPS process, and other products use the standard process
            // with the presenter itself as the callback.
            case 16385:
                if (presenter != null) {
                    LogUtils.logInfo(LOG_TAG, "startNpsProcess");
                    if ("ZB05".equals(productId)) {
                        presenter.startHonorNpsProcess(this);
                    } else {
                        presenter.startNpsProcess(this, presenter);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the returned OTA update check result
     *
     * @param message Event Message
     */
    public void onOtaCheckResult(EventMessage message) {
        // Only DeviceResult payloads holding an OTACheckResult update the threshold; anything else
        // is ignored.
        Object data = message.getData();
        if (!(data instanceof DeviceResult)) {
            return;
        }
        Object object = ((DeviceResult) data).getData();
        if (object instanceof OTACheckResult) {
            int batteryVal = ((OTACheckResult) object).getBatteryThreshold();
            // The integer percentage is divided by 100 and formatted for the current locale: for
            // example, 30 becomes 0.3, shown as "30%" in an English locale.
            this.batteryThreshold = NumberFormat.getPercentInstance(getResources().getConfiguration().locale).format(batteryVal / 100.0d);
        }
    }

    /**
     * Returns to the host home screen that matches region, clearing the activities above it; an
     * unknown region only finishes.
     */
    private void goBack() {
        Intent intent = new Intent();
        // Only the exact strings "domestic" and "oversea" are recognized; the match is case
        // sensitive.
        if ("domestic".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug(LOG_TAG, "demo goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug(LOG_TAG, "demo goBack DOMESTIC = " + region);
        } else {
            LogUtils.logError(LOG_TAG, " not support the region = " + region);
            finish();
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing home activity and drops the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug(LOG_TAG, "ActivityNotFoundException  BackActivity");
        } finally {
            // In the finally block, so the page finishes whether or not the home activity could be
            // started.
            finish();
        }
    }

    /**
     * Reports the last cached battery levels before teardown, then resets the shared OTA and
     * activity state.
     */
    @Override
    protected void onDestroy() {
        // Only positive cached levels are reported, so sides that never reported a level send
        // nothing.
        if (tabRightWidget.getCachePowerLevel() > 0) {
            BiReporter.report("01202002", String.valueOf(tabRightWidget.getCachePowerLevel()));
        }
        if (tabLeftWidget.getCachePowerLevel() > 0) {
            BiReporter.report("01202001", String.valueOf(tabLeftWidget.getCachePowerLevel()));
        }
        if (tabBoxWidget.getCachePowerLevel() > 0) {
            BiReporter.report("01202003", String.valueOf(tabBoxWidget.getCachePowerLevel()));
        }
        super.onDestroy();
        // The back-OTA command state goes to 0 and the activity state back to 0, undoing the 1 set
        // in onCreate.
        CommandState.COMMAND_STATE_BACK_OTA.setState(0);
        DeviceStateManager.getInstance().setActivityState(0);
    }

    /**
     * Displays the connecting state
     */
    private void showConnecting() {
        // Hides the reconnect link and shows the spinner while a connection attempt runs.
        connectionSettingLabel.setVisibility(View.GONE);
        connectProgressBar.setVisibility(View.VISIBLE);
        // onConnectState reads this flag to show the connecting text instead of the reconnect
        // link.
        this.connecting = true;

        connectionStateLabel.setText(getString(R.string.accessory_connecting));
    }

    /**
     * Hides the connecting state
     */
    private void hideConnecting() {
        // Clears the flag and shows the reconnect link; onConnectState hides the link again when
        // the device is connected.
        this.connecting = false;

        connectProgressBar.setVisibility(View.GONE);
        connectionSettingLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows at most one card: NPS wins over health alerts, and with neither flag set the card is
     * hidden again.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateMessageCard() {
        messageCard.setVisibility(View.VISIBLE);
        if (showNpsCard) {
            BiReporter.report("oper_key", "01119001");
            messageTitle.setText(getString(com.huawei.otter.R.string.accessory_nps_card_title));
            messageBody.setText(getString(com.huawei.otter.R.string.accessory_nps_card_info));
            acceptButton.setText(getString(com.huawei.otter.R.string.accessory_nps_card_accept));
            rejectButton.setText(getString(com.huawei.otter.R.string.accessory_nps_card_reject));
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens until the presenter holds survey info, so the card stays up
                    // and a later tap can retry.
                    if (presenter.getHonorNpsInfo() == null || presenter.getHonorNpsInfo().getSurveyInfo() == null) {
                        return;
                    }
                    showNpsCard = false;
                    messageCard.setVisibility(View.GONE);
                    // The questions are serialized to JSON with Gson and passed with the survey
                    // id, mac and product id; request 30 brings the outcome back to
                    // onActivityResult.
                    List<HonorNpsBean.SurveyInfo.QuestionBean> questions = presenter.getHonorNpsInfo().getSurveyInfo().getQuestions();
                    String surveyId = presenter.getHonorNpsInfo().getSurveyId();
                    String npsData = new Gson().toJson(questions);
                    LogUtils.logDebug(LOG_TAG, "Survey: " + npsData);
                    Intent intent = new Intent();
                    intent.putExtra("questions", npsData);
                    intent.putExtra("surveyid", surveyId);
                    intent.putExtra("mac", presenter.getMac());
                    intent.putExtra("productId", presenter.getProductId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(OtterAccessoryDetailActivity.this, NpsActivity.class);
                    startActivityForResult(intent, 30);
                    BiReporter.report("oper_key", "01319001");
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejecting is stored per mac as canceled and hides the card for this session.
                    DeviceInfoManager.getInstance().setNpsCanceled(true, presenter.getMac());
                    messageCard.setVisibility(View.GONE);
                    showNpsCard = false;
                    BiReporter.report("oper_key", "01319002");
                }
            });
        } else if (showHealthAlertCard) {
            // The body string is filled with 1 and "60%", and the accept button is hidden outside
            // simplified Chinese.
            BiReporter.report("oper_key", "01118001");
            messageTitle.setText(getString(com.huawei.otter.R.string.healthh_alerts_title_tips));
            messageBody.setText(getString(com.huawei.otter.R.string.healthh_alerts_title_tips_contnt, 1, "60%"));
            // Nothing in this method makes the accept button visible again once hidden.
            if (!LanguageUtil.isSimplifiedChinese(this)) {
                acceptButton.setVisibility(View.GONE);
            }
            acceptButton.setText(getString(com.huawei.otter.R.string.view_details));
            rejectButton.setText(getString(com.huawei.otter.R.string.accessory_update_state_success));
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.report("oper_key", "01318001");
                    showHealthAlertCard = false;
                    messageCard.setVisibility(View.GONE);
                    // Storing the current resume time restarts the 20-day wait, so the card
                    // returns only after another 20 days.
                    SharedPreferenceUtils.put(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", triggerTime);

                    Intent intent = new Intent();
                    intent.putExtra("FunctionSource", 2);
                    intent.setClass(OtterAccessoryDetailActivity.this, KnowledgeViewActivity.class);
                    startActivity(intent);
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.report("oper_key", "01318002");
                    showHealthAlertCard = false;
                    messageCard.setVisibility(View.GONE);
                    // Dismissing stores the same restart time as accepting, so either choice
                    // postpones the card for 20 days.
                    SharedPreferenceUtils.put(deviceId + "HEALTH_ALERTS_TRIGGER_TIME", triggerTime);
                }
            });
        } else {
            // Reached when neither card is flagged; this undoes the setVisibility call at the top
            // of the method.
            messageCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the privacy dialog: overseas it adds a user-agreement link, otherwise it adds a
     * silent-upgrade checkbox. It hides the page content behind a progress view and shows the
     * dialog after 800 ms.
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        // The same country-code test as initData and the help button decides which text variant is
        // built.
        String countryCode = CommonUtils.getCountryCode(this);
        SpannableStringBuilder spanStringContent = new SpannableStringBuilder();
        DialogBuilder.CheckDialogBuilder dialogBuilder = new DialogBuilder.CheckDialogBuilder(this);
        spanStringContent.append(getString(com.huawei.otter.R.string.otter_honor_privacy_statement_content));
        // Overseas, the message reads: statement text, user-agreement link, closing text, then the
        // privacy-statement link appended below.
        if ("OVERSEA".equalsIgnoreCase(countryCode) || "FOREIGNCLOUD".equalsIgnoreCase(countryCode)) {
            final SpannableString spanStringUserAgreement = buildPrivacyLink(getString(com.huawei.otter.R.string.otter_honor_headset_user_agreement), 4);
            spanStringContent.append(spanStringUserAgreement);
            spanStringContent.append(getString(com.huawei.otter.R.string.otter_honor_privacy_statement_content_overseas_2));
        } else {
            // The checkbox starts checked, matching silentUpdate's initial true, and each toggle
            // writes silentUpdate.
            dialogBuilder.setSubText(getString(com.huawei.otter.R.string.otter_honor_silent_upgrade));
            dialogBuilder.setChecked(true);
            dialogBuilder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    silentUpdate = isChecked;
                }
            });
        }
        // The privacy-statement link, text type 1, is appended in both variants.
        final SpannableString spanStringPrivacyStatement = buildPrivacyLink(getString(com.huawei.otter.R.string.otter_honor_privacy_statement), 1);
        spanStringContent.append(spanStringPrivacyStatement);
        // enableLinkMovement is applied to the message view so the clickable spans respond to
        // taps.
        privacyDialog = dialogBuilder.setMessage(spanStringContent, view -> enableLinkMovement(view))
                .setCancelable(false)
                .addButton(getResources().getString(com.huawei.otter.R.string.accessory_audio_ota_cancel), getResources().
                        getColor(R.color.smarthome_functional_blue), (dialog, which) -> onPrivacyCancel(dialog, which))
                .addButton(getResources().getString(com.huawei.otter.R.string.otter_honor_privacy_statement_agree), getResources().
                        getColor(R.color.smarthome_functional_blue), (dialog, which) -> onPrivacyAgree(dialog, which))
                .create();
        // Content stays hidden until onPrivacyAgree restores it; cancelling finishes the page
        // instead.
        scrollContent.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The delayed show reads privacyDialog when it fires, which is the dialog created just
        // above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyDialog.show();
            }
        }, 800);
    }

    /**
     * ClickableSpan only gets taps when the TextView uses LinkMovementMethod; the transparent
     * highlight stops the link from flashing a selection color.
     */
    private static void enableLinkMovement(TextView widget) {
        widget.setMovementMethod(LinkMovementMethod.getInstance());
        widget.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Declining the privacy statement leaves the page by calling finish, which also releases the
     * presenter.
     */
    private void onPrivacyCancel(DialogInterface dialog, int which) {
        // click cancel, finish activity
        dialog.dismiss();
        android.app.Activity activity = OtterAccessoryDetailActivity.this;
        activity.finish();
    }

    /**
     * Restores the content, applies the silent-upgrade choice as auto update "1" or "0", and
     * stores the choice and the accepted device id per mac.
     */
    private void onPrivacyAgree(DialogInterface dialog, int which) {
        dialog.dismiss();
        scrollContent.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        presenter.setAutoUpdate(silentUpdate ? "1" : "0");
        SharedPreferenceUtils.put(mac + "is_silent_key", silentUpdate);
        // Stores the hardware version, which initData set from deviceId, so the check in initData
        // finds a match on the next launch.
        SharedPreferenceUtils.put(mac + "privacy_statement_key",
                DeviceInfoManager.getInstance().getHardwareVersion());
    }

    private SpannableString buildPrivacyLink(String text, int type) {
        // Returns null for empty text; otherwise the whole text becomes one styled, clickable
        // link.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        final int textType = type;
        // The span covers the full text and opens UserPrivacyStatementActivity with the given type
        // and the link text as the title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // RateLimiter drops rapid repeated taps so the statement page is not opened twice.
                if (!RateLimiter.getInstance().allowClick()) {
                    return;
                }
                Intent intent = new Intent(OtterAccessoryDetailActivity.this, UserPrivacyStatementActivity.class);
                intent.putExtra("textType", textType);
                intent.putExtra("title", text);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link uses the functional blue and no underline instead of the default link
                // style.
                ds.setColor(getResources().getColor(com.huawei.otter.R.color.smarthome_functional_blue));
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A second span sets the medium font family over the same range.
        spannableString.setSpan(new TypefaceSpan(getResources()
                        .getString(com.huawei.otter.R.string.emui_text_font_family_medium)),
                0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Delete the device dialog box for the configuration change
        if (deleteDialog != null && deleteDialog.isShowing()) {
            // The old dialog is cancelled and a new one is built from the saved builder, so the
            // dialog shown after the change is built again instead of reusing the old instance.
            deleteDialog.cancel();
            if (deleteDialogBuilder != null) {
                deleteDialog = deleteDialogBuilder.create();
                deleteDialog.show();
            }
        }
        // Readjust the quick setting layout after the configuration changes
        if (actionGroupWidget != null) {
            // Runs 200 ms later, so adjustQuickSettingLayout reads rootContentLayout's width at
            // that time rather than during this callback.
            actionGroupWidget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            }, 200);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rule as the back icon, and super.onKeyDown is not called for this
        // key.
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

    /**
     * Releases the presenter on every finish, then either plays the exit animation, whose end
     * listener calls the real finish, or finishes at once.
     */
    @Override
    public void finish() {
        // Any NullPointerException from unregister or release is caught and logged, so finishing
        // continues.
        try {
            if (presenter != null) {
                presenter.unregister();
                presenter.release();
            }
        } catch (NullPointerException e) {
            LogUtils.logDebug(LOG_TAG, "NullPointerException");
        }

        // The exit animation runs only when NEED_ANIMATION is true (true if missing, or with no
        // intent), a helper exists and the screen is not in landscape.
        int orientation = getResources().getConfiguration().orientation;
        if ((getIntent() != null ? getIntent().
                getBooleanExtra(IntentKeys.NEED_ANIMATION, true) : true) && animationHelper != null
                && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            animationHelper.startExitAnimation();
        } else {
            LogUtils.logError(LOG_TAG, "mAnimationHelper is null");
            super.finish();
        }
        // Dismiss the more menu pop-up window if it is still showing
        if (mainPopMenu != null && mainPopMenu.isShowing()) {
            // The popup menu is dismissed so it does not outlive the activity.
            mainPopMenu.dismiss();
        }
    }

    /**
     * The checked value is not read; any call marks feature one as supported and may schedule a
     * relayout.
     */
    @Override
    public void setSwitchChecked(boolean checked) {
        supportsFeatureOne = true;
        // A relayout is posted only when shouldShowSettingButton reports a change.
        if (shouldShowSettingButton()) {
            actionGroupWidget.post(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            });
        }
    }

    @Override
    public void onHealthAlertsStatus(boolean state, boolean isHealthAlertsOn) {
        // The first positive status registers with HealthAlertsManager; later calls skip it
        // because supportsFeatureTwo is already set.
        if (!supportsFeatureTwo && state) {
            supportsFeatureTwo = true;
            HealthAlertsManager.getInstance().register(this, productId, mac);
        }
        // isHealthAlertsOn is trusted only when state is true; otherwise the last known value is
        // kept.
        if (state) {
            healthAlertsStatus = isHealthAlertsOn;
        }
        if (shouldShowSettingButton()) {
            actionGroupWidget.post(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            });
        }
    }

    /**
     * Syncs settingButton visibility with feature support and returns true when a layout pass is
     * needed. With features present it returns false only when the button is shown and layout is
     * ready. With none it returns false only when the button is hidden and layout is ready. Before
     * the first layout pass it always returns true.
     */
    private boolean shouldShowSettingButton() {
        if (supportsFeatureTwo || supportsFeatureOne) {
            // The button is made visible even when already visible, to force a layout pass before
            // layoutReady is set.
            if (!settingVisible || !layoutReady) {
                settingVisible = true;
                settingButton.setVisibility(View.VISIBLE);
                return true;
            }
        } else if (!settingVisible && layoutReady) {
            // nothing to change
        } else {
            // Reached with no features, when the button was visible or layout is not ready yet; it
            // hides the button and asks for a relayout.
            settingVisible = false;
            settingButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void adjustQuickSettingLayout() {
        // The width is converted from px to dp and mapped to a size level; level 4 uses a
        // two-column layout on guidelineCenter, and any other level uses three columns on
        // guidelineThird and guidelineTwoThird.
        int columns = DensityUtils2.getScreenSizeLevel(DensityUtils2.pxToDp(rootContentLayout.getWidth()));
        LogUtils.logDebug("adjustQuickSettingLayout", "columns = " + columns + ",Width = "
                + DensityUtils2.pxToDp(rootContentLayout.getWidth()));

        // mark that layout is ready
        layoutReady = true;

        // Cloning copies the current constraints of actionGroupWidget, so only the constraints
        // changed below differ when the set is applied.
        ConstraintSet set = new ConstraintSet();
        set.clone(actionGroupWidget);

        // In two columns, each pair of flags picks which button sits left, right or centred in the
        // first row; help and update check then fill the next row.
        if (columns == 4) {
            if (touchSettingEnabled && settingVisible) {
                ConstraintSetUtils.constrainStart(set, touchSettingButton.getId(), actionGroupWidget.getId(), guidelineCenter.getId(), 6);
                // ConstraintSet side 3 is TOP and 4 is BOTTOM, so top to top puts settingButton on
                // the same row as touchSettingButton.
                set.connect(settingButton.getId(), 3, touchSettingButton.getId(), 3, 0);
                ConstraintSetUtils.constrainEnd(set, settingButton.getId(), guidelineCenter.getId(), actionGroupWidget.getId(), 6);
            } else if (touchSettingEnabled && !settingVisible) {
                ConstraintSetUtils.centerBetween(set, touchSettingButton.getId(), actionGroupWidget.getId(), actionGroupWidget.getId());
            } else if (!touchSettingEnabled && settingVisible) {
                if (!updateEnabled) {
                    ConstraintSetUtils.constrainStart(set, touchSettingButton.getId(), actionGroupWidget.getId(), guidelineCenter.getId(), 6);
                    set.connect(settingButton.getId(), 3, touchSettingButton.getId(), 3, 0);
                    ConstraintSetUtils.constrainEnd(set, settingButton.getId(), guidelineCenter.getId(), actionGroupWidget.getId(), 6);
                } else {
                    ConstraintSetUtils.centerBetween(set, touchSettingButton.getId(), actionGroupWidget.getId(), actionGroupWidget.getId());
                    // Top to bottom with a 12 dp margin puts settingButton on the row below the
                    // centred touch button.
                    set.connect(settingButton.getId(), 3, touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12f));
                    ConstraintSetUtils.constrainStart(set, settingButton.getId(), actionGroupWidget.getId(), guidelineCenter.getId(), 6);
                }
            } else {
                if (!updateEnabled) {
                    ConstraintSetUtils.centerBetween(set, touchSettingButton.getId(), actionGroupWidget.getId(), actionGroupWidget.getId());
                } else {
                    ConstraintSetUtils.constrainStart(set, touchSettingButton.getId(), actionGroupWidget.getId(), guidelineCenter.getId(), 6);
                }
            }
            // Help always goes below the touch button on the left column, with the same 12 dp
            // spacing.
            set.connect(helpButton.getId(), 3, touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12f));
            ConstraintSetUtils.constrainStart(set, helpButton.getId(), actionGroupWidget.getId(), guidelineCenter.getId(), 6);
            // The update check moves to the next row when the first row already holds the touch or
            // setting button; otherwise it shares the first row.
            if (touchSettingEnabled || settingVisible) {
                set.connect(updateCheckButton.getId(), 3, touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12f));
            } else {
                set.connect(updateCheckButton.getId(), 3, touchSettingButton.getId(), 3, 0);
            }
            ConstraintSetUtils.constrainEnd(set, updateCheckButton.getId(), guidelineCenter.getId(), actionGroupWidget.getId(), 6);
        } else {
            // In three columns, the touch button goes left of guidelineThird, and setting and help
            // are aligned to its row.
            ConstraintSetUtils.constrainStart(set, touchSettingButton.getId(), actionGroupWidget.getId(), guidelineThird.getId(), 8);
            set.connect(settingButton.getId(), 3, touchSettingButton.getId(), 3, 0);
            set.connect(helpButton.getId(), 3, touchSettingButton.getId(), 3, 0);
            // With settingButton visible it takes the middle column and help moves to the right;
            // without it, help takes the middle.
            if (settingVisible) {
                ConstraintSetUtils.constrainMiddle(set, settingButton.getId(), guidelineThird.getId(), guidelineTwoThird.getId(), 4);
                ConstraintSetUtils.constrainEnd(set, helpButton.getId(), guidelineTwoThird.getId(), actionGroupWidget.getId(), 8);
            } else {
                ConstraintSetUtils.constrainMiddle(set, helpButton.getId(), guidelineThird.getId(), guidelineTwoThird.getId(), 4);
            }
            // When all three top slots are taken, the update check wraps to a second row under the
            // left column.
            if (touchSettingEnabled && settingVisible) {
                set.connect(updateCheckButton.getId(), 3, touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12f));
                ConstraintSetUtils.constrainStart(set, updateCheckButton.getId(), actionGroupWidget.getId(), guidelineThird.getId(), 8);
            } else if (!touchSettingEnabled && !settingVisible) {
                if (updateEnabled) {
                    set.connect(updateCheckButton.getId(), 3, touchSettingButton.getId(), 3, 0);
                    ConstraintSetUtils.constrainMiddle(set, updateCheckButton.getId(), guidelineThird.getId(), guidelineTwoThird.getId(), 4);
                } else {
                    ConstraintSetUtils.centerBetween(set, touchSettingButton.getId(), actionGroupWidget.getId(), actionGroupWidget.getId());
                }
            } else {
                set.connect(updateCheckButton.getId(), 3, touchSettingButton.getId(), 3, 0);
                ConstraintSetUtils.constrainEnd(set, updateCheckButton.getId(), guidelineTwoThird.getId(), actionGroupWidget.getId(), 8);
            }
        }
        // Nothing changes on screen until the edited constraints are applied to actionGroupWidget.
        set.applyTo(actionGroupWidget);
    }

    /**
     * Required by WearDetectionView; in-ear state does not change this page.
     */
    @Override
    public void setSwitchState(boolean isLeftInEar, boolean isRightInEar) {
        // do nothing
    }

    /**
     * Left empty; detection results do not change this page.
     */
    public void onDetectionResult(boolean first, boolean second) {
        // do nothing
    }

    /**
     * Left empty; a refresh request does not change this page.
     */
    public void onRefresh() {
        // do nothing
    }
}
