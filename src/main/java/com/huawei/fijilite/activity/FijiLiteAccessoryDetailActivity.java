/*
 * Runs the detail screen for one paired Bluetooth audio accessory. The screen reads the device
 * identity from the launching intent, builds a MainPresenter and a DualConnAbilityPresenter, and
 * wires the app bar, action buttons and popup menu to other screens. Each SPP connection event
 * funnels into onConnectState, which switches the labels, buttons and battery views. On connect it
 * also starts the presenter loads, the OTA check, the dual-connect query and the Dora ability
 * probe. Presenter callbacks such as showBatteryPercent and onOtaVersionChecked update the battery
 * icon and the update badge, and the update button reads the OTA flag they leave behind. initData
 * and initListener use popupMenu and the app-bar views that initView assigns, so initView has to
 * run before them.
 */
package com.huawei.fijilite.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.FindMyPhoneUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.ActionGroupWidget;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.mvp.view.ViewBinder;
import com.huawei.commonutils.mvp.view.ViewBinderImpl;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.fijilite.R;
import com.huawei.fijilite.ui.FijiLiteTouchSettingActivity;
import com.huawei.productfeature.dora.presenter.DoraAbilityPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityView;
import com.huawei.productfeature.dualconnect.PdlDeviceCard;
import com.huawei.productfeature.dualconnect.contract.view.ConnectStateView;
import com.huawei.productfeature.dualconnect.presenter.DualConnAbilityPresenter;
import com.huawei.productfeature.findmydevice.ui.activity.FindMyDeviceActivity;
import com.huawei.productfeature.setting.SettingActivity;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements MainView to receive the device presenter's callbacks and ConnectStateView to receive
 * callbacks from the dual-connect presenter that initData binds through a ViewBinderImpl.
 */
