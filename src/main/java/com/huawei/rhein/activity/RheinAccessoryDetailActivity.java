/*
 * Shows the detail screen for one Bluetooth accessory. initView binds the app-bar and card views,
 * and initData reads the launch-intent extras and builds a DemoResultPresenter, which then drives
 * the screen through the DeviceStateCallback methods. The base class's SPP connection hooks feed
 * onConnectState: it toggles the labels, battery row and update card, and once connected it asks
 * the presenter for state, battery and version. Battery, OTA and survey callbacks update icons and
 * can open an update dialog whose buttons start the OTA screen. Leaving always goes through
 * finish, which releases the presenter and may play an exit animation before the real finish.
 */
package com.huawei.rhein.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.device.DeviceStateManager;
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
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.HalfScreenUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.rhein.R;
import com.huawei.rhein.presenter.DemoResultPresenter;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.util.Locale;

/**
 * @see BaseDeviceDetailActivity
 */
public class RheinAccessoryDetailActivity extends BaseDeviceDetailActivity implements DeviceStateCallback {
    private static final String TAG = RheinAccessoryDetailActivity.class.getSimpleName();

    /**
     * Upper bounds of the battery buckets, paired index by index with batteryIcons. updateBattery
     * picks the first bound not below the percentage, so both arrays must stay ascending and equal
     * in length, with 100 as the last bound.
     */
    private static final int[] batteryLevels = new int[]{5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

    private static final int[] batteryIcons = new int[]{R.drawable.hwic_device_battery_5,
        R.drawable.hwic_device_battery_10, R.drawable.hwic_device_battery_20, R.drawable.hwic_device_battery_30,
        R.drawable.hwic_device_battery_40, R.drawable.hwic_device_battery_50, R.drawable.hwic_device_battery_60,
        R.drawable.hwic_device_battery_70, R.drawable.hwic_device_battery_80, R.drawable.hwic_device_battery_90,
        R.drawable.hwic_device_battery_100};

    /**
     * Static, so it is shared by every instance of this activity. initData overwrites it with the
     * default adapter each time it runs.
     */
    private static BluetoothAdapter bluetoothAdapter;

    protected String productId;

    protected String deviceId;

    private String subProdId;

    private ImageView demoLogImage;

    private String shPkgName;

    /**
     * True from showConnecting until showDisconnected. While it is true, a disconnected state
     * keeps the connecting text instead of showing the reconnect label.
     */
    private boolean isConnecting = false;

    protected DemoResultPresenter presenter;

    protected DialogBuilder deleteDialog;

    protected DialogBuilder.AlertDialogBuilder dialogBuilder;

    private ConnectionLabel connectionLabel;

    private ConnectionLabel settingLabel;

    private HwAdvancedCardView updateCard;

    private HwAdvancedCardView helpCard;

    /**
     * Last result from onOtaVersionChecked. When it is true, the update card passes the stored OTA
     * info on to the check screen.
     */
    private boolean hasNewVersion = false;

    /**
     * Mirrors the auto-update checkbox of the update dialog. It is reset to true whenever that
     * checkbox is offered, and it is forwarded to both OTA screens.
     */
    private boolean silentUpdateOpen = true;

    private NpsPopWindow npsHelper;

    private LinearLayout rootContentLayout;

    private FrameLayout clickCardFrame;

    private ImageView clickCardContainer;

    private AnimationHelper animationHelper;

    /**
     * Read from the launch intent and handed to HalfScreenUtils to choose half-screen mode.
     */
    private boolean fromSystemUi = false;

    /**
     * Last positive percentage seen by updateBattery. It stays -1 until then, and onDestroy
     * reports it only when it is above zero.
     */
    private int batteryLevel = -1;

    private Intent launchIntent;

    private HalfScreenUtils systemUiHelper;

    /**
     * Taken from the launch intent as is and passed back unchanged to the device settings screen.
     */
    private Serializable otherDevice;

    private String newDeviceName = "";

    private LinearLayout batteryLayout;

    /**
     * When empty, back navigation only finishes. When it is "domestic" or "oversea", goBack first
     * opens the matching main screen of this package.
     */
    private String region;

    private DialogBuilder bluetoothDialog;

    protected MoreMenuPopup popupMenu;

    /**
     * Default title. The launch extra replaces it, and so does a rename returned by the settings
     * screen; showUpdateDialog restores this default if the value has become empty.
     */
    private String deviceName = "Sample Neckband";

    private HwProgressBar progressBar;

    private ViewStub menuIconStub;

    private ImageView menuIcon;

    private ViewStub navigationIconStub;

    private ImageView navigationIcon;

    private ImageView thirdIcon;

    private ViewStub thirdIconStub;

    private HwImageView batteryIcon;

    private HwImageView chargeIcon;

    private HwTextView chargeValue;

    private ImageView updateIcon;

    private boolean isRegistered;

    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.rhein_activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Detail state 1 here is paired with 0 in onDestroy, so DeviceStateManager sees the screen
        // as open only between the two.
        DeviceStateManager.getInstance().setDetailState(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
        //改变statusbar背景色
        setStatusBarColor(androidx.core.content.ContextCompat.getColor(RheinAccessoryDetailActivity.this, com.huawei.accessory.R.color.accessory_main_bg));
        DeviceInfoManager.getInstance().setPriority(2);
    }

    /**
     * 蓝牙没开启的时候弹出的框
     */
    private void showBluetoothDialog() {
        // A dialog that is still showing is dismissed before the field is replaced, so repeated
        // calls from onResume never stack dialogs. The dialog cannot be cancelled; the positive
        // button opens Bluetooth settings and leaves it up.
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        bluetoothDialog = new DialogBuilder.AlertDialogBuilder(this).setTitle(getString(R.string.nile_bluetooth_open_notification_title)).setMessage((CharSequence) getString(R.string.nile_bluetooth_open_notification_body)).setCancelable(false).addButton(getString(R.string.accessory_audio_ota_cancel), getResources().getColor(R.color.smarthome_functional_blue), RheinAccessoryDetailActivity::cancelDialog).addButton(getString(R.string.nile_bluetooth_open_notification_positive), getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> openBluetoothSettings(dialog, which)).create();
        bluetoothDialog.show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openBluetoothSettings(DialogInterface dialog, int which) {
        // The dialog is not dismissed here. On return, onResume closes it if Bluetooth is now on,
        // or rebuilds it if not.
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        startActivity(intent);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        // initListener attaches listeners to the popup and the survey window, so these must exist
        // before it runs.
        popupMenu = new MoreMenuPopup(this, "ZAA2");
        npsHelper = new NpsPopWindow(this);
        connectionLabel = findViewById(R.id.tvConnectionState);
        settingLabel = findViewById(R.id.tvConnectionSetting);
        updateCard = findViewById(R.id.actionUpdateCheck);
        updateIcon = findViewById(R.id.ivUpdate);
        helpCard = findViewById(R.id.actionHelp);
        progressBar = findViewById(R.id.connect_progressBar);
        demoLogImage = findViewById(R.id.iv_demo_log);
        rootContentLayout = findViewById(R.id.root_content_layout);
        clickCardFrame = findViewById(R.id.click_card_frameLayout);
        clickCardContainer = findViewById(R.id.click_card_container);
        navigationIconStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // A ViewStub can be inflated only once, so each app-bar icon is inflated here a single
        // time and the resulting view is kept in a field.
        navigationIcon = (ImageView) navigationIconStub.inflate().findViewById(R.id.hwappbarpattern_navigation_icon);
        // 添加返回按钮的图标
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        // 显示返回按钮
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setTextColor(getResources().getColor(R.color.emui_appbar_title));
        menuIconStub = (ViewStub) this.findViewById(R.id.hwappbarpattern_menu_icon_container);
        menuIcon = (ImageView) menuIconStub.inflate().findViewById(R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_public_more);
        menuIcon.setVisibility(View.VISIBLE);
        batteryLayout = findViewById(R.id.battery_layout);
        batteryIcon = findViewById(R.id.ivBattery);
        chargeIcon = findViewById(R.id.charge);
        chargeValue = findViewById(R.id.tvChargeValue);
        thirdIconStub = (ViewStub) this.findViewById(R.id.main_appbar).findViewById(R.id.hwappbarpattern_third_icon_container);
        // The third icon starts without an image; onNpsStateChanged later sets its image and
        // visibility.
        thirdIcon = (ImageView) thirdIconStub.inflate().findViewById(R.id.hwappbarpattern_third_icon);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 初始化SmartHomeCommonContext
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            // If DeviceInfoManager has no app context yet, it is initialized with this activity,
            // so later calls such as getAppPackageName have one.
            LogUtils.logDebug(TAG, "SmartHome Context is null,Demo Start self init");
            DeviceInfoManager.getInstance().initialize(this);
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        launchIntent = getIntent();
        // Fields come from the intent only when it has extras. Otherwise mac, productId and
        // deviceId stay null and are passed to the presenter that way.
        if (launchIntent.getExtras() != null) {
            mac = launchIntent.getStringExtra("mac");
            productId = launchIntent.getStringExtra("productId");
            subProdId = launchIntent.getStringExtra("subProdId");
            // Only for products accepted by TypeUtils.isZaa2, the current drawable is cleared and
            // PicassoUtils loads the product image into the view.
            if (TypeUtils.isZaa2(productId)) {
                demoLogImage.setImageDrawable(null);
                PicassoUtils.loadProductImage(demoLogImage, productId, subProdId);
            }
            deviceId = launchIntent.getStringExtra("deviceId");
            region = launchIntent.getStringExtra("region");
            LogUtils.logDebug(TAG, "productId = " + productId);
            LogUtils.logDebug(TAG, "region = " + region);
            deviceName = launchIntent.getStringExtra("deviceName");
            otherDevice = launchIntent.getSerializableExtra("otherDevice");
            isRegistered = launchIntent.getBooleanExtra("registered", false);
            LogUtils.logDebug(TAG, "isRegistered  ===  " + isRegistered);
            // Binding happens only when the "TEST" extra is present and false. A missing extra
            // defaults to true and skips binding.
            if (!Boolean.valueOf(launchIntent.getBooleanExtra("TEST", true))) {
                RemoteServiceManager.getInstance().bind(this);
            }
            // The helper is created once and reused if initData runs again.
            if (systemUiHelper == null) {
                systemUiHelper = new HalfScreenUtils();
            }
            fromSystemUi = launchIntent.getBooleanExtra("fromSystemUi", false);
            LogUtils.logDebug(TAG, "isFromSystemUi" + fromSystemUi);
            systemUiHelper.setHalfScreenMode(this, fromSystemUi);
            // Enter animation is considered only when needEnterAnimation accepts the intent;
            // handleClickAnimation then also needs the click flag and source bounds.
            if (needEnterAnimation(launchIntent)) {
                handleClickAnimation(launchIntent);
            }
        }
        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }
        // Built after the intent fields are read, because the setters hand mac, productId, the
        // registered flag and deviceId to the presenter. Its device handler then becomes the base
        // class's handler.
        presenter = new DemoResultPresenter(this);
        presenter.setMac(mac);
        presenter.setProductId(productId);
        presenter.setRegistered(isRegistered);
        presenter.setDeviceId(deviceId);
        setDeviceHandler(presenter.getDeviceHandler());

        presenter.setRegionMode(false);
        // deviceId is stored as the hardware version; deleteDevice reads it back from there.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
        CommonUtils.loadUserPlanSwitch();
        shPkgName = DeviceInfoManager.getInstance().getAppPackageName();
        Log.i(TAG, "shPkgName==>" + shPkgName);
        // A device UUID is generated only when the presenter has a non-empty device key.
        if (!StringUtils.isEmpty(presenter.getDeviceKey())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(presenter.getDeviceKey());
        }
    }

    /**
     * Chooses between the click-through entry animation and plain display. Content is hidden and
     * animated only when the intent has isClick true and non-null source bounds. In every other
     * case content is shown and animationHelper is cleared, so finish later skips the exit
     * animation. Example: isClick true without bounds shows the content at once with no animation.
     */
    protected void handleClickAnimation(Intent intent) {
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }
        Rect rect = intent.getSourceBounds();
        boolean fromClick = intent.getBooleanExtra("isClick", false);
        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        if (view == null) {
            this.animationHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }
        if (fromClick && rect != null) {
            view.setVisibility(View.INVISIBLE);
            playEnterAnimation(rect, view);
            return;
        }
        view.setVisibility(View.VISIBLE);
        this.animationHelper = null;
        LogUtils.logWarn(TAG, "not from click");
    }

