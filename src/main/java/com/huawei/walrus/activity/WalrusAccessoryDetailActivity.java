/*
 * Drives the detail screen of a Bluetooth accessory identified by the "mac" launch extra, showing
 * its connection state, left, right and box battery levels, and a grid of action buttons. initData
 * reads the launch extras and builds a WalrusDetailPresenter, which reports connection, battery,
 * OTA and wear-detection results back through the DeviceStateCallback and WearDetectionView
 * methods here. The SPP connection hooks inherited from BaseDeviceDetailActivity all call
 * onConnectState, which switches the widgets and starts device queries on connect. A shared
 * connecting flag is set by showConnecting and cleared by showDisconnected, and it decides what
 * the status area shows while disconnected. Leaving goes through the overridden finish, which
 * releases the presenter and may play an exit animation that mirrors the enter animation.
 */
package com.huawei.walrus.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.R;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.nps.NpsPopWindow;
import com.huawei.accessory.ui.nps.NpsUtils;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.ActionGroupWidget;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.PowerGroupWidget;
import com.huawei.accessory.widget.PowerWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.accessory.widget.dialog.DialogBuilder.CheckDialogBuilder;
import com.huawei.commonutils.layout.ConstraintSetUtils;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.productfeature.weardetection.WearDetectionActivity;
import com.huawei.productfeature.weardetection.WearDetectionPresenter;
import com.huawei.productfeature.weardetection.WearDetectionView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.walrus.ui.mine.WalrusTouchSettingActivity;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class WalrusAccessoryDetailActivity extends BaseDeviceDetailActivity implements DeviceStateCallback, WearDetectionView {

    private static final String TAG = "WalrusAccessoryDetailActivity";
    /**
     * Static, so it outlives the instance; it is fetched again from getDefaultAdapter in initData
     * and on each reconnect click rather than relying on an earlier value.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private WalrusDetailPresenter presenter;
    private ImageView navigationIcon;
    private ImageView menuIcon;
    private TextView titleView;
    private ImageView logoImage;

    private ConnectionLabel connectStateLabel;
    private ConnectionLabel connectionSettingLabel;
    /**
     * Percentage text for the update dialog's battery note; it holds the "30%" default until
     * handleOtaCheckResult replaces it with the locale-formatted threshold from an OTA check
     * result.
     */
    private String batteryPercentText = "30%";
    /**
     * True between showConnecting and showDisconnected; onConnectState(false) reads it to keep the
     * connecting text instead of revealing the reconnect label.
     */
    private boolean connecting = false;
    private LinearLayout rootContentLayout;
    private PowerWidget leftPowerWidget;
    private PowerWidget rightPowerWidget;
    private PowerWidget boxPowerWidget;
    private MoreMenuPopup moreMenu;
    private NpsPopWindow npsCard;
    private PowerGroupWidget powerGroup;
    private ActionGroupWidget actionGroup;
    private boolean updateClicked = false;
    /**
     * Mirrors the last onOtaVersionChecked result; the update-check click attaches the stored OTA
     * version, size and auto-update extras only while it is true.
     */
    private boolean hasNewVersion = false;
    /**
     * Follows the auto-update checkbox of the update dialog; it is reset to true each time the
     * checkbox is offered and is sent with both update actions.
     */
    private boolean silentUpdateOpen = true;
    private Guideline centerGuideline;
    private Guideline thirdGuideline;
    private Guideline twoThirdGuideline;
    private CarButtonWidget touchSettingButton;
    private CarButtonWidget wearDetectionButton;
    private CarButtonWidget updateCheckButton;
    private CarButtonWidget helpButton;
    private FrameLayout clickCardFrame;
    private ImageView clickCardContainer;
    private AnimationHelper animationHelper;
    private String productId;
    private String subProdId;
    private Intent intent;
    private String region;
    private String deviceId;
    private Serializable otherDevice;
    /**
     * Used for the title, the FAQ title and the settings extras; initData overwrites it from the
     * launch intent when extras exist, and onActivityResult replaces it after a rename.
     */
    private String deviceName = "FlyPods 3";
    private String newDeviceName = "";
    private ViewStub thirdIconContainer;
    private ImageView thirdIcon;
    private boolean registered;
    private ProgressBar connectProgressBar;
    private DialogBuilder bluetoothDialog;
    private DialogBuilder deleteDialog;
    /**
     * Kept so onConfigurationChanged can build the delete dialog again from the same settings.
     */
    private AlertDialogBuilder deleteDialogBuilder;
    private String smartHomePackage;
    private WearDetectionPresenter wearDetectionHelper;
    private BluetoothDevice remoteDevice;
    /**
     * Set once by setSwitchChecked when the wear-detection button is first revealed;
     * adjustQuickSettingLayout reads it to choose between layouts with and without that button.
     */
    private boolean wearDetectionVisible = false;
    /**
     * Each of these three flags lets its update method report the first positive battery reading
     * for that side once per activity instance, after which it stays false.
     */
    private boolean leftPowerReported = true;
    private boolean rightPowerReported = true;
    private boolean boxPowerReported = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this page's device type and a page state of 1 with the shared state manager;
        // onDestroy sets the page state back to 0.
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
        DeviceStateManager.getInstance().setPageState(1);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.accessory_main_bg));
        DeviceInfoManager.getInstance().setPriority(2);
    }

    @Override
    protected int getLayoutId() {
        return com.huawei.walrus.R.layout.walrus_activity_main_wear;
    }

    @Override
    protected void initView() {
        moreMenu = new MoreMenuPopup(this, "ZA02");
        npsCard = new NpsPopWindow(this);

        ((HwAdvancedCardView) findViewById(com.huawei.walrus.R.id.connect_state_FrameLayout))
                .setClickAnimationEnable(false);
        leftPowerWidget = findViewById(com.huawei.walrus.R.id.tabLeft);
        rightPowerWidget = findViewById(com.huawei.walrus.R.id.tabRight);
        boxPowerWidget = findViewById(com.huawei.walrus.R.id.tabBox);
        powerGroup = findViewById(com.huawei.walrus.R.id.powerGroup);
        actionGroup = findViewById(com.huawei.walrus.R.id.actionLayoutParent);
        connectStateLabel = findViewById(com.huawei.walrus.R.id.tvConnectionState);
        connectionSettingLabel = findViewById(com.huawei.walrus.R.id.tvConnectionSetting);
        centerGuideline = findViewById(com.huawei.walrus.R.id.guid_center);
        thirdGuideline = findViewById(com.huawei.walrus.R.id.guid_third);
        twoThirdGuideline = findViewById(com.huawei.walrus.R.id.guid_two_third);
        touchSettingButton = findViewById(com.huawei.walrus.R.id.actionTouchSetting);
        wearDetectionButton = findViewById(com.huawei.walrus.R.id.actionWearDetectioin);
        updateCheckButton = findViewById(com.huawei.walrus.R.id.actionUpdateCheck);
        helpButton = findViewById(com.huawei.walrus.R.id.actionHelp);
        connectProgressBar = findViewById(com.huawei.walrus.R.id.connect_progressBar);
        logoImage = findViewById(com.huawei.walrus.R.id.iv_walrus_log);
        initAppBar();

        rootContentLayout = findViewById(com.huawei.walrus.R.id.root_content_layout);
        clickCardFrame = findViewById(com.huawei.walrus.R.id.click_card_frameLayout);
        clickCardContainer = findViewById(com.huawei.walrus.R.id.click_card_container);
        // The wear-detection button starts hidden and only setSwitchChecked reveals it; the layout
        // pass is posted so it runs after the first measure, when rootContentLayout has a real
        // width instead of 0.
        wearDetectionButton.setVisibility(View.GONE);
        wearDetectionButton.post(new Runnable() {
            @Override
            public void run() {
                adjustQuickSettingLayout();
            }
        });
    }

    /**
     * Inflates the back, more-menu and third-icon ViewStubs of the app bar and keeps the resulting
     * image views. A ViewStub can be inflated only once, so this must run a single time per view
     * hierarchy, and initListener uses the three fields it fills.
     */
    private void initAppBar() {
        ViewGroup viewGroup = findViewById(com.huawei.walrus.R.id.main_appbar);
        //左上角返回
        ViewStub navigationContainer = viewGroup.findViewById(
                com.huawei.walrus.R.id.hwappbarpattern_navigation_icon_container);
        View navigationView = navigationContainer.inflate();
        navigationIcon = navigationView.findViewById(com.huawei.walrus.R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(com.huawei.walrus.R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);

        //中间设备名称
        titleView = viewGroup.findViewById(com.huawei.walrus.R.id.hwappbarpattern_title);
        //右上角更多
        ViewStub menuContainer = viewGroup.findViewById(com.huawei.walrus.R.id.hwappbarpattern_menu_icon_container);
        View menuView = menuContainer.inflate();
        menuIcon = menuView.findViewById(com.huawei.walrus.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(com.huawei.walrus.R.drawable.ic_menu_more);
        menuIcon.setVisibility(View.VISIBLE);

        //右上角反馈
        ViewGroup appBarContainer = findViewById(com.huawei.walrus.R.id.main_appbar);
        thirdIconContainer = appBarContainer.findViewById(com.huawei.walrus.R.id.hwappbarpattern_third_icon_container);
        View thirdIconView = thirdIconContainer.inflate();
        thirdIcon = thirdIconView.findViewById(com.huawei.walrus.R.id.hwappbarpattern_third_icon);
    }

    /**
     * Rebuilds the constraints of the four action buttons from the current width of
     * rootContentLayout, converted to dp and mapped to a column count by DensityUtils2. The set is
     * cloned from actionGroup, so only the connections made here change before applyTo writes them
     * back. In the connect calls 3 and 4 are ConstraintSet.TOP and ConstraintSet.BOTTOM:
     * connect(help, 3, touch, 4, 12dp) puts the help button's top 12dp below the touch button's
     * bottom, while connect(x, 3, touch, 3, 0) aligns their tops to keep them on one row.
     */
    private void adjustQuickSettingLayout() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(actionGroup);

        int width = rootContentLayout.getWidth();
        int columns = DensityUtils2.getScreenSizeLevel(DensityUtils2.pxToDp(width));
        LogUtils.logDebug("adjustQuickSettingLayout", "columns = " + columns + ",Width = " + DensityUtils2.pxToDp(width));

        // With 4 columns the buttons form two rows split at the center guideline: touch setting
        // shares the first row with wear detection, or spans the full width when wear detection is
        // hidden, and help on the left and update check on the right sit in a second row below it.
        if (columns == 4) {
            if (wearDetectionVisible) {
                ConstraintSetUtils.constrainLeft(constraintSet, touchSettingButton.getId(),
                        actionGroup.getId(), centerGuideline.getId(), 6);
                ConstraintSetUtils.constrainRight(constraintSet, wearDetectionButton.getId(),
                        centerGuideline.getId(), actionGroup.getId(), 6);
            } else {
                ConstraintSetUtils.constrainFullWidth(constraintSet, touchSettingButton.getId(),
                        actionGroup.getId(), actionGroup.getId());
            }
            constraintSet.connect(helpButton.getId(), 3,
                    touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12.0F));
            ConstraintSetUtils.constrainLeft(constraintSet, helpButton.getId(),
                    actionGroup.getId(), centerGuideline.getId(), 6);
            constraintSet.connect(updateCheckButton.getId(), 3,
                    touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12.0F));
            ConstraintSetUtils.constrainRight(constraintSet, updateCheckButton.getId(),
                    centerGuideline.getId(), actionGroup.getId(), 6);
            constraintSet.applyTo(actionGroup);
        } else {
            // Any other column count uses the third guidelines, with touch setting in the left
            // third. With wear detection shown it takes the middle third, help takes the right
            // third of the same row and update check drops below touch in the left third; without
            // it, help and update check fill the middle and right thirds of a single row.
            ConstraintSetUtils.constrainLeft(constraintSet, touchSettingButton.getId(),
                    actionGroup.getId(), thirdGuideline.getId(), 8);
            if (wearDetectionVisible) {
                ConstraintSetUtils.constrainMiddle(constraintSet, wearDetectionButton.getId(),
                        thirdGuideline.getId(), twoThirdGuideline.getId(), 4);
                constraintSet.connect(helpButton.getId(), 3,
                        touchSettingButton.getId(), 3, 0);
                ConstraintSetUtils.constrainRight(constraintSet, helpButton.getId(),
                        twoThirdGuideline.getId(), actionGroup.getId(), 8);
                constraintSet.connect(updateCheckButton.getId(), 3,
                        touchSettingButton.getId(), 4, DensityUtils2.dpToPx(12.0F));
                ConstraintSetUtils.constrainLeft(constraintSet, updateCheckButton.getId(),
                        actionGroup.getId(), thirdGuideline.getId(), 8);
            } else {
                constraintSet.connect(helpButton.getId(), 3,
                        touchSettingButton.getId(), 3, 0);
                ConstraintSetUtils.constrainMiddle(constraintSet, helpButton.getId(),
                        thirdGuideline.getId(), twoThirdGuideline.getId(), 4);
                constraintSet.connect(updateCheckButton.getId(), 3,
                        touchSettingButton.getId(), 3, 0);
                ConstraintSetUtils.constrainRight(constraintSet, updateCheckButton.getId(),
                        twoThirdGuideline.getId(), actionGroup.getId(), 8);
            }
            constraintSet.applyTo(actionGroup);
        }
    }

    /**
     * Raises the help button to the update-check button's height when the latter is taller, so the
     * two buttons in the same row match; the help button is never shrunk here.
     */
    private void syncButtonHeights() {
        if (updateCheckButton == null || helpButton == null) {
            return;
        }
        int updateHeight = updateCheckButton.getWidgetHeigt();
        int helpHeight = helpButton.getWidgetHeigt();
        if (updateHeight > helpHeight) {
            helpButton.setRlWidgetHeigt(updateHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes come after the window has been laid out, so the measured heights compared
        // in syncButtonHeights are available at this point.
        syncButtonHeights();
    }

    @Override
    protected void initData() {
        // When the host app has not supplied a context, DeviceInfoManager is initialized with this
        // activity so that later calls on it have one.
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug(TAG, "SmartHome Context is null,Walrus Start self init");
            DeviceInfoManager.getInstance().initialize(this);
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        intent = getIntent();

        if (intent.getExtras() != null) {
            deviceMac = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
            subProdId = intent.getStringExtra("subProdId");
            if (!TextUtils.isEmpty(productId)) {
                PicassoUtils.loadProductImage(logoImage, productId, subProdId);
            }
            deviceId = intent.getStringExtra("deviceId");
            region = intent.getStringExtra("region");
            // getStringExtra returns null when "deviceName" is absent, which replaces the field's
            // default; the title below is set only for a non-empty name, and showUpdateDialog
            // substitutes its own fallback.
            deviceName = intent.getStringExtra("deviceName");
            otherDevice = intent.getSerializableExtra("otherDevice");
            registered = intent.getBooleanExtra("registered", false);
            LogUtils.logDebug(TAG, "isRegistered  ===  " + registered);
            // RemoteServiceManager registration happens only when the caller passes TEST as false;
            // a missing extra defaults to true and skips it.
            Boolean t = intent.getBooleanExtra("TEST", true);
            if (!t) {
                RemoteServiceManager.getInstance().register(this);
            }

            // The enter animation is set up only for intents the base class treats as transition
            // launches; otherwise animationHelper stays null and finish closes without an exit
            // animation.
            if (isTransitionIntent(intent)) {
                handleTransitionIntent(intent);
            }
        }

        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }

        wearDetectionHelper = new WearDetectionPresenter(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException on a malformed address, so the MAC is
        // validated first; with an invalid or missing MAC, remoteDevice stays null and no
        // wear-detection query is made here.
        if (BluetoothAdapter.checkBluetoothAddress(deviceMac)) {
            remoteDevice = adapter.getRemoteDevice(deviceMac);
            wearDetectionHelper.queryAvailability(remoteDevice);
        }
        // The presenter receives the MAC, product id, device id and registration flag before its
        // connection callback is handed to the base class. Automatic reconnect is turned off;
        // reconnecting from this page goes through onReconnectClick.
        presenter = new WalrusDetailPresenter(this);
        presenter.setMac(deviceMac);
        presenter.setProductId(productId);
        presenter.setDeviceId(deviceId);
        presenter.setRegistered(registered);
        setConnectionCallback(presenter.getConnectionCallback());
        presenter.setReconnectEnabled(false);
        smartHomePackage = DeviceInfoManager.getInstance().getAppPackageName();
        if (!StringUtils.isEmpty(presenter.getDeviceUuid())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(presenter.getDeviceUuid());
        }
        // deviceId is stored as the hardware version, and deleteDevice reads it back from there.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
    }

    /**
     * Plays the enter animation from the launcher's source bounds only when isClick is true and
     * bounds exist, and the content view is made invisible before the helper takes it over. The
     * end listener is for the later exit animation and calls super.finish directly, because the
     * overridden finish would start the exit animation again. In every other case the content is
     * shown at once and animationHelper is cleared, so finish closes without animation.
     */
    protected void handleTransitionIntent(Intent intent) {
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }

        Rect sourceBounds = intent.getSourceBounds();
        boolean isClick = intent.getBooleanExtra("isClick", false);

        ViewGroup view = findViewById(android.R.id.content);
        if (view == null) {
            animationHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }

        if (isClick && sourceBounds != null) {
            view.setVisibility(View.INVISIBLE);

            animationHelper = new AnimationHelper(sourceBounds, view);
            animationHelper.setRootLayout(rootContentLayout);
            animationHelper.setCardFrame(clickCardFrame);
            animationHelper.setCardImage(clickCardContainer);
            animationHelper.setAnimationEndListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    WalrusAccessoryDetailActivity.super.finish();
                    overridePendingTransition(com.huawei.walrus.R.anim.no_anim, com.huawei.walrus.R.anim.no_anim);
                }
            });
            animationHelper.startEnterAnimation();
        } else {
            view.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn(TAG, "not from click");
        }
    }

    /**
     * Dismisses any dialog still showing before building a new one, so the repeated calls from
     * onResume and onReconnectClick do not stack dialogs. It cannot be cancelled by back or
     * outside taps; the positive button opens the system Bluetooth settings screen, and onResume
     * dismisses the dialog once Bluetooth is on.
     */
    private void showBluetoothDialog() {
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        bluetoothDialog = new AlertDialogBuilder(this)
                .setTitle(getString(com.huawei.walrus.R.string.nile_bluetooth_open_notification_title))
                .setMessage(getString(com.huawei.walrus.R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                .addButton(getString(com.huawei.walrus.R.string.accessory_audio_ota_cancel), getResources()
                        .getColor(com.huawei.walrus.R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                })
                .addButton(getString(com.huawei.walrus.R.string.nile_bluetooth_open_notification_positive),
                        getResources().getColor(com.huawei.walrus.R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                })
                .create();
        bluetoothDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.accessory_main,
                menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids are checked independently, and the method always reports the item as handled by
        // returning true.
        int menuId = item.getItemId();
        if (menuId == android.R.id.home) {
            finish();
        }
        if (menuId == com.huawei.walrus.R.id.actionMore) {
            moreMenu.showMenu(menuIcon);
        }
        return true;
    }

    @Override
    protected void initListener() {
        /**
         *页面左上角返回
         ***/
        navigationIcon.setClickable(true);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickThrottle reports a fast click within 2000 ms the tap is dropped, which
                // keeps a double tap from running two back navigations.
                if (ClickThrottle.isFastClickWithin(2000L)) {
                    return;
                }
                // With no region the page simply finishes; with one, goBack opens the region's
                // main screen first. The hardware back key in onKeyDown follows the same rule.
                if (TextUtils.isEmpty(region)) {
                    finish();
                } else {
                    goBack();
                }
            }
        });

        /**
         *页面右上角更多icon
         ***/
        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.showMenu(menuIcon);
                BiReporter.appendServiceDate("oper_key", "01312001");
            }
        });


        //重连设备
        connectionSettingLabel.setOnClickListener(this::onReconnectClick);

        /**
         *触摸设置
         ***/
        touchSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01306001");
                // The touch settings page receives the mac and productId this page was launched
                // with; FLAG_ACTIVITY_SINGLE_TOP avoids a second copy when that page is already on
                // top.
                Intent intent = new Intent(getBaseContext(), WalrusTouchSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("mac", deviceMac);
                intent.putExtra("productId", productId);
                startActivity(intent);
            }
        });

        /***
         *佩戴检测
         ***/
        if (wearDetectionButton != null) {
            wearDetectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.appendServiceDate("oper_key", "01309001");
                    Intent intent = new Intent(getBaseContext(), WearDetectionActivity.class);
                    intent.putExtra("mac", deviceMac);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }

        /**
         *检查更新
         ***/
        updateCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01311001");
                updateClicked = true;
                Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
                intent.putExtra("mac", deviceMac);
                intent.putExtra("productId", productId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Without a known new version the check page starts with only mac and productId;
                // with one, the cached OTA info and the current auto-update choice are passed
                // along.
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

        /**
         *使用帮助
         ***/
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01310001");
                Intent intent = new Intent();
                // The help page lives in the host package named by smartHomePackage, so it is
                // started by explicit component; when that activity does not exist the exception
                // is logged and nothing else happens.
                intent.setComponent(new ComponentName(smartHomePackage, "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                try {
                    intent.putExtra("prodId", productId);
                    intent.putExtra("faqFlag", 2);
                    intent.putExtra("faqTitle", deviceName);
                    intent.putExtra("offeringCode", TypeUtils.getOfferingCode(productId));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logDebug(TAG, "ActivityNotFoundException  FaqProxyActivity");
                }
            }
        });

        moreMenu.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Three menu items are handled by view id, and any other id is logged as
                // unsupported.
                if (id == com.huawei.walrus.R.id.tvDeviceSet) {
                    // The settings page in the host package is started for result with request
                    // code 20, which onActivityResult handles by taking a new name from its
                    // "device_name" extra; FirmwareVersion comes from the value DeviceInfoManager
                    // holds for this MAC.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(smartHomePackage,
                            "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                    try {
                        //Set the parameter value to be passed
                        intent.putExtra("mac", deviceMac);
                        intent.putExtra("otherDevice", otherDevice);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("device_new_name", deviceName);
                        LogUtils.logDebug(TAG, "deviceModel = " + DeviceInfoManager.getInstance().getDeviceAlias());
                        intent.putExtra("FirmwareVersion",
                                DeviceInfoManager.getInstance().getFirmwareVersion(deviceMac));
                        //Jump to the device settings page
                        startActivityForResult(intent, 20);
                        BiReporter.appendServiceDate("oper_key", "12302004");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "ActivityNotFoundException  AccessoryDeviceSettingActivity");
                    }
                } else if (id == com.huawei.walrus.R.id.accessoryDeviceDelete) {
                    BiReporter.appendServiceDate("oper_key", "12303011");
                    showDeleteDialog();
                } else if (id == com.huawei.walrus.R.id.tvClub) {
                    try {
                        String pollenClubDomain = CommonUtils.getDomain(WalrusAccessoryDetailActivity.this,
                                "domain_ailife_forum_logout");
                        // Without a domain the club item does nothing; otherwise the path appended
                        // to the domain depends on TypeUtils.isZa02 for the product id.
                        if (pollenClubDomain == null || "".equals(pollenClubDomain)) {
                            return;
                        }
                        String pollenClubUrl;
                        if (TypeUtils.isZa02(productId)) {
                            pollenClubUrl = pollenClubDomain + "/forum-3719-1.html";
                        } else {
                            pollenClubUrl = pollenClubDomain + "/forum-3650-1.html";
                        }
                        LogUtils.logDebug(TAG, "pollen_club == " + pollenClubUrl);
                        Uri pollenClubU = Uri.parse(pollenClubUrl);
                        Intent intentItem = new Intent(Intent.ACTION_VIEW, pollenClubU);
                        startActivity(intentItem);
                        BiReporter.appendServiceDate("oper_key", "12304014");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logError(TAG, "BrowerActivity Not Found");
                    }
                } else {
                    LogUtils.logError(TAG, "not support menu id " + id);
                }
            }
        });

        // The reject button only records an event, while the enter button opens the NPS page
        // through NpsUtils.
        npsCard.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == com.huawei.walrus.R.id.nps_reject) {
                    BiReporter.appendServiceDate("oper_key", "01319002");
                } else if (id == com.huawei.walrus.R.id.nps_enter) {
                    NpsUtils.startNpsActivity(WalrusAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(TAG, "unknown view id");
                }
            }
        });

        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the third app-bar icon opens the NPS card anchored to it unless the card
                // is already showing, so repeated taps do not reopen it.
                if (!npsCard.isShowing()) {
                    npsCard.show(thirdIcon, presenter.getNpsInfo());
                }
            }
        });
    }

    /**
     * Acts only when the reconnect label currently reads the reconnect string, compared
     * case-insensitively; otherwise the tap is ignored. A missing adapter or malformed MAC ends
     * the method early, which also keeps getRemoteDevice from throwing. With Bluetooth off it
     * shows the enable dialog; a bonded device is reconnected through BluetoothDeviceManager, and
     * an unbonded one goes through startPairing with the current device name.
     */
    private void onReconnectClick(View view) {
        BiReporter.appendServiceDate("oper_key", "01323001");

        if (getResources() == null) {
            return;
        }
        String reconnectStr = getResources().getString(R.string.accessory_main_reconnect);
        if (!reconnectStr.equalsIgnoreCase(connectionSettingLabel.getText().toString()))
            return;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(deviceMac))
            return;
        if (!bluetoothAdapter.isEnabled()) {
            showBluetoothDialog();
            return;
        }
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceMac);
        if (bluetoothDevice == null)
            return;
        if (bluetoothAdapter.isEnabled() && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            LogUtils.logInfo(TAG, "reconnect");
            BluetoothDeviceManager.getInstance().connectWithProfiles(deviceMac);
        } else {
            startPairing(deviceName);
        }
    }

    /**
     * Cancel only records an event and dismisses the dialog, while the delete button goes to
     * confirmDelete.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialogBuilder = new AlertDialogBuilder(this);
        deleteDialogBuilder.setTitle(getResources().getString(R.string.accessory_audio_delete_device_title))
                .setMessage(getResources().getString(R.string.accessory_audio_delete_device))
                .setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue), WalrusAccessoryDetailActivity::cancelDelete)
                .addButton(getResources().getString(R.string.accessory_audio_delete),
                        getResources().getColor(R.color.emui_color_handup), this::confirmDelete);
        deleteDialog = deleteDialogBuilder.create();
        deleteDialog.show();
    }

    private static void cancelDelete(DialogInterface d, int w) {
        BiReporter.appendServiceDate("oper_key", "12303012");
        d.dismiss();
    }

    /**
     * The dialog is dismissed before the delete request starts.
     */
    private void confirmDelete(DialogInterface d, int which) {
        d.dismiss();
        deleteDevice();
        BiReporter.appendServiceDate("oper_key", "12303013");
    }

    /**
     * Takes deviceId back from the hardware version stored in initData before asking DeviceManager
     * to delete the device. On success it clears the presenter's device cache and removes the
     * shared-preference entry keyed by the toDsn value derived from the MAC, if that value is
     * non-empty. It then finishes through runOnUiThread, so finish runs on the main thread
     * whichever thread delivers the callback. On failure it logs the response and shows a short
     * toast, leaving the page open.
     */
    private void deleteDevice() {
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int statusCode, String message, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onSuccess code = " + statusCode + ",msg = " + message + ",response = " + response);
                presenter.clearDeviceCache();
                String dsn = DeviceIdEncoder.toDsn(DeviceIdEncoder.encode(deviceMac));
                if (!StringUtils.isEmpty(dsn)) {
                    SharedPreferenceUtils.remove(dsn);
                }
                runOnUiThread(() -> closePage());
            }

            private void closePage() {
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onFailure errcode = " + errorCode + ",msg = " + message + ",response = " + response);
                ToastUtil.showShortToastText("删除设备失败");
            }
        });
    }

    /**
     * Each of the four SPP hooks below calls this. The connected flag, both labels, the power
     * group and the action group are updated first, and the branch handles the rest. On connect,
     * device info, battery and new version are queried and the reconnect label is hidden. On
     * disconnect, the battery widgets are reset, the update badge is cleared and
     * DeviceInfoManager's retry count, thread count and serial number are reset.
     */
    @Override
    public void onConnectState(final boolean isConnected) {
        LogUtils.logInfo(TAG, "onConnectState ===  " + isConnected);
        connected = isConnected;
        connectStateLabel.setConnectState(isConnected);
        connectionSettingLabel.setConnectState(isConnected);
        powerGroup.setConnectState(isConnected);
        actionGroup.setConnectState(isConnected);
        helpButton.refreshState();
        if (isConnected) {
            DeviceInfoManager.getInstance().setSerialNumber("");
            presenter.queryDeviceInfo();
            presenter.queryBattery();
            presenter.checkNewVersion();
            // showDisconnected clears the connecting flag and hides the progress bar; the
            // reconnect label it makes visible is hidden again by the next line.
            showDisconnected();
            connectionSettingLabel.setVisibility(View.GONE);
            powerGroup.setVisibility(View.VISIBLE);
        } else {
            powerGroup.setVisibility(View.GONE);
            resetPowerWidgets();
            updateCheckButton.setIsShowUpdate(false);
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            DeviceInfoManager.getInstance().setSerialNumber("");
            // While a connection attempt is running, the status label keeps the connecting text
            // and the reconnect label stays hidden; otherwise the reconnect label is shown.
            if (connecting) {
                connectStateLabel.setText(getString(R.string.accessory_connecting));
            } else {
                connectionSettingLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug(TAG, "  onSppConnectStarted");
        // onConnectState(false) runs first and may show the reconnect label; showConnecting runs
        // after it, so its state (label hidden, progress bar visible, connecting true) is the one
        // that remains.
        onConnectState(false);
        showConnecting();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(TAG, "  onSppConnected");
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug(TAG, "  onSppDisConnected");
        // showDisconnected runs before onConnectState(false), so connecting is already false and
        // the disconnected branch shows the reconnect label instead of the connecting text.
        showDisconnected();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, "  onSppConnectionFailed");
        // Same order as a disconnect, so a failed attempt also ends with the reconnect label
        // shown.
        showDisconnected();
        onConnectState(false);
    }

    /**
     * Sets all three widgets to level -1 and not charging after a disconnect, replacing the last
     * readings.
     */
    private void resetPowerWidgets() {
        leftPowerWidget.setPower(-1, false);
        rightPowerWidget.setPower(-1, false);
        boxPowerWidget.setPower(-1, false);
    }

    /**
     * Clamps the level into 0..100 before display, so -5 shows as 0 and 130 as 100. The first
     * positive clamped value is reported once under the left-side event code, and later readings
     * only update the widget; a reading of 0 is displayed but never reported.
     */
    @Override
    public void updateLeftBattery(boolean charging, int powerLevel) {
        powerLevel = powerLevel < 0 ? 0 : powerLevel;
        powerLevel = powerLevel > 100 ? 100 : powerLevel;
        leftPowerWidget.setPower(powerLevel, charging);
        if (leftPowerReported && powerLevel > 0) {
            BiReporter.appendServiceDate("01102001", String.valueOf(powerLevel));
            leftPowerReported = false;
        }
    }

    /**
     * Same clamping and one-time report as updateLeftBattery, for the right side and its own event
     * code.
     */
    @Override
    public void updateRightBattery(boolean charging, int powerLevel) {
        powerLevel = powerLevel < 0 ? 0 : powerLevel;
        powerLevel = powerLevel > 100 ? 100 : powerLevel;
        rightPowerWidget.setPower(powerLevel, charging);
        if (rightPowerReported && powerLevel > 0) {
            BiReporter.appendServiceDate("01102002", String.valueOf(powerLevel));
            rightPowerReported = false;
        }
    }

    /**
     * Same clamping and one-time report as updateLeftBattery, for the box and its own event code.
     */
    @Override
    public void updateBoxBattery(boolean charging, int powerLevel) {
        powerLevel = powerLevel < 0 ? 0 : powerLevel;
        powerLevel = powerLevel > 100 ? 100 : powerLevel;
        boxPowerWidget.setPower(powerLevel, charging);
        if (boxPowerReported && powerLevel > 0) {
            BiReporter.appendServiceDate("01102003", String.valueOf(powerLevel));
            boxPowerReported = false;
        }
    }

    /**
     * Stores the result for the update-check click and shows or hides the update badge; the
     * version name is written into the shared OTA info only for a new version.
     */
    @Override
    public void onOtaVersionChecked(boolean isNew, final String versionName) {
        updateCheckButton.setIsShowUpdate(isNew);
        hasNewVersion = isNew;
        if (isNew) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(versionName);
        }
    }

    /**
     * Stamps a non-null reading with the current time and stores it per MAC in DeviceInfoManager;
     * a null reading is stored as it is.
     */
    @Override
    public void onBatteryPercent(final BatteryPercent batteryPercent) {
        if (batteryPercent != null) {
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(deviceMac, batteryPercent);
    }

    @Override
    public void showOtaUpdate(final String size, final String version, final String versionId, final boolean isSilentOtaOpen) {
        // Posted to the UI thread, so the dialog is built there whichever thread delivers the
        // call.
        this.runOnUiThread(()->{
            showUpdateDialog(version, size, versionId);
        });
    }

    /**
     * Builds the three-button update dialog. An empty device name gets a fixed fallback first,
     * which also replaces the field. The message fills the version, device name and size into the
     * reminder string, and the battery sub-text is formatted from batteryPercentText.
     */
    private void showUpdateDialog(final String version, final String size, String versionId) {

        String downLoadStr = getString(com.huawei.walrus.R.string.accessory_update_download_android_update);
        String cancelStr = getString(com.huawei.walrus.R.string.accessory_leter);

        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "FreeBuds 3";
        }
        String msg = String.format(Locale.ROOT,
                getString(com.huawei.walrus.R.string.accessory_newversion_dialog_remind_str),
                version, deviceName, size);
        String battery = TextFormatter.of("004O", this).format(batteryPercentText);

        CheckDialogBuilder builder = new CheckDialogBuilder(this);
        // The auto-update checkbox is offered only when silent update has not yet been set for
        // this serial number. It starts checked, so silentUpdateOpen starts true with it.
        if (!presenter.isSilentUpdateSet(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdateOpen = true;
            builder.setSubText(getResources().getString(com.huawei.walrus.R.string.nile_wifi_auto_sub))
                    .setChecked(true)
                    .setOnCheckedChangeListener((button, autoUpdateOpen) -> onAutoUpdateChanged(button, autoUpdateOpen));
        }
        builder.setTitle(getResources().getString(com.huawei.walrus.R.string.accessory_check_upgrade))
                .setMessage(msg)
                .setSubText(battery)
                .setCancelable(false)
                .addButton(downLoadStr,
                        getResources().getColor(com.huawei.walrus.R.color.smarthome_functional_blue),
                        (dialog, which) -> onUpdateNowClick(versionId, version, size, dialog, which))
                .addButton(getResources().getString(com.huawei.walrus.R.string.accessory_info_detail), getResources()
                        .getColor(com.huawei.walrus.R.color.smarthome_functional_blue),
                        (dialog, which) -> onUpdateDetailClick(versionId, version, size, dialog, which))
                .addButton(cancelStr, getResources().getColor(com.huawei.walrus.R.color.smarthome_functional_blue),
                        (dialog, which) -> onUpdateLaterClick(dialog, which))
                .create().show();
    }

    private void onAutoUpdateChanged(CompoundButton button, boolean autoUpdateOpen) {
        silentUpdateOpen = autoUpdateOpen;
    }

    /**
     * Only this action writes the auto-update choice to the presenter, and only when it is on;
     * turning it off sends nothing. The update page is told to download first through
     * need_download.
     */
    private void onUpdateNowClick(String versionId, String version, String size,
                                  DialogInterface dialog, int which) {
        dialog.dismiss();
        if (silentUpdateOpen) {
            presenter.setSilentUpdate("1");
        }
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    /**
     * Opens the same update page with the same extras except need_download, and does not store the
     * auto-update choice.
     */
    private void onUpdateDetailClick(String versionId, String version, String size,
                                     DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    private static void onUpdateLaterClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onNpsStateChanged(int msg) {
        LogUtils.logInfo(TAG, "msg = " + msg);
        // A value of 1 shows the icon and pops up the NPS card, 2 shows the icon only, and any
        // other value dismisses the card and hides the icon; INVISIBLE rather than GONE keeps its
        // space in the app bar.
        switch (msg) {
            case 1:
                thirdIcon.setImageResource(com.huawei.walrus.R.drawable.ic_question_title_card_positive);
                if (npsCard != null) {
                    npsCard.show(thirdIcon, presenter.getNpsInfo());
                }
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdIcon.setImageResource(com.huawei.walrus.R.drawable.ic_question_title_card_positive);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (npsCard != null) {
                    npsCard.dismiss();
                }
                thirdIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }


    public void onNpsClosed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // Each resume checks Bluetooth again: when it is off the enable dialog is shown, and when
        // it is on any dialog left open is dismissed, for example after returning from the
        // settings screen. Wear-detection availability is queried on every resume.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            showBluetoothDialog();
        } else if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        wearDetectionHelper.queryAvailability(remoteDevice);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without extras are ignored. Request code 20 comes from the device settings item
        // and renames the title when a non-empty "device_name" is returned; request code 100
        // refreshes the device through the presenter when the "result" extra is the string "true".
        if (data == null || data.getExtras() == null) {
            return;
        }
        switch (requestCode) {

            //设备名称修改
            case 20:
                newDeviceName = data.getStringExtra("device_name");
                if (!TextUtils.isEmpty(newDeviceName)) {
                    deviceName = newDeviceName;
                    titleView.setText("" + newDeviceName);
                }
                break;
            case 100: {
                String requesName = data.getExtras().getString("result");
                if ("true".equals(requesName)) {
                    presenter.refreshDevice();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onEvent(EventMessage message) {
        // Code 192 goes to handleOtaCheckResult, and 16385 starts the NPS flow when the presenter
        // exists. Code 45066 carries a MAC: when it matches this page's device, every activity
        // tracked by AccessoryActivityManager is finished, and non-string or empty data is
        // ignored.
        switch (message.getCode()) {
            case 192:
                handleOtaCheckResult(message);
                break;
            case 16385: {
                if (presenter != null) {
                    LogUtils.logInfo(TAG, "startNpsProcess");
                    presenter.startNpsProcess(this, presenter);
                }
                break;
            }
            case 45066:
                if (!(message.getData() instanceof String))
                    return;
                final String deviceMac = (String) message.getData();
                if (TextUtils.isEmpty(deviceMac))
                    return;
                if (deviceMac.equals(this.deviceMac)) {
                    AccessoryActivityManager.getInstance().finishAllActivities();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a DeviceResult wrapping an OTACheckResult changes anything. The battery threshold is
     * read as a whole percent: 30 becomes 0.30 and is formatted with the current locale's percent
     * format, giving "30%" in English; any other data leaves the text as it was.
     */
    public void handleOtaCheckResult(EventMessage message) {
        if (message.getData() instanceof DeviceResult) {
            DeviceResult deviceResult = (DeviceResult) message.getData();
            Object object = deviceResult.getData();
            if (object instanceof OTACheckResult) {
                int battery = ((OTACheckResult) object).getBatteryThreshold();
                batteryPercentText = NumberFormat
                        .getPercentInstance(getResources().getConfiguration().locale)
                        .format(battery / 100.0);
            }
        }
    }

    /**
     * Called only when region is non-empty, which keeps null out of the string switch. "domestic"
     * and "oversea" each pick a main activity in this app's package, and any other value leaves
     * the intent without a component. FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance by
     * clearing what sits above it, and finish runs in finally so the page closes even when the
     * start fails.
     */
    private void goBack() {
        Intent intent = new Intent();
        switch (region) {
            case "domestic":
                intent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
                LogUtils.logDebug(TAG, "walrus goBack DOMESTIC = " + region);
                break;
            case "oversea":
                intent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
                LogUtils.logDebug(TAG, "walrus goBack DOMESTIC = " + region);
                break;
            default:
                break;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "ActivityNotFoundException  BackActivity");
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Each cached battery level is reported before super.onDestroy, and only when it is above
        // 0; the page state goes back to 0 after the base class has torn down.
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
        DeviceStateManager.getInstance().setPageState(0);
    }


    /**
     * Enters connecting mode by hiding the reconnect label, showing the progress bar and the
     * connecting text, and setting the flag that onConnectState reads.
     */
    private void showConnecting() {
        connectionSettingLabel.setVisibility(View.GONE);
        connectProgressBar.setVisibility(View.VISIBLE);
        connecting = true;
        connectStateLabel.setText(getString(R.string.accessory_connecting));
    }

    /**
     * Leaves connecting mode without changing the status text, which onConnectState sets through
     * setConnectState.
     */
    private void showDisconnected() {
        connecting = false;
        connectProgressBar.setVisibility(View.GONE);
        connectionSettingLabel.setVisibility(View.VISIBLE);
    }


    @Override
    public void setSwitchState(boolean state, boolean isOpen) {

    }

    /**
     * An open delete dialog is cancelled and built again from the saved builder, so it is shown
     * under the new configuration. The button layout is recomputed 200 ms later, giving
     * rootContentLayout time to take its new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
            if (deleteDialogBuilder != null) {
                deleteDialog = deleteDialogBuilder.create();
                deleteDialog.show();
            }
        }
        //Landscape, Portrait need to dynamic adjustment
        if (actionGroup != null) {
            actionGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            }, 200L);
        }
    }

    /**
     * The first call reveals the hidden button, marks it visible for the layout and reruns
     * adjustQuickSettingLayout after the button has been laid out; later calls only update its
     * open state.
     */
    @Override
    public void setSwitchChecked(boolean isChecked) {
        if (wearDetectionButton.getVisibility() == View.GONE) {
            wearDetectionVisible = true;
            wearDetectionButton.setVisibility(View.VISIBLE);
            wearDetectionButton.post(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            });
        } else {
            LogUtils.logDebug(TAG, "WearDetectioin is visible ");
        }
        wearDetectionButton.setIsOpen(isChecked);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the app-bar back icon, but without the click throttle; returning
        // false without calling super keeps the base class's back handling out of it.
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
     * The presenter's receivers are unregistered and the presenter is released, and a
     * NullPointerException there is only logged. The exit animation runs only when the launch was
     * a click transition (true when the extra is absent), an animation helper exists and the
     * screen is not in landscape; the animation's end listener then performs the real finish.
     * Otherwise super.finish runs at once, and an open more menu is dismissed in both cases.
     */
    @Override
    public void finish() {
        try {
            if (presenter != null) {
                presenter.unregisterReceivers();
                presenter.release();
            }
        } catch (NullPointerException ex) {
            LogUtils.logDebug(TAG, "NullPointerException");
        }
        int orientation = getResources().getConfiguration().orientation;
        boolean isClick = getIntent() != null
                ? getIntent().getBooleanExtra(IntentKeys.TRANSITION_CLICK_FROM, true) : true;
        if (!isClick || animationHelper == null || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        } else {
            animationHelper.startExitAnimation();
        }

        if (moreMenu != null && moreMenu.isMenuShowing()) {
            moreMenu.dismissMenu();
        }
    }
}
