/*
 * Drives the detail screen for one Bluetooth accessory. initData reads the device identity from
 * the launching intent and hands it to a DetailPresenter. The presenter and the base activity then
 * report back through the DeviceStateCallback methods and the onSpp* hooks, and these refresh the
 * connection labels, battery view and update button. The connecting, hasNewVersion and
 * silentUpdateEnabled fields carry state between the connection callbacks, the OTA dialog and the
 * click listeners. initData and initListener dereference the views that initView looks up, so
 * initView must run first. finish releases the presenter and, when the screen was opened with a
 * source-bounds animation in portrait, plays an exit animation whose end listener performs the
 * real finish.
 */
package com.huawei.cm530.ui.detail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.AccessoryTextView;
import com.huawei.accessory.widget.ActionGroupWidget;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.cm530.R;
import com.huawei.commonutils.widget.CarButtonWidget;

import java.io.Serializable;
import java.util.Locale;

/**
 * Implements DeviceStateCallback so the presenter created in initData can push connection, battery
 * and OTA results back into this screen.
 */
public class Cm530DetailActivity
        extends BaseDeviceDetailActivity
        implements DeviceStateCallback
{

    private static final String TAG = "Cm530DetailActivity";

    /**
     * Static, so it is shared by every instance. initData sets it, and updateSettingLabel fetches
     * it again if it is still null.
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Shown only until initData runs. If the launching intent has extras, the "deviceName" extra
     * overwrites this value, and an absent extra sets it to null.
     */
    private String deviceName = "CM530";

    private String newDeviceName = "";

    /**
     * Stays -1 until updateLeftBattery receives a reading above 0, and onDestroy reports it only
     * when it is positive.
     */
    private int batteryLevel = -1;

    private String productId;

    private Intent intent;

    private DialogBuilder deleteDialog;

    private boolean userExperienceFlag;

    private LinearLayout rootContentLayout;

    private String deviceId;

    private boolean registered;

    /**
     * True between showConnecting and hideConnecting. It lets onConnectState(false) put the
     * connecting text back on the state label.
     */
    private boolean connecting = false;

    private Handler handler = new Handler();

    private DetailPresenter presenter;

    private ConnectionLabel connectionStateLabel;

    private ConnectionLabel connectionSettingLabel;

    private AccessoryTextView deviceNameView;

    private ActionGroupWidget actionGroup;

    private CarButtonWidget updateAction;

    private boolean isRouter;

    private boolean routerModeSwitch;

    private Serializable deviceControlProfile;

    private Serializable devicePropertyMap;

    private ViewGroup toolbar;

    private MoreMenuPopup moreMenu;

    private FrameLayout batteryLayout;

    private TextView batteryText;

    private TextView powerText;

    private ImageView chargeIcon;

    private FrameLayout helpLayout;

    private Serializable otherDevice;

    private Serializable hilinkDeviceEntity;

    /**
     * Defaults to true. The checkbox in the update dialog changes it, and it is passed as
     * "isSilentUpdateOpen" to both OTA activities.
     */
    private boolean silentUpdateEnabled = true;

    private boolean updateClicked = false;

    /**
     * Set by onOtaVersionChecked. When true, a click on the update action adds the cached version,
     * size and id extras to the check screen's intent.
     */
    private boolean hasNewVersion = false;

    private ImageView logoIcon;

    private FrameLayout backLayout;

    private ImageView menuMoreIcon;

    private ProgressBar connectProgress;

    private String faqPackageName;

    private String subProductId;

    /**
     * Non-null only when playEnterAnimation ran for a click with source bounds, and finish uses it
     * to choose between the exit animation and a plain finish.
     */
    private AnimationHelper transitionHelper;

    private FrameLayout clickCardLayout;

    private ImageView clickCardImage;

    /**
     * At most one Bluetooth prompt is kept. A new one replaces a showing one, and onResume closes
     * it once Bluetooth is on.
     */
    private DialogBuilder bluetoothDialog;

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.lute_activity_main;
    }

    // 调用父类
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the activity state to 1 here, and onDestroy sets it back to 0.
        DeviceStateManager.getInstance().setActivityState(1);
        // 设置状态栏颜色
        super.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.lute_main_bg));
        DeviceInfoManager.getInstance().setPriority(2);
    }

    @Override
    protected void initView() {
        // Looks up every view that initData and initListener later dereference, so this must run
        // before either of them.
        toolbar = findViewById(R.id.toolbar);
        menuMoreIcon = toolbar.findViewById(R.id.menuMore);
        moreMenu = new MoreMenuPopup(this);
        deviceNameView = findViewById(R.id.tv_device_name);
        backLayout = findViewById(R.id.fl_back);
        actionGroup = findViewById(R.id.actionLayoutParent);
        connectionStateLabel = findViewById(R.id.tvConnectionState);
        connectionSettingLabel = findViewById(R.id.tvConnectionSetting);
        updateAction = findViewById(R.id.actionUpdateCheck);
        connectProgress = findViewById(R.id.connect_progressBar);
        // 电量布局
        batteryLayout = findViewById(R.id.luteBattery);
        batteryText = (TextView)findViewById(R.id.tv_lute_battery);
        powerText = findViewById(R.id.tv_lute_f);
        chargeIcon = findViewById(R.id.iv_lute_charge);
        helpLayout = findViewById(R.id.luteHelp);
        logoIcon = (ImageView)findViewById(R.id.icon_lute_logo);
        rootContentLayout = findViewById(R.id.root_content_layout);

        clickCardLayout = findViewById(R.id.click_card_frameLayout);
        clickCardImage = findViewById(R.id.click_card_container);
    }

    @Override
    protected void initData() {
        // Refreshes the shared static adapter each time the screen's data is initialised.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        intent = getIntent();
        // Extras are read only when the intent carries a bundle. Otherwise the fields keep their
        // defaults, such as deviceName "CM530".
        if (intent.getExtras() != null) {
            deviceAddress = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
            subProductId = intent.getStringExtra("subProdId");
            deviceId = intent.getStringExtra("deviceId");
            otherDevice = intent.getSerializableExtra("otherDevice");
            deviceControlProfile = intent.getSerializableExtra("device_control_profile_config");
            isRouter = intent.getBooleanExtra("isrouter", false);
            routerModeSwitch = intent.getBooleanExtra("action_router_mode_switch", false);
            devicePropertyMap = intent.getSerializableExtra("current_device_property_map");
            userExperienceFlag = intent.getBooleanExtra("user_experience_flag", false);
            deviceName = intent.getStringExtra("deviceName");
            hilinkDeviceEntity = intent.getSerializableExtra("key_hilink_device_entity");
            registered = intent.getBooleanExtra("registered", false);
            // The entry animation is only attempted when needsEnterAnimation approves the intent,
            // and playEnterAnimation then checks the click flag and bounds itself.
            if (needsEnterAnimation(intent)) {
                playEnterAnimation(intent);
            }
        }
        // A null or empty name leaves the layout's own text in place.
        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameView.setText(deviceName);
        }
        // Needs deviceAddress from the extras above and connectionSettingLabel from initView.
        updateSettingLabel();
        // The presenter gets its address, product, registration flag and id before its cached OTA
        // info is read and applied.
        presenter = new DetailPresenter(this);
        presenter.setDeviceAddress(deviceAddress);
        presenter.setProductId(productId);
        presenter.setRegistered(registered);
        presenter.setDeviceId(deviceId);
        applyOtaInfo(presenter.getOtaInfo());
        presenter.setOtaPanelVisible(false);
        faqPackageName = DeviceInfoManager.getInstance().getAppPackageName();
        // A UUID is generated only for a non-empty address.
        if (!StringUtils.isEmpty(presenter.getDeviceAddress())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(presenter.getDeviceAddress());
        }
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
    }

    /**
     * 播放进入动画
     */
    protected void playEnterAnimation(Intent intent) {
        // The content view starts hidden, and AnimationHelper expands the three target views from
        // the tapped card's screen bounds.
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }
        final Rect sourceBounds = intent.getSourceBounds();
        boolean isClick = intent.getBooleanExtra("isClick", false);
        ViewGroup view = findViewById(android.R.id.content);
        if (view == null) {
            transitionHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }
        // Without a click flag or source bounds, no helper is kept and the content is shown at
        // once, so finish later takes the plain super.finish path.
        if (!isClick || sourceBounds == null) {
            transitionHelper = null;
            view.setVisibility(View.VISIBLE);
            LogUtils.logWarn(TAG, "not from click");
            return;
        }
        view.setVisibility(View.INVISIBLE);
        transitionHelper = new AnimationHelper(sourceBounds, view);
        transitionHelper.addTargetView(rootContentLayout);
        transitionHelper.addTargetView(clickCardLayout);
        transitionHelper.addTargetView(clickCardImage);
        // The end listener calls super.finish directly and bypasses this class's finish override.
        // Calling the override would release the presenter again and start playExitAnimation
        // again.
        transitionHelper.setAnimationEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // 不执行finish的动画
                Cm530DetailActivity.super.finish();
                // Replaces the system's closing transition with no_anim, because the helper has
                // already animated the exit.
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
            }
        });
        transitionHelper.startAnimation();
    }

    /**
     * Sets the setting label's text, and initListener reads that text to decide what a tap does.
     * If Bluetooth is on and the device is not bonded, the text is "more setting" and a tap opens
     * Bluetooth settings. In any other case, such as Bluetooth off or the device bonded, it is
     * "reconnect". An invalid address leaves the label unchanged.
     */
    private void updateSettingLabel() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            BluetoothDevice deviceInfo = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (deviceInfo != null) {
                if (bluetoothAdapter.isEnabled() && deviceInfo.getBondState() != BluetoothDevice.BOND_BONDED) {
                    connectionSettingLabel.setText(getString(R.string.accessory_main_more_setting));
                } else {
                    connectionSettingLabel.setText(getString(R.string.accessory_main_reconnect));
                }
            }
        }
    }

    /**
     * Dismisses a showing prompt first, so repeated onResume calls while Bluetooth is off do not
     * stack dialogs.
     */
    private void showBluetoothDialog() {
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        bluetoothDialog = new DialogBuilder.AlertDialogBuilder(this)
                .setTitle(getString(R.string.nile_bluetooth_open_notification_title))
                .setMessage(getString(R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                .addButton(getString(R.string.accessory_audio_ota_cancel), this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                })
                .addButton(getString(R.string.nile_bluetooth_open_notification_positive), this.getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    // Opens the system Bluetooth settings and leaves the dialog open. When the
                    // user comes back with Bluetooth on, onResume dismisses it.
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                })
                .create();
        bluetoothDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单布局
        getMenuInflater().inflate(R.menu.lute_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item reports the event as handled, but only actionMore opens the popup.
        if (menuItem.getItemId() == R.id.actionMore) {
            moreMenu.show((View) toolbar);
        }
        return true;
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击返回主页面 finish
                finish();
            }
        });

        // Anchors the popup at the more icon, while onOptionsItemSelected anchors it at the whole
        // toolbar.
        toolbar.findViewById(R.id.menuMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01312001");
                // 点击右上角显示更多
                moreMenu.show(menuMoreIcon);
            }
        });

        // The action depends on the label's current text, which updateSettingLabel set. The
        // "reconnect" text is compared ignoring case: with Bluetooth off the user is prompted to
        // turn it on, and otherwise a profile connection is started. Any other text opens
        // Bluetooth settings.
        connectionSettingLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击重新连接
                if (getString(R.string.accessory_main_reconnect)
                        .equalsIgnoreCase(connectionSettingLabel.getText().toString())) {
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        showBluetoothDialog();
                    } else {
                        BluetoothDeviceManager.getInstance().connectWithProfiles(deviceAddress);
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        // Starts the FAQ proxy in the package that DeviceInfoManager reports. If that activity is
        // missing, the exception is caught and logged so the tap does nothing.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01310001");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(faqPackageName, "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                try {
                    intent.putExtra("prodId", productId);
                    intent.putExtra("faqFlag", 2);
                    intent.putExtra("faqTitle", deviceName);
                    String iptvOfferingCode = "OFFE00084433";
                    intent.putExtra("offeringCode", iptvOfferingCode);
                    LogUtils.logDebug(TAG, "offeringCode = " + iptvOfferingCode);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logDebug(TAG, "ActivityNotFoundException  FaqProxyActivity");
                }
            }
        });

        // Always passes the address and product id. The cached OTA details and the silent-update
        // choice are added only after onOtaVersionChecked has reported a new version.
        updateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01311001");
                updateClicked = true;
                Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
                intent.putExtra("mac", deviceAddress);
                intent.putExtra("productId", productId);
                if (hasNewVersion) {
                    intent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
                    intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
                    intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
                    intent.putExtra("isHaveNewVersion", hasNewVersion);
                    intent.putExtra("isCurrent", false);
                    intent.putExtra("isSilentUpdateOpen", silentUpdateEnabled);
                }
                startActivity(intent);
            }
        });

        // Handles popup clicks by view id, and ids it does not handle are only logged.
        moreMenu.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // 设备设置item的点击响应
                if (id == R.id.tvDeviceSet) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(faqPackageName, "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                    try {
                        intent.putExtra("mac", deviceAddress);
                        intent.putExtra("otherDevice", otherDevice);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("device_new_name", deviceName);
                        LogUtils.logDebug(TAG, "deviceModel = " + DeviceInfoManager.getInstance().getDeviceAlias());
                        intent.putExtra("FirmwareVersion",
                                DeviceInfoManager.getInstance().getFirmwareVersion(deviceAddress));
                        // Request code 20 matches the branch in onActivityResult that applies a
                        // renamed device name.
                        startActivityForResult(intent, 20);
                        BiReporter.appendServiceDate("oper_key", "12302004");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "ActivityNotFoundException  AccessoryDeviceSettingActivity");
                    }
                }
                // 删除设备item的点击响应
                else if (id == R.id.accessoryDeviceDelete) {
                    BiReporter.appendServiceDate("oper_key", "12303011");
                    showDeleteDialog();
                }
                else if (id == R.id.tvClub) {
                    try {
                        BiReporter.appendServiceDate("oper_key", "12304014");
                        String domain_url = CommonUtils.getDomain(Cm530DetailActivity.this, "domain_ailife_forum_logout");
                        // No page is opened when the forum domain is null or empty.
                        if (domain_url != null && !"".equals(domain_url)) {
                            String pollenClubUrl = domain_url + "/forum-3259-1.html";
                            LogUtils.logDebug(TAG, "pollen_club == " + pollenClubUrl);
                            Uri uri = Uri.parse(pollenClubUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logError(TAG, "BrowerActivity Not Found");
                    }
                } else {
                    LogUtils.logInfo(TAG, " not support click ");
                }
            }
        });
    }

    /**
     * Dismisses a showing dialog before building a new one. Delete closes the dialog first and
     * then calls deleteDevice, while cancel only records the event.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new DialogBuilder.AlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.accessory_audio_delete_device_title))
                .setMessage(getResources().getString(R.string.accessory_audio_delete_device))
                .setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel), getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    BiReporter.appendServiceDate("oper_key", "12303012");
                    dialog.dismiss();
                })
                .addButton(getResources().getString(R.string.accessory_audio_delete), getResources().getColor(R.color.emui_color_handup), (dialog, which) -> {
                    dialog.dismiss();
                    deleteDevice();
                    BiReporter.appendServiceDate("oper_key", "12303013");
                }).create();
        deleteDialog.show();
    }

    private void deleteDevice() {
        // Reloads the id from DeviceInfoManager, which initData filled from the intent's deviceId.
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        String sn = "12345";
        DeviceManager.getInstance().deleteDevice(sn, deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                LogUtils.logDebug(TAG,
                        "deleteDevice onSuccess code = " + code + ",msg = " + msg + ",response = " + response);
                // After a successful delete, the OTA cache and the preference stored under the key
                // derived from the device address are removed before the page closes.
                presenter.clearOtaCache();
                String encodedId = DeviceIdEncoder.encode(deviceAddress);
                String key = DeviceIdEncoder.decode(encodedId);
                if (!StringUtils.isEmpty(key)) {
                    SharedPreferenceUtils.remove(key);
                }
                // finish is posted with runOnUiThread, so it runs on the UI thread whichever
                // thread delivers the callback.
                runOnUiThread(() -> {
                    finishPage();
                });
            }

            private void finishPage() {
                finish();
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtils.logDebug(TAG,
                        "deleteDevice onFailure errcode = " + code + ",msg = " + msg + ",response = " + response);
                // On failure the page stays open and only a short toast is shown.
                ToastUtil.showShortToastText("删除设备失败");
            }
        });
    }

    @Override
    public void onNpsStateChanged(int errorCode) {}

    /**
     * This is the shared handler for every connection change. The setting label is touched only
     * while Bluetooth is on, so with Bluetooth off it keeps the "reconnect" text from
     * updateSettingLabel. A connection clears the serial number, requests the battery, enables the
     * battery view, loads device info and hides the spinner. A disconnection recomputes the label,
     * resets the battery to "--" and hides the update badge.
     */
    @Override
    public void onConnectState(boolean connectState) {
        LogUtils.logDebug(TAG, "onConnectState ===  " + connectState);
        connected = connectState;
        connectionStateLabel.setConnectState(connectState);
        if (bluetoothAdapter.isEnabled()) {
            connectionSettingLabel.setConnectState(connectState);
        }
        actionGroup.setConnectState(connectState);
        if (connectState) {
            DeviceInfoManager.getInstance().setSerialNumber("");
            presenter.getBatteryPercent();
            setBatteryEnabled(true);
            presenter.loadDeviceInfo();
            presenter.checkDeviceModel();
            hideConnecting();
        } else {
            updateSettingLabel();
            resetBatteryView();
            updateAction.setIsShowUpdate(false);
            DeviceInfoManager.getInstance().setSerialNumber("");
            // While a connection attempt is still running, the state label shows the connecting
            // text in place of the disconnected text written above.
            if (connecting) {
                connectionStateLabel.setText(getString(R.string.accessory_connecting));
            }
        }
    }

    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug(TAG, " onSppConnectStarted");
        updateSettingLabel();
        // Resets the screen to disconnected first, so that showConnecting's text and spinner are
        // the last writes.
        onConnectState(false);
        showConnecting();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(TAG, " onSppConnected");
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug(TAG, " onSppDisConnected");
        // Clears the connecting flag before onConnectState, so a drop or failure shows the
        // disconnected text and not the connecting text.
        hideConnecting();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, " onSppConnectionFailed");
        hideConnecting();
        onConnectState(false);
    }

    private void resetBatteryView() {
        setBatteryEnabled(false);
    }

    /**
     * Enabling only restores full opacity and does not refill the text, which updateLeftBattery
     * supplies. Disabling shows "--", hides the charge and percent views, and dims the layout to
     * 0.38 alpha.
     */
    private void setBatteryEnabled(boolean canEnabled) {
        if (!canEnabled) {
            batteryText.setText("--");
            chargeIcon.setVisibility(View.GONE);
            powerText.setVisibility(View.GONE);
        }
        batteryLayout.setAlpha(canEnabled ? 1.0F : 0.38F);
    }

    /**
     * Ignored, because only updateLeftBattery drives this screen's battery view.
     */
    @Override
    public void updateRightBattery(boolean charging, int battery) {}

    @Override
    public void updateBoxBattery(boolean charging, int battery) {}

    /**
     * The charge icon always follows the charging flag. Only a reading above 0 updates the rest:
     * for 75 the text becomes the formatted "75" with the percent sign, and batteryLevel becomes
     * 75. A reading of 0 leaves the previous text, such as "--".
     */
    @Override
    public void updateLeftBattery(boolean charging, int battery) {
        LogUtils.logVerbose("connect", battery + "powerOn" + charging);
        if (charging) {
            chargeIcon.setVisibility(View.VISIBLE);
        } else {
            chargeIcon.setVisibility(View.GONE);
        }
        if (battery > 0) {
            this.batteryLevel = battery;
            powerText.setVisibility(View.VISIBLE);
            batteryText.setText(CommonUtils.formatNumber(battery, this));
            powerText.setText(CommonUtils.getPercentSign(this));
            setBatteryEnabled(true);
            // While the base class's batteryReportPending flag is set, the first positive reading
            // is reported and the flag is cleared, so later readings are not reported.
            if (batteryReportPending) {
                BiReporter.appendServiceDate("01102004", String.valueOf(battery));
                batteryReportPending = false;
            }
        }
    }

    @Override
    public void onOtaCacheCleared() {}

    @Override
    public void onOtaVersionChecked(boolean isExistNewVersion, String newVersion) {
        // Stores the new version in the shared OTA info so that a later tap on the update action
        // can forward it.
        updateAction.setIsShowUpdate(isExistNewVersion);
        hasNewVersion = isExistNewVersion;
        if (hasNewVersion) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(newVersion);
        }
    }

    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        // Adds the arrival time to a non-null reading. A null value is still stored under this
        // address.
        if (batteryPercent != null) {
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(deviceAddress, batteryPercent);
    }

    @Override
    public void showOtaUpdate(String size, String info, String ersionId, boolean silentUpdate) {
        // Shows the dialog on the UI thread. The info argument becomes the dialog's version text,
        // and ersionId becomes the update id.
        runOnUiThread(() -> showUpdateDialog(info, size, ersionId));
    }

    private void showUpdateDialog(String version, String size, String updateId) {
        String updateText = getString(R.string.accessory_update_download_android_update);
        String buttonText = getString(R.string.accessory_leter);
        // An empty name is replaced by a fixed name. This also changes deviceName for the settings
        // and FAQ intents that follow.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "FreeBuds 3";
        }
        String content =
                String.format(Locale.ROOT, getString(R.string.accessory_newversion_dialog_remind_str), version,
                        deviceName, size);
        String countryTip = TextFormatter.getInstance("004O", this).format("");
        DialogBuilder.CheckDialogBuilder dialogBuilder = new DialogBuilder.CheckDialogBuilder(this);
        // The auto-update checkbox appears only when the presenter reports no silent update for
        // this serial number. In that case the flag resets to true and then follows the checkbox,
        // and otherwise it keeps its earlier value.
        if (!presenter.hasSilentUpdate(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdateEnabled = true;
            dialogBuilder.setSubText(getResources().getString(R.string.nile_wifi_auto_sub))
                    .setChecked(true)
                    .setOnCheckedChangeListener((button, isChecked) -> {
                        silentUpdateEnabled = isChecked;
                    });
        }
        dialogBuilder.setTitle(getResources().getString(R.string.accessory_check_upgrade))
                .setMessage(content)
                .setSubText(countryTip)
                .setCancelable(false)
                .addButton(updateText, getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                    // If auto-update was left checked, the choice is saved with "1" before the
                    // update screen opens with need_download set.
                    if (silentUpdateEnabled) {
                        presenter.setSilentUpdate("1");
                    }
                    Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
                    intent.putExtra("ersionId", updateId);
                    intent.putExtra("version", version);
                    intent.putExtra("size", size);
                    intent.putExtra("isCurrent", false);
                    intent.putExtra("isSilentUpdateOpen", silentUpdateEnabled);
                    intent.putExtra("need_download", true);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                })
                .addButton(getResources().getString(R.string.accessory_info_detail),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                            dialog.dismiss();
                            // Opens the same update screen as above, but without need_download,
                            // and leaves the silent-update setting unchanged.
                            Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
                            intent.putExtra("ersionId", updateId);
                            intent.putExtra("version", version);
                            intent.putExtra("size", size);
                            intent.putExtra("isCurrent", false);
                            intent.putExtra("isSilentUpdateOpen", silentUpdateEnabled);
                            intent.putExtra("productId", productId);
                            startActivity(intent);
                        })
                .addButton(buttonText, getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // Runs on every resume. With Bluetooth off it shows the prompt, and otherwise it closes a
        // prompt still showing from before, for example when the user returns from Bluetooth
        // settings.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showBluetoothDialog();
        }
        else {
            if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                bluetoothDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results without extras are ignored for every request code.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (requestCode == 100) {
            String result = intent.getExtras().getString("result");
            // Only the exact string "true" under "result" triggers a new OTA version check.
            if ("true".equals(result)) {
                presenter.checkOtaVersion();
            }
        }
        // 设备设置页面
        else if (requestCode == 20) {
            newDeviceName = intent.getStringExtra("device_name");
            // An empty returned name keeps the current name.
            if (!TextUtils.isEmpty(newDeviceName)) {
                deviceName = newDeviceName;
                deviceNameView.setText("" + newDeviceName);
            }
        } else {
            LogUtils.logInfo(TAG, " not support requestCode =" + requestCode);
        }
    }

    @Override
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            // The NPS dialog is shown only once the presenter exists.
            case 16385:
                if (presenter != null) {
                    LogUtils.logInfo(TAG, "startNpsProcess");
                    presenter.showNpsDialog(this, presenter);
                }
                break;
            case 45066:
                // Data that is not a String ends the handler. A non-empty MAC equal to this
                // device's address finishes all accessory activities, and any other MAC is
                // ignored.
                if (!(event.getData() instanceof String)) {
                    return;
                }
                String deviceMacReceive = (String)event.getData();
                if (!TextUtils.isEmpty(deviceMacReceive) && deviceMacReceive.equals(deviceAddress)) {
                    AccessoryActivityManager.getInstance().finishAllActivities();
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        // Reports the last positive battery level before teardown, then sets the activity state
        // back to the 0 that pairs with onCreate's 1.
        if (batteryLevel > 0) {
            BiReporter.appendServiceDate("01202004", String.valueOf(batteryLevel));
        }
        super.onDestroy();
        DeviceStateManager.getInstance().setActivityState(0);
    }

    private void showConnecting() {
        // Replaces the setting label with the progress bar, and hideConnecting reverses both
        // changes.
        connectionSettingLabel.setVisibility(View.GONE);
        connectProgress.setVisibility(View.VISIBLE);
        connecting = true;
        connectionStateLabel.setText(getString(R.string.accessory_connecting));
    }

    private void hideConnecting() {
        connecting = false;
        connectProgress.setVisibility(View.GONE);
        connectionSettingLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // The presenter is released here on every finish path. A NullPointerException thrown by
        // that cleanup is caught and logged so that closing still continues.
        try {
            if (presenter != null) {
                presenter.registerListeners();
                presenter.release();
            }
        } catch (NullPointerException e) {
            LogUtils.logDebug(TAG, "NullPointerException");
        }
        boolean animEnabled = true;
        int type = getResources().getConfiguration().orientation;
        // The exit animation is skipped when the launching intent sets ANIMATION_ENABLED to false,
        // and the extra defaults to true.
        if (getIntent() != null) {
            animEnabled = getIntent().getBooleanExtra(IntentKeys.ANIMATION_ENABLED, true);
        }
        // Landscape, or having no helper, finishes at once. In portrait with a helper,
        // super.finish waits for the helper's end listener set in playEnterAnimation.
        if (animEnabled && transitionHelper != null) {
            // 横屏动画兼容
            if (type == Configuration.ORIENTATION_LANDSCAPE) {
                LogUtils.logError(TAG, "mAnimationHelper is null");
                super.finish();
            } else {
                transitionHelper.playExitAnimation();
            }
        } else {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        }
        // Closes the more-menu popup if it is still showing as the activity goes away.
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }
}
