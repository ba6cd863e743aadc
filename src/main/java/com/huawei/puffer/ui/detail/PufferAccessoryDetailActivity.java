/*
 * Runs the detail page for a paired earphone set: battery levels for left, right and case,
 * connection state, firmware update prompts, a "more" menu and a survey icon. initView binds the
 * widgets and app bar views. initData then reads the launch extras, sets the title and builds a
 * PufferDetailPresenter. initListener wires clicks to the app bar icons, so both depend on the
 * views bound in initView. Presenter callbacks and the SPP connection hooks funnel into
 * onConnectState and the battery and OTA methods, which share the mac, deviceName, hasNewVersion,
 * silentUpdateOpen, batteryText and connecting fields. Leaving goes through the overridden finish,
 * which releases the presenter and may play the reverse card animation prepared by
 * setupTransition.
 */
package com.huawei.puffer.ui.detail;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.ui.nps.NpsPopWindow;
import com.huawei.accessory.ui.nps.NpsUtils;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.CommonUtils;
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
import com.huawei.accessory.widget.PowerWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.ProgressDialog;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.productfeature.weardetection.WearDetectionActivity;
import com.huawei.puffer.R;
import com.huawei.puffer.ui.setting.PufferTouchSettingActivity;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

// puffer设备详情页
public class PufferAccessoryDetailActivity extends BaseDeviceDetailActivity
    implements PufferDetailContract.DetailView {
    private static final String TAG = "PufferAccessoryDetailActivity";
    /**
     * Launch intent cached in initView so initData can read its extras.
     */
    private Intent intent;
    /**
     * Opaque extra from the launcher, passed through unchanged to the device settings page.
     */
    private Serializable otherDevice;
    /**
     * Replaced by the "deviceName" extra when extras exist, and can then become null if that extra
     * is absent; showUpdateDialog substitutes a default name when it is empty.
     */
    private String deviceName = "Demo";
    /**
     * Holds the name returned by the device settings page (request code 20) until it is checked
     * for emptiness.
     */
    private String tempDeviceName = "";
    /**
     * True between showConnecting and hideConnecting; onConnectState(false) reads it to choose
     * between showing the "connecting" text and showing the connection setting label.
     */
    private boolean connecting = false;
    /**
     * Package of the host app, used to build explicit component names for the FAQ and device
     * settings pages.
     */
    private String smartHomePackage;

    /*
     * puffer定制更新部分
     */
    private String productId;
    /**
     * Identifiers below are filled from the launch extras in initData and stay null when the
     * intent has no extras.
     */
    private String deviceId;
    private String subProdId;
    private boolean registered;
    /**
     * Only "domestic" and "oversea" lead goBack3 to a host main page; an empty region makes back
     * simply finish.
     */
    private String region;
    /**
     * Battery threshold text shown in the update dialog; starts at "20%" and is replaced when
     * updateBatteryThreshold receives an OTA check result.
     */
    private String batteryText = "20%";
    /**
     * Set by onOtaVersionChecked; decides whether onUpdateCheckClicked attaches the cached OTA
     * details to its intent.
     */
    private boolean hasNewVersion = false;

    private CarButtonWidget wearDetectionButton;

    /**
     * Kept so that only one Bluetooth prompt is on screen at a time, and so onResume can dismiss
     * it once Bluetooth is on.
     */
    private DialogBuilder bluetoothDialog;

    /**
     * Battery widgets, updated by the update*Battery callbacks, reset by resetPowerWidgets and
     * read in onDestroy for the exit report.
     */
    private PowerWidget leftPower;
    private PowerWidget rightPower;
    private PowerWidget boxPower;

    /**
     * Both groups are switched together with the labels in onConnectState.
     */
    private PowerGroupWidget powerGroup;
    private ActionGroupWidget actionGroup;

    /**
     * The state label shows connected or connecting text; the setting label's text decides whether
     * a click reconnects or opens system Bluetooth settings.
     */
    private ConnectionLabel connectionStateLabel;
    private ConnectionLabel connectionSettingLabel;

    private CarButtonWidget touchSettingButton;
    private CarButtonWidget updateCheckButton;
    private CarButtonWidget helpButton;
    private ProgressBar connectProgressBar;

    /**
     * Back, title and menu views are created in initAppBar by inflating ViewStubs from the app
     * bar.
     */
    private ImageView backIcon;
    private HwTextView titleView;
    private ImageView menuIcon;

    /**
     * Popup menu anchored to menuIcon; its item clicks go to onPopMenuItemClicked, and finish
     * dismisses it if it is open.
     */
    private MoreMenuPopup messageCard;

    /**
     * Survey icon in the app bar; its visibility and image are driven by onNpsStateChanged.
     */
    private ImageView thirdIcon;
    private ViewStub thirdIconStub;
    /**
     * Created in initData; finish and onEvent null-check it because they can run before it exists.
     */
    private PufferDetailPresenter presenter;
    /**
     * Non-null only when setupTransition ran for a card click with source bounds; finish uses it
     * to choose an animated exit.
     */
    private AnimationHelper animationHelper;
    /**
     * Root and card views passed to AnimationHelper by setupTransition.
     */
    private LinearLayout rootLayout;
    private FrameLayout clickCardFrame;
    private ImageView clickCardContainer;
    private ImageView logoView;

    private NpsPopWindow npsHelper;
    /**
     * When dialog is showing during a configuration change, it is rebuilt from dialogBuilder.
     */
    private ProgressDialog dialog;
    private ProgressDialog.ProgressDialogBuilder dialogBuilder;

    /**
     * Starts true and is set back to true each time the update dialog shows its checkbox, which
     * starts checked; the checkbox listener then keeps it in step.
     */
    private boolean silentUpdateOpen = true;

    /**
     * Each flag lets the matching update*Battery method report only the first positive level seen
     * by this activity instance.
     */
    private boolean needReportLeftPower = true;
    private boolean needReportRightPower = true;
    private boolean needReportBoxPower = true;

    @Override
    protected int getLayoutId() {
        return R.layout.puffer_activity_detail;
    }

    @Override
    protected void initView() {
        // 对象初始化
        DeviceStateManager.getInstance().setMode(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_PUFFER);
        setPageBackgroundColor(ContextCompat.getColor(this, com.huawei.accessory.R.color.accessory_main_bg));

        DeviceInfoManager.getInstance().setPriority(2);
        // Cached here because initData reads extras from this field rather than calling getIntent
        // again.
        intent = getIntent();
        // Popups are built before initListener attaches their listeners, which would fail on null
        // otherwise.
        messageCard = new MoreMenuPopup(this);
        npsHelper = new NpsPopWindow(this);
        // 禁用卡片点击动画
        HwAdvancedCardView connectStatusCardView = (HwAdvancedCardView) findViewById(R.id.connect_state_FrameLayout);
        connectStatusCardView.setClickAnimationEnable(false); // 去掉点击效果

        // 电量组件
        leftPower = (PowerWidget) findViewById(R.id.tabLeft);
        rightPower = (PowerWidget) findViewById(R.id.tabRight);
        boxPower = (PowerWidget) findViewById(R.id.tabBox);
        powerGroup = (PowerGroupWidget) findViewById(R.id.powerGroup);
        actionGroup = (ActionGroupWidget) findViewById(R.id.actionLayoutParent);

        connectionStateLabel = (ConnectionLabel) findViewById(R.id.tvConnectionState);
        connectionSettingLabel = (ConnectionLabel) findViewById(R.id.tvConnectionSetting);

        touchSettingButton = (CarButtonWidget) findViewById(R.id.actionTouchSetting);
        updateCheckButton = (CarButtonWidget) findViewById(R.id.actionUpdateCheck);
        helpButton = (CarButtonWidget) findViewById(R.id.actionHelp);
        connectProgressBar = (ProgressBar) findViewById(R.id.connect_progressBar);
        wearDetectionButton = (CarButtonWidget) findViewById(R.id.actionWearDetectioin);
        logoView = (ImageView) findViewById(R.id.iv_puffer_log);

        // 标题栏初始化
        initAppBar();

        // 卡片后退动画元素初始化
        rootLayout = (LinearLayout) findViewById(R.id.root_content_layout);
        clickCardFrame = (FrameLayout) findViewById(R.id.click_card_frameLayout);
        clickCardContainer = (ImageView) findViewById(R.id.click_card_container);

    }

    // 数据初始化
    @Override
    protected void initData() {

        // With no context from a host app, the manager is initialized with this activity so later
        // DeviceInfoManager calls have a context.
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug(TAG, "SmartHome Context is null,Demo Start self init");
            DeviceInfoManager.getInstance().initialize(this);
        }

        // Every launch value is read only when extras exist; otherwise mac and the ids stay null
        // and deviceName keeps "Demo".
        if (intent.getExtras() != null) {
            mac = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
            subProdId = intent.getStringExtra("subProdId");

            // The product image is loaded only when a product id is present; subProdId may still
            // be null.
            if (!TextUtils.isEmpty(productId)) {
                PicassoUtils.loadProductImage(logoView, productId, subProdId);
            }

            deviceId = intent.getStringExtra("deviceId");
            region = intent.getStringExtra("region");
            LogUtils.logDebug(TAG, "productId = " + productId + ",deviceId = " + deviceId
                    + ",region = " + region);

            deviceName = intent.getStringExtra("deviceName");

            otherDevice = intent.getSerializableExtra("otherDevice");
            LogUtils.logInfo(TAG, "otherDevice === " + otherDevice);
            registered = intent.getBooleanExtra("registered", false);
            LogUtils.logDebug(TAG, "isRegistered  ===  " + registered);
            // Defaults to true, so the remote service is bound only when the caller explicitly
            // passes TEST=false.
            final boolean isTest = intent.getBooleanExtra("TEST", true);
            if (!isTest) {
                RemoteServiceManager.getInstance().bind(this);
            }
            // The card animation is set up only for intents that the base class recognizes as
            // transitions.
            if (isTransitionIntent(intent)) {
                setupTransition(intent);
            }
        }

        // An empty or null name leaves the layout's default title in place.
        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }
        // The presenter receives mac and the ids before its base presenter is handed to the base
        // activity through setBasePresenter.
        presenter = new PufferDetailPresenter(this);
        presenter.setMac(mac);
        presenter.resetDeviceState();
        presenter.setProductId(productId);
        presenter.setRegistered(registered);
        presenter.setDeviceId(deviceId);
        setBasePresenter(presenter.getBasePresenter());
        // Auto-connect is turned off here; connecting is then driven by the reconnect label and
        // the SPP hooks.
        presenter.setAutoConnect(false);
        CommonUtils.loadUserPlanSwitch();
        smartHomePackage = DeviceInfoManager.getInstance().getAppPackageName();

        // A device UUID is generated only when the presenter has a non-empty device key.
        if (!StringUtils.isEmpty(presenter.getDeviceKey())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(presenter.getDeviceKey());
        }
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        // 存储并设置productId
        DeviceInfoManager.getInstance().setProductId(productId);
    }

    @Override
    protected void initListener() {
        // 返回页面
        backIcon.setClickable(true);
        backIcon.setOnClickListener(view -> onBackClicked(view));

        //更多
        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(view -> onMenuClicked(view));

        // 连接失败-连接设置
        connectionSettingLabel.setOnClickListener(view -> onConnectionSettingClicked(view));
        // 触控设置
        touchSettingButton.setOnClickListener(view -> onTouchSettingClicked(view));
        // 固件升级
        updateCheckButton.setOnClickListener(view -> onUpdateCheckClicked(view));
        // 用户帮助
        helpButton.setOnClickListener(view -> onHelpClicked(view));

        // Popup item clicks are dispatched by view id in onPopMenuItemClicked.
        messageCard.setListener(view -> onPopMenuItemClicked(view));

        wearDetectionButton.setOnClickListener(view -> onWearDetectionClicked(view));

        // Survey popup buttons: reject only records a BI event, enter opens the survey page, and
        // any other id is logged.
        npsHelper.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.nps_reject) {
                    BiReporter.appendServiceDate("oper_key", "01319002");
                } else if (viewId == R.id.nps_enter) {
                    // 进入到问卷调查界面
                    NpsUtils.startNpsActivity(PufferAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(TAG, "unknown view id");
                }
            }
        });

        // Tapping the survey icon reopens the popup with the presenter's current NPS info unless
        // it is already showing.
        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!npsHelper.isShowing()) {
                    // 展示cardview
                    npsHelper.show(thirdIcon, presenter.getNpsInfo());
                }
            }
        });
    }

    // lamda call
    private void onBackClicked(View view) {
        LogUtils.logDebug(TAG, "setOnclick");
        // A second back click within 2000 ms of the previous one is ignored, so a double tap
        // cannot finish twice or start the host page twice.
        if (ClickThrottle.isFastClickWithin(2000L)) {
            return;
        }
        // Without a region there is no host page to return to, so the page just finishes;
        // otherwise goBack3 opens the host main page.
        if (TextUtils.isEmpty(region)) {
            LogUtils.logDebug(TAG, "TextUtils.isEmpty(region)");
            finish();
        } else {
            LogUtils.logDebug(TAG, " goBack();");
            goBack3();
        }
    }

    // lamda call
    private void onMenuClicked(View view) {
        // The popup is anchored to the menu icon; the BI event is recorded on every open.
        messageCard.show(menuIcon);
        BiReporter.appendServiceDate("oper_key", "01312001");
    }

    // lamda call
    private void onConnectionSettingClicked(View view) {
        BiReporter.appendServiceDate("oper_key", "01323001");
        // 连接失败-连接/连接设置
        Resources res = getResources();
        if (res == null) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, neither reconnecting nor settings make sense, so the user is asked
        // to enable it first.
        if (!bluetoothAdapter.isEnabled()) {
            showBluetoothDisabledDialog();
            return;
        }
        // The action follows the label text: when it equals the reconnect string, ignoring case,
        // the device reconnects directly; any other text opens system Bluetooth settings.
        String labelText = connectionSettingLabel.getText().toString();
        if (getResources().getString(com.huawei.accessory.R.string.accessory_main_reconnect)
                .equalsIgnoreCase(labelText)) {
            LogUtils.logDebug(TAG, "reconnect");
            BluetoothDeviceManager.getInstance().connectWithProfiles(mac);
            BiReporter.appendServiceDate("oper_key", "01101003");
        } else { // "连接设置"
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }

    }

    // lamda call
    private void onTouchSettingClicked(View view) {
        BiReporter.appendServiceDate("oper_key", "01306001");
        // Opens the touch settings page for this device, passing product id and mac.
        Intent pufferToouchSettingIntent = new Intent(getBaseContext(), PufferTouchSettingActivity.class);
        pufferToouchSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pufferToouchSettingIntent.putExtra("productId", productId);
        pufferToouchSettingIntent.putExtra("mac", mac);
        startActivity(pufferToouchSettingIntent);
    }

    // lamda call
    private void onUpdateCheckClicked(View view) {
        BiReporter.appendServiceDate("oper_key", "01311001");
        Intent updateIntent = new Intent(this, AudioOtaCheckActivity.class);
        updateIntent.putExtra("mac", mac);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Cached OTA details are attached only when a newer version was reported; otherwise the
        // check page receives just the mac.
        if (hasNewVersion) {
            updateIntent.putExtra("ersionId",
                DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
            updateIntent.putExtra("version",
                DeviceInfoManager.getInstance().getOtaInfo().getVersion());
            updateIntent.putExtra("size",
                DeviceInfoManager.getInstance().getOtaInfo().getSize());
            updateIntent.putExtra("isHaveNewVersion", hasNewVersion);
            updateIntent.putExtra("isCurrent", false);
            updateIntent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        }

        startActivity(updateIntent);
    }

    // lamda call
    private void onHelpClicked(View view) {
        BiReporter.appendServiceDate("oper_key", "01310001");
        Intent faqIntent = new Intent();
        // The FAQ page lives in the host app and is addressed by explicit component; if it is not
        // installed the exception is logged and nothing else happens.
        faqIntent.setComponent(new ComponentName(smartHomePackage, "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
        try {
            faqIntent.putExtra("prodId", productId);
            faqIntent.putExtra("faqFlag", 2);
            faqIntent.putExtra("faqTitle", deviceName);
            // The offering code is derived from productId by TypeUtils.
            faqIntent.putExtra("offeringCode", TypeUtils.getOfferingCode(productId));
            startActivity(faqIntent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "ActivityNotFoundException  FAQActivity");
        }
    }

    private void onPopMenuItemClicked(View view) {
        Intent intent = null;

        // Three menu items are handled: device settings, delete device and the forum link; any
        // other id is only logged.
        int viewId = view.getId();

        if (viewId == R.id.tvDeviceSet) {
            // 设备设置
            try {

                // Started with request code 20 so that onActivityResult can pick up a renamed
                // device and update the title.
                intent = new Intent();
                //连接音频设备厂商提供的设备设置页面类名
                intent.setComponent(new ComponentName(smartHomePackage, "com.huawei.app.devicecontrol"
                    + ".activity.devices.AccessoryDeviceSettingActivity"));
                intent.putExtra("mac", mac);
                LogUtils.logInfo(TAG, mac);
                intent.putExtra("otherDevice", otherDevice);
                LogUtils.logInfo(TAG, "otherDevice = " + otherDevice);
                intent.putExtra("deviceName", deviceName);
                LogUtils.logInfo(TAG, "deviceTitleName = " + deviceName);

                intent.putExtra("device_new_name", deviceName);
                intent.putExtra("FirmwareVersion", DeviceInfoManager.getInstance().getFirmwareVersion(mac));
                startActivityForResult(intent, 20);
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.logDebug(TAG, "ActivityNotFoundException  AccessoryDeviceSettingActivity");
            }
        } else if (viewId == R.id.accessoryDeviceDelete) {
            // 删除设备
            String deleteDeviceBtn = getString(R.string.accessory_audio_delete);
            String cancelDeleteBtn = getString(R.string.accessory_audio_ota_cancel);
            String deleteDeviceTitle = getString(R.string.accessory_audio_delete_device_title);
            String deleteDeviceMsg = getString(R.string.accessory_audio_delete_device);

            // Deletion only happens after confirmation; cancel just dismisses the dialog.
            new DialogBuilder.AlertDialogBuilder(this).setTitle(deleteDeviceTitle)
                .setMessage(deleteDeviceMsg)
                .addButton(cancelDeleteBtn, getResources().getColor(R.color.smarthome_functional_blue),
                    (dialog, which) -> dismissDeleteDialog(dialog, which))
                .addButton(deleteDeviceBtn, getResources().getColor(R.color.smarthome_functional_blue),
                    (dialog, which) -> onDeleteConfirmed(dialog, which))
                .create()
                .show();
        } else if (viewId == R.id.tvClub) {
            try {
                // A null or empty forum address ends the click silently; otherwise the URL is
                // opened with ACTION_VIEW.
                String url = CommonUtils.getDomain(this, "domain_ailife_forum_logout");
                if (url == null || "".equals(url)) {
                    return;
                }
                url = url + "";
                LogUtils.logDebug(TAG, "pollen_club == " + url);
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                LogUtils.logError(TAG, "BrowerActivity Not Found");
            }
        } else {
            LogUtils.logDebug(TAG, "Clicked unknown id in the mainPopMenu");
        }
    }

    // lamda call
    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // lamda call
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        //删除设备
        LogUtils.logDebug(TAG, "deleteDevice deviceId = " + deviceId + "productId = " + productId);
        // The confirmation dialog is dismissed right after the request is sent, before either
        // callback arrives; success and failure are handled in the callback.
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onSuccess code = " + code + ",msg = "
                    + msg + ",response = " + response);
                // The presenter is told about the deletion before local settings are cleared and
                // the page closes.
                presenter.onDeviceDeleted();

                // 清除当前设备mac对应的配置项
                String macTemp = DeviceIdEncoder.encode(mac);
                macTemp = DeviceIdEncoder.decode(macTemp);
                if (!StringUtils.isEmpty(macTemp)) {
                    SharedPreferenceUtils.remove(macTemp);
                }

                // finish is posted with runOnUiThread so it runs on the main thread whatever
                // thread delivers the callback.
                runOnUiThread(this::finishActivity);
            }

            private void finishActivity() {
                PufferAccessoryDetailActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onFailure errcode = " + code + ",msg = " + msg
                    + ",response = " + response);
                // On failure the page stays open and a short toast is shown.
                ToastUtil.showShortToastText("\u5220\u9664\u8bbe\u5907\u5931\u8d25");
            }

        });
        dialog.dismiss();
    }

    // lamda call
    private void onWearDetectionClicked(View view) {
        // Opens the wear detection page for this device in single-top mode.
        Intent enterWearDetectionIntent = new Intent(getBaseContext(), WearDetectionActivity.class);
        enterWearDetectionIntent.putExtra("mac", mac);
        enterWearDetectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(enterWearDetectionIntent);
    }

    /**
     * Central UI switch for connection changes, called by the presenter and by every SPP hook.
     * Connecting starts device, battery and version queries; disconnecting hides the battery
     * group, resets the power widgets, clears the update dot and restores retry and thread counts
     * of 4.
     */
    @Override
    public void onConnectState(boolean connected) {
        // 刷新连接状态组件 ConnectionLabel
        LogUtils.logInfo(TAG, "onConnectState : " + connected);
        isConnected = connected;
        connectionStateLabel.setConnectState(connected);
        connectionSettingLabel.setConnectState(connected);

        powerGroup.setConnectState(connected);

        actionGroup.setConnectState(connected);
        helpButton.refreshState();

        if (connected) {
            // The serial number is cleared on both branches, so a value from an earlier session is
            // never kept across a reconnect.
            DeviceInfoManager.getInstance().setSerialNumber("");
            presenter.queryDeviceInfo();
            presenter.queryBatteryInfo();
            presenter.checkNewVersion();
            hideConnecting();
            connectionSettingLabel.setVisibility(View.GONE);
            powerGroup.setVisibility(View.VISIBLE);
            LogUtils.logInfo(TAG, "onConnectState connected: showCard()");
            //连接蓝牙接口成功后，上报BI点
            BiReporter.appendServiceDate("oper_key", "01101002");
        } else {
            powerGroup.setVisibility(View.GONE);
            presenter.resetDeviceState();
            resetPowerWidgets();
            updateCheckButton.setIsShowUpdate(false);
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            DeviceInfoManager.getInstance().setSerialNumber("");
            // 连接设置状态
            if (connecting) {
                connectionStateLabel.setText(
                    getString(com.huawei.accessory.R.string.accessory_connecting)); // 连接中
            } else {
                connectionSettingLabel.setVisibility(View.VISIBLE);
            }

            LogUtils.logInfo(TAG, "onConnectState !connected : messageCard show");
            //断开蓝牙连接后，上报Bi点
            BiReporter.appendServiceDate("oper_key", "01101001");
        }
    }

    @Override
    public void updateLeftBattery(boolean animate, int percentage) {
        // Levels are clamped to 0..100, e.g. -5 becomes 0 and 130 becomes 100. A value of 0 is
        // drawn but not reported; the first positive level is reported once, so 0 then 45 then 40
        // reports only 45.
        if (percentage < 0) {
            percentage = 0;
        }
        if (percentage > 100) {
            percentage = 100;
        }
        leftPower.setPowerLevel(percentage, animate);

        if (needReportLeftPower) {
            if (percentage > 0) {
                BiReporter.appendServiceDate("01102001",
                    String.valueOf(percentage));
                needReportLeftPower = false;
            }
        }
    }

    @Override
    public void updateRightBattery(boolean animate, int percentage) {
        // Same clamping and one-time report as the left side, under the right-side event key.
        if (percentage < 0) {
            percentage = 0;
        }
        if (percentage > 100) {
            percentage = 100;
        }
        rightPower.setPowerLevel(percentage, animate);

        if (needReportRightPower) {
            if (percentage > 0) {
                BiReporter.appendServiceDate("01102002",
                    String.valueOf(percentage));
                needReportRightPower = false;
            }
        }
    }

    @Override
    public void updateBoxBattery(boolean animate, int percentage) {
        // Same clamping and one-time report as the left side, under the case event key.
        if (percentage < 0) {
            percentage = 0;
        }
        if (percentage > 100) {
            percentage = 100;
        }
        boxPower.setPowerLevel(percentage, animate);

        if (needReportBoxPower) {
            if (percentage > 0) {
                BiReporter.appendServiceDate("01102003",
                    String.valueOf(percentage));
                needReportBoxPower = false;
            }
        }
    }

    @Override
    // 在检查新版本业务返回结果的回调时，进行升级小红点是否显示的界面刷新
    public void onOtaVersionChecked(boolean enabled, String version) {
        // The update button's red dot and hasNewVersion follow the latest check; the version
        // string is stored in the shared OTA info only when an update is available.
        updateCheckButton.setIsShowUpdate(enabled);
        this.hasNewVersion = enabled;

        if (enabled) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(version);
        }
    }

    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        // The receive time is stamped on the value before caching; a null value is passed to the
        // cache without a timestamp.
        if (batteryPercent != null) {
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(mac, batteryPercent);
    }

    /**
     * 耳机详情已检测到新版本
     */
    @Override
    public void showOtaUpdate(final String versionId, final String version, final String size,
        final boolean force) {
        // The dialog is built on the main thread via runOnUiThread.
        runOnUiThread(() -> showUpdateDialog(version, versionId, size));
    }

    private void showUpdateDialog(String version, String defaultVersionId, String size) {
        String updateContentBtnText = getString(R.string.accessory_update_download_android_update);
        String NotNowBtnText = getString(R.string.accessory_leter);

        // A missing name is replaced with a fixed model name so the message never shows an empty
        // device name.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "FreeBuds 3";
        }

        // Locale.ROOT fixes number formatting; the arguments fill the message template in order:
        // version, device name, version id.
        String messge = String.format(Locale.ROOT,
                getString(R.string.accessory_newversion_dialog_remind_str),
                        version, deviceName, defaultVersionId);

        // Formats batteryText, which is either the threshold set by updateBatteryThreshold or the
        // "20%" default, for the dialog's sub-text.
        TextFormatter powerTextFormatter = TextFormatter.of("004O", this);
        String percentFull = powerTextFormatter.format(batteryText);

        DialogBuilder.CheckDialogBuilder dialogBuilder = new DialogBuilder.CheckDialogBuilder(this);
        // The auto-update checkbox appears only when silent update is not yet enabled for the
        // device serial number. It starts checked, so silentUpdateOpen starts true with it.
        if (!presenter.isSilentUpdateEnabled(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdateOpen = true;
            dialogBuilder.setSubText(getResources().getString(R.string.nile_wifi_auto_sub)).setChecked(true)
                .setOnCheckedChangeListener((button, isChecked) -> onSilentUpdateChanged(button, isChecked));
        }
        // The dialog is not cancelable, so the user must pick one of its three buttons: update
        // now, details, or later.
        dialogBuilder.setTitle(getResources().getString(R.string.accessory_check_upgrade))
            .setMessage(messge)
            .setSubText(percentFull)
            .setCancelable(false)
            .addButton(updateContentBtnText, getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> startUpdateWithDownload(
                    size, version, defaultVersionId, dialog, which))
            .addButton(getResources().getString(R.string.accessory_info_detail),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> startUpdateDetail(
                    size, version, defaultVersionId, dialog, which))
            .addButton(NotNowBtnText, getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> dismissUpdateDialog(dialog, which))
            .create()
            .show();
    }

    private void onSilentUpdateChanged(CompoundButton button, boolean isChecked) {
        // Mirrors the checkbox so the OTA page launched afterwards receives the user's choice.
        silentUpdateOpen = isChecked;
    }

    // lamda call
    private void startUpdateWithDownload(String size, String version, String defaultVersionId, DialogInterface dialog, int which) {
        // 提示下载
        dialog.dismiss();
        // Silent update is switched on in the presenter only when the box stayed checked; an
        // unchecked box leaves the current setting unchanged.
        if (silentUpdateOpen) {
            presenter.setSilentUpdate("1");
        }
        // need_download=true asks the OTA page to start downloading, unlike the details button,
        // which omits it.
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", size);
        intent.putExtra("version", version);
        intent.putExtra("size", defaultVersionId);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    // lamda call
    private void startUpdateDetail(String size, String version, String defaultVersionId, DialogInterface dialog, int which) {
        // Opens the same OTA page without need_download and without changing the silent update
        // setting.
        dialog.dismiss();
        Intent firmwareDetailintent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        firmwareDetailintent.putExtra("ersionId", size);
        firmwareDetailintent.putExtra("version", version);
        firmwareDetailintent.putExtra("size", defaultVersionId);
        firmwareDetailintent.putExtra("isCurrent", false);
        firmwareDetailintent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        firmwareDetailintent.putExtra("productId", productId);
        startActivity(firmwareDetailintent);
    }

    // lamda call
    private static void dismissUpdateDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onNpsStateChanged(int cardName) {
        LogUtils.logInfo(TAG, "msg = " + cardName);

        // 0 and unknown values dismiss the popup and hide the icon (INVISIBLE keeps its space); 1
        // shows the icon and opens the popup; 2 shows the icon only.
        switch (cardName) {
            case 0:
            default:
                if (npsHelper != null) {
                    npsHelper.dismiss();
                }
                thirdIcon.setVisibility(View.INVISIBLE);
                break;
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
        }
    }

    @Override
    public void onOtaCacheCleared() {
        // Only logs; this page has no OTA cache view to refresh.
        LogUtils.logDebug(TAG, " -------------------------- onDeleteDevice");

    }

    @Override
    public void onLocalFindCapability(int result) {
        LogUtils.logDebug(TAG, " -------------------------- onLocalFindDeviceCapResult ： " + result);

    }

    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectStarted");
        // showConnecting runs last so its text and label hiding override what
        // onConnectState(false) has just set.
        presenter.resetDeviceState();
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
        // hideConnecting runs first, so connecting is false when onConnectState(false) runs and
        // the setting label is shown instead of the connecting text.
        hideConnecting();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectionFailed");
        // Same order as a disconnect: the spinner stops before the disconnected UI is applied.
        hideConnecting(); // 停止转动
        onConnectState(false);
    }

    public void bluetoothIsBonded(boolean isBonded) {
        LogUtils.logDebug(TAG, " -------------------------- bluetoothIsBonded : " + isBonded);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // Checked on every resume: with Bluetooth off the prompt is shown, and if the user returns
        // from settings with Bluetooth on, a leftover prompt is dismissed.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            showBluetoothDisabledDialog();
        } else if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {

        // Cached levels are reported only when positive, and before super.onDestroy while the
        // widgets still exist.
        int powerR = rightPower.getCachePowerLevel();
        if (powerR > 0) {
            BiReporter.appendServiceDate("01202002", String.valueOf(powerR));
        }

        int powerL = leftPower.getCachePowerLevel();
        if (powerL > 0) {
            BiReporter.appendServiceDate("01202001", String.valueOf(powerL));
        }
        int powerBox = boxPower.getCachePowerLevel();
        if (powerBox > 0) {
            BiReporter.appendServiceDate("01202003", String.valueOf(powerBox));
        }

        super.onDestroy();
        // Shared command state and device mode are reset after the base teardown so the next page
        // starts from state 0 and mode 0.
        CommandState.COMMAND_STATE_BACK_OTA.setState(0);/*onDestroy 恢复 CommandState 状态*/
        DeviceStateManager.getInstance().setMode(0); /*resetDeviceState*/
    }

    @Override
    public void finish() {
        // The presenter may be null if finish runs before initData created it; a
        // NullPointerException during release is logged and does not stop the exit.
        try {
            if (null != presenter) {
                presenter.unregisterListeners();
                presenter.release();
            }
        } catch (NullPointerException e) {
            LogUtils.logDebug(TAG, "NullPointerException");
        }

        /*
         * 没有background动画 直接退出
         */
        final int orientation = getResources().getConfiguration().orientation;
        // Exit animation is on by default and is turned off only by the caller passing the extra
        // as false.
        final boolean enableExitAnim = getIntent() != null
            ? getIntent().getBooleanExtra(IntentKeys.KEY_EXIT_ANIMATION, true) : true;
        // Without an animation helper, in landscape, or with the animation disabled, the activity
        // closes at once; otherwise finishAnimation plays and its end listener set in
        // setupTransition calls super.finish.
        if (!enableExitAnim || animationHelper == null || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        } else {
            animationHelper.finishAnimation();
        }

        // The menu popup is dismissed so it does not outlive the closing activity.
        if (messageCard != null && messageCard.isShowing()) {
            messageCard.dismiss();
        }
    }

    @Override
    public void onEvent(EventMessage message) {
        // 192 carries an OTA check result with the battery threshold; 16385 starts the survey
        // flow; 45066 closes every accessory page, but only when its data is this device's mac.
        switch (message.getCode()) {
            case 192:
                updateBatteryThreshold(message);
                break;

            case 16385:
                if (null != presenter) {
                    LogUtils.logInfo(TAG, "startNpsProcess");
                    presenter.startNpsProcess(this, presenter);
                }
                break;

            case 45066:
                if (!(message.getData() instanceof String)) {
                    return;
                }
                String mac = (String) message.getData();

                // Events for other devices, or with an empty mac, are ignored.
                if (TextUtils.isEmpty(mac) || !mac.equals(this.mac)) {
                    return;
                }
                AccessoryActivityManager.getInstance().finishAllActivities();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing progress dialog is cancelled and replaced by a new one built from the stored
        // builder, so it is laid out for the new configuration.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            if (dialogBuilder != null) {
                dialog = dialogBuilder.build();
                dialog.show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the back icon but without the click throttle; super is not called
        // for it, so the base back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(region)) {
                finish();
            } else {
                goBack3();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are ignored. Code 100 refreshes device info only when "result" is
        // "true"; code 20 applies a non-empty new name to the title and deviceName.
        if (data != null) {
            if (requestCode == 100) {
                if (data.getExtras() != null && "true".equals(
                    data.getExtras().getString("result"))) {
                    presenter.refreshDeviceInfo();
                }
            } else if (requestCode == 20) {

                // 修改名称后更新页面显示的新名称
                tempDeviceName = data.getStringExtra("device_name");
                if (!TextUtils.isEmpty(tempDeviceName)) {
                    deviceName = tempDeviceName;
                    titleView.setText(tempDeviceName + "");
                } else {
                    LogUtils.logVerbose(TAG, "deviceNameTemp is empty ");
                }
            } else {
                LogUtils.logDebug(TAG, "onActivityResult: unprocessed requestCode=" + requestCode);
            }
        }
    }

    /**
     * For AppBar
     */
    private void initAppBar() {
        // Each ViewStub can be inflated only once, so this must run only once per activity
        // instance.
        ViewGroup mainAppbar = findViewById(R.id.main_appbar);
        ViewStub navigationIconStub = mainAppbar.findViewById(R.id.hwappbarpattern_navigation_icon_container);
        ImageView navigationIcon = (ImageView) navigationIconStub.inflate().findViewById(R.id.hwappbarpattern_navigation_icon);

        backIcon = navigationIcon;
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);

        titleView = mainAppbar.findViewById(R.id.hwappbarpattern_title);

        // "More"
        ViewStub menuIconStub = mainAppbar.findViewById(R.id.hwappbarpattern_menu_icon_container);
        ImageView menuIconTemp = (ImageView) menuIconStub.inflate().findViewById(R.id.hwappbarpattern_menu_icon);

        menuIcon = menuIconTemp;
        menuIcon.setImageResource(R.drawable.ic_menu_more);
        menuIcon.setVisibility(View.VISIBLE);

        thirdIconStub = (ViewStub) findViewById(R.id.main_appbar).findViewById(R.id.hwappbarpattern_third_icon_container);
        thirdIcon = (ImageView) thirdIconStub.inflate().findViewById(R.id.hwappbarpattern_third_icon);
    }

    private void goBack3() {
        Intent intent = new Intent();
        // Only the two known regions map to a host main page; any other value finishes without
        // navigating.
        if ("domestic".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug(TAG, "demo goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug(TAG, "demo goBack DOMESTIC = " + region);
        } else {
            LogUtils.logError(TAG, " not support the region = " + region);
            finish();
            return;
        }
        // CLEAR_TOP brings back an existing host main page instead of stacking a new one above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LogUtils.logDebug(TAG, "this.startActivity(intent);");
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "ActivityNotFoundException  BackActivity");
        } finally {
            // finish runs in finally so the page closes even when the host page cannot be found.
            finish();
        }
    }

    /**
     * 功能描述：提示打开蓝牙
     */
    private void showBluetoothDisabledDialog() {
        // Any previous prompt is dismissed before a new one is built, so repeated calls do not
        // stack dialogs.
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        // Not cancelable: the user either dismisses it or goes to Bluetooth settings.
        bluetoothDialog = new DialogBuilder.AlertDialogBuilder(this)
                //标题
                .setTitle(getString(R.string.nile_bluetooth_open_notification_title))
                //内容
                .setMessage(getString(com.huawei.accessory.R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                //取消按钮
                .addButton(getString(com.huawei.accessory.R.string.accessory_audio_ota_cancel),
                        getResources().getColor(com.huawei.accessory.R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissBluetoothDialog(dialog, which))
                //确定按钮
                .addButton(getString(com.huawei.accessory.R.string.nile_bluetooth_open_notification_positive),
                        getResources().getColor(com.huawei.accessory.R.color.smarthome_functional_blue),
                        (dialog, which) -> openBluetoothSettings(dialog, which))
                .create();
        bluetoothDialog.show();
    }

    private static void dismissBluetoothDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * The dialog stays open while settings are shown; onResume dismisses it once Bluetooth is
     * enabled.
     */
    private void openBluetoothSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * 重置耳机电量组件
     */
    private void resetPowerWidgets() {
        // -1 is passed straight to the widgets; going through update*Battery would clamp it to 0.
        leftPower.setPowerLevel(-1, false);
        rightPower.setPowerLevel(-1, false);
        boxPower.setPowerLevel(-1, false);
    }

    /**
     * 更新连接设置UI
     */
    private void hideConnecting() {
        // Clearing connecting before onConnectState(false) makes that method show the setting
        // label instead of the connecting text.
        connecting = false;
        connectProgressBar.setVisibility(View.GONE);
        connectionSettingLabel.setVisibility(View.VISIBLE);
    }

    /**
     * 更新连接设置UI
     */
    private void showConnecting() {
        // connecting is set true so that a following onConnectState(false) keeps the connecting
        // text instead of showing the setting label.
        connectionSettingLabel.setVisibility(View.GONE);
        connectProgressBar.setVisibility(View.VISIBLE);
        connecting = true;
        connectionStateLabel.setText(getString(com.huawei.accessory.R.string.accessory_connecting));
    }



    protected void setupTransition(Intent intent) {
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }
        // An animated entry needs both the source bounds of the tapped card and isClick=true;
        // otherwise the content is shown at once and no helper is kept.
        final Rect flashRect = intent.getSourceBounds();
        final boolean isClickFlag = intent.getBooleanExtra("isClick", false);

        ViewGroup view = (ViewGroup) this.findViewById(android.R.id.content);
        if (view == null) {
            animationHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }

        if (isClickFlag && flashRect != null) {
            // 隐藏原界面
            view.setVisibility(View.INVISIBLE);
            animationHelper = new AnimationHelper(flashRect, view);
            animationHelper.setRootLayout(rootLayout);
            animationHelper.setCardFrame(clickCardFrame);
            animationHelper.setCardContainer(clickCardContainer);

            // The end listener calls super.finish directly to skip this class's finish override,
            // which would otherwise start the animation again; the pending transition is replaced
            // with no_anim.
            animationHelper.setAnimationEndListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // 后退动画播放完成后，调用finish
                    PufferAccessoryDetailActivity.super.finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
            });
            animationHelper.start();
        } else {
            view.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn(TAG, "not from click");
        }
    }

    /**
     * Only a DeviceResult wrapping an OTACheckResult changes batteryText; any other data leaves it
     * unchanged.
     */
    public void updateBatteryThreshold(EventMessage message) {
        Object data = message.getData();
        if (data instanceof DeviceResult) {
            DeviceResult result = (DeviceResult) data;
            Object resultData = result.getData();
            if (resultData instanceof OTACheckResult) {
                OTACheckResult checkResult = (OTACheckResult) resultData;
                // The threshold is divided by 100 and formatted as a percent for the current
                // locale, e.g. 30 becomes 0.3, shown as "30%" in an English locale.
                int batteryThreshold = checkResult.getBatteryThreshold();
                // 设置百分号
                batteryText = NumberFormat.getPercentInstance(getResources().getConfiguration().locale)
                    .format((double) batteryThreshold / (double) 100);
            }
        }
    }
}