    /**
     * 添加进入动画
     */
    private void playEnterAnimation(Rect rect, ViewGroup view) {
        // The helper animates from the tapped rectangle into the three registered views.
        animationHelper = new AnimationHelper(rect, view);
        animationHelper.addAnimationView(rootContentLayout);
        animationHelper.addAnimationView(clickCardFrame);
        animationHelper.addAnimationView(clickCardContainer);
        animationHelper.setAnimationEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // super.finish is called directly: this class's finish would see animationHelper
                // set and start the exit animation again, and it would release the presenter a
                // second time.
                RheinAccessoryDetailActivity.super.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
            }
        });
        animationHelper.startEnterAnimation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.huawei.accessory.R.menu.accessory_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes and actionMore opens the popup at the menu icon. The method returns true
        // for every item, so none falls through to default handling.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.actionMore) {
            popupMenu.show(menuIcon);
        }

        return true;
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initListener() {
        navigationIcon.setClickable(true);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle rates as fast within a 2000 ms window are dropped, so a
                // double tap cannot run finish or goBack twice.
                if (ClickThrottle.isFastClickWithin(2000L)) {
                    return;
                }
                // Same branching as the back key in onKeyDown.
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
                // Each listener records its own operation code through BiReporter before acting.
                BiReporter.appendServiceDate("oper_key", "01312001");
                popupMenu.show(menuIcon);
            }
        });
        settingLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01323001");
                Resources res = getResources();
                if (res == null) {
                    return;
                }
                // The label works as a reconnect button only while its text equals the reconnect
                // string, ignoring case; with any other text, taps do nothing.
                if (res.getString(com.huawei.accessory.R.string.accessory_main_reconnect).equalsIgnoreCase(settingLabel.getText().toString())) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter == null) {
                        return;
                    }
                    // getRemoteDevice throws IllegalArgumentException for an invalid address, so
                    // an invalid mac stops here.
                    if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                        return;
                    }
                    // With Bluetooth off, the enable dialog is shown instead of attempting a
                    // connection.
                    if (!bluetoothAdapter.isEnabled()) {
                        showBluetoothDialog();
                        return;
                    }

                    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
                    if (bluetoothDevice == null) {
                        return;
                    }

                    // An unbonded device goes through startPairing with the display name; a bonded
                    // one is reconnected on its profiles by MAC.
                    if (bluetoothAdapter.isEnabled() && (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED)) {
                        startPairing(deviceName);
                    } else {
                        LogUtils.logInfo(TAG, "reconnect");
                        BluetoothDeviceManager.getInstance().connectWithProfiles(mac);
                    }
                }
            }
        });
        updateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "01311001");
                Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productId", productId);
                // OTA details are added only when a new version was reported and OTA info exists.
                // Otherwise the check screen gets only mac and productId.
                if (hasNewVersion && DeviceInfoManager.getInstance().getOtaInfo() != null) {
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

        helpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01310001");
                Intent intent = new Intent();
                // The FAQ screen is addressed in the package found in initData. If no such
                // activity can be started, the ActivityNotFoundException is only logged.
                intent.setComponent(new ComponentName(shPkgName, "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                try {
                    intent.putExtra("prodId", productId);
                    intent.putExtra("faqFlag", 2);
                    intent.putExtra("faqTitle", deviceName);
                    intent.putExtra("offeringCode", "OFFE00254336");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logDebug(TAG, "start FaqProxyActivity error");
                }
            }
        });

        popupMenu.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu entries are told apart by view id; any unknown id is only logged.
                int viewId = v.getId();
                if (viewId == R.id.tvDeviceSet) {
                    Intent intent = new Intent();
                    // Started with request code 20, which onActivityResult uses to pick up a
                    // rename. Both name extras carry the current name.
                    intent.setComponent(new ComponentName(shPkgName, "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                    try {
                        intent.putExtra("mac", mac);
                        intent.putExtra("otherDevice", otherDevice);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("device_new_name", deviceName);
                        intent.putExtra("FirmwareVersion", DeviceInfoManager.getInstance().getFirmwareVersion(mac));
                        LogUtils.logDebug(TAG, "deviceModel = " + DeviceInfoManager.getInstance().getDeviceAlias());
                        startActivityForResult(intent, 20);
                        BiReporter.appendServiceDate("oper_key", "12302004");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "ActivityNotFoundException:AccessoryDeviceSettingActivity");
                    }
                } else if (viewId == R.id.accessoryDeviceDelete) {
                    BiReporter.appendServiceDate("oper_key", "12303011");
                    showDeleteDialog();
                } else if (viewId == R.id.tvClub) {
                    try {
                        // The forum address comes from CommonUtils.getDomain and an empty result
                        // aborts. A NullPointerException or a missing handler for the view intent
                        // is only logged.
                        String domain = CommonUtils.getDomain(RheinAccessoryDetailActivity.this, "domain_ailife_forum_logout");
                        if (TextUtils.isEmpty(domain)) {
                            return;
                        }
                        LogUtils.logDebug(TAG, "pollen_club == " + domain);
                        Uri uri = Uri.parse(domain);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        BiReporter.appendServiceDate("oper_key", "12304014");
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "BrowerActivity Not Found");
                    }
                } else {
                    LogUtils.logDebug(TAG, "Menu ID Not Found");
                }
            }
        });
        npsHelper.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject only records its code; enter opens the survey through NpsUtils.
                int viewId = v.getId();
                if (viewId == R.id.nps_reject) {
                    BiReporter.appendServiceDate("oper_key", "01319002");
                } else if (viewId == R.id.nps_enter) {
                    NpsUtils.startNpsActivity(RheinAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(TAG, "unknown view id");
                }
            }
        });
        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the third icon opens the survey window unless it is already showing.
                if (!npsHelper.isShowing()) {
                    npsHelper.show(thirdIcon, presenter.getNpsInfo());
                }
            }
        });
    }

    /**
     * Any showing dialog is closed before a new one is built.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        // The builder is kept in a field so onConfigurationChanged can create the dialog again
        // from it.
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(RheinAccessoryDetailActivity.this);
        deleteDialog = dialogBuilder.setTitle(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete_device_title)).setMessage((CharSequence) getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete_device)).setCancelable(false).addButton(getResources().getString(com.huawei.accessory.R.string.accessory_audio_ota_cancel), getResources().getColor(com.huawei.accessory.R.color.smarthome_functional_blue), (dialog, which) -> dismissDeleteDialog(dialog, which)).addButton(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete), getResources().getColor(com.huawei.accessory.R.color.emui_color_handup), (dialog, which) -> confirmDelete(dialog, which)).create();
        deleteDialog.show();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        BiReporter.appendServiceDate("oper_key", "12303012");
        dialog.dismiss();
    }

    /**
     * The dialog is closed before the delete request starts, so it cannot be pressed twice.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteDevice();
        BiReporter.appendServiceDate("oper_key", "12303013");
    }

    private void deleteDevice() {
        // deviceId is refreshed from the hardware version that initData stored in
        // DeviceInfoManager.
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int errCode, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onSuccess code = " + errCode + ",msg = " + msg + ",response = " + response);
                // On success the presenter's device data is cleared, and the preference entry
                // keyed by the encoded MAC is removed.
                presenter.clearDeviceData();
                String bleMac = DeviceIdEncoder.encodeToString(DeviceIdEncoder.encode(mac));
                // If encoding the MAC yields an empty string, no preference entry is removed.
                if (!StringUtils.isEmpty(bleMac)) {
                    SharedPreferenceUtils.remove(bleMac);
                }
                // runOnUiThread lets finish run on the UI thread whatever thread delivers the
                // callback.
                runOnUiThread(() -> closePage());
            }

            private void closePage() {
                finish();
            }

            @Override
            public void onFailure(int errCode, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onFailure errcode = " + errCode + ",msg = " + msg + ",response = " + response);
                // Failure leaves the screen open and only shows a toast.
                ToastUtil.showShortToastText(getResources().getString(R.string.accessory_audio_delete_device_failed));
            }
        });
    }

    /**
     * Called by the SPP hooks with the new link state. It updates both labels and the update card,
     * then applies the connected or disconnected layout. isConnected is written last.
     */
    @Override
    public void onConnectState(boolean connected) {
        LogUtils.logInfo(TAG, "onConnectState ===  " + connected);
        connectionLabel.setConnectState(connected);
        settingLabel.setConnectState(connected);
        // Both cards get click animation type 1 on every state change, whatever the state.
        helpCard.setClickAnimationType(1);
        updateCard.setClickAnimationType(1);
        // The update card is enabled only while connected and is drawn at 0.38 alpha when
        // disabled.
        setUpdateCardEnabled(connected);
        if (connected) {
            // 设备连接上了，重置sn 这个值
            DeviceInfoManager.getInstance().setSerialNumber("");
            presenter.queryDeviceState();
            presenter.queryBattery();
            presenter.queryVersion();
            // showDisconnected makes the reconnect label visible, so hiding it must come after
            // this call.
            showDisconnected();
            settingLabel.setVisibility(View.GONE);
            batteryLayout.setVisibility(View.VISIBLE);
        } else {
            updateIcon.setVisibility(View.GONE);
            // Retry and thread counts are reset to 4 on every disconnect.
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            // 设备断开连接，清空 sn 码
            DeviceInfoManager.getInstance().setSerialNumber("");
            // 设备断开连接，不显示电量等信息
            batteryLayout.setVisibility(View.GONE);
            // 当前状态正在连接中，就一直显示正在连接中
            if (isConnecting) {
                connectionLabel.setText(getString(com.huawei.accessory.R.string.accessory_connecting));
            } else {
                settingLabel.setVisibility(View.VISIBLE);
            }

            // A delete dialog still open on disconnect is closed.
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        }
        isConnected = connected;
    }

    private void setUpdateCardEnabled(boolean enable) {
        updateCard.setAlpha(enable ? 1.0f : 0.38f);
        updateCard.setEnabled(enable);
    }

    /**
     * 开始连接
     */
    @Override
    protected void onSppConnectStarted() {
        // onConnectState(false) first lays out the disconnected state. showConnecting then
        // overrides it with the progress bar, hidden reconnect label and connecting text.
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectStarted");
        onConnectState(false);
        showConnecting();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnected");
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppDisConnected");

        // 若蓝牙未连接时要显示原始的ui，进度条不展示
        showDisconnected();
        onConnectState(false);
    }

    /**
     * spp连接失败
     */
    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectionFailed");
        // 若蓝牙未连接时要显示原始的ui，进度条不展示
        showDisconnected();
        onConnectState(false);
    }

    /**
     * Clamps the percentage to 0..100, picks the icon bucket, toggles the charging icon and shows
     * the clamped number.
     */
    @Override
    public void updateBattery(boolean charged, int xbatt) {
        int i = 0;
        if (xbatt < 0) {
            xbatt = 0;
        }
        if (xbatt > 100) {
            xbatt = 100;
        }

        // Stops at the first bound not below xbatt. Example: 47 passes 5 through 40 and stops at
        // 50, index 5, battery_50. 0 gives index 0, and 100 stops on the last bound, so after
        // clamping i never exceeds 10.
        while ((i < batteryLevels.length) && xbatt > batteryLevels[i]) {
            i++;
        }
        batteryIcon.setImageResource(batteryIcons[i]);
        if (charged) {
            chargeIcon.setVisibility(View.VISIBLE);
        } else {
            chargeIcon.setVisibility(View.GONE);
        }

        chargeValue.setText("" + xbatt);
        // Zero is shown but not kept, so batteryLevel holds the last positive reading.
        if(xbatt > 0) {
            batteryLevel = xbatt;
        }

        // needReportBattery comes from the base class. The first positive value after it is set is
        // reported once, then the flag is cleared.
        if(needReportBattery && xbatt > 0) {
            BiReporter.appendServiceDate("01102004", String.valueOf(xbatt));
            needReportBattery = false;
        }
    }

    public void updateFirmwareState(boolean unused, int firm) {
    }

    public void onCloudAuthResult() {
    }

    public void updateFeatureState(boolean supported, int value) {
    }

    @Override
    public void onOtaVersionChecked(boolean hasNew, String version) {
        // The update icon and hasNewVersion follow every check. The version is written into the
        // OTA info only when a new version exists and OTA info is present.
        updateIcon.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        this.hasNewVersion = hasNew;
        if (hasNew) {
            if (DeviceInfoManager.getInstance().getOtaInfo() != null) {
                DeviceInfoManager.getInstance().getOtaInfo().setVersion(version);
            }
        }
    }

    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        if (batteryPercent != null) {
            // Stamped with the current time before being stored under this mac; a null value is
            // stored as is.
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(mac, batteryPercent);
    }

    @Override
    public void showOtaUpdate(String size, String version, String versionId, boolean isForce) {
        // Posted to the UI thread. Note that the dialog takes version, size and versionId in that
        // order.
        runOnUiThread(()->showUpdateDialog(version, size, versionId));
    }

    /**
     * 有新版本的时候弹出的对话框
     *
     * @param version 新版本
     * @param size 升级包大小
     * @param versionId 版本ID
     */
    private void showUpdateDialog(String version, String size, String versionId) {
        String updateNowStr = getString(R.string.accessory_update_download_android_update);
        String laterStr = getString(R.string.accessory_leter);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "Sample Neckband";
        }
        // The format arguments are, in order, version, device name and package size.
        String messageStr = String.format(Locale.ROOT, getString(R.string.accessory_newversion_dialog_remind_str), version, deviceName, size);
        String tipsStr = TextFormatter.getInstance("ZAA2", this).format("");
        DialogBuilder.CheckDialogBuilder builder = new DialogBuilder.CheckDialogBuilder(RheinAccessoryDetailActivity.this);
        // The auto-update checkbox is offered only while silent update is not stored as on for this
        // device's serial number. It starts checked, so the flag starts true with it.
        if (!presenter.hasSilentSwitchData(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdateOpen = true;
            builder.setSubText(RheinAccessoryDetailActivity.this.getResources().getString(R.string.nile_wifi_auto_sub)).setChecked(true).setOnCheckedChangeListener((buttonView, isChecked) -> onSilentUpdateChecked(buttonView, isChecked));
        }
        // Buttons in order: update now, which may save the silent setting and asks the OTA screen
        // to download; details, which opens the OTA screen without that; and later, which only
        // closes the dialog.
        builder.setTitle(this.getResources().getString(R.string.accessory_check_upgrade)).setMessage((CharSequence) messageStr).setSubText(tipsStr).setCancelable(false).addButton(updateNowStr, this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> startUpdateWithDownload(versionId, version, size, dialog, which)).addButton(this.getResources().getString(R.string.accessory_info_detail), this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> startUpdate(versionId, version, size, dialog, which)).addButton(laterStr, this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    private void onSilentUpdateChecked(CompoundButton buttonView, boolean isChecked) {
        silentUpdateOpen = isChecked;
    }

    private void startUpdateWithDownload(String versionId, String version, String size, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The silent-update setting is saved as "1" only when checked; unchecking does not write
        // anything.
        if (silentUpdateOpen) {
            presenter.setSilentUpdate("1");
        }
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        // need_download is set only on this path; startUpdate omits it.
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    /**
     * Same extras as startUpdateWithDownload, but without need_download and without saving the
     * silent-update setting.
     */
    private void startUpdate(String versionId, String version, String size, DialogInterface dialog, final int which) {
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

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onNpsStateChanged(int status) {
        LogUtils.logInfo(TAG, "msg = " + status);
        // Status 1 shows the icon and pops up the survey window; 2 shows the icon only. Any other
        // status closes the window and makes the icon INVISIBLE, which keeps its layout space.
        switch (status) {
            case 1:
                thirdIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                if (npsHelper != null) {
                    npsHelper.show(thirdIcon, presenter.getNpsInfo());
                }
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdIcon.setImageResource(R.drawable.ic_question_title_card_positive);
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

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // Bluetooth is checked on every resume, so the enable dialog appears or closes after a
        // return from settings.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showBluetoothDialog();
        } else {
            if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                bluetoothDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Without result data nothing is handled for any request code.
        if (data == null) {
            return;
        }
        bundle = data.getExtras();
        // Request 100 calls onAuthPassed only when the result string is exactly "true".
        if (requestCode == 100 && bundle != null) {
            String result = bundle.getString("result");
            if ("true".equals(result)) {
                presenter.onAuthPassed();
            }
        } else if (requestCode == 20) {
            newDeviceName = data.getStringExtra("device_name");
            if (!TextUtils.isEmpty(newDeviceName)) {
                deviceName = newDeviceName;
                titleView.setText(deviceName);
            }
        } else {
            LogUtils.logDebug(TAG, "onActivityResult faild requestCode= " + requestCode);
        }
    }

    @Override
    public void onEvent(EventMessage message) {
        int code = message.getCode();
        // Code 16385 starts the survey process when a presenter exists. Code 45066 with String
        // data equal to this mac finishes all accessory activities. Every other code, and 45066
        // for another device, is ignored.
        if (code != 16385) {
            if (code == 45066) {
                // 只处理本设备的结束事件
                if (!(message.getData() instanceof String)) {
                    return;
                }
                String eventMac = (String) message.getData();
                if (!TextUtils.isEmpty(eventMac) && eventMac.equals(mac)) {
                    AccessoryActivityManager.getInstance().finishAllActivities();
                }
            }
        } else if (presenter != null) {
            LogUtils.logInfo(TAG, "startNpsProcess");
            presenter.startNpsProcess(this, presenter);
        }
    }

    private void goBack() {
        Intent back = new Intent();
        // "domestic" and "oversea" open the matching main screen in this package with CLEAR_TOP;
        // any other region only finishes.
        if ("domestic".equals(region)) {
            back.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug(TAG, "demo goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            back.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug(TAG, "demo goBack DOMESTIC = " + region);
        } else {
            LogUtils.logDebug(TAG, "demo goBack No match =" + region);
            finish();
            return;
        }
        back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(back);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "goBack throw  ActivityNotFoundException");
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The last positive battery level is reported before teardown.
        if(batteryLevel > 0) {
            BiReporter.appendServiceDate("01202004", String.valueOf(batteryLevel));
        }
        super.onDestroy();
        DeviceStateManager.getInstance().setDetailState(0);
    }

    /**
     * 当前是正在连接的状态
     */
    private void showConnecting() {
        // Hides the reconnect label, shows the progress bar and marks the connection as in
        // progress.
        settingLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        isConnecting = true;
        connectionLabel.setText(getString(com.huawei.accessory.R.string.accessory_connecting));
    }

    private void showDisconnected() {
        // Clears the connecting flag, hides the progress bar and shows the reconnect label again.
        isConnecting = false;
        progressBar.setVisibility(View.GONE);
        settingLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing delete dialog is cancelled and rebuilt from dialogBuilder, which
        // showDeleteDialog keeps.
        if ((null != deleteDialog) && deleteDialog.isShowing()) {
            deleteDialog.cancel();
            if (dialogBuilder != null) {
                deleteDialog = dialogBuilder.create();
                // The new dialog's window gets its layout from DensityUtils2 for the new
                // configuration before it is shown.
                DensityUtils2.applyDialogLayout(deleteDialog.getWindow(), RheinAccessoryDetailActivity.this);
                deleteDialog.show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super is not called, so finish or goBack replaces the default back
        // handling.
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
        LogUtils.logDebug(TAG, "finish");
        // The presenter is disconnected and released on every call. The null check covers a finish
        // that comes before initData has built it.
        if (presenter != null) {
            presenter.disconnect();
            presenter.release();
        }
        int currentOrientation = getResources().getConfiguration().orientation;
        Intent intent = getIntent();
        boolean isShowSrcShot = true;
        if (null != intent) {
            isShowSrcShot = intent.getBooleanExtra(IntentKeys.IS_SHOW_SRC_SHOT, true);
        }
        // The exit animation runs only when IS_SHOW_SRC_SHOT is true (the default), an enter
        // animation set up a helper, and the screen is not in landscape. The real finish then
        // comes from the helper's end listener; otherwise super.finish runs at once.
        if (isShowSrcShot && (animationHelper != null) && (currentOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
            animationHelper.startExitAnimation();
        } else {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        }
        // The popup is closed whichever finish path was taken.
        if (null != popupMenu && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }
}
