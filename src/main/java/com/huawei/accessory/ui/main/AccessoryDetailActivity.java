/*
 * Detail page for one headset, built from the launching intent's extras, with a MainPresenter that
 * reports back through the DeviceStateCallback methods. The SPP connection hooks all go through
 * onConnectState. That method switches the connection label, progress bar and battery group, and
 * on connect asks the presenter for device info, battery and a new version. onOtaVersionChecked
 * records hasNewVersion, which decides whether the update check button passes version extras on.
 * Screens of the host app are opened through startHostActivity. finish unregisters and releases
 * the presenter. initView has to run before initData and initListener, because both use the views
 * it looks up.
 */
package com.huawei.accessory.ui.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.PowerGroupWidget;
import com.huawei.accessory.widget.PowerWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;

import java.util.Locale;

/**
 * Detail page of the 004O earbuds, which MainActivity opens with the host's extras (productId,
 * mac, deviceId, deviceName, region, registered, TEST=false). It shows the link and the battery of
 * each earbud and the case, reconnects the headset, checks for updates, opens help, the host's
 * device settings, deletes the device and opens the forum.
 */
public class AccessoryDetailActivity extends BaseDeviceDetailActivity implements DeviceStateCallback {
    private static final String TAG = "AccessoryDetailActivity";

