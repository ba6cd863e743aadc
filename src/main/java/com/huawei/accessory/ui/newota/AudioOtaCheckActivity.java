/*
 * Checks a connected audio accessory for newer firmware, shows the current version and any version
 * found, and opens AudioOtaUpdateActivity to view or install one. initData reads the firmware
 * version from DeviceInfoManager and registers this screen as the callback of the shared
 * VersionChecker, whose onCheckResult and onAutoUpdate calls land here. The first onResume clicks
 * the check button itself. That click starts the check and posts checkRunnable, which polls every
 * 2 seconds until onCheckResult sets checkResultReady, then restores the UI and, if a new version
 * was found, clicks the new-version row to open the update screen. Flags for the link, a running
 * check, the settings screen and a pending update decide when the button is usable and when the
 * update screen may open.
 */
package com.huawei.accessory.ui.newota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseAudioOtaActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.ui.device.info.DeviceUiInfo;
import com.huawei.accessory.ui.mine.AutoUpdateSettingActivity;
import com.huawei.accessory.ui.newota.contract.UpdateContract;
import com.huawei.accessory.ui.newota.check.VersionChecker;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ThrottledClickListener;
import com.huawei.accessory.widget.SharkMultiLayerTextView;
import com.huawei.accessory.widget.SizeAnimation;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.lang.ref.WeakReference;

public class AudioOtaCheckActivity extends BaseAudioOtaActivity implements UpdateContract.UpdateView {
    private static final String TAG = AudioOtaCheckActivity.class.getSimpleName();
    private ImageView deviceThumb;
    private HwProgressIndicator progressIndicator;
    private TextView findNewVersionDes;
    private SharkMultiLayerTextView currentVersionView;
    private SharkMultiLayerTextView newVersionView;
    private TextView checkUpdateButton;
    private HwAdvancedCardView currentVersionCard;
    private HwAdvancedCardView newVersionCard;
    private View progressBottomSpace;
    private FrameLayout progressLayout;
    private View progressTopSpace;
    private ViewStub navigationIconStub;
    private HwImageView navigationIcon;
    private TextView titleView;
    private ViewStub menuIconStub;
    private HwImageView menuIcon;
    private HwColumnLinearLayout columnLayout;

    /**
     * Shared VersionChecker singleton; set up in initData, released in onDestroy and cleared there
     * only when this screen was closed through finish.
     */
    private VersionChecker otaManager;
    /**
     * Empty until the device reports a firmware version; while it is empty the current-version row
     * ignores clicks.
     */
    private String currentVersion = "";
    private String newVersion;
    /**
     * Id of the found update; emptied at each check start, so an empty value after a result means
     * the device already has the latest version.
     */
    private String newVersionId;
    /**
     * Request code for the update screen; its result codes 2 and 3 are handled in
     * onActivityResult.
     */
    private final int requestCodeUpdate = 1;
    private final int requestCodeSettings = 2;
    /**
     * Set by finish so onDestroy can tell an explicit close from a destroy by the system.
     */
    private boolean finishing = false;
    /**
     * While true, onResume starts a check, and checkRunnable opens the update screen by itself
     * once a result with a new version arrives.
     */
    private boolean autoCheckPending = true;
    /**
     * Set once a check starts and kept across recreation, so onResume does not start the automatic
     * check again.
     */
    private boolean newVersionChecked = false;


    /**
     * Written by onCheckResult and read by checkRunnable, which keeps polling while it is false.
     */
    private boolean checkResultReady = false;
    /**
     * Set when a new version is found; it lets the update screen open after the settings screen
     * returns if the automatic open was blocked meanwhile.
     */
    private boolean pendingUpdate = false;
    /**
     * While true, clicks on the new-version row are ignored.
     */
    private boolean settingsOpened = false;
    private String productId;

    private boolean sppConnected = false;
    /**
     * True from startCheckUpdate until onCheckResult.
     */
    private boolean checking = false;