public class FijiLiteAccessoryDetailActivity extends BaseDeviceDetailActivity
    implements
        MainView , ConnectStateView {
  private static final String TAG = "FijiLiteAccessoryDetailActivity";
  /**
   * Static, so every instance shares it. initData sets it and onReconnectClick refreshes it. It is
   * null on hardware without Bluetooth, and both onResume and onReconnectClick check for null
   * before using it.
   */
  private static BluetoothAdapter bluetoothAdapter;
  /**
   * Set by updateBoxBattery. Together with isCharging it decides in updateChargeIcon whether the
   * charge image is shown.
   */
  private boolean isCaseCharging;
  private boolean isRegistered;
  /**
   * Comes from the intent's "region" extra. When it is empty, the back icon only finishes;
   * otherwise goBack picks a home activity by matching "domestic" or "oversea".
   */
  private String region;
  private LinearLayout rootContentLayout;
  private FrameLayout clickCardLayout;
  private ImageView clickCardContainer;
  private TextView titleView;
  private TextView subHeaderTitle;
  private ImageView menuIcon;
  private ImageView thirdIcon;
  private ImageView backIcon;
  private ViewStub backIconContainer;
  private ViewStub thirdIconContainer;
  private ViewStub menuIconContainer;
  private ImageView logoImage;
  private ConstraintLayout messageCard;
  private HwProgressBar connectProgressBar;
  private ConnectionLabel connectionSettingLabel;
  private ConnectionLabel connectionStateLabel;
  private HwImageView batteryIcon;
  private ActionGroupWidget actionGroup;
  private CarButtonWidget updateButton;
  private CarButtonWidget touchSettingButton;
  private CarButtonWidget search_button;
  private CarButtonWidget setting_button;
  private HwImageView batteryImage;
  private HwTextView batteryPercentText;
  private HwTextView batteryPercentage;
  private HwImageView chargeImage;
  private DoraAbilityPresenter mDoraManager;
  private AnimationHelper mTransitionAnimator;
  private PdlDeviceCard mDeviceCard;
  private Intent mIntent;
  private String mac;
  /**
   * Default title, kept when the intent's deviceName extra is missing or empty. It is replaced by
   * the rename result of request 20 in onActivityResult.
   */
  private String deviceName = "FijiLite";
  private Serializable otherDevice;
  private String productId;
  private String subProductId;
  private String deviceId;
  private DialogBuilder deleteDialog;
  /**
   * True when the caller set HERO_GESTURE_IS_START_FROM_DIALOG. In that case initData ends by
   * refreshing popupMenu.
   */
  private Boolean isFromGuide = false;

  /**
   * Stays -1 until updateBatteryLevel receives a positive percent. onDestroy reports it only when
   * it is above zero.
   */
  private int batteryLevel = -1;

  private boolean isCharging;

  protected MoreMenuPopup popupMenu;

  private boolean isMenuSyncEnabled = false;
  /**
   * showConnecting sets this flag and hideConnecting clears it. While it is true, a disconnect
   * shows the connecting text instead of making the reconnect label visible.
   */
  private boolean isConnecting = false;
  /**
   * initData sets this when more than 2592000000 ms separate mCreateTime from the first entry time
   * stored for this deviceId.
   */
  private boolean LongTimeNoSee = false;
  /**
   * True only when the preference keyed by the encoded mac plus "support_local_find" holds 1. It
   * chooses FindMyDeviceActivity over FindMyPhoneUtils, skips checkOta on connect, and keeps the
   * subheader fully opaque.
   */
  private boolean isSupportFindPhone = false;
  /**
   * Filled from FindMyPhoneUtils.isFindMyPhoneAvailable. Its only effect is keeping the subheader
   * opaque in updateSubHeaderAlpha.
   */
  private boolean isSpecialDevice2 = false;

  /**
   * Each threshold pairs by index with MBB_BATTERY_ICONS, and both arrays hold 11 entries. The
   * linear scan in updateBatteryLevel depends on the thresholds staying in ascending order.
   */
  private static final int[] MBB_BATTERY_LEVELS =
      new int[] {5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
  private static final int[] MBB_BATTERY_ICONS = new int[] {
      R.drawable.hwic_device_battery_5,
      R.drawable.hwic_device_battery_10,
      R.drawable.hwic_device_battery_20,
      R.drawable.hwic_device_battery_30,
      R.drawable.hwic_device_battery_40,
      R.drawable.hwic_device_battery_50,
      R.drawable.hwic_device_battery_60,
      R.drawable.hwic_device_battery_70,
      R.drawable.hwic_device_battery_80, R.drawable.hwic_device_battery_90,
      R.drawable.hwic_device_battery_100,
  };
  private boolean isAudioUpdateChecked = false;
  /**
   * Set by onOtaVersionChecked. The update button attaches the OTA version, size and flags to its
   * intent only while this is true.
   */
  private boolean hasNewVersion = false;
  /**
   * Forwarded to the OTA check screen as isSilentUpdateOpen whenever a new version is known.
   */
  private boolean isOpenSilentUpdate = true;
  private String mSmartHomePkgName;
  /**
   * Both Dora flags stay false until showSportResult in startDoraAbility reports. That probe only
   * starts after a connect, so opening touch settings earlier passes false for both.
   */
  private boolean isDoraSportSupported = false;
  private boolean isDoraSupported = false;
  /**
   * Built in initData by encoding and then decoding deviceId. It suffixes the text-to-speech and
   * morning-greeting preference keys that deleteDevice removes.
   */
  private String deviceKey;
  private String morningGreetingKey;
  private ViewBinder<ConnectStateView> presenterView;
  private DualConnAbilityPresenter dualConnectPresenter;
  /**
   * Set when the object is built, so initData can compare it with the stored first-entry time.
   * onResume overwrites it with the resume time.
   */
  private long mCreateTime = System.currentTimeMillis();
  private DialogBuilder bluetoothDialog;
  protected MainPresenter devicePresenter;

  @Override
  protected int getLayoutId() {
    return R.layout.fijilite_activity_main;
  }

  @Override
  protected void initView() {
    // Created first because initData and initListener both call popupMenu.
    popupMenu = new MoreMenuPopup(this);
    connectionSettingLabel =
        this.findViewById(R.id.tvConnectionSetting);
    connectionStateLabel =
        this.findViewById(R.id.tvConnectionState);
    connectProgressBar =
        findViewById(R.id.connect_progressBar);
    batteryIcon = findViewById(R.id.battery);
    batteryPercentText =
        findViewById(R.id.text_percentage);
    chargeImage = findViewById(R.id.charge);
    batteryPercentage =
        findViewById(R.id.battery_percentage);
    search_button =
        findViewById(R.id.actionSearchHeadset);
    updateButton = findViewById(R.id.actionUpdateCheck);
    actionGroup = findViewById(R.id.actionLayoutParent);
    setting_button = findViewById(R.id.actionSetting);
    touchSettingButton = findViewById(R.id.actionTouchSetting);
    logoImage = findViewById(R.id.iv_mermaid_log);
    messageCard = findViewById(R.id.layout_message_card);
    // The subheader title sits inside the other_textview include, so it is looked up inside that
    // container rather than from the root.
    subHeaderTitle = findViewById(R.id.other_textview)
                         .findViewById(R.id.hwsubheader_title_left);
    subHeaderTitle.setText(R.string.more_settings);
    // Assigns titleView, backIcon and menuIcon, which initData and initListener dereference
    // without null checks.
    initAppBar();
    mDeviceCard =
        findViewById(R.id.fijilite_multiple_device_card);
    addCard(mDeviceCard);
    batteryImage = findViewById(R.id.ivBattery);
    rootContentLayout =
        findViewById(R.id.root_content_layout);
    clickCardLayout =
        findViewById(R.id.click_card_frameLayout);
    clickCardContainer =
        findViewById(R.id.click_card_container);
  }

  /**
   * init app bar
   */
  private void initAppBar() {
    // Each ViewStub can be inflated only once: inflate() removes the stub from its parent, and a
    // second call throws IllegalStateException. This method must therefore run a single time per
    // activity.
    backIconContainer =
        findViewById(R.id.fijilite_main_appbar)
            .findViewById(R.id.hwappbarpattern_navigation_icon_container);
    // inflate() returns the inflated layout, and the icon is then found inside it. The back icon
    // gets an image and is forced visible here.
    backIcon = backIconContainer.inflate().findViewById(
        R.id.hwappbarpattern_navigation_icon);
    backIcon.setImageResource(R.drawable.ic_public_back);
    backIcon.setVisibility(View.VISIBLE);
    titleView = findViewById(R.id.fijilite_main_appbar)
                    .findViewById(R.id.hwappbarpattern_title);

    menuIconContainer =
        findViewById(R.id.fijilite_main_appbar)
            .findViewById(R.id.hwappbarpattern_menu_icon_container);
    menuIcon = menuIconContainer.inflate().findViewById(
        R.id.hwappbarpattern_menu_icon);
    menuIcon.setImageResource(R.drawable.ic_public_more);
    menuIcon.setVisibility(View.VISIBLE);
    thirdIconContainer =
        findViewById(R.id.fijilite_main_appbar)
            .findViewById(R.id.hwappbarpattern_third_icon_container);
    // The third icon is inflated so the view exists, but its image and visibility are left as the
    // layout defines them.
    thirdIcon = thirdIconContainer.inflate().findViewById(
        R.id.hwappbarpattern_third_icon);
  }

  @Override
  protected void initData() {
    // When the shared DeviceInfoManager has no application context yet, it is initialised with
    // this activity so that the later DeviceInfoManager calls here have a context.
    if (DeviceInfoManager.getInstance().getAppContext() == null) {
      LogUtils.logDebug(TAG,
          "SmartHome Context is null,hero Start self init");
      DeviceInfoManager.getInstance().initialize(this);
    }
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    mIntent = getIntent();
    // With no extras, this whole identity block is skipped. mac, productId and deviceId then stay
    // null, and that is what the presenter and DeviceInfoManager receive below.
    if (null != mIntent.getExtras()) {
      mac = mIntent.getStringExtra("mac");
      productId = mIntent.getStringExtra("productId");
      isFromGuide =
          mIntent.getBooleanExtra("HERO_GESTURE_IS_START_FROM_DIALOG", false);
      deviceId = mIntent.getStringExtra("deviceId");
      subProductId = mIntent.getStringExtra("subProdId");
      region = mIntent.getStringExtra("region");
      LogUtils.logInfo(TAG, "productId = " + productId);
      LogUtils.logInfo(TAG, "region = " + region);
      LogUtils.logInfo(TAG, "isStartFromGestureGuidance = " + isFromGuide);
      deviceName = TextUtils.isEmpty(mIntent.getStringExtra("deviceName"))
          ? deviceName : mIntent.getStringExtra("deviceName");
      otherDevice = mIntent.getSerializableExtra("otherDevice");
      isRegistered = mIntent.getBooleanExtra("registered", false);
      LogUtils.logDebug(TAG, "isRegistered  ===  " + isRegistered);
      // The extra defaults to true, so the remote service is bound only when the caller explicitly
      // passes TEST=false.
      final Boolean isTest = mIntent.getBooleanExtra(
          "TEST", true); // control whether in test mode
      if (!isTest) {
        RemoteServiceManager.getInstance().bind(this);
      }

      // record first time enter in this device entry
      long mCurrentTime = this.mCreateTime;
      // The current create time is the default. A first visit therefore stores now, and later
      // visits read back and rewrite the original value. Example: stored 1000 and created at
      // 2592001001 give a difference of 2592000001, which exceeds the threshold and sets
      // LongTimeNoSee.
      long mFirstEntryTime = SharedPreferenceUtils.get(
          deviceId + "FIRST_ENTER_TIME", mCurrentTime);
      LogUtils.logInfo(TAG, " firstEntryTime = " + mFirstEntryTime);
      SharedPreferenceUtils.put(
          deviceId + "FIRST_ENTER_TIME", mFirstEntryTime);
      if ((mCreateTime - mFirstEntryTime) > 2592000000L) {
        LongTimeNoSee = true;
      }

      // shouldStartTransition decides whether the entry animation in startTransition runs for this
      // intent.
      if (shouldStartTransition(mIntent)) {
        startTransition(mIntent);
      }
      deviceKey = DeviceIdEncoder.decode(DeviceIdEncoder.encode(deviceId));
      morningGreetingKey = "morning_greeting_key" + deviceKey;
    }
    // The product image is loaded only when a productId arrived. Otherwise the logo keeps its
    // layout image.
    if (!TextUtils.isEmpty(productId)) {
        PicassoUtils.loadProductImage(logoImage, productId, subProductId);
    }
    if (!TextUtils.isEmpty(deviceName)) {
      titleView.setText(deviceName);
    }
    // The presenter receives the intent's identity before its card callback is registered and
    // before any connect event calls onConnected, loadDeviceInfo, syncState or checkOta.
    devicePresenter = new MainPresenter(this);
    devicePresenter.setMac(mac);
    devicePresenter.setProductId(productId);
    devicePresenter.setRegistered(isRegistered);
    addCard(devicePresenter.getCardCallback());
    devicePresenter.setPresenterEnabled(false);
    devicePresenter.setDeviceId(deviceId);
    dualConnectPresenter = new DualConnAbilityPresenter();
    // Connects the dual-connect presenter to this activity as its ConnectStateView. onDestroy
    // undoes this with unbind.
    presenterView = new ViewBinderImpl<ConnectStateView>(
        dualConnectPresenter, this);
    presenterView.bind();
    mSmartHomePkgName = DeviceInfoManager.getInstance().getSmartHomePackageName();

    // A device UUID is generated only when the presenter reports a non-empty address.
    if (!StringUtils.isEmpty(devicePresenter.getDeviceAddress())) {
      DeviceInfoManager.getInstance().generateDeviceUuid(
          devicePresenter.getDeviceAddress());
    }
    DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
    DeviceInfoManager.getInstance().setProductId(productId);
    CommonUtils.getEmuiVersion().split("\\.");

    isSpecialDevice2 = FindMyPhoneUtils.isFindMyPhoneAvailable();

    // The key is the encoded mac with "support_local_find" appended. The default of -1 covers a
    // key that was never stored, and only the value 1 enables isSupportFindPhone.
    int mSupportPhoneDevice = SharedPreferenceUtils.get(
        DeviceIdEncoder.encode(mac + "support_local_find"),
        -1);
    LogUtils.logInfo(TAG, " getLocalFindDeviceCap  = " + mSupportPhoneDevice);
    if (mSupportPhoneDevice == 1) {
      isSupportFindPhone = true;
    }
    if (isFromGuide){
      popupMenu.refresh();
    }
  }

  private void showBluetoothDialog() {
    // Any dialog still showing is dismissed before it is replaced, so repeated onResume calls
    // while Bluetooth is off never stack dialogs.
    if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
      bluetoothDialog.dismiss();
    }
    // The dialog is not cancelable, so only its two buttons close it. One button just dismisses;
    // the other opens the system Bluetooth settings.
    bluetoothDialog =
        new DialogBuilder.AlertDialogBuilder(FijiLiteAccessoryDetailActivity.this)
            .setTitle(getString(R.string.nile_bluetooth_open_notification_title))
            .setMessage(
                getString(R.string.nile_bluetooth_open_notification_body))
            .setCancelable(false)
            .addButton(
                getString(R.string.accessory_audio_ota_cancel),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> dismissDialog(dialog, which))
            .addButton(
                getString(R.string.nile_bluetooth_open_notification_positive),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> openBluetoothSettings(dialog, which))
            .create();
    bluetoothDialog.show();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void openBluetoothSettings(DialogInterface dialog, int which) {
    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
    startActivity(intent);
  }

  private void updateSubHeaderAlpha(boolean isConnect) {

    // When neither find capability is set, the subheader dims to 0.38 alpha while disconnected and
    // returns to 1.0 on connect. With either flag set, it stays at 1.0 regardless of connection
    // state.
    if (!isSupportFindPhone && !isSpecialDevice2) {
      LogUtils.logInfo(TAG,
          "----------------------------------- setSubHeaderAlpha  isConnect="
              + isConnect);
      subHeaderTitle.setAlpha(isConnect ? 1.0F : 0.38F);
      return;
    }
    subHeaderTitle.setAlpha(1.0F);
  }

  @Override
  protected void initListener() {
    backIcon.setClickable(true);
    // Clicks within 2000 ms of the last accepted one are dropped. With no region the screen just
    // finishes; with a region, goBack routes to the matching home activity.
    backIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (ClickThrottle.isFastClickWithin(2000L)) {
          return;
        }
        if (TextUtils.isEmpty(region)) {
          finish();
        } else {
          goBack();
        }
      }
    });

    menuIcon.setClickable(true);

    // Reports the click and opens the popup menu anchored to the menu icon.
    menuIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        BiReporter.appendServiceDate("oper_key", "01312001");
        popupMenu.show(menuIcon);
      }
    });

    menuIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        BiReporter.appendServiceDate("oper_key", "01312001");
        popupMenu.show(menuIcon);
      }
    });

    // After the fast-click guard, devices with the local-find capability open FindMyDeviceActivity
    // with mac, name and product id. Other devices hand off to FindMyPhoneUtils.
    search_button.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (ClickThrottle.isFastClick()) {
          return;
        }

        if (isSupportFindPhone) {
          BiReporter.appendServiceDate("oper_key", "01313001");
          // This local intent shadows the mIntent field, so the launch intent read in initData is
          // left untouched.
          Intent mIntent = new Intent();
          mIntent.setClass(FijiLiteAccessoryDetailActivity.this,
              FindMyDeviceActivity.class);
          mIntent.putExtra("mac", mac);
          mIntent.putExtra("deviceName", deviceName);
          mIntent.putExtra("prodId", productId);
          FijiLiteAccessoryDetailActivity.this.startActivity(
              mIntent);
        } else {
          FindMyPhoneUtils.openFindMyPhone();
        }
      }
    });

    // Opens the touch settings screen with the product id, the mac and the two Dora support flags,
    // which are false until the Dora probe has answered.
    touchSettingButton.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override
          public void onClick(View view) {
            BiReporter.appendServiceDate("oper_key", "01306001");
            Intent mIntent = new Intent(getBaseContext(),
                FijiLiteTouchSettingActivity.class);
            mIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra("productId", productId);
            mIntent.putExtra("mac", mac);
            mIntent.putExtra("isSoftwareDoraSupport", isDoraSupported);
            mIntent.putExtra("isHardwareDoraSupport", isDoraSportSupported);
            startActivity(mIntent);
          }
        });

    updateButton.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override
          public void onClick(View view) {
            BiReporter.appendServiceDate("oper_key", "01311001");
            // Records that the user opened the update check from this screen.
            isAudioUpdateChecked = true;
            Intent mIntent = new Intent(getBaseContext(),
                AudioOtaCheckActivity.class);
            mIntent.putExtra("mac", mac);
            mIntent.putExtra("productId", productId);
            mIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // OTA details are attached only after onOtaVersionChecked reported a new version; otherwise
            // the check screen starts with just mac and productId.
            if (hasNewVersion) {
              // The version id and size come from DeviceInfoManager's shared OTA info.
              // onOtaVersionChecked stored the version string there when it reported a new
              // version.
              mIntent.putExtra("ersionId",
                  DeviceInfoManager.getInstance()
                      .getOtaInfo()
                      .getVersionId());
              mIntent.putExtra("version",
                  DeviceInfoManager.getInstance()
                      .getOtaInfo()
                      .getVersion());
              mIntent.putExtra("size",
                  DeviceInfoManager.getInstance().getOtaInfo().getSize());
              mIntent.putExtra("isHaveNewVersion", hasNewVersion);
              mIntent.putExtra("isCurrent", false);
              mIntent.putExtra("isSilentUpdateOpen", isOpenSilentUpdate);
            }
            startActivity(mIntent);
          }
        });
    setting_button.setOnClickListener(view -> openSettings(view));

    connectionSettingLabel.setOnClickListener(
        view -> onReconnectClick(view));

    // Dispatches on the clicked view's id. Each id is tested in its own if, so each click matches
    // at most one branch.
    popupMenu.setListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View view) {
        int id = view.getId();
        if (id == R.id.tvDeviceSet) {
          Intent intent = new Intent();
          // Targets an explicit settings activity in the smart-home package named by
          // DeviceInfoManager. Request code 20 lets onActivityResult apply a rename to the title.
          ComponentName componentName = new ComponentName(mSmartHomePkgName,
              "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity");
          intent.setComponent(componentName);
          // ActivityNotFoundException, raised when that component is absent, is only logged, and
          // the click then does nothing.
          try {
            intent.putExtra("mac", mac);
            intent.putExtra("otherDevice", otherDevice);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("device_new_name", deviceName);
            String alias = DeviceInfoManager.getInstance().getDeviceAlias();
            // The device model extra is sent only when DeviceInfoManager has a non-empty alias.
            if (!TextUtils.isEmpty(alias)) {
              intent.putExtra("deviceModel", alias);
            }
            intent.putExtra(
                "FirmwareVersion",
                DeviceInfoManager.getInstance().getFirmwareVersion(mac));
            startActivityForResult(intent, 20);
            BiReporter.appendServiceDate("oper_key", "12302004");
          } catch (ActivityNotFoundException exception) {
            LogUtils.logDebug(TAG,
                "mainPopMenu.setListener Exception");
          }
        }
        if (id == R.id.accessoryDeviceDelete) {
          BiReporter.appendServiceDate("oper_key", "12303011");
          showDeleteDialog();
        }

        if (id == R.id.tvClub) {
          try {
            final String pollenClub = CommonUtils.getDomain(
                FijiLiteAccessoryDetailActivity.this,
                "domain_ailife_forum_logout");
            // With no configured forum domain, the click returns without launching anything or
            // reporting.
            if ((null == pollenClub) || "".equals(pollenClub)) {
              return;
            }
            LogUtils.logDebug(TAG, "pollen_club == " + pollenClub);
            Uri uri = Uri.parse(pollenClub);
            Intent pollenClubIntent = new Intent(
                android.content.Intent.ACTION_VIEW, uri);
            startActivity(pollenClubIntent);
            BiReporter.appendServiceDate("oper_key", "12304014");
          } catch (ActivityNotFoundException exception) {
            LogUtils.logError(TAG, "BrowerActivity Not Found");
          }
        }
      }
    });
  }

  private void openSettings(View view) {
    BiReporter.appendServiceDate("oper_key", "01320001");
    Intent setIntent = new Intent(getBaseContext(), SettingActivity.class);
    setIntent.putExtra("mac", mac);
    // SettingActivity receives a supported-functions list holding the single value 1.
    ArrayList<Integer> list = new ArrayList<Integer>();
    list.add(1);
    setIntent.putIntegerArrayListExtra("Supported_Functions_List", list);
    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(setIntent);
  }

  /**
   * Acts only when the label currently shows the reconnect text, which onConnectState sets on
   * disconnect. The comparison ignores case.
   */
  private void onReconnectClick(View view) {
    BiReporter.appendServiceDate("oper_key", "01323001");
    if (getResources() == null) {
      return;
    }
    if (!getResources().getString(com.huawei.accessory.R.string.accessory_main_reconnect)
             .equalsIgnoreCase(connectionSettingLabel.getText().toString())) {
      return;
    }
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // checkBluetoothAddress accepts only uppercase colon-separated addresses such as
    // 00:11:22:AA:BB:CC and returns false for null. A missing or malformed mac therefore does
    // nothing.
    if (null == bluetoothAdapter ||
        !BluetoothAdapter.checkBluetoothAddress(mac)) {
      return;
    }
    // When Bluetooth is off, the enable dialog is shown. When it is on, an unbonded device gets a
    // toast naming it and a bonded one gets a profile reconnect.
    if (!bluetoothAdapter.isEnabled()) {
      showBluetoothDialog();
    } else {
      BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
      if (null == device) {
        return;
      }
      if (bluetoothAdapter.isEnabled() &&
          device.getBondState() != BluetoothDevice.BOND_BONDED) {
        showToast(deviceName);
      } else {
        LogUtils.logInfo(TAG, "reconnect");
        BluetoothDeviceManager.getInstance().connectWithProfiles(mac);
      }
    }
  }

  // delete device confirmation dialog
  private void showDeleteDialog() {
    // Dismisses any dialog still showing so at most one delete confirmation exists. The dialog is
    // not cancelable; cancel only reports and dismisses, while delete starts deleteDevice.
    if (deleteDialog != null && deleteDialog.isShowing()) {
      deleteDialog.dismiss();
    }
    deleteDialog =
        new DialogBuilder.AlertDialogBuilder(FijiLiteAccessoryDetailActivity.this)
            .setTitle(getResources().getString(
                R.string.accessory_audio_delete_device_title))
            .setMessage(getResources().getString(
                R.string.accessory_audio_delete_device))
            .setCancelable(false)
            .addButton(
                getResources().getString(R.string.accessory_audio_ota_cancel),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> cancelDelete(dialog, which))
            .addButton(
                getResources().getString(R.string.accessory_audio_delete),
                getResources().getColor(R.color.emui_color_handup),
                (dialog, which) -> confirmDelete(dialog, which))
            .create();
    deleteDialog.show();
  }

  private static void cancelDelete(DialogInterface dialog, int which) {
    BiReporter.appendServiceDate("oper_key", "12303012");
    dialog.dismiss();
  }

  /**
   * Dismisses first, then starts the asynchronous delete, then reports the confirm click.
   */
  private void confirmDelete(DialogInterface dialog, int which) {
    dialog.dismiss();
    deleteDevice();
    BiReporter.appendServiceDate("oper_key", "12303013");
  }

  private void deleteDevice() {
    // Reloads deviceId from DeviceInfoManager's hardware-version slot, which initData filled with
    // the intent's deviceId.
    deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
    DeviceManager.getInstance().deleteDevice(
        "12345", deviceId, productId, this, new DeleteCallback() {
          @Override
          public void onSuccess(int errcode, String s, String s1) {
            LogUtils.logDebug(TAG,
                "deleteDevice onSuccess code = " + errcode + ",msg = " + s +
                    ",response = " + s1);
            devicePresenter.clearCache();
            // The mac goes through encode and then decode. The preference keyed by the result is
            // removed only when that result is non-empty.
            final String enMac =
                DeviceIdEncoder.decode(DeviceIdEncoder.encode(mac));

            if (!StringUtils.isEmpty(enMac)) {
              SharedPreferenceUtils.remove(enMac);
            }
            SharedPreferenceUtils.remove(
                "enableTextToSpeechkey" + deviceKey);
            // These two keys match the deviceKey-based names built in initData.
            SharedPreferenceUtils.remove(morningGreetingKey);
            // Finishing is posted with runOnUiThread, so it runs on the main thread whichever
            // thread delivers the callback.
            runOnUiThread(() -> finishDelete());
          }

          private void finishDelete() {
            FijiLiteAccessoryDetailActivity.this.finish();
          }

          @Override
          public void onFailure(int i, String s, String s1) {
            LogUtils.logDebug(TAG,
                "deleteDevice onFailure errcode = " + i + ",msg = " + s +
                    ",response = " + s1);
            ToastUtil.showShortToastText("删除设备失败");
          }
        });
  }

  /**
   * Called on every connect. Any earlier presenter is destroyed before a new one starts, so at
   * most one Dora presenter stays live.
   */
  private void startDoraAbility() {
    LogUtils.logDebug(TAG, "doraAbility sport start ");
    DoraAbilityView mDoraView = new DoraAbilityView() {

      @Override
      public void showDeviceId(String deviceId) {}
      @Override
      public void showShortAudioState(boolean isShortAudioOn) {}

      @Override
      public void showSportResult(final int isSupportSport) {
        // A result of 1 marks sport support. The software flag is read from mDoraManager, which
        // already points at the new presenter because it is assigned before start().
        isDoraSportSupported = (isSupportSport == 1);
        isDoraSupported = mDoraManager.isSoftwareDoraSupported();
      }

      @Override
      public void onServiceBound(HiscenarioService hiscenarioService) {}
    };
    if (mDoraManager != null) {
      mDoraManager.destroy();
    }
    mDoraManager = new DoraAbilityPresenter(mDoraView);
    mDoraManager.start();
  }

  /**
   * Maps region to a home activity in this package and launches it with FLAG_ACTIVITY_CLEAR_TOP.
   * An unmatched region just finishes. The finally block makes the screen close even when the home
   * activity is missing.
   */
  private void goBack() {
    Intent intent = new Intent();
    if ("domestic".equals(region)) {
      intent.setClassName(getPackageName(),
          "com.huawei.smarthome.activity.MainActivity");
      LogUtils.logDebug(TAG, "hero goBack DOMESTIC = " + region);
    } else if ("oversea".equals(region)) {
      intent.setClassName(getPackageName(),
          "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
      LogUtils.logDebug(TAG, "hero goBack DOMESTIC = " + region);
    } else {
      LogUtils.logDebug(TAG, "regionIsNotSatisfied");
      finish();
      return;
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException exception) {
      LogUtils.logDebug(TAG, "返回error Exception");
    } finally {
      finish();
    }
  }

  @Override
  public void onBatteryPercent(BatteryPercent paramBatteryPercent) {
    // no use
  }

  @Override
  public void showBatteryPercent(int percent) {
    updateBatteryLevel(percent);
  }

  public void showDeviceInfo(String mac, String deviceId, String serialNo,
      boolean isRegistered) {
    // no use
  }

  /**
   * Every connection event funnels here, so all connected and disconnected UI states are decided
   * in one place.
   */
  @Override
  public void onConnectState(final boolean isConnect) {
    LogUtils.logInfo(TAG, "onConnectState ===  " + isConnect);
    // Each card registered through addCard is told the new connection state.
    for (CardCallback cb : cardCallbacks) {
      cb.onVisibilityChanged(isConnect);
    }
    connectionStateLabel.setConnectState(isConnect);
    // The base-class connected flag gates updateBatteryLevel and updateChargeIcon, which ignore
    // updates while it is false.
    connected = isConnect;
    connectionSettingLabel.setConnectState(isConnect);
    actionGroup.setConnectState(isConnect);

    updateSubHeaderAlpha(isConnect);

    if (isConnect) {
      // The serial number is reset before loadDeviceInfo so that no stale value from the previous
      // session remains.
      DeviceInfoManager.getInstance().setSerialNumber("");
      devicePresenter.onConnected();
      devicePresenter.loadDeviceInfo();
      devicePresenter.syncState();
      // OTA is checked only for devices without the local-find capability, so the update badge
      // stays hidden for the others.
      if (! isSupportFindPhone) {
        devicePresenter.checkOta();
      }
      dualConnectPresenter.queryAbility();
      hideConnecting();
      // hideConnecting makes this label visible, so hiding it has to come after that call.
      connectionSettingLabel.setVisibility(View.GONE);
      if (isMenuSyncEnabled) {
        popupMenu.onDeviceConnected();
      }
      startDoraAbility();
    } else {
      // This exact string is what onReconnectClick compares against, so a later tap on the label
      // triggers a reconnect.
      connectionSettingLabel.setText(
          getString(com.huawei.accessory.R.string.accessory_main_reconnect));
      hideBatteryViews();
      updateButton.setIsShowUpdate(false);
      DeviceInfoManager.getInstance().setRetryCount(4);
      DeviceInfoManager.getInstance().setThreadCount(4);
      DeviceInfoManager.getInstance().setSerialNumber("");
      search_button.setConnectState(true);

      // While connecting, the state label keeps the connecting text and the reconnect label stays
      // hidden. Otherwise the reconnect label is shown.
      if (isConnecting) {
        connectionStateLabel.setText(
            getString(com.huawei.accessory.R.string.accessory_connecting));
      } else {
        connectionSettingLabel.setVisibility(View.VISIBLE);
      }
      messageCard.setVisibility(View.GONE);
      if (isMenuSyncEnabled) {
        popupMenu.onDeviceDisconnected();
      }
    }
  }

  private void hideBatteryViews() {
    chargeImage.setVisibility(View.GONE);
    batteryIcon.setVisibility(View.GONE);
    batteryImage.setVisibility(View.GONE);
    batteryPercentage.setVisibility(View.GONE);
    batteryPercentText.setVisibility(View.GONE);
  }

  @Override
  public void updateLeftBattery(final boolean isCharging, int batteryLevel) {
    // The level is clamped into 0..100 (for example -5 becomes 0 and 130 becomes 100) but is only
    // logged. Only the charging flag is kept for updateChargeIcon.
    if (batteryLevel < 0) {
      batteryLevel = 0;
    }
    if (batteryLevel > 100) {
      batteryLevel = 100;
    }
    this.isCharging = isCharging;
    LogUtils.logVerbose(TAG, "" + batteryLevel);
  }

  @Override
  public void updateBoxBattery(boolean isCharging, int batteryLevel) {
    // Only the case's charging flag is kept. The level is logged.
    isCaseCharging = isCharging;
    LogUtils.logVerbose(TAG, "" + batteryLevel);
  }

  public void onBoxPowerChanged(boolean showWarning, int power) {
    // Refreshes the charge image from the stored earbud and case charging flags.
    updateChargeIcon();
    Log.v("boxpower", "" + power);
  }

  @Override
  public void onOtaVersionChecked(boolean hasNewVersion, String version) {
    // The badge and the flag always follow the result. The version goes into the shared OTA info
    // only when a new one exists, and the update button reads it from there later.
    updateButton.setIsShowUpdate(hasNewVersion);
    this.hasNewVersion = hasNewVersion;
    if (hasNewVersion) {
      DeviceInfoManager.getInstance().getOtaInfo().setVersion(
          version);
    }
  }

  public void onStateResult(int state) {
    // no use
  }

  @Override
  public void setShowIndex(int index) {
    // no use
  }

  @Override
  protected void onSppConnectStarted() {
    LogUtils.logDebug(TAG,
        " -------------------------- onSppConnectStarted");
    // The screen first switches to the disconnected state. showConnecting runs last, so its
    // connecting text and the hidden reconnect label win over what onConnectState(false) set.
    onConnectState(false);
    showConnecting();
  }

  @Override
  protected void onSppConnected() {
    LogUtils.logDebug(TAG,
        " -------------------------- onSppConnected");
    onConnectState(true);
  }

  @Override
  protected void onSppDisConnected() {
    LogUtils.logDebug(TAG,
        " -------------------------- onSppDisConnected");
    // hideConnecting clears isConnecting first, so onConnectState(false) then shows the reconnect
    // label rather than the connecting text.
    hideConnecting();
    onConnectState(false);
  }

  @Override
  protected void onSppConnectionFailed() {
    LogUtils.logDebug(TAG,
        " -------------------------- onSppConnectionFailed");
    hideConnecting();
    onConnectState(false);
  }

  private void updateChargeIcon() {
    // Ignored while disconnected. Otherwise the icon shows when either the earbud or the case is
    // charging.
    if (! connected) {
      return;
    }
    if (isCharging || isCaseCharging) {
      chargeImage.setVisibility(View.VISIBLE);
    } else {
      chargeImage.setVisibility(View.GONE);
    }
  }

  private void showConnecting() {
    connectionSettingLabel.setVisibility(View.GONE);
    connectProgressBar.setVisibility(View.VISIBLE);
    // Checked by onConnectState on disconnect to decide between the connecting text and the
    // reconnect label.
    isConnecting = true;
    connectionStateLabel.setText(
        getString(com.huawei.accessory.R.string.accessory_connecting));
  }

  private void hideConnecting() {
    isConnecting = false;
    connectProgressBar.setVisibility(View.GONE);
    connectionSettingLabel.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    // Every item is consumed by returning true. Home finishes the screen, and actionMore opens the
    // popup under the menu icon.
    if (itemId == android.R.id.home) {
      finish();
    }
    if (itemId == R.id.actionMore) {
      popupMenu.show(menuIcon);
    }
    return true;
  }

  @Override
  public Context getContext() {
    return null;
  }

  /**
   * start transition animation with intent
   *
   * @param intent incoming intent
   */
  protected void startTransition(Intent intent) {
    if (null == intent) {
      LogUtils.logWarn(TAG, "intent is null");
      return;
    }
    // The animation runs only when the intent is flagged isClick and carries source bounds. In
    // that case the content view is hidden first and the animator drives the root, the click card
    // layout and its container.
    Rect sourceBounds = intent.getSourceBounds();
    boolean isFromClick = intent.getBooleanExtra("isClick", false);
    ViewGroup view = findViewById(android.R.id.content);
    if (view == null) {
      mTransitionAnimator = null;
      LogUtils.logWarn(TAG, "view is null");
      return;
    }
    if (isFromClick && sourceBounds != null) {
      view.setVisibility(View.INVISIBLE);
      mTransitionAnimator = new AnimationHelper(sourceBounds, view);
      mTransitionAnimator.addTarget(rootContentLayout);
      mTransitionAnimator.addTarget(clickCardLayout);
      mTransitionAnimator.addTarget(clickCardContainer);
      mTransitionAnimator.setAnimationEndListener(new AnimationEndListener() {
        @Override
        public void onAnimationEnd() {
          // When the animation ends, the activity finishes through super.finish with no-animation
          // transitions.
          FijiLiteAccessoryDetailActivity.super.finish();
          overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
      });
      mTransitionAnimator.start();
    } else {
      // Without click bounds the content is shown immediately and no animator is kept.
      view.setVisibility(View.VISIBLE);
      mTransitionAnimator = null;
      LogUtils.logWarn(TAG, "not from click");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    LogUtils.logDebug(TAG, "onResume()");
    // mCreateTime is reset to the resume time. The health-alert key is written only when absent,
    // because get returns the default, which equals that time, only when nothing was stored.
    mCreateTime = System.currentTimeMillis();
    long mLastTriggerTime = SharedPreferenceUtils.get(
        deviceId + "HEALTH_ALERTS_TRIGGER_TIME", mCreateTime);

    if (mLastTriggerTime == mCreateTime) {
      SharedPreferenceUtils.put(
          deviceId + "HEALTH_ALERTS_TRIGGER_TIME", mLastTriggerTime);
    }
    // With Bluetooth off, the dialog is shown on every resume. With it on, a leftover dialog is
    // dismissed, so returning from the system settings with Bluetooth enabled closes it.
    if ((bluetoothAdapter != null) && !bluetoothAdapter.isEnabled()) {
      showBluetoothDialog();
    } else if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
      bluetoothDialog.dismiss();
    } else {
      LogUtils.logInfo(TAG, "do nothing for logic of dialog");
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    // Pending report data is flushed each time the screen stops.
    BiReporter.flushServiceData();
    super.onStop();
    LogUtils.logDebug(TAG, "onStop()");
  }

  @Override
  protected void
  onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results without data are ignored, including cancelled ones.
    if (data == null) {
        return;
    }
      Bundle bundle = data.getExtras();
      // Request 100 refreshes the presenter only when the "result" extra equals "true". Request 20
      // applies a non-empty device_name as the new title and deviceName.
      if (requestCode == 100 && bundle != null) {
        String enabled = bundle.getString("result");
        if ("true".equals(enabled)) {
          devicePresenter.onRefreshRequest();
        }
      } else if (requestCode == 20) {
        String newName = data.getStringExtra("device_name");
        if (!TextUtils.isEmpty(newName)) {
          deviceName = newName;
          titleView.setText("" + newName);
        }
      } else {
        LogUtils.logVerbose(TAG, "requestCodeIsNotSatisfied");
      }
  }

  private void updateBatteryLevel(int percent) {
    // Readings are ignored while disconnected, so a late report cannot reveal the battery views
    // hidden on disconnect.
    if (!connected) {
      return;
    }
    LogUtils.logInfo(TAG, "Battery-level=" + percent);
    // -1 means no reading. The views are not made visible then, though the icon and text below are
    // still updated.
    if (percent != -1) {
      batteryPercentage.setVisibility(View.VISIBLE);
      batteryIcon.setVisibility(View.VISIBLE);
      batteryImage.setVisibility(View.VISIBLE);
      batteryPercentText.setVisibility(View.VISIBLE);
    }
    // Picks the first threshold greater than percent. For example, 45 gives index 5, the 50% icon,
    // and 3 gives index 0, the 5% icon. At 90 or more the index stops at 10, the 100% icon.
    int index = 0;
    while (index < MBB_BATTERY_LEVELS.length - 1) {
      if (percent < MBB_BATTERY_LEVELS[index]) {
        break;
      }
      index++;
    }
    if (index < MBB_BATTERY_ICONS.length) {
      batteryImage.setImageResource(MBB_BATTERY_ICONS[index]);
    }
    batteryPercentage.setText("" + percent);
    // Only positive readings are kept, so onDestroy never reports zero or -1.
    if (percent > 0) {
      batteryLevel = percent;
    }
    // Reports the first positive reading while the base-class batteryReportPending flag is set,
    // then clears the flag so later readings are not reported.
    if (batteryReportPending && percent > 0) {
      BiReporter.appendServiceDate("01102004", String.valueOf(percent));
      batteryReportPending = false;
    }
  }

  @Override
  protected void onDestroy() {
    // The last positive battery level is reported before teardown.
    if (batteryLevel > 0) {
      BiReporter.appendServiceDate("01202004", String.valueOf(batteryLevel));
    }
    super.onDestroy();
    LogUtils.logError(TAG, "--------------onDestroy-------------");
    if (presenterView != null) {
      // Detaches this view from the dual-connect presenter bound in initData.
      presenterView.unbind();
    }
    // Resets the shared OTA command state and device state to 0, and destroys the Dora presenter
    // if a connect created one.
    CommandState.COMMAND_STATE_BACK_OTA.setState(0);
    DeviceStateManager.getInstance().setState(0);
      if (mDoraManager != null) {
          mDoraManager.destroy();
      }
  }

  public void refreshState() {

  }
}