    private MainPresenter presenter;
    private ImageView navigationIcon;
    private ImageView menuIcon;
    private TextView titleView;
    private ImageView logoImage;
    private ConnectionLabel connectStateLabel;
    private ConnectionLabel connectionSettingLabel;
    private ProgressBar connectProgressBar;
    private PowerGroupWidget powerGroup;
    private PowerWidget leftPowerWidget;
    private PowerWidget rightPowerWidget;
    private PowerWidget boxPowerWidget;
    private CarButtonWidget updateCheckButton;
    private CarButtonWidget helpButton;
    private MoreMenuPopup moreMenu;
    private DialogBuilder deleteDialog;
    private String productId;
    private String deviceId;
    private String deviceName;
    private String region;
    /**
     * Set only by onOtaVersionChecked. While true, the update check button also passes the current
     * OTA info's version id, version and size to AudioOtaCheckActivity, with isHaveNewVersion set
     * to true.
     */
    private boolean hasNewVersion = false;

    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_detail;
    }

    @Override
    protected void initView() {
        // The menu is created here so that initListener can attach its click listener to it.
        moreMenu = new MoreMenuPopup(this, "004O");
        ViewGroup appBar = findViewById(R.id.main_appbar);
        // A ViewStub can be inflated only once, so the navigation and menu icons are looked up
        // inside the views that inflate returns, not in the app bar itself.
        View navigationView = ((ViewStub) appBar.findViewById(R.id.hwappbarpattern_navigation_icon_container)).inflate();
        navigationIcon = navigationView.findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        titleView = appBar.findViewById(R.id.hwappbarpattern_title);
        View menuView = ((ViewStub) appBar.findViewById(R.id.hwappbarpattern_menu_icon_container)).inflate();
        menuIcon = menuView.findViewById(R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_menu_more);
        logoImage = findViewById(R.id.iv_device_logo);
        connectStateLabel = findViewById(R.id.tvConnectionState);
        connectionSettingLabel = findViewById(R.id.tvConnectionSetting);
        connectProgressBar = findViewById(R.id.connect_progressBar);
        powerGroup = findViewById(R.id.powerGroup);
        leftPowerWidget = findViewById(R.id.tabLeft);
        rightPowerWidget = findViewById(R.id.tabRight);
        boxPowerWidget = findViewById(R.id.tabBox);
        updateCheckButton = findViewById(R.id.actionUpdateCheck);
        helpButton = findViewById(R.id.actionHelp);
    }

    @Override
    protected void initData() {
        // The extras may be missing; a missing productId or deviceName just skips the picture or
        // the title below.
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("deviceName");
        region = intent.getStringExtra("region");
        if (!TextUtils.isEmpty(productId)) {
            PicassoUtils.loadProductImage(logoImage, productId, intent.getStringExtra("subProdId"));
        }
        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }
        // As on the other pages, the host's device service is bound only when MainActivity sent
        // TEST=false.
        if (!intent.getBooleanExtra("TEST", true)) {
            RemoteServiceManager.getInstance().register(this);
        }
        // The presenter is created after the extras are read, so it gets this page's mac, product
        // id, device id and registration flag. Its base presenter is then handed to the base
        // activity.
        presenter = new MainPresenter(this);
        presenter.setMac(mac);
        presenter.setProductId(productId);
        presenter.setDeviceId(deviceId);
        presenter.setRegistered(intent.getBooleanExtra("registered", false));
        setBasePresenter(presenter.getBasePresenter());
        // Auto connect is turned off for this page; the tap on the connection label calls
        // reconnect instead.
        presenter.setAutoConnect(false);
        // Stores this device's id and product id in the shared DeviceInfoManager singleton.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
    }

    @Override
    protected void initListener() {
        navigationIcon.setOnClickListener(view -> goBack());
        menuIcon.setOnClickListener(view -> moreMenu.showMenu(menuIcon));
        connectionSettingLabel.setOnClickListener(view -> reconnect());
        // Opens the update check page for this mac and product, whether or not a new version is
        // known.
        updateCheckButton.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
            intent.putExtra("mac", mac);
            intent.putExtra("productId", productId);
            if (hasNewVersion) {
                intent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
                intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
                intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
                intent.putExtra("isHaveNewVersion", true);
            }
            startActivity(intent);
        });
        // Opens the host app's FAQ screen, in the package named by DeviceInfoManager. If that
        // screen is missing, startHostActivity logs it and nothing opens.
        helpButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(DeviceInfoManager.getInstance().getAppPackageName(),
                    "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
            intent.putExtra("prodId", productId);
            intent.putExtra("faqFlag", 2);
            intent.putExtra("faqTitle", deviceName);
            intent.putExtra("offeringCode", TypeUtils.getOfferingCode(productId));
            startHostActivity(intent, -1);
        });
        // One listener handles every item of the more menu, picked by view id; unknown ids are
        // only logged.
        moreMenu.setListener(view -> {
            int id = view.getId();
            if (id == R.id.tvDeviceSet) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(DeviceInfoManager.getInstance().getAppPackageName(),
                        "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                intent.putExtra("mac", mac);
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("device_new_name", deviceName);
                intent.putExtra("FirmwareVersion", DeviceInfoManager.getInstance().getFirmwareVersion(mac));
                // Request code 20 is the one onActivityResult checks to pick up a renamed device.
                startHostActivity(intent, 20);
            } else if (id == R.id.accessoryDeviceDelete) {
                showDeleteDialog();
            } else if (id == R.id.tvClub) {
                // The forum page opens only when a forum domain is configured; with an empty
                // domain the tap does nothing.
                String domain = com.huawei.accessory.utils.CommonUtils.getDomain(this, "domain_ailife_forum_logout");
                if (!TextUtils.isEmpty(domain)) {
                    startHostActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(domain + "/forum-3650-1.html")), -1);
                }
            } else {
                LogUtils.logError(TAG, "not support menu id " + id);
            }
        });
    }

    /**
     * A negative request code starts the screen without waiting for a result. A missing target
     * screen throws ActivityNotFoundException, which is caught and logged, so the page stays open.
     */
    private void startHostActivity(Intent intent, int requestCode) {
        try {
            if (requestCode < 0) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.logError(TAG, "activity not found " + intent.getComponent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host's settings screen returns the new name of the device.
        if (requestCode == 20 && data != null && !TextUtils.isEmpty(data.getStringExtra("device_name"))) {
            deviceName = data.getStringExtra("device_name");
            titleView.setText(deviceName);
        }
    }

    /**
     * Returns silently without an adapter or with an invalid mac. If Bluetooth is off, it opens
     * the system Bluetooth settings. A bonded headset is reconnected over its profiles, and an
     * unbonded one goes to pairing under deviceName.
     */
    private void reconnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        if (!adapter.isEnabled()) {
            startHostActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), -1);
            return;
        }
        if (adapter.getRemoteDevice(mac).getBondState() == BluetoothDevice.BOND_BONDED) {
            LogUtils.logInfo(TAG, "reconnect");
            BluetoothDeviceManager.getInstance().connectWithProfiles(mac);
        } else {
            startPairing(deviceName);
        }
    }

    /**
     * Any dialog still showing is dismissed before a new one is built, so at most one delete
     * dialog is on screen.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        // Not cancelable, so only the cancel or delete button closes it.
        deleteDialog = new AlertDialogBuilder(this)
                .setTitle(getString(R.string.accessory_audio_delete_device_title))
                .setMessage(getString(R.string.accessory_audio_delete_device))
                .setCancelable(false)
                .addButton(getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> dialog.dismiss())
                .addButton(getString(R.string.accessory_audio_delete),
                        getResources().getColor(R.color.emui_color_handup), this::confirmDelete)
                .create();
        deleteDialog.show();
    }

    /**
     * The dialog is dismissed before the delete request is sent.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onSuccess code = " + code);
                // On success the presenter's stored data for the device is cleared. finish goes
                // through runOnUiThread, so it runs on the main thread whatever thread the
                // callback comes on.
                presenter.clearDeviceData();
                runOnUiThread(() -> finish());
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onFailure code = " + code + ",msg = " + msg);
                ToastUtil.showShortToastText(getString(R.string.accessory_audio_delete_device_failed));
            }
        });
    }

    /**
     * Back to the host's home page of the region the host gave, or just closes the page.
     */
    private void goBack() {
        // For example, region "oversea" opens OverseaMainActivity and any other non-empty region
        // opens MainActivity. An empty region just closes the page.
        if (!TextUtils.isEmpty(region)) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "oversea".equals(region)
                    ? "com.huawei.smarthome.commoversea.ui.OverseaMainActivity"
                    : "com.huawei.smarthome.activity.MainActivity");
            // With CLEAR_TOP, if the home activity is already in the task, the activities above it
            // are closed and it comes to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startHostActivity(intent, -1);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the navigation icon.
        goBack();
    }

    @Override
    public void onConnectState(boolean isConnected) {
        // Keeps the base activity's connected flag in step with the labels shown.
        connected = isConnected;
        connectStateLabel.setConnectState(isConnected);
        connectionSettingLabel.setConnectState(isConnected);
        powerGroup.setConnectState(isConnected);
        // The progress bar is hidden in both states; onSppConnectStarted shows it again
        // afterwards.
        connectProgressBar.setVisibility(View.GONE);
        if (isConnected) {
            // Each connect starts fresh queries for device info, battery and a new version; their
            // answers come back through the update and onOtaVersionChecked callbacks.
            presenter.queryDeviceInfo();
            presenter.queryBattery();
            presenter.checkNewVersion();
            connectionSettingLabel.setVisibility(View.GONE);
            powerGroup.setVisibility(View.VISIBLE);
        } else {
            powerGroup.setVisibility(View.GONE);
            // When disconnected, the update badge is hidden along with the battery group, and the
            // connection label is shown so the user can tap to reconnect.
            updateCheckButton.setIsShowUpdate(false);
            connectionSettingLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSppConnectStarted() {
        // Runs onConnectState(false) first to reset the views to the disconnected look. It then
        // hides the label and shows the progress bar; doing this in the other order would undo
        // both changes.
        onConnectState(false);
        connectionSettingLabel.setVisibility(View.GONE);
        connectProgressBar.setVisibility(View.VISIBLE);
        connectStateLabel.setText(getString(R.string.accessory_connecting));
    }

    @Override
    protected void onSppConnected() {
        // The device state is reset before onConnectState(true), so the queries it starts fill a
        // clean state.
        presenter.resetDeviceState();
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() {
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        onConnectState(false);
    }

    @Override
    public void updateLeftBattery(boolean charging, int percent) {
        // Each earbud and the case have their own widget, and each gets its percent and charging
        // flag.
        leftPowerWidget.setPower(percent, charging);
    }

    @Override
    public void updateRightBattery(boolean charging, int percent) {
        rightPowerWidget.setPower(percent, charging);
    }

    @Override
    public void updateBoxBattery(boolean charging, int percent) {
        boxPowerWidget.setPower(percent, charging);
    }

    @Override
    public void onOtaVersionChecked(boolean hasNew, String version) {
        // Both the badge and the flag follow every check, so a later check without a new version
        // clears them again.
        updateCheckButton.setIsShowUpdate(hasNew);
        hasNewVersion = hasNew;
    }

    @Override
    public void showOtaUpdate(String size, String version, String versionId, boolean isSilent) {
        // Falls back to the product id when the host gave no device name.
        String name = TextUtils.isEmpty(deviceName) ? productId : deviceName;
        // The reminder text takes version, name and size in that order. Locale.ROOT keeps the
        // formatting the same under every system locale.
        String message = String.format(Locale.ROOT, getString(R.string.accessory_newversion_dialog_remind_str),
                version, name, size);
        new AlertDialogBuilder(this)
                .setTitle(getString(R.string.accessory_check_upgrade))
                .setMessage(message + "\n" + TextFormatter.of("004O", this).format(""))
                .addButton(getString(R.string.accessory_info_detail),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
                    intent.putExtra("ersionId", versionId);
                    intent.putExtra("version", version);
                    intent.putExtra("size", size);
                    // The update page is opened with isCurrent false, together with the version
                    // this dialog offered.
                    intent.putExtra("isCurrent", false);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                })
                .addButton(getString(R.string.accessory_leter),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void finish() {
        // presenter is null when finish runs before initData has created it.
        if (presenter != null) {
            // registerListeners removes the presenter's state and battery listeners.
            presenter.registerListeners();
            presenter.release();
        }
        // An open popup is dismissed so it is not left attached to a finishing activity.
        if (moreMenu != null && moreMenu.isMenuShowing()) {
            moreMenu.dismissMenu();
        }
        super.finish();
    }
}