    @Override
    public void onSppConnectionChanged(boolean isSppConnected) {
        LogUtils.logInfo(TAG, " onSppConnectionState   sppConnected = " + isSppConnected + "  isChecking= " + checking);
        sppConnected = isSppConnected;
        // The button is usable only with the link up and no check running; a reconnect during a
        // check keeps it disabled until checkRunnable re-enables it after the result.
        if (!checking && isSppConnected) {
            checkUpdateButton.setEnabled(true);
            checkUpdateButton.setClickable(true);
        } else {
            checkUpdateButton.setEnabled(false);
            checkUpdateButton.setClickable(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_ota_check;
    }

    @Override
    protected void initViews() {
        deviceThumb = findViewById(R.id.iv_device_thumb);
        progressIndicator = findViewById(R.id.hwindicator_large);
        findNewVersionDes = findViewById(R.id.tv_audio_ota_find_new_version_des);
        currentVersionCard = findViewById(R.id.ota_current_version_simple_info);
        newVersionCard = findViewById(R.id.ota_new_version_simple_info);
        currentVersionView = findViewById(R.id.layout_current_version);
        newVersionView = findViewById(R.id.layout_new_version);
        newVersionView.setMsgVisibility(View.VISIBLE);
        checkUpdateButton = findViewById(R.id.btn_audio_check_update);
        progressLayout = findViewById(R.id.layout_ota_check_progress);
        progressTopSpace = findViewById(R.id.progress_top_space_view);
        progressBottomSpace = findViewById(R.id.progress_bottom_space_view);

//初始化导航图标
        navigationIconStub = (ViewStub) findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // Once inflated, the stub is replaced in the hierarchy and findViewById returns null, so
        // inflate runs only while the stub is still present.
        if (navigationIconStub != null) {
            navigationIconStub.inflate();
        }
        navigationIcon = (HwImageView) findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(getResources().getString(R.string.accessory_check_upgrade));

//初始化Menu Icon
        menuIconStub = (ViewStub) findViewById(R.id.hwappbarpattern_menu_icon_container);
        if (menuIconStub != null) {
            menuIconStub.inflate();
        }
        menuIcon = (HwImageView) findViewById(R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_settings);
        menuIcon.setVisibility(View.VISIBLE);
        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));

        columnLayout = (HwColumnLinearLayout) findViewById(R.id.hw_colum_ll);
        if (DensityUtils2.isLandscapePad(this) && !DensityUtils2.getMagicWinEnabled()) {
            DensityUtils2.setMargins(columnLayout, 12, 0, 12, 0);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("productId");
        }
        // The indicator starts hidden; startCheckUpdate shows it.
        progressIndicator.setVisibility(View.GONE);
        progressIndicator.setWaitingAnimationEnabled(true);
        otaManager = VersionChecker.getInstance();
        otaManager.setCallback(this);
        // With no device serial the screen asks to close, though the remaining steps of initData
        // still run.
        if (TextUtils.isEmpty(DeviceInfoManager.getInstance().getDeviceSn())) {
            finish();
        }
        // Stops any check still running in the shared checker before this screen starts its own.
        otaManager.cancelCheck();
        currentVersion = DeviceInfoManager.getInstance().getFirmwareVersion(DeviceInfoManager.getInstance().getDeviceSn());
        if (!TextUtils.isEmpty(currentVersion)) {
            // The version is passed to the checker through setProductId; onAutoUpdate does the
            // same when the version arrives later.
            otaManager.setProductId(currentVersion);
            currentVersionView.setTitleText(getString(R.string.accessory_ota_versiontext_beginning, currentVersion), true);
        } else {
            LogUtils.logInfo(TAG, "设备版本号为空，等待设备返回");
            // No version yet: the checker is marked pending and the button stays disabled at 0.38
            // alpha until onAutoUpdate gets a version.
            otaManager.markUpdatePending();
            checkUpdateButton.setEnabled(false);
            checkUpdateButton.setClickable(false);
            checkUpdateButton.setAlpha(0.38f);
        }
        LogUtils.logInfo(TAG, " initData   currentVersion = " +currentVersion);

        // The intent extra takes precedence; the product id from DeviceInfoManager is the
        // fallback.
        if (productId == null) {
            productId = DeviceInfoManager.getInstance().getProductId();
        }
        DeviceUiInfo deviceInfo = TextFormatter.getDeviceUiInfo(productId, this);
        // For devices whose UI info has no settings, the icon is hidden but keeps its space.
        if (!deviceInfo.supportsSettings()) {
            menuIcon.setVisibility(View.INVISIBLE);
        }
        deviceThumb.setImageResource(deviceInfo.getImageResId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: on the first resume this is true and not false, so the button is clicked; once
        // startCheckUpdate has set newVersionChecked, later resumes give false and no new check
        // starts.
        autoCheckPending = autoCheckPending && !newVersionChecked;
        if (autoCheckPending) {
            checkUpdateButton.performClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through finish, so onDestroy also clears the shared checker.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void setListeners() {
        checkUpdateButton.setOnClickListener(this::onCheckUpdateClick);
        currentVersionView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // No action until a current version is known.
                if (TextUtils.isEmpty(currentVersion)) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
                // Current-version mode: the update screen gets the checker's download path and
                // device MAC under the "ersionId" and "size" keys, with isCurrent true.
                intent.putExtra("ersionId", otaManager.getDownloadPath());
                intent.putExtra("version", currentVersion);
                intent.putExtra("size", otaManager.getDeviceMac());
                intent.putExtra("isCurrent", true);
                intent.putExtra("productId", productId);
                startActivity(intent);
                BiReporter.appendServiceDate("oper_key", "11301007");
            }
        });
        newVersionView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Ignored until a new version id exists, and while the settings screen is open.
                if (TextUtils.isEmpty(newVersionId) || settingsOpened) {
                    return;
                }
                // Cleared so that the return from settings does not open the update screen a
                // second time.
                pendingUpdate = false;
                startActivityForResult(buildUpdateIntent(), requestCodeUpdate);
                BiReporter.appendServiceDate("oper_key", "11301006");
            }
        });
        menuIcon.setOnClickListener(this::onSettingsClick);
        navigationIcon.setOnClickListener(this::onBackClick);
    }

    private void onCheckUpdateClick(View view) {
        BiReporter.appendServiceDate("oper_key", "11301001");
        DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
        // Reset before posting so checkRunnable waits for this check's result and not an earlier
        // one.
        checkResultReady = false;
        handler.postDelayed(checkRunnable, 0);
        // The progress area grows over 500 ms and the indicator fades in over 100 ms;
        // startCheckUpdate then shows the indicator and starts the check.
        animateView(progressIndicator, 288, 288, 500, 0, 1, 100);
        animateView(progressLayout, 288, 288, 500, 1, 1, 100);
        animateView(deviceThumb, 120, 120, 500, 1, 1, 100);
        animateView(progressTopSpace, 0, 0, 500, 1, 1, 100);
        animateView(progressBottomSpace, 24, 120, 500, 1, 1, 100);
        startCheckUpdate();
    }

    private void onSettingsClick(View view) {
        // Blocks the new-version row until onActivityResult receives the settings result.
        settingsOpened = true;
        Intent intent = new Intent(this, AutoUpdateSettingActivity.class);
        intent.putExtra("currentMac", DeviceInfoManager.getInstance().getDeviceSn());
        startActivityForResult(intent, requestCodeSettings);
        BiReporter.appendServiceDate("oper_key", "11302006");
    }

    private void onBackClick(View view) {
        finish();
    }

    private Intent buildUpdateIntent() {
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", newVersionId);
        // Version and size come from the OTA info in DeviceInfoManager, not from the newVersion
        // field.
        intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
        intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
        intent.putExtra("isCurrent", false);
        intent.putExtra("productId", productId);
        return intent;
    }

    @Override
    public void onNewVersionInfo(String info) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the update screen stops checking and shows the found version again,
        // shrinking the progress area within 10 ms while the indicator fades out and ends up gone.
        if (requestCode == requestCodeUpdate && resultCode == 2) {
            otaManager.cancelCheck();
            // Without both an id and a version there is nothing to show, and the layout stays as
            // it is.
            if (TextUtils.isEmpty(newVersionId) || TextUtils.isEmpty(newVersion)) {
                return;
            }
            findNewVersionDes.setText(getString(R.string.accessory_audio_ota_find_new_version));
            newVersionCard.setVisibility(View.VISIBLE);
            newVersionView.setTitleText(getString(R.string.accessory_ota_versiontext_beginning, newVersion), true);
            animateView(progressIndicator, 168, 168, 10, 1, 0, 10);
            animateView(progressLayout, 168, 168, 10, 1, 1, 10);
            animateView(deviceThumb, 168, 168, 10, 1, 1, 10);
            animateView(progressTopSpace, 16, 120, 10, 1, 1, 10);
            animateView(progressBottomSpace, 32, 120, 10, 1, 1, 10);
        } else if (requestCode == requestCodeUpdate && resultCode == 3) {
            finish();
        } else if (requestCode == requestCodeSettings) {
            settingsOpened = false;
            // If a check found a version while settings were open, the automatic open was skipped
            // and pendingUpdate is still set, so the update screen opens now.
            if (pendingUpdate && !TextUtils.isEmpty(newVersionId)) {
                pendingUpdate = false;
                startActivityForResult(buildUpdateIntent(), requestCodeUpdate);
            }
        } else {
            LogUtils.logDebug(TAG, "onActivityResult Invalid result");
        }
    }

    private void startCheckUpdate() {
        LogUtils.logInfo(TAG, " ------ start to  checkUpdate ------");
        // checking keeps onSppConnectionChanged from re-enabling the button during the check.
        checking = true;
        newVersionChecked = true;
        findNewVersionDes.setText(getString(R.string.accessory_audio_ota_update_checking));
        findNewVersionDes.setVisibility(View.VISIBLE);
        checkUpdateButton.setEnabled(false);
        checkUpdateButton.setClickable(false);
        checkUpdateButton.setAlpha(0.38f);
        currentVersionCard.setEnabled(false);
        newVersionCard.setVisibility(View.GONE);
        // Cleared so that a result without an id sends checkRunnable into the latest-version
        // branch.
        newVersionId = "";
        otaManager.startCheck();
        progressIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSppMessage(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // 记录的设备版本号与缓存不一致时，重置为等待状态
        if (msg.getCode() == 16385
            && !TextUtils.isEmpty(currentVersion)
            && !currentVersion.equalsIgnoreCase(
                DeviceInfoManager.getInstance().getFirmwareVersion(DeviceInfoManager.getInstance().getDeviceSn()))) {
            otaManager.markUpdatePending();
        }
        // Each non-null message goes to the checker first, then to the base handler.
        otaManager.onEvent(msg);
        super.handleEventMessage(msg);
    }

    @Override
    public void onAutoUpdate() {
        String version = DeviceInfoManager.getInstance()
            .getFirmwareVersion(DeviceInfoManager.getInstance().getDeviceSn());
        LogUtils.logInfo(TAG, "onCurrentVersion " + version);
        // An empty version leaves the button disabled and the old title shown.
        if (!TextUtils.isEmpty(version)) {
            currentVersion = version;
            otaManager.setProductId(currentVersion);
            currentVersionView.setTitleText(getString(R.string.accessory_ota_versiontext_beginning, version), true);
            // Re-enabled here whatever the value of sppConnected.
            checkUpdateButton.setEnabled(true);
            checkUpdateButton.setClickable(true);
            checkUpdateButton.setAlpha(1f);
        } else {
            LogUtils.logError(TAG, "获取设备版本号失败！");
        }
    }

    @Override
    public void onCheckResult(boolean hasNewVersion, String newVersion) {
        LogUtils.logError(TAG,
            " ------  onCheckResult    hasNewVersion= " + hasNewVersion + " newVersionCode = " + newVersion);
        checking = false;
        if (hasNewVersion) {
            // Example: hasNewVersion true with an empty newVersion takes the id and version from
            // the checker's getProductId and getCurrentVersion and marks a download as running; a
            // non-empty newVersion takes the id from the OTA info and clears that mark.
            if (TextUtils.isEmpty(newVersion)) {
                newVersionId = otaManager.getProductId();
                newVersion = otaManager.getCurrentVersion();
                DeviceInfoManager.getInstance().setDownloading(true);
            } else {
                DeviceInfoManager.getInstance().setDownloading(false);
                newVersionId = DeviceInfoManager.getInstance().getOtaInfo().getVersionId();
            }
            // Lets the settings result open the update screen if the automatic open is blocked.
            pendingUpdate = true;
        } else {
            newVersionCard.setVisibility(View.GONE);
        }
        // The parameter may have been replaced above, so in the empty case the field gets the
        // checker's version.
        this.newVersion = newVersion;
        checkResultReady = true;
        // A new version makes checkRunnable open the update screen by itself; no new version
        // leaves the automatic path off.
        autoCheckPending = hasNewVersion;
    }

    @Override
    public void finish() {
        super.finish();
        // Recorded so that onDestroy clears the shared checker only after an explicit close.
        finishing = true;
    }

    @Override
    protected void onDestroy() {
        // clearInstance runs only after an explicit finish. Removing the callback stops polling from
        // touching views after destroy.
        otaManager.release();
        if (finishing) {
            otaManager.clearInstance();
        }
        // Drops any queued poll so checkRunnable does not run after destroy.
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BiReporter.flushServiceData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the status text, the found version and id, and whether a check has started;
        // onRestoreInstanceState puts them back.
        String checkState = findNewVersionDes.getText().toString();
        if (!TextUtils.isEmpty(checkState)) {
            outState.putString("update_state", checkState);
        }
        if (!TextUtils.isEmpty(newVersion)) {
            outState.putString("new_version", newVersion);
        }
        if (!TextUtils.isEmpty(newVersionId)) {
            outState.putString("new_version_id", newVersionId);
        }
        outState.putBoolean("new_version_checked", newVersionChecked);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String state = savedInstanceState.getString("update_state");
        String version = savedInstanceState.getString("new_version");
        String versionId = savedInstanceState.getString("new_version_id");
        if (!TextUtils.isEmpty(state)) {
            findNewVersionDes.setText(state);
        }
        if (!TextUtils.isEmpty(versionId)) {
            newVersionId = versionId;
        }
        if (!TextUtils.isEmpty(version)) {
            newVersion = version;
            newVersionCard.setVisibility(View.VISIBLE);
            newVersionView.setTitleText(getString(R.string.accessory_ota_versiontext_beginning, version), true);
        }
        // The button is re-enabled only if the link is already known to be up.
        if (sppConnected) {
            checkUpdateButton.setEnabled(true);
            checkUpdateButton.setClickable(true);
            checkUpdateButton.setAlpha(1f);
        }
        // Restored before onResume runs, so the automatic check does not start again after
        // recreation.
        newVersionChecked = savedInstanceState.getBoolean("new_version_checked");
        super.onRestoreInstanceState(savedInstanceState);
    }

    // 每 2 秒轮询一次，直到检查结果返回
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Until onCheckResult sets the flag, the runnable tries again in 2000 ms.
            if (!checkResultReady) {
                handler.postDelayed(this, 2000);
                return;
            }
            currentVersionCard.setEnabled(true);
            // The screen opens by itself only once per result; the row's own checks still skip it
            // while settings are open, leaving pendingUpdate for onActivityResult.
            if (autoCheckPending) {
                autoCheckPending = false;
                newVersionView.performClick();
            }
            // An empty id means no update: the latest-version text is shown and the progress area
            // shrinks, with the indicator fading from 1 to 0 and ending up gone.
            if (TextUtils.isEmpty(newVersionId)) {
                findNewVersionDes.setText(getString(R.string.accessory_current_lasted_version));
                animateView(progressIndicator, 168, 168, 500, 1, 0, 100);
                animateView(progressLayout, 168, 168, 500, 1, 1, 100);
                animateView(deviceThumb, 168, 168, 500, 1, 1, 100);
                animateView(progressTopSpace, 16, 120, 500, 1, 1, 10);
                animateView(progressBottomSpace, 32, 120, 500, 1, 1, 10);
            }
            LogUtils.logInfo(TAG, " onCheckResult   isSppConnected = " + sppConnected);
            if (sppConnected) {
                checkUpdateButton.setEnabled(true);
                checkUpdateButton.setClickable(true);
                checkUpdateButton.setAlpha(1f);
            }
            // Removes any copy still queued so the polling stops.
            handler.removeCallbacks(this);
        }
    };

    private CheckHandler handler = new CheckHandler(this);


    /**
     * Used only to post and remove checkRunnable; handleMessage does nothing, and the activity is
     * held only through a weak reference.
     */
    static class CheckHandler extends Handler {
        WeakReference activityRef;
        public CheckHandler(AudioOtaCheckActivity activity) {
            activityRef = new WeakReference(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        }
    }
    /**
     * Runs a resize through SizeAnimation and an alpha fade from alphaAfter to alphaEndAfter
     * together, both held at their end state. Example: (progressIndicator, 168, 168, 500, 1, 0,
     * 100) resizes over 500 ms while fading out within 100 ms, then sets the view GONE.
     */
    private void animateView(
        final View v, int widthDpAfter, int heightDpAfter, long resizeTimeMs, float alphaAfter, float alphaEndAfter,
        long alphaTimesMs) {
        SizeAnimation anim = new SizeAnimation(v, widthDpAfter, heightDpAfter);
        anim.setDuration(resizeTimeMs);
        anim.setFillAfter(true);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(anim);
        AlphaAnimation alpha = new AlphaAnimation(alphaAfter, alphaEndAfter);
        alpha.setDuration(alphaTimesMs);
        alpha.setFillAfter(true);
        as.addAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A view that starts from alpha 0 keeps its current visibility.
                if (alphaAfter != 0) {
                    v.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (alphaEndAfter == 0) {
                    v.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(as);
    }
}
