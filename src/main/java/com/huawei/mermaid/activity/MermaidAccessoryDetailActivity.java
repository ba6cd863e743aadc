/*
 * Runs the home page for one pair of earbuds. It reads the device identity from the launching
 * intent, then wires up a connection card, an ANC fragment, a message card and a grid of
 * quick-setting buttons. Connection callbacks from the base activity all pass through
 * onConnectState, which switches the page between its connected and disconnected states and, on
 * connect, starts the device, hearing, health-alert and dual-connection queries.
 * mSupportedSettings maps slot keys to button ids, and layoutQuickSettings arranges the present
 * buttons with a ConstraintSet. Per-device counters and timestamps live in SharedPreferences under
 * keys prefixed by deviceId.
 */
package com.huawei.mermaid.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.huawei.accessory.AppConfig;
import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.selfservice.ui.HelpActivity;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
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
import com.huawei.accessory.widget.connectcard.ConnectCardWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.layout.ConstraintSetUtils;
import com.huawei.commonutils.mvp.view.MvpDelegate;
import com.huawei.commonutils.mvp.view.MvpDelegateImpl;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.mermaid.R;
import com.huawei.mermaid.ui.mine.MermaidGestureGuidanceActivity;
import com.huawei.mermaid.ui.mine.MermaidTouchSettingActivity;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.dualconnect.PdlDeviceCard;
import com.huawei.productfeature.dualconnect.contract.view.ConnectStateView;
import com.huawei.productfeature.dualconnect.presenter.DualConnAbilityPresenter;
import com.huawei.productfeature.dualconnect.ui.activity.DualConnectSettingActivity;
import com.huawei.productfeature.fittingdetect.FittingDetectActivity;
import com.huawei.productfeature.hdrecording.HDRecordingActivity;
import com.huawei.productfeature.healthalerts.HealthAlertsCallback;
import com.huawei.productfeature.healthalerts.HealthAlertsHelper;
import com.huawei.productfeature.healthalerts.HealthAlertsManager;
import com.huawei.productfeature.hearing.base.mvp.HearingAbilityCallback;
import com.huawei.productfeature.hearing.base.mvp.HearingPresenter;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;
import com.huawei.productfeature.setting.SettingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 设备首页
 */

public class MermaidAccessoryDetailActivity extends BaseDeviceDetailActivity
    implements DeviceStateCallback, ConnectStateView,
    HealthAlertsCallback {
    /**
     * Static, so every instance shares it; initData reassigns it from getDefaultAdapter, which
     * returns null on hardware without Bluetooth, and the HD-recording check tests for that null
     * before calling getRemoteDevice.
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * 设备id
     */
    private String deviceId;

    // dialog
    private DialogBuilder dialog;
    /**
     * Kept after showDeleteDialog builds it, so onConfigurationChanged can create and show an
     * equivalent dialog after cancelling the old one.
     */
    private DialogBuilder.AlertDialogBuilder dialogBuilder;

    /**
     * Guideline used by the two-column quick-settings layout; the third and two-third guidelines
     * below split the row for the three-column layout.
     */
    private Guideline centerGuideline;
    private Guideline thirdGuideline;
    private Guideline twoThirdGuideline;

    /**
     * Read from the "registered" extra (default false) and handed to deviceController in initData.
     */
    private boolean registered;
    /**
     * 区域
     */
    private String region;

    private TextView titleText;
    private ImageView menuItemIcon;

    /**
     * Filled by loadProductImage, only when a productId was supplied.
     */
    private ImageView ivProductImage;
    // 双连接
    private PdlDeviceCard pdlDeviceCard;
    private ImageView backIcon;
    private ImageView thirdIcon;
    /**
     * A ViewStub can be inflated only once, so initActionBar must run once per view hierarchy; the
     * inflated third icon hosts the NPS indicator.
     */
    private ViewStub viewStubThirdIcon;
    /**
     * Created in initData and attached through devicePresenter with this activity as its
     * ConnectStateView; queryAbility is called on each transition to connected.
     */
    private DualConnAbilityPresenter dualConnectHelper;
    /**
     * Attached in initData and detached in onDestroy; onDestroy checks for null because initData
     * may not have created it.
     */
    private MvpDelegate<ConnectStateView> devicePresenter;
    private HealthAlertsHelper healthAlertsHelper;

    /**
     * Package of the host app from DeviceInfoManager; used as the component package for the FAQ
     * and device-settings intents.
     */
    private String smartHomePackage;
    /**
     * Bound to R.id.other_textview; layoutQuickSettings looks up the same id to anchor the button
     * rows above or below this text.
     */
    private TextView tvDevicePlayGuide;
    /**
     * 更多菜单
     */
    protected MoreMenuPopup popupMenu;

    /**
     * One message card shared by the health-alert prompt and the gesture-guide prompt;
     * showHealthCard decides which one fills it.
     */
    private ConstraintLayout clMessageLayout;
    private TextView tvMessageTitle;
    private TextView tvMessageBody;

    private TextView tvEnter;

    private TextView tvNotNeed;
    /**
     * Created in initData with mac, productId, registration flag and deviceId, and released in
     * finish; it runs the battery, device-info and status queries on each connect.
     */
    protected MermaidResultPage deviceController;
    private ConnectCardWidget connectCardWidget;
    private AncFragment ancFragment;
    /**
     * Target of ConstraintSet.clone and applyTo in layoutQuickSettings, which accept only a
     * ConstraintLayout, so the widget must be one.
     */
    private ActionGroupWidget actionLayout;
    private CarButtonWidget actionTouchSetting;
    private CarButtonWidget actionUpdateCheck;
    private CarButtonWidget actionHelp;
    private CarButtonWidget actionSetting;
    private CarButtonWidget actionFittingDetection;
    private CarButtonWidget actionSearchHeadset;
    private CarButtonWidget actionHDRecording;
    private CarButtonWidget actionHearingDetection;

    /**
     * 代表从手势引导界面返回的情况
     */
    private Boolean isStartFromGestureGuidance = false;
    /**
     * 是否需要显示手势弹窗
     */
    private boolean isPopupPending = false;

    /**
     * //设备名称
     */
    private String deviceName="Mermaid";
    /**
     * /将要被重命名的设备名字
     */
    private String deviceNameTemp = "";
    /**
     * Serializable extra passed through unchanged to the host device-settings screen.
     */
    private Serializable otherDevice;

    /**
     * Formatted by the TextFormatter in showUpdateDialog into the update dialog's sub-text.
     */
    private String promotionPrice = "30%";

    private String productId;
    private String subProductId;
    private Intent intent;
    /**
     * True when the last hearing-ability value was non-zero; sent to the hearing settings screen
     * as 1 or 0.
     */
    private boolean hearingModel = false;
    private boolean isClicked = false;
    /**
     * True while the last OTA check reported a newer version; it is both stored and reset by
     * onOtaVersionChecked.
     */
    private boolean isCurrent = false;
    /**
     * Starts true and is set to true again whenever the update dialog offers the auto-update row,
     * because that row starts checked; onAutoUpdateToggled then mirrors the checkbox.
     */
    private boolean isSilentUpdateOpen = true;
    /**
     * Upper bound of the slot keys "1" to "6" that layoutQuickSettings scans.
     */
    private int mMaxSettingsNums = 6;
    /**
     * Slot number as a string mapped to a button view id. The scan in layoutQuickSettings visits
     * the keys in ascending number, so slot order is placement order. Removing a key drops that
     * button from the layout, and adding key "2" later inserts the hearing button as the second
     * slot.
     */
    private HashMap<String, Integer> mSupportedSettings = new HashMap<>();
    /**
     * Turned true only once, on the first supported report, so HealthAlertsManager.registerDevice
     * runs at most once per activity.
     */
    private boolean isSupportHealthAlerts = false;
    /**
     * 是否触发了心血管状态提醒
     */
    private boolean triggerHealthAlerts = false;
    /**
     * Its width in dp picks the quick-settings column count; it is also handed to the enter
     * animation as the root layout.
     */
    private LinearLayout rootContentLayout;
    private FrameLayout clickAnim;
    private ImageView iv_click_anim;
    private AnimationHelper animationHelper;
    /**
     * Timestamp of the latest onResume; the message-card buttons store it as the new health-alert
     * baseline when the user dismisses the prompt.
     */
    private long triggerTime;
    /**
     * NPS 问卷弹窗
     */
    private NpsPopWindow npsPopWindow;

    /**
     * Reuses an AncFragment that the FragmentManager restored into the container after recreation.
     * It adds a new one, built with a fixed product id, only when none exists, so recreation never
     * stacks a second fragment.
     */
    private void setUpFragment(){
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        if(fragment instanceof AncFragment){
            ancFragment= (AncFragment) fragment;
        }

        if (ancFragment==null) {
            String productId = "ZA07";
            ancFragment = AncFragment.newInstance(productId);
            manager.beginTransaction()
                .add(R.id.fragment_container, ancFragment)
                .commit();
        }
    }
    /**
     * The lock state set to 1 here is set back to 0 in onDestroy. savedInstanceState is passed to
     * checkGestureGuide so that only a fresh start counts toward the gesture-guide limit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceStateManager.getInstance().setLockState(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
        int bgColor = ContextCompat.getColor(this, R.color.accessory_main_bg);
        setPageBackgroundColor(bgColor);
        DeviceInfoManager.getInstance().setPriority(2);
        checkGestureGuide(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mermaid_activity_main;
    }

    /**
     * Looks up every view that initData and initListener later use directly, so those fields are
     * set here first. setUpFragment runs last so ancFragment exists when initData calls
     * initANCFragment.
     */
    @Override
    protected void initView() {
        popupMenu = new MoreMenuPopup(this);
        npsPopWindow = new NpsPopWindow(this);
        actionLayout = (ActionGroupWidget) findViewById(R.id.actionLayoutParent);
        connectCardWidget = (ConnectCardWidget) findViewById(R.id.connectCardWidget);

        centerGuideline = (Guideline) findViewById(R.id.guid_center);
        thirdGuideline = (Guideline) findViewById(R.id.guid_third);
        twoThirdGuideline = (Guideline) findViewById(R.id.guid_two_third);

        // 下述按钮位置根据产品布局进行调整
        actionTouchSetting = (CarButtonWidget) findViewById(R.id.actionTouchSetting);
        actionSearchHeadset = (CarButtonWidget) findViewById(R.id.actionSearchHeadset);
        actionFittingDetection = (CarButtonWidget) findViewById(R.id.actionFittingDetect);
        actionSetting = (CarButtonWidget) findViewById(R.id.actionSetting);
        actionHDRecording = (CarButtonWidget) findViewById(R.id.actionHDRecording);
        actionUpdateCheck = (CarButtonWidget) findViewById(R.id.actionUpdateCheck);
        actionHelp = (CarButtonWidget) findViewById(R.id.actionHelp);

        // 消息卡片
        clMessageLayout = (ConstraintLayout)findViewById(R.id.layout_message_card);
        tvMessageTitle = (TextView) findViewById(R.id.tv_message_title);
        tvMessageBody = (TextView) findViewById(R.id.tv_message_body);

        tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvNotNeed = (TextView) findViewById(R.id.tv_not_need);

        ivProductImage = (ImageView) findViewById(R.id.iv_mermaid_log);
        tvDevicePlayGuide = (TextView) findViewById(R.id.other_textview);
        //听力
        actionHearingDetection = (CarButtonWidget) findViewById(R.id.actionHearing);
        pdlDeviceCard = (PdlDeviceCard)findViewById(R.id.pdl_device_card);
        // Registers the dual-connection card with the base activity as an observer; onConnectState
        // then pushes visibility changes to the registered cards.
        addObserver(pdlDeviceCard);
        // 初始化 appBar
        initActionBar();
        rootContentLayout = (LinearLayout) findViewById(R.id.root_content_layout);
        clickAnim = (FrameLayout) findViewById(R.id.click_card_frameLayout);
        iv_click_anim = (ImageView) findViewById(R.id.click_card_container);

        setUpFragment();

    }


    // 初始化 appBar
    private void initActionBar() {
        //normal title style
        ViewGroup mTopbar = (ViewGroup) findViewById(R.id.main_appbar);
        // leftbar
        ViewStub left = (ViewStub) mTopbar.findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // inflate returns the inflated view, and the icon is looked up inside it because a stub
        // leaves the hierarchy once inflated.
        ImageView backItemIcon = (ImageView) left.inflate().findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon = backItemIcon;
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);

        // title
        titleText = (TextView)  mTopbar.findViewById(R.id.hwappbarpattern_title);

        // right
        ViewStub viewStubRight = (ViewStub) mTopbar.findViewById(R.id.hwappbarpattern_menu_icon_container);
        ImageView item = (ImageView) viewStubRight.inflate()
            .findViewById(R.id.hwappbarpattern_menu_icon);
        item.setImageResource(R.drawable.ic_menu_more);
        item.setVisibility(View.VISIBLE);
        menuItemIcon = item;

        // third
        viewStubThirdIcon = (ViewStub) findViewById(R.id.main_appbar)
            .findViewById(R.id.hwappbarpattern_third_icon_container);
        // Same inflate-then-find pattern; onNpsStateChanged later shows, hides or changes the
        // icon.
        View view = viewStubThirdIcon.inflate();
        thirdIcon = (ImageView) view.findViewById(R.id.hwappbarpattern_third_icon);
    }

    /**
     * 更新按钮高度
     */
    private void updateButtonHeight() {
        // Only grows the help button to match the update button, never shrinks it. For example, an
        // update height of 120 and a help height of 96 set help to 120; a help height of 130
        // leaves both unchanged.
        if (actionUpdateCheck != null && actionHelp != null) {
            int actionUpdateHeight = actionUpdateCheck.getWidgetHeigt();
            int actionHelpHeight = actionHelp.getWidgetHeigt();
            if (actionUpdateHeight > actionHelpHeight) {
                actionHelp.setRlWidgetHeigt(actionUpdateHeight);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus change; by then the widgets have been measured, so getWidgetHeigt
        // returns real heights.
        updateButtonHeight();
    }

    @Override
    protected void initData() {
        // With no host context, DeviceInfoManager is initialized with this activity so the page
        // can run on its own.
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "SmartHome Context is null,Mermaid Start self init");
            DeviceInfoManager.getInstance().initialize(this);
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        intent = this.getIntent();
        // Extras are read only when the intent has any; otherwise mac, productId, deviceId and
        // region stay null, and deviceName keeps the default from its declaration.
        if (this.intent.getExtras() != null) {
            mac = this.intent.getStringExtra("mac");
            productId = this.intent.getStringExtra("productId");
            deviceId = this.intent.getStringExtra("deviceId");
            region = this.intent.getStringExtra("region");
            subProductId =this.intent.getStringExtra("subProdId");//去请求图片的id
            //从手势引导界面返回
            isStartFromGestureGuidance = this.intent.getBooleanExtra("MERMAID_GESTURE_IS_START_FROM_DIALOG", false);
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "productId = " + productId);
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "region = " + region);
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "subProId = " + subProductId);
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "isStartFromGestureGuidance = " + isStartFromGestureGuidance);
            // With the extra absent, deviceName becomes null, so the title below is left alone and
            // showUpdateDialog later substitutes a fallback name.
            deviceName = this.intent.getStringExtra("deviceName");
            otherDevice = this.intent.getSerializableExtra("otherDevice");
            registered = this.intent.getBooleanExtra("registered", false);
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "isRegistered  ===  " + registered);
            // TEST defaults to true, so RemoteServiceManager is initialized only when the caller
            // passes TEST=false explicitly.
            boolean testBoolean = this.intent.getBooleanExtra("TEST", true);
            if (!testBoolean) {
                RemoteServiceManager.getInstance().init(this);
            }
            if (needEnterAnimation(this.intent)) {
                showEnterAnimation(this.intent);
            }
        }

        if (!TextUtils.isEmpty(deviceName)) {
            titleText.setText(deviceName);
        }

        // Does nothing when productId is empty; subProductId picks the image variant.
        loadProductImage(subProductId);

        // 连接卡片展示
        connectCardWidget.bind(mac,false);
        connectCardWidget.setBoxPowerShapeType(4);
        healthAlertsHelper = new HealthAlertsHelper(this);

        // The presenter is created and attached before deviceController exists; its callbacks land
        // on this activity as ConnectStateView.
        dualConnectHelper = new DualConnAbilityPresenter();
        devicePresenter = new MvpDelegateImpl<>(dualConnectHelper, this);
        devicePresenter.attach();
        deviceController = new MermaidResultPage(this);
        deviceController.setMac(mac);
        deviceController.setProductId(productId);
        deviceController.setRegistered(registered);
        deviceController.setDeviceId(deviceId);
        // Pushes the controller's current state through the same path as the SPP callbacks, so the
        // cards and buttons match the link even before any connection event arrives.
        onConnectState(deviceController.getConnectState());
        deviceController.setForceConnect(false);
        if(ancFragment!=null){
            ancFragment.initANCFragment(this,mac);
        }
        smartHomePackage = DeviceInfoManager.getInstance().getAppPackageName();
        // A device UUID is generated only when the controller reports a non-empty one.
        if(!StringUtils.isEmpty(deviceController.getDeviceUuid())){
            DeviceInfoManager.getInstance().generateDeviceUuid(deviceController.getDeviceUuid());
        }
        // Stores the intent's deviceId as the hardware version; deleteDevice reads it back from
        // here.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
        // Initial slots: touch 1, HD recording 3, fitting 4, find-phone 5, settings 6. Slot 2 is
        // added by renderHearingFeatureResult once hearing support is reported, so the hearing
        // button stays hidden until then.
        mSupportedSettings.put("1", actionTouchSetting.getId());
        mSupportedSettings.put("3", actionHDRecording.getId());
        mSupportedSettings.put("4", actionFittingDetection.getId());
        mSupportedSettings.put("5", actionSearchHeadset.getId());
        mSupportedSettings.put("6", actionSetting.getId());
        actionHearingDetection.setVisibility(View.GONE);

        // FindPhone
        Intent findMyPhoneIntent = new Intent();
        findMyPhoneIntent.setPackage("com.huawei.android.findmyphone");
        findMyPhoneIntent.setAction("android.intent.action.MAIN");
        findMyPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses only the major part of the system version string: "11.0.1" splits on dots into
        // ["11","0","1"], giving 11. The find-phone slot is removed when that number is below 11
        // or no activity in the find-phone package resolves.
        String versionName = CommonUtils.getEmuiVersion();
        String[] strs = versionName.split("\\.");
        if (strs.length >= 1 && (Integer.parseInt(strs[0]) < 11 || findMyPhoneIntent.resolveActivity(getPackageManager()) == null)) {
            mSupportedSettings.remove("5");
            actionSearchHeadset.setVisibility(View.GONE);
        }

        // HDRecording
        if (strs.length >= 1 && CommonUtils.isBluetoothAddress(mac)) {
            if (Integer.parseInt(strs[0]) >= 10) {
                BluetoothDevice device = null;
                if (null == bluetoothAdapter) {
                    LogUtils.logError("MermaidAccessoryDetailActivity", "BluetoothAdapter is null.");
                } else {
                    device = bluetoothAdapter.getRemoteDevice(mac);
                }
                // device is still null here when the adapter was missing, and that null is passed
                // on unchanged.
                byte[] supportType = CommonUtils.getHdRecordingState(device);
                if (null == supportType || supportType.length != 1) {
                    mSupportedSettings.remove("3");
                    actionHDRecording.setVisibility(View.GONE);
                }
            } else {
                mSupportedSettings.remove("3");
                actionHDRecording.setVisibility(View.GONE);
            }
        }

        // Posted so it runs after layout, when rootContentLayout has a width; called directly
        // during initData the width would still be 0.
        actionLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutQuickSettings();
            }
        });
        // When returning from the gesture-guidance screen, the popup menu shows its guidance tip.
        if (isStartFromGestureGuidance) {
            popupMenu.showGuidanceTip();
        }
        if (TextUtils.isEmpty(mac)) {
            return;
        }
    }

    /**
     * Plays the enter animation when the page was opened by a click with known source bounds. The
     * content view stays invisible until AnimationHelper expands it from those bounds. In every
     * other case animationHelper is left null, so finish closes the page without an exit
     * animation.
     */
    protected void showEnterAnimation(Intent intent) {
        if (intent == null) {
            LogUtils.logWarn("MermaidAccessoryDetailActivity", "intent is null");
            return;
        }
        Rect sourceBounds = intent.getSourceBounds();
        boolean isFromClick = intent.getBooleanExtra("isClick", false);
        // 获取系统视图
        ViewGroup view = findViewById(android.R.id.content);
        if (view == null) {
            animationHelper = null;
            LogUtils.logWarn("MermaidAccessoryDetailActivity", "view is null");
            return;
        }
        // Both the "isClick" extra and non-null source bounds are required; either one missing
        // takes the no-animation branch and shows the content at once.
        if (isFromClick && sourceBounds != null) {
            view.setVisibility(View.INVISIBLE);
            animationHelper = new AnimationHelper(sourceBounds, view);

            animationHelper.setRootLayout(rootContentLayout);
            animationHelper.setClickLayout(clickAnim);

            animationHelper.setClickImage(iv_click_anim);

            animationHelper.setAnimationEndListener(new AnimationEndListener() {

                @Override
                public void onAnimationEnd() {
                    // Calls the base finish directly, because the overridden finish would release
                    // the controller again and restart the exit animation.
                    MermaidAccessoryDetailActivity.super.finish();
                    MermaidAccessoryDetailActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
            });
            // 开始动画
            animationHelper.startEnterAnimation();
        } else {
            view.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn("MermaidAccessoryDetailActivity", "not from click");
        }
    }

    /**
     * load image from smarthome
     *
     * @param userSubProdId the device sub product type
     */
    private void loadProductImage(String userSubProdId) {
        if (!TextUtils.isEmpty(productId)) {
            PicassoUtils.loadProductImage(ivProductImage,productId,userSubProdId);
        }
    }

    /**
     * Counts fresh starts per device under deviceId + MERMAID_CONNECT_TIMES and turns on the
     * gesture card for the first five. For example, a stored 4 becomes 5 on a fresh start and the
     * card shows; the next fresh start stores 6 and it does not. Recreations with a saved bundle
     * store the count unchanged, and once ALREADY_CLICKED_GESTURE is set the method stops
     * counting.
     */
    private void checkGestureGuide(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An empty deviceId, or one shaped like a MAC address, skips the guide entirely,
            // because the preference keys are built from deviceId.
            if (TextUtils.isEmpty(deviceId) || CommonUtils.isBluetoothAddress(deviceId)) {
                LogUtils.logInfo("MermaidAccessoryDetailActivity", "deviceId is null or is mac");
                return;
            }
            boolean hasClickGestureGuidance = SharedPreferenceUtils.get(deviceId + ALREADY_CLICKED_GESTURE, false).booleanValue();
            int connectTime = SharedPreferenceUtils.get(deviceId + MERMAID_CONNECT_TIMES, 0).intValue();
            LogUtils.logInfo("MermaidAccessoryDetailActivity", " connectTime = " + connectTime + " alreadyClicked = " + hasClickGestureGuidance);
            if (hasClickGestureGuidance) {
                return;
            }
            if (bundle == null) {
                connectTime++;
            }
            SharedPreferenceUtils.put(deviceId + MERMAID_CONNECT_TIMES, connectTime);
            if (connectTime <= 5) {
                showGestureGuide = true;
            }
        }
    }

    private static final String ALREADY_CLICKED_GESTURE = "ALREADY_CLICKED_GESTURE";
    private static final String MERMAID_CONNECT_TIMES = "MERMAID_CONNECT_TIMES";
    /**
     * Read by showHealthCard on connect, and cleared by both gesture-card buttons.
     */
    private boolean showGestureGuide = false;

    /**
     * Builds the button grid from the present slots in ascending order, then picks a two-column
     * layout when the width level is 4 and a three-column layout otherwise. The help and update
     * buttons are placed last in every branch. It runs after the first layout, after a config
     * change and whenever the hearing slot appears.
     */
    private void layoutQuickSettings() {
        ArrayList<Integer> supportedSettingsList = new ArrayList<>();
        for (int i = 1; i <= mMaxSettingsNums; i++) {
            Integer nResID = mSupportedSettings.get("" + i);
            if (nResID != null) {
                supportedSettingsList.add(i);
            } else {
                LogUtils.logDebug("MermaidAccessoryDetailActivity", " adjustQuickSettingLayout nosupport= " + i);
            }
        }

        // 按屏幕列数排列快捷设置按钮
        int column = DensityUtils2.getScreenSizeLevel(DensityUtils2.pxToDp(rootContentLayout.getWidth()));
        LogUtils.logDebug("adjustQuickSettingLayout", "columns = " + column + ",Width = "
            + DensityUtils2.pxToDp(rootContentLayout.getWidth()));

        ConstraintSet constraintSet = new ConstraintSet();

        // Starts from the layout's current constraints, so only the connections set below change.
        constraintSet.clone(actionLayout);
        if(column==4){
            // With an odd count, the first button sits centred above the play-guide text and the
            // rest pair up below it. For slots [1,3,4,5,6], slot 1 is centred, 3 and 4 form the
            // first row under the text, and 5 and 6 sit under 3 and 4.
            if ((supportedSettingsList.size() & 1) != 0) {
                constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(0)),
                    ConstraintSet.TOP, actionLayout.getId(), ConstraintSet.TOP, DensityUtils2.dpToPx(12f));
                ConstraintSetUtils.placeCenter(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(0)),
                    actionLayout.getId(), actionLayout.getId());
                constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(0)),
                    ConstraintSet.BOTTOM, findViewById(R.id.other_textview).getId(), ConstraintSet.TOP, 0);
                constraintSet.connect(findViewById(R.id.other_textview).getId(),
                    ConstraintSet.TOP, mSupportedSettings.get("" + supportedSettingsList.get(0)),ConstraintSet.BOTTOM);


                // Index 0 is already centred, so odd indices go left and even indices go right;
                // indices 1 and 2 hang from the text, and each later one hangs 12dp below the
                // button two places earlier, in the same column.
                for (int i = 1; i < supportedSettingsList.size(); i++) {
                    //odd
                    if ((i & 1) != 0) {
                        ConstraintSetUtils.placeInLeftColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            actionLayout.getId(), centerGuideline.getId(), 6);
                    } else {
                        //even
                        ConstraintSetUtils.placeInRightColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            centerGuideline.getId(), actionLayout.getId(), 6);
                    }
                    if (i < 3) {
                        constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            ConstraintSet.TOP, findViewById(R.id.other_textview).getId(), ConstraintSet.BOTTOM);
                    } else {
                        constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            ConstraintSet.TOP, mSupportedSettings.get("" + supportedSettingsList.get(i - 2)),
                            ConstraintSet.BOTTOM, DensityUtils2.dpToPx(12f));
                    }
                }
            } else {
                constraintSet.connect(findViewById(R.id.other_textview).getId(), ConstraintSet.TOP,
                    actionLayout.getId(), ConstraintSet.TOP);
                constraintSet.connect(findViewById(R.id.other_textview).getId(),
                    ConstraintSet.BOTTOM, mSupportedSettings.get("" + supportedSettingsList.get(0)), ConstraintSet.TOP);
                for (int i = 0; i < supportedSettingsList.size(); i++) {
                    if ((i & 1) == 0) {
                        ConstraintSetUtils.placeInLeftColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            actionLayout.getId(), centerGuideline.getId(), 6);
                    } else {
                        ConstraintSetUtils.placeInRightColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            centerGuideline.getId(), actionLayout.getId(), 6);
                    }
                    if (i < 2) {
                        constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            ConstraintSet.TOP, findViewById(R.id.other_textview).getId(), ConstraintSet.BOTTOM, 0);
                    } else {
                        constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(i)),
                            ConstraintSet.TOP, mSupportedSettings.get("" + supportedSettingsList.get(i - 2)),
                            ConstraintSet.BOTTOM, DensityUtils2.dpToPx(12f));
                    }
                }
            }
            ConstraintSetUtils.placeInLeftColumn(constraintSet, actionHelp.getId(), actionLayout.getId(), centerGuideline.getId(), 6);
            ConstraintSetUtils.placeInRightColumn(constraintSet, actionUpdateCheck.getId(), centerGuideline.getId(), actionLayout.getId(), 6);
        }else{
            constraintSet.connect(findViewById(R.id.other_textview).getId(), ConstraintSet.TOP, actionLayout.getId(), ConstraintSet.TOP);
            constraintSet.connect(findViewById(R.id.other_textview).getId(),
                ConstraintSet.BOTTOM, mSupportedSettings.get("" + supportedSettingsList.get(0)), ConstraintSet.TOP);
            for (int i = 0; i < supportedSettingsList.size(); i++) {
                if ((i % 3) == 0) {
                    ConstraintSetUtils.placeInLeftColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)), actionLayout.getId(),
                        thirdGuideline.getId(), 8);
                } else if ((i % 3) == 1) {
                    ConstraintSetUtils.placeInMiddleColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)),
                        thirdGuideline.getId(), twoThirdGuideline.getId(), 4);
                } else {
                    ConstraintSetUtils.placeInRightColumn(constraintSet, mSupportedSettings.get("" + supportedSettingsList.get(i)),
                        twoThirdGuideline.getId(), actionLayout.getId(), 8);
                }

                if (i < 3) {
                    //first row
                    constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(i)),
                        ConstraintSet.TOP, findViewById(R.id.other_textview).getId(), ConstraintSet.BOTTOM, 0);
                } else {
                    //other row
                    constraintSet.connect(mSupportedSettings.get("" + supportedSettingsList.get(i)),
                        ConstraintSet.TOP, mSupportedSettings.get("" + supportedSettingsList.get(i - 3)),
                        ConstraintSet.BOTTOM, DensityUtils2.dpToPx(12f));
                }
            }
            ConstraintSetUtils.placeInLeftColumn(constraintSet, actionHelp.getId(), actionLayout.getId(), thirdGuideline.getId(), 8);
            ConstraintSetUtils.placeInMiddleColumn(constraintSet, actionUpdateCheck.getId(), thirdGuideline.getId(), twoThirdGuideline.getId(), 4);
        }

        // Nothing changes on screen until the ConstraintSet is applied.
        constraintSet.applyTo(actionLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.huawei.accessory.R.menu.accessory_main, menu);
        return true;
    }

    /**
     * Home finishes the page and the more item opens the popup; every item is reported as handled
     * by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
        }

        if (itemId == R.id.actionMore) {
            popupMenu.show(menuItemIcon);
        }
        return true;
    }

    /**
     * Sets the click handlers; most quick-setting buttons forward to a private open* method that
     * reports an event and starts a screen.
     */
    @Override
    protected void initListener() {
        backIcon.setClickable(true);
        backIcon.setOnClickListener((view)-> onNavigationClick(view));

        menuItemIcon.setClickable(true);
        menuItemIcon.setOnClickListener((view)-> onMenuClick(view));

        actionTouchSetting.setOnClickListener((view)-> openTouchSettings(view));

        actionFittingDetection.setOnClickListener((view)-> openFittingDetect(view));

        actionSearchHeadset.setOnClickListener((view)-> openFindMyPhone(view));

        actionSetting.setOnClickListener((view)-> openSettings(view));

        actionHDRecording.setOnClickListener((view)-> openHdRecording(view));

        actionUpdateCheck.setOnClickListener((view)-> openUpdateCheck(view));

        actionHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01310001");
                String countryCode = CommonUtils.getCountryCode(MermaidAccessoryDetailActivity.this);
                // Uses the host app's FAQ screen when the country code is OVERSEA or FOREIGNCLOUD,
                // or the UI language is not simplified Chinese; otherwise it opens the local
                // HelpActivity.
                if ("OVERSEA".equalsIgnoreCase(countryCode)
                    || "FOREIGNCLOUD".equalsIgnoreCase(countryCode)
                    || !LanguageUtil.isSimplifiedChinese(MermaidAccessoryDetailActivity.this)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(smartHomePackage,
                        "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                    try {
                        intent.putExtra("prodId", productId);
                        intent.putExtra("faqFlag", 2);
                        intent.putExtra("faqTitle", deviceName);
                        String offeringCode = TypeUtils.getOfferingCode(productId);
                        intent.putExtra("offeringCode", offeringCode);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        LogUtils.logDebug("MermaidAccessoryDetailActivity", "start FaqProxyActivity error");
                    }
                } else {
                    Intent intent = new Intent(MermaidAccessoryDetailActivity.this, HelpActivity.class);
                    // HelpActivity receives a fixed device-name string here, not the current
                    // deviceName.
                    intent.putExtra("deviceName", "HUAWEI FreeBuds Pro");
                    intent.putExtra("subProdId",subProductId);
                    intent.putExtra("prodId",productId);
                    startActivity(intent);
                }
            }
        });

        popupMenu.setListener((view)-> onMainPopMenuClick(view));

        actionHearingDetection.setOnClickListener((view)-> {
            onHearingSettingsClick(view);
        });
        // Reject only reports an event and enter opens the NPS screen; any other view id is
        // logged.
        npsPopWindow.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.nps_reject) {
                    // 不再提示-上报数据
                    BiReporter.appendServiceDate("oper_key", "01319002");
                } else if (viewId == R.id.nps_enter) {
                    NpsUtils.startNpsActivity(MermaidAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo("MermaidAccessoryDetailActivity", "unknown view id");
                }
            }
        });
        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips show while the popup is already open, so repeated taps do not stack
                // windows.
                if (!npsPopWindow.isShowing()) {
                    npsPopWindow.show(thirdIcon, deviceController.getNpsData());
                }
            }
        });
    }
    private void onNavigationClick(View view) {
        // Clicks within 2000 ms of the previous one are ignored. With no region the page just
        // finishes; with a region, returnToHome opens the host's main screen first.
        if(ClickThrottle.isFastClickWithin(2000L)){
            return ;
        }
        if (TextUtils.isEmpty(region)) {
            finish();
        } else {
            returnToHome();
        }
    }
    private void onMenuClick(View view) {
        BiReporter.appendServiceDate("oper_key","01312001");
        popupMenu.show(menuItemIcon);
    }

    private void openTouchSettings(View view) {
        BiReporter.appendServiceDate("oper_key", "01306001");
        Intent intent = new Intent(getBaseContext(), MermaidTouchSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("productId", productId);
        intent.putExtra("mac", mac);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    private void openFittingDetect(View view){
        BiReporter.appendServiceDate("oper_key", "01308001");
        Intent intent = new Intent(getBaseContext(), FittingDetectActivity.class);
        intent.putExtra("mac", mac);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openFindMyPhone(View view){
        BiReporter.appendServiceDate("oper_key", "01313001");
        Intent intent = new Intent();
        intent.setPackage("com.huawei.android.findmyphone");
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Supported_Functions_List always contains 1, and 2 is added only after onHealthAlertsStatus
     * has reported support; HealthAlerts_Status carries the last reported switch state.
     */
    private void openSettings(View view){
        BiReporter.appendServiceDate("oper_key", "01320001");
        Intent intent = new Intent(getBaseContext(), SettingActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("HealthAlerts_Status", isSportHealthAlertsOpen);
        ArrayList<Integer> supportSettingArray = new ArrayList<Integer>();
        supportSettingArray.add(1);
        if(isSupportHealthAlerts){
            supportSettingArray.add(2);
        }
        intent.putIntegerArrayListExtra("Supported_Functions_List", supportSettingArray);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openHdRecording(View view){
        BiReporter.appendServiceDate("oper_key", "01321001");
        Intent intent = new Intent(this, HDRecordingActivity.class);
        intent.putExtra("mac", mac);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openUpdateCheck(View view){
        // isClicked is written here and read nowhere else in this class.
        isClicked = true;
        Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("productId", productId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // isCurrent is set by onOtaVersionChecked. The OTA details are attached only when a new
        // version was found. The keys match those used by the update dialog, "ersionId" included.
        if (isCurrent) {
            intent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
            intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
            intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
            intent.putExtra("isHaveNewVersion", isCurrent);
            intent.putExtra("isCurrent", false);
            intent.putExtra("isSilentUpdateOpen", isSilentUpdateOpen);
        }
        startActivity(intent);
        BiReporter.appendServiceDate("oper_key", "01311001");
    }

    /**
     * catch menuItem action
     *
     * @param view the view of menuItem
     */
    private void onMainPopMenuClick(View view) {
        // Dispatches on the id of the clicked popup row; unknown ids only log.
        int nItemId = view.getId();
        if (nItemId == R.id.tvDoubleConnectItem) {
            openDualConnectSettings();
        } else if (nItemId == R.id.tvDeviceSet) {
            openDeviceSettings();
        } else if (nItemId == R.id.accessoryDeviceDelete) {
            onDeleteDeviceClick();
        } else if (nItemId == R.id.tvClub) {
            openForum();
        } else {
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "Clicked unknown id in the mainPopMenu");
        }
    }

    private void onHearingSettingsClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01115001");
        Intent intent = new Intent(getBaseContext(), HearingBaseSettingsActivity.class);
        // Sends 1 or 0 from the last hearing-ability result, together with a fixed model id.
        intent.putExtra("HEARING_MODEL", hearingModel == true ? 1 : 0);
        intent.putExtra("productId", productId);
        intent.putExtra("mac", mac);
        intent.putExtra("modelId", "00003C");
        startActivity(intent);
    }

    private void openDualConnectSettings() {
        BiReporter.appendServiceDate("oper_key", "12301001");
        Intent intent = new Intent();
        intent.setClass(this, DualConnectSettingActivity.class);
        intent.putExtra("mac", mac);
        // Request code 31 has no branch in onActivityResult, so its result only reaches the
        // unprocessed-code log.
        startActivityForResult(intent, 31);
    }

    private void openDeviceSettings() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(smartHomePackage,
            "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
        try {
            intent.putExtra("mac", mac);
            intent.putExtra("otherDevice", otherDevice);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("device_new_name", deviceName);
            intent.putExtra("FirmwareVersion", DeviceInfoManager.getInstance().getFirmwareVersion(mac));
            // Request code 20 matches the branch in onActivityResult that reads "device_name" and
            // renames the title.
            startActivityForResult(intent, 20);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "start AccessoryDeviceSettingActivity Error");
        }
    }

    private void onDeleteDeviceClick() {
        showDeleteDialog();
    }

    /**
     * Dismisses any open delete dialog before building a new one, so at most one is showing. The
     * builder is stored so onConfigurationChanged can rebuild the dialog.
     */
    private void showDeleteDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialog = dialogBuilder
            .setTitle(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete_device_title))
            .setMessage(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete_device))
            .setCancelable(false)
            .addButton(getResources().getString(com.huawei.accessory.R.string.accessory_audio_ota_cancel),
                getResources().getColor(com.huawei.accessory.R.color.smarthome_functional_blue),
                (dialogInterface, which) -> onDeleteCancel(dialogInterface, which))
            .addButton(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete),
                getResources().getColor(com.huawei.accessory.R.color.emui_color_handup),
                (dialogInterface, which) -> onDeleteConfirm(dialogInterface, which))
            .create();
        dialog.show();
    }

    /**
     * Static because it needs only the dialog interface; it reports the cancel and closes the
     * dialog.
     */
    private static void onDeleteCancel(DialogInterface dialogInterface, int which) {
        BiReporter.appendServiceDate("oper_key", "12303012");
        dialogInterface.dismiss();
    }

    /**
     * The dialog is dismissed before the delete starts, so it is already gone when a successful
     * delete finishes the activity.
     */
    private void onDeleteConfirm(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        deleteDevice();
        BiReporter.appendServiceDate("oper_key", "12303013");
    }

    private void deleteDevice() {
        // Reads back the hardware version, which initData set from the intent's deviceId, so
        // normally the same id is sent.
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                LogUtils.logDebug("MermaidAccessoryDetailActivity",
                    "deleteDevice onSuccess code = " + code + ",msg = " + msg + ",response = " + response);
                // On success the controller's device data is cleared and the preference entry
                // keyed by the encoded mac is removed, skipped when the derived key is empty.
                // finish is posted with runOnUiThread so it runs on the main thread whichever
                // thread delivers the callback.
                MermaidAccessoryDetailActivity.this.deviceController.clearDeviceData();
                String storeKey = DeviceIdEncoder.toStorageKey(
                    DeviceIdEncoder.encode(MermaidAccessoryDetailActivity.this.mac));
                if (!StringUtils.isEmpty(storeKey)) {
                    SharedPreferenceUtils.remove(storeKey);
                }
                MermaidAccessoryDetailActivity.this.runOnUiThread(
                    () -> MermaidAccessoryDetailActivity.this.finish());
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtils.logDebug("MermaidAccessoryDetailActivity",
                    "deleteDevice onFailure errcode = " + code + ",msg = " + msg + ",response = " + response);
                // On failure the page stays open and only a short toast appears.
                ToastUtil.showShortToastText("\u5220\u9664\u8bbe\u5907\u5931\u8d25");
            }
        });
    }

    /**
     * Builds the forum address from a configured domain plus a fixed path; a null or empty domain
     * leaves the method without doing anything, and a missing browser only logs.
     */
    private void openForum() {
        try {
            String domain = CommonUtils.getDomain(this, "domain_ailife_forum_logout");
            if (domain == null || "".equals(domain)) {
                return;
            }
            String forumUrl = domain + "/forum-4398-1.html";
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "pollen_club == " + forumUrl);
            Uri uri = Uri.parse(forumUrl);
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (ActivityNotFoundException e) {
            LogUtils.logError("MermaidAccessoryDetailActivity", "BrowerActivity Not Found");
        }
    }

    /**
     * 心血管状态提醒间隔（20 天）
     */
    private final long healthAlertsInterval = 24 * 3600 * 1000 * 20L;
    /**
     * Health-alert switch state as last reported by onHealthAlertsStatus; openSettings sends it to
     * the settings screen.
     */
    private boolean isSportHealthAlertsOpen = false;
    /**
     * Sets up the health-alert reminder and refreshes the HD-recording switch. The reminder fires
     * when more than 20 days (24*3600*1000*20 = 1,728,000,000 ms) have passed since the stored
     * baseline and the country is domestic. For example, a baseline saved on day 0 and a resume on
     * day 21 set triggerHealthAlerts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug("MermaidAccessoryDetailActivity", "onResume()");
        connectCardWidget.checkBluetooth();
        triggerTime = System.currentTimeMillis();
        long lastTriggerTime = SharedPreferenceUtils.get(deviceId+HEALTH_ALERTS_TRIGGER_TIME,
            triggerTime).longValue();
        // The preference lookup falls back to the current time, so getting that exact value back
        // means no baseline was stored yet, and the first resume saves now as the baseline.
        if(lastTriggerTime == triggerTime){
            SharedPreferenceUtils.put(deviceId+HEALTH_ALERTS_TRIGGER_TIME, lastTriggerTime);
        }
        if((triggerTime -lastTriggerTime) > healthAlertsInterval && CountryUtil.isDomesticCountry(AppConfig
            .getCountryCode())){
            // Only ever set to true here; the message-card buttons clear it and store a new
            // baseline.
            triggerHealthAlerts = true;
        }
        // Only a visible HD-recording button has its switch synced with the state stored for this
        // mac.
        if( actionHDRecording.getVisibility() == View.VISIBLE ){
            boolean hdRecordingState = HDRecordingActivity.getHdRecordingState(mac);
            actionHDRecording.setIsOpen(hdRecordingState);
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug("MermaidAccessoryDetailActivity", "onStop()");
    }

    /**
     * Ignores results that carry no data. Code 100 refreshes device info only when the "result"
     * extra is the string "true"; code 20 renames the page, for example "Living room" becomes both
     * the title and the deviceName later used by the FAQ and update dialogs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == 100 && bundle != null) {
                if ("true".equals((bundle.getString("result")))) {
                    deviceController.refreshDeviceInfo();
                }
            } else if (requestCode == 20) {
                deviceNameTemp = data.getStringExtra("device_name");
                if (!TextUtils.isEmpty(deviceNameTemp)) {
                    deviceName = deviceNameTemp;
                    titleText.setText("" + deviceNameTemp);
                } else {
                    LogUtils.logVerbose("MermaidAccessoryDetailActivity", "deviceNameTemp is empty ");
                }
            }else{
                LogUtils.logDebug("MermaidAccessoryDetailActivity",
                    "onActivityResult: unprocessed requestCode=" + requestCode);
            }
        }
    }

    /**
     * the function to catch the evenMessage
     *
     * @param msg the EvenMessage
     */
    @Override
    public void onEvent(EventMessage msg) {
        super.onEvent(msg);
        int code = msg.getCode();
        switch (code) {
            case 45066:
                if (!(msg.getData() instanceof String)) {
                    return;
                }
                String macResult = (String) msg.getData();
                // This mac comparison is case-sensitive, while the 45058 branch below ignores
                // case.
                if (TextUtils.isEmpty(macResult) || !macResult.equals(mac)) {
                    return;
                }
                AccessoryActivityManager.getInstance().finishAllActivities();
                break;
            case 45058:
                if (!(msg.getData() instanceof String)) {
                    return;
                }
                String result = (String) msg.getData();
                if (TextUtils.isEmpty(mac) || !mac.equalsIgnoreCase(result)) {
                    return;
                }
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 16385:
                if (null != deviceController) {
                    LogUtils.logInfo("MermaidAccessoryDetailActivity", "startNpsProcess");
                    deviceController.startNpsProcess(MermaidAccessoryDetailActivity.this,deviceController);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Region "domestic" or "oversea" picks the host main activity inside this package and starts
     * it with CLEAR_TOP; any other region only finishes the page. The finally block finishes the
     * page even when the start throws ActivityNotFoundException.
     */
    private void returnToHome() {
        Intent intent = new Intent();
        if ("domestic".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "mermaid goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug("MermaidAccessoryDetailActivity", "mermaid goBack DOMESTIC = " + region);
        } else {
            LogUtils.logError("MermaidAccessoryDetailActivity", " not support the region = " + region);
            finish();
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logError("MermaidAccessoryDetailActivity", "Go Back error");
        } finally {
            finish();
        }
    }

    /**
     * The connection card is released before the base teardown. The OTA back-command state is
     * reset, and the lock state returns to the 0 that pairs with the 1 set in onCreate.
     */
    @Override
    protected void onDestroy() {
        connectCardWidget.release();
        super.onDestroy();
        if (null != devicePresenter) {
            devicePresenter.detach();
        }
        CommandState.COMMAND_STATE_BACK_OTA.setState(0);
        DeviceStateManager.getInstance().setLockState(0);
    }

    /**
     * 连接成功 连接卡片的状态改变
     *
     * @param isConnect the device is Connect
     */
    @Override
    public void onConnectState(boolean isConnect) {
        LogUtils.logInfo("MermaidAccessoryDetailActivity", "onConnectState ===  " + isConnect);
        for (CardCallback card : cardObservers) {
            card.onVisibilityChanged(isConnect);
        }
        // isConnected is inherited from the base activity and must change together with the
        // widgets below.
        isConnected = isConnect;
        connectCardWidget.updateConnectState(isConnect);
        actionLayout.setConnectState(isConnect);
        actionHelp.refreshState();
        if( null != actionSearchHeadset) {
            // The search button is enabled on both connect and disconnect, not only when
            // connected.
            actionSearchHeadset.setConnectState(true);//连接状态启用
        }
        if (!isConnect) {
            actionUpdateCheck.setIsShowUpdate(false);
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            DeviceInfoManager.getInstance().setSerialNumber("");
            if (isPopupPending) {
                popupMenu.hideGestureTip();
            }

            // The play-guide text is dimmed to 0.38 alpha only when the search button is hidden,
            // and is restored to 1.0 on the next connect.
            if (actionSearchHeadset != null && actionSearchHeadset.getVisibility() != View.VISIBLE) {
                tvDevicePlayGuide.setAlpha(0.38f);
            }
            clMessageLayout.setVisibility(View.GONE);
        }else{
            DeviceInfoManager.getInstance().setSerialNumber("");
            deviceController.queryBatteryState();
            deviceController.queryDeviceInfo();
            deviceController.queryDeviceStatus();
            loadHearingAbility();
            if (CountryUtil.isDomesticCountry(AppConfig.getCountryCode())) {
                healthAlertsHelper.queryHealthAlerts(mac);
            }
            //双连接
            dualConnectHelper.queryAbility();
            // Clears the connecting indicator that onSppConnectStarted showed, now that the link
            // is up.
            notifyDisconnected();
            if(isPopupPending){
                popupMenu.showGestureTip(this,isStartFromGestureGuidance);
            }
            tvDevicePlayGuide.setAlpha(1.0f);
            // Runs on each connect, so the message card is re-evaluated every time the device
            // reconnects.
            showHealthCard();
            connectCardWidget.dismissDialog();
        }
        if(ancFragment!=null){
            ancFragment.onConnectionStateChanged(isConnect);
        }
    }

    /**
     * Puts the page into the disconnected state first, then shows the connecting indicator on top
     * of it.
     */
    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug("MermaidAccessoryDetailActivity", " -------------------------- onSppConnectStarted");
        onConnectState(false);
        notifyConnectStart();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug("MermaidAccessoryDetailActivity", " -------------------------- onSppConnected");
        onConnectState(true);
    }

    /**
     * Hides the connecting indicator, then applies the disconnected state; onSppConnectionFailed
     * below does the same.
     */
    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug("MermaidAccessoryDetailActivity", " -------------------------- onSppDisConnected");
        notifyDisconnected();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug("MermaidAccessoryDetailActivity", " -------------------------- onSppConnectionFailed");
        notifyDisconnected();
        onConnectState(false);
    }

    /**
     * The badge always follows the result, but the version is stored in the shared OTA info only
     * when a newer version exists; openUpdateCheck reads isCurrent afterwards.
     */
    @Override
    public void onOtaVersionChecked(final boolean isHaveNewVersion, final String versionNumber) {
        this.actionUpdateCheck.setIsShowUpdate(isHaveNewVersion);
        isCurrent = isHaveNewVersion;
        if (isCurrent) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(versionNumber);
        }
    }

    /**
     * Stamps the reading with the time it arrived before storing it under this mac; a null reading
     * is stored as null without a stamp.
     */
    @Override
    public void onBatteryPercent(BatteryPercent percent) {
        if(percent!=null){
            percent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(mac, percent);

    }

    /**
     * 检查到可更新的版本时，显示升级窗口。
     */
    @Override
    public void showOtaUpdate(String fileSize, String newVersion, String lastVersion, boolean isCircleUpdate) {
        runOnUiThread(() -> showUpdateDialog(newVersion, fileSize, lastVersion));
    }

    /**
     * Builds the upgrade dialog. The message is formatted with Locale.ROOT from newVersion,
     * deviceName and fileSize, and the three buttons update now, show details or close. The dialog
     * cannot be cancelled, so the user must pick one of them.
     */
    private void showUpdateDialog(final String newVersion, final String fileSize, final String lastVersion) {
        final String mCancel = getString(R.string.accessory_update_download_android_update);
        final String mLeter = getString(R.string.accessory_leter);
        // An empty name is replaced with a fixed fallback, and the replacement stays in deviceName
        // after the dialog closes.
        if(TextUtils.isEmpty(deviceName)){
            deviceName = "FreeBuds 3";
        }
        final String displayText = String.format(Locale.ROOT,
            getString(R.string.accessory_newversion_dialog_remind_str), newVersion, deviceName, fileSize);
        // The formatter is created from a fixed code and produces the sub-text from
        // promotionPrice.
        TextFormatter textFormatter = TextFormatter.create("004O", this);
        String text = textFormatter.format(promotionPrice);

        // The auto-update row is offered only when silent update is off for the current serial
        // number. It starts checked, so isSilentUpdateOpen starts true with it.
        DialogBuilder.CheckDialogBuilder builder = new DialogBuilder.CheckDialogBuilder(this);
        // 启用 自动 更新
        if (!deviceController.isSilentUpdateEnabled(DeviceInfoManager.getInstance().getDeviceSn())) {
            isSilentUpdateOpen = true;
            builder.setSubText(MermaidAccessoryDetailActivity.this.getResources().getString(R.string.nile_wifi_auto_sub))
                .setChecked(true)
                .setOnCheckedChangeListener((button, isChecked) -> {
                    onAutoUpdateToggled(button, isChecked);
                });
        }
        builder.setTitle(MermaidAccessoryDetailActivity.this.getResources().getString(R.string.accessory_check_upgrade))
            .setMessage(displayText)
            .setSubText(text).setCancelable(false)
            .addButton(mCancel, this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) ->
                onUpdateConfirm(lastVersion, newVersion, fileSize, dialog, which))
            .addButton(MermaidAccessoryDetailActivity.this.getResources().getString(R.string.accessory_info_detail),
                this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) ->
                onUpdateDetail(lastVersion, newVersion, fileSize, dialog, which))
            .addButton(mLeter, this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) ->
                onUpdateLater(dialog, which))
            .create()
            .show();
    }

    /**
     * 自动更新开关
     */
    private void onAutoUpdateToggled(CompoundButton button, boolean isCheck) {
        isSilentUpdateOpen = isCheck;
    }

    /**
     * 更新 设置的 跳转
     * to the realUpdateActivity
     */
    private void onUpdateConfirm(String otaUpgrade, String newVersion, String fileSize, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (isSilentUpdateOpen) {
            //自动升级
            deviceController.setSilentUpdate("1");
        }
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", otaUpgrade);
        intent.putExtra("version", newVersion);
        intent.putExtra("size", fileSize);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", isSilentUpdateOpen);
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    /**
     * 更新详情
     *
     * @param otaUpgrade otaUpgrade
     * @param newVersion newVersion
     * @param fileSize   version size
     */
    private void onUpdateDetail(String otaUpgrade, String newVersion, String fileSize, DialogInterface dialog,
                                int which) {
        dialog.dismiss();

        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", otaUpgrade);
        intent.putExtra("version", newVersion);
        intent.putExtra("size", fileSize);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", isSilentUpdateOpen);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    /**
     * 稍后更新关闭dialog
     */
    private static void onUpdateLater(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Type 1 shows the icon and opens the NPS popup, type 2 shows only the icon, and any other
     * value closes the popup and makes the icon INVISIBLE, so it keeps its space in the app bar.
     */
    @Override
    public void onNpsStateChanged(int tipType) {
        LogUtils.logInfo("MermaidAccessoryDetailActivity", "msg = " + tipType);
        switch (tipType) {
            case 1: {
                thirdIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                if (npsPopWindow != null) {
                    npsPopWindow.show(thirdIcon,deviceController.getNpsData());
                }
                thirdIcon.setVisibility(View.VISIBLE);
            }
            break;
            case 2:
                thirdIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            default:
                //不显示圆点即可
                if (npsPopWindow != null){
                    npsPopWindow.dismiss();
                }
                thirdIcon.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same region rule as the navigation icon, but without its 2000 ms click
        // throttle; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(region)) {
                finish();
            } else {
                returnToHome();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void notifyConnectStart() {
        connectCardWidget.showConnecting();
    }

    private void notifyDisconnected() {
        connectCardWidget.hideConnecting();
    }

    private static final String HEALTH_ALERTS_TRIGGER_TIME = "HEALTH_ALERTS_TRIGGER_TIME";
    /**
     * Fills the shared message card. A pending health alert wins over the gesture guide, and with
     * neither pending the card is hidden again right after being made visible.
     */
    @SuppressLint("StringFormatInvalid")
    private void showHealthCard() {
        clMessageLayout.setVisibility(View.VISIBLE);
        //心血管提醒
        if (triggerHealthAlerts) {
            BiReporter.appendServiceDate("oper_key", "01118001");
            tvMessageTitle.setText(getString(R.string.healthh_alerts_title_tips));
            tvMessageBody.setText(getString(R.string.healthh_alerts_title_tips_contnt, 1,
                "60%"));
            // For a language other than simplified Chinese the details button is hidden; the
            // gesture branch sets it visible again whenever that card is shown instead.
            if (!LanguageUtil.isSimplifiedChinese(this))
            {
                tvEnter.setVisibility(View.GONE);
            }
            tvEnter.setText(getString(R.string.view_details));
            tvNotNeed.setText(getString(R.string.accessory_update_state_success));

            tvEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01318001");
                    triggerHealthAlerts = false;
                    clMessageLayout.setVisibility(View.GONE);
                    // Both buttons store the latest resume time as the new baseline, so the next
                    // reminder needs another 20 days to pass. They also clear the flag, so the
                    // next connect shows the gesture card or nothing.
                    SharedPreferenceUtils.put(deviceId+HEALTH_ALERTS_TRIGGER_TIME, triggerTime);
                    Intent intent = new Intent();
                    intent.putExtra("FunctionSource", 3);
                    intent.setClass(MermaidAccessoryDetailActivity.this,
                        KnowledgeViewActivity.class);
                    MermaidAccessoryDetailActivity.this.startActivity(intent);
                }
            });
            tvNotNeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01318002");
                    triggerHealthAlerts = false;
                    clMessageLayout.setVisibility(View.GONE);
                    SharedPreferenceUtils.put(deviceId+HEALTH_ALERTS_TRIGGER_TIME, triggerTime);
                }
            });

        } else if (showGestureGuide) {
            BiReporter.appendServiceDate("oper_key", "01114001");
            tvMessageTitle.setText(getString(R.string.tv_entry_title_text));
            tvMessageBody.setText(getString(R.string.mermaid_learn_how_to_control));
            tvEnter.setVisibility(View.VISIBLE);
            tvEnter.setText(getString(R.string.mermaid_tutorial));
            tvNotNeed.setText(getString(R.string.mermaid_no_thanks));
            tvNotNeed.setOnClickListener(MermaidAccessoryDetailActivity.this::onGestureLaterClick);
            tvEnter.setOnClickListener(MermaidAccessoryDetailActivity.this::onGestureGuideClick);
        } else {
            clMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets ALREADY_CLICKED_GESTURE for this device, which makes checkGestureGuide return early on
     * every later start, so the card never returns.
     */
    private void onGestureLaterClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01314002");
        clMessageLayout.setVisibility(View.GONE);
        showGestureGuide = false;
        SharedPreferenceUtils.put(deviceId + ALREADY_CLICKED_GESTURE, true);
    }

    /**
     * Sets the same flag as "later", and also opens the guidance screen for this mac.
     */
    private void onGestureGuideClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01314001");
        showGestureGuide = false;
        clMessageLayout.setVisibility(View.GONE);
        Intent intent = new Intent(MermaidAccessoryDetailActivity.this,
            MermaidGestureGuidanceActivity.class);
        intent.putExtra("mac", mac);
        this.startActivity(intent);
        SharedPreferenceUtils.put(deviceId + ALREADY_CLICKED_GESTURE, true);
    }

    /**
     * Rebuilds an open delete dialog and redoes the button grid. The relayout waits 200 ms so it
     * measures the root width after the new configuration has been laid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The open delete dialog is cancelled and reopened from dialogBuilder, which
        // showDeleteDialog keeps.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            if (dialogBuilder != null) {
                dialog = dialogBuilder.create();
                dialog.show();
            }
        }

        if (null != actionLayout) {
            actionLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutQuickSettings();
                }
            }, 200);
        }


    }

    /**
     * Releases the controller and the hearing listener on each call. The page closes through the
     * exit animation only when the click extra is true (it defaults to true), an animation helper
     * exists and the screen is not landscape. In that case the animation-end listener performs the
     * real finish; otherwise the base finish runs at once.
     */
    @Override
    public void finish() {
        if (null != deviceController) {
            deviceController.unregister();
            deviceController.release();
        }
        if(hearingPresenter!=null) {
            hearingPresenter.unregisterListener();
        }
        int orientation = getResources().getConfiguration().orientation;
        boolean isClick = getIntent() != null ? getIntent().getBooleanExtra(IntentKeys.EXTRA_CLICK_ANIMATION, true) : true;
        if (isClick && animationHelper != null && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            animationHelper.startExitAnimation();
        } else {
            LogUtils.logError("MermaidAccessoryDetailActivity", "mAnimationHelper is null");
            super.finish();
        }
        if(popupMenu != null && popupMenu.isShowing()){ popupMenu.dismiss();
        }
    }

    /**
     * 手势提示
     *
     * @param index 提示类型
     */
    @Override
    public void setShowIndex(int index) {
        // Index 1 marks the gesture tip as pending and prepares it. onConnectState shows it on the
        // next connect and hides it on a disconnect; other indexes are ignored.
        switch (index) {
            case 1:
                 BiReporter.appendServiceDate("oper_key", "01116001");
                isPopupPending = true;
                popupMenu.prepareGestureTip();
                break;
            default: //未知
                break;
        }
    }
    private HearingPresenter hearingPresenter;

    /**
     * The presenter is built once per activity and reused, but its listener is registered again on
     * every connect before each query; finish unregisters it.
     */
    public void loadHearingAbility() {
        LogUtils.logDebug("MermaidAccessoryDetailActivity", "getHearingAbility sport start ");
        HearingAbilityCallback onHearingFeature = (int value) -> {
            onHearingFeatureResult(value);
        };
        if (hearingPresenter == null) {
            hearingPresenter = new HearingPresenter(
                mac, onHearingFeature);
        }
        hearingPresenter.registerListener();
        hearingPresenter.queryHearingAbility();
    }

    private void onHearingFeatureResult(int valueEnum) {
        runHearingFeatureResult(valueEnum);
    }

    /**
     * Posts the result to the main thread, so the view changes run there whichever thread
     * delivered the callback.
     */
    private void runHearingFeatureResult(int valueEnum) {
        runOnUiThread(() -> renderHearingFeatureResult(valueEnum));
    }

    /**
     * -1 hides the hearing button. Any other value shows it, adds slot 2 and reflows the grid
     * after the next layout pass. 0 leaves the switch off, and any non-zero value such as 2 turns
     * it on.
     */
    private void renderHearingFeatureResult(int value) {
        if (value == -1) {
            actionHearingDetection.setVisibility(View.GONE);
        } else {
            actionHearingDetection.setVisibility(View.VISIBLE);
            mSupportedSettings.put("2", actionHearingDetection.getId());
            actionLayout.post(() -> {
                refreshQuickSettings();
            });
            hearingModel = (value != 0) == true ? true : false;
            //设置选中状态
            actionHearingDetection.setIsOpen(hearingModel);
        }
    }

    private void refreshQuickSettings() {
        layoutQuickSettings();
    }
    /**
     * Support reported as false leaves both fields unchanged; the switch state is tracked only
     * while the device reports support.
     */
    @Override
    public void onHealthAlertsStatus(boolean isSupport, boolean isTrigger) {
        if(!isSupportHealthAlerts && isSupport){
            isSupportHealthAlerts = true;
            HealthAlertsManager.getInstance().registerDevice(this, productId,mac);
        }
        if(isSupport){
            isSportHealthAlertsOpen = isTrigger;
        }
    }
    /**
     * Returns the activity itself as the context the health-alert callback uses.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The five callbacks from here to onRefresh have empty bodies, so these notifications cause no
     * change on this page.
     */
    public void onSwitchStateChanged(boolean isOpen, int modeType) {

    }

    public void onModeStateChanged(boolean isOpen, int modeType) {

    }

    public void onOptionStateChanged(boolean isOpen, int modeType) {

    }

    public void onDisplayStateChanged(boolean isVisibility, boolean isBackGround) {

    }

    public void onRefresh() {

    }
}
