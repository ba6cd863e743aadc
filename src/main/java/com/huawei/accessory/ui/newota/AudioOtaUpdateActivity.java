/*
 * An activity screen that shows one firmware version's changelog, size and state, and drives its
 * download, install, cancel and retry. It works with the singleton OtaUpdateController presenter,
 * which calls back into the OtaView methods here. The type string kept in DeviceInfoManager
 * ("OTA_NORMAL", "OTA_DOWNLOAD", "OTA_UPDATE" or "OTA_FINISH") is the shared state. It decides the
 * update button's label and click action, the back action, and what is saved across recreation.
 * initData and setListeners use the views looked up in initViews, so those lookups must run first.
 * Dialogs are built from kept builders so onConfigurationChanged can rebuild them.
 */
package com.huawei.accessory.ui.newota;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseAudioOtaActivity;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.hota.task.HotaUpdateHelper;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.ui.newota.check.OtaUpdateController;
import com.huawei.accessory.ui.newota.contract.OtaContract;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.ui.device.info.DeviceUiInfo;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.RatioScheduler;
import com.huawei.accessory.utils.ThemeHelper;
import com.huawei.accessory.utils.bean.NotifyFileBean;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.ProgressDialog;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The OtaView methods below are the presenter's entry points into the screen. Most of them set the
 * shared type string before calling updateButtonState, because the button's label is read from
 * that string.
 */
public class AudioOtaUpdateActivity extends BaseAudioOtaActivity implements OtaContract.OtaView {
    private static final String LOG_TAG = "AudioOtaUpdateActivity";

    private TextView tipsText;

    private TextView versionSizeText;

    private TextView autoUpdateOptionText;

    private HwImageView navIcon;

    private TextView updateStateText;

    private String productId;

    private HwProgressIndicator progressIndicator;

    private TextView progressNumText;

    private TextView versionText;

    private TextView changelogEmptyText;

    private TextView updateButton;

    private ImageView deviceThumb;

    private FrameLayout progressLayout;

    private OtaUpdateController presenter;

    private LinearLayout bottomButtonLayout;

    private ChangeLogAdapter changelogAdapter;

    private NumberFormat percentFormat;

    private NumberFormat numberFormat;

    /**
     * Holds the last value passed to onSppConnectionChanged. updateButtonState only enables the
     * button when this is true, so the button stays disabled until a connection is reported.
     */
    private boolean sppConnected;

    /**
     * Set false by onUpdatePaused. While false, the update button and back both show the failure
     * dialog instead of the cancel confirmation, and the button stays disabled. resetView,
     * onDownloadStart and the success paths set it true again.
     */
    private boolean canCancel;

    private boolean isCurrentVersion;

    private String version;

    private String versionId;

    private boolean needDownload;

    private CardView warningCard;

    /**
     * The divisor used by onProgressChanged. It stays 0 until setMaxProgress is called, and while
     * it is 0 every progress change shows 0%.
     */
    private int progressMax;

    private HwCheckBox autoUpdateCheckBox;

    private TextView titleText;

    /**
     * Once onUpdateTimeout sets this, a disconnect during "OTA_UPDATE" no longer schedules
     * AutoUpdateRetryTask.
     */
    private boolean updateTimedOut;

    /**
     * True only when the timeout carried a non-empty reason other than the text "null". It picks
     * the success message variant in onUpdateSuccess.
     */
    private boolean timeoutHasReason;

    private LinearLayout autoUpdateOptionLayout;

    /**
     * Toggled by the auto-update checkbox, and passed to presenter.setAutoDownload when the user
     * starts an update.
     */
    private boolean silentUpdateOpen;

    private boolean supportsAutoUpdate;

    private RecyclerView changelogList;

    /**
     * Set only by finish(). onDestroy clears the presenter singleton only when this is true, so a
     * destroy caused by recreation keeps the presenter's state.
     */
    private boolean finishing;

    private LinearLayout versionSizeLayout;

    private AutoUpdateRetryTask autoUpdateRetryTask;

    private Handler handler;

    private FinishUpdateTask finishUpdateTask;

    /**
     * The time the success dialog was last shown. onUpdateSuccess ignores calls that arrive within
     * 5 seconds of it.
     */
    private long lastFinishTime;

    /**
     * Kept after build so onConfigurationChanged can build and show a fresh dialog with the same
     * message and buttons.
     */
    private DialogBuilder.ConfirmDialogBuilder updateDialogBuilder;

    private DialogBuilder updateDialog;

    private DialogBuilder cancelUpdateDialog;

    private DialogBuilder.ConfirmDialogBuilder cancelUpdateDialogBuilder;

    private ProgressDialog cancellingDialog;

    private ProgressDialog.ProgressDialogBuilder cancellingDialogBuilder;

    private Handler delayHandler;

    /**
     * Posted by showCancellingDialog with a 5 or 10 second delay. It calls cancel() rather than
     * dismiss() so the dialog's OnCancelListener runs; that listener resets the screen or finishes
     * it.
     */
    private Runnable cancellingDismissTask = new Runnable() {
        @Override
        public void run() {
            if (cancellingDialog != null && cancellingDialog.isShowing()) {
                cancellingDialog.cancel();
            }
        }
    };

    private int limitBattery = -1;

    /**
     * True only when restored from a bundle saved during download or install. setListeners then
     * skips the automatic click that would start the process again.
     */
    private boolean activityRestart;

    private ViewStub navIconStub;

    /**
     * Starts with cancel allowed and both auto-update flags on. initData may later turn the
     * auto-update flags off from the intent and the product info.
     */
    public AudioOtaUpdateActivity() {
        isCurrentVersion = false;
        needDownload = false;
        sppConnected = false;
        progressMax = 0;
        canCancel = true;
        updateTimedOut = false;
        timeoutHasReason = false;
        silentUpdateOpen = true;
        supportsAutoUpdate = true;
        finishing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is reset to "OTA_NORMAL" and the cancel flag cleared, then a saved type
        // overrides them. All of this happens before super.onCreate, so whatever that call
        // triggers already sees the restored type.
        DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
        CommandState.COMMAND_STATE_CANCEL_OTA.setState(0);
        if (savedInstanceState != null) {
            String otaType = savedInstanceState.getString("OTA_STATE");
            if (!TextUtils.isEmpty(otaType)) {
                DeviceInfoManager.getInstance().setOtaType(otaType);
            }
            // Bundle.getInt returns 0 and getBoolean returns false when the key is absent.
            // onSaveInstanceState writes these keys only while downloading or updating.
            limitBattery = savedInstanceState.getInt("LIMIT_BATTERY");
            activityRestart = savedInstanceState.getBoolean("activity_restart");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_ota_update;
    }

    @Override
    protected void initViews() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        warningCard = findViewById(R.id.layout_warning_info);
        tipsText = findViewById(R.id.tv_ota_tips);
        deviceThumb = findViewById(R.id.iv_device_thumb);
        progressLayout = findViewById(R.id.layout_ota_update_progress);
        // The thumbnail starts at 168dp. It shrinks to 77dp once the user starts an update from
        // the button.
        DensityUtils2.setLayoutSize(deviceThumb, DensityUtils2.dpToPx(168.0F), DensityUtils2.dpToPx(168.0F));
        progressIndicator = findViewById(R.id.hwindicator_large);
        progressNumText = findViewById(R.id.tv_progress_num);
        updateStateText = findViewById(R.id.tv_firmware_update_state);
        versionText = findViewById(R.id.tv_version_text);
        versionSizeText = findViewById(R.id.tv_version_size);
        versionSizeLayout = findViewById(R.id.version_size_layout);
        changelogEmptyText = findViewById(R.id.tv_audio_ota_new_version_des_empty);
        autoUpdateOptionLayout = findViewById(R.id.layout_allow_auto_update_option);
        bottomButtonLayout = findViewById(R.id.layout_bottom_update_button);
        autoUpdateCheckBox = findViewById(R.id.checkbox_allow_auto_update_option);
        changelogList = findViewById(R.id.rv_audio_ota_new_version_des);
        updateButton = findViewById(R.id.btn_update);
        autoUpdateOptionText = findViewById(R.id.auto_update_option_text);
        navIconStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // The stub must be inflated before the navigation icon lookup below, because that icon is
        // found by id after inflation. If it were not inflated, navIcon could be null and the next
        // line would fail.
        if (navIconStub != null) {
            navIconStub.inflate();
        }
        navIcon = findViewById(R.id.hwappbarpattern_navigation_icon);
        navIcon.setImageResource(R.drawable.ic_public_back);
        navIcon.setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.hwappbarpattern_title);
        titleText.setText(getResources().getString(R.string.accessory_check_upgrade));
        // Any country code other than the two listed ones gets the first auto-update text. Either
        // of those two codes gets the alternate string.
        if (!"OVERSEA".equalsIgnoreCase(CommonUtils.getCountryCode(this))
            && !"FOREIGNCLOUD".equalsIgnoreCase(CommonUtils.getCountryCode(this))) {
            autoUpdateOptionText.setText(R.string.nile_wifi_auto_sub);
        } else {
            autoUpdateOptionText.setText(R.string.nile_wifi_auto_sub_oversea);
        }
        // Posting defers the check until after layout, when getLineCount reflects the real
        // wrapping. A single-line text is aligned to the checkbox baseline; wrapped text keeps its
        // existing rules.
        autoUpdateOptionText.post(new Runnable() {
            @Override
            public void run() {
                if (autoUpdateOptionText.getLineCount() == 1) {
                    ViewGroup.LayoutParams layoutParams = autoUpdateOptionText.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams =
                                (RelativeLayout.LayoutParams) layoutParams;
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE,
                                R.id.checkbox_allow_auto_update_option);
                        autoUpdateOptionText.setLayoutParams(relativeLayoutParams);
                    }
                }
            }
        });
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData() {
        // The intent's product id wins, and DeviceInfoManager's current product is the fallback.
        // The same product id selects the DeviceUiInfo that supplies images, messages and
        // auto-update support.
        Intent intent = getIntent();
        if (null != intent) {
            productId = intent.getStringExtra("productId");
        }
        if (productId == null) {
            productId = DeviceInfoManager.getInstance().getProductId();
        }
        DeviceUiInfo uiinfo = TextFormatter.create(productId, this);
        supportsAutoUpdate = uiinfo.isAutoUpdateSupported();
        deviceThumb.setImageResource(uiinfo.getImageResId());
        presenter = OtaUpdateController.getInstance();
        presenter.setView(this);
        // Both formats follow the current locale. percentFormat turns battery levels into percent
        // text, and numberFormat re-renders progress digits for Arabic in setProgressText.
        percentFormat = NumberFormat.getPercentInstance(getResources().getConfiguration().locale);
        numberFormat = NumberFormat.getInstance(getResources().getConfiguration().locale);
        if (intent != null) {
            isCurrentVersion = intent.getBooleanExtra("isCurrent", false);
            versionId = intent.getStringExtra("ersionId");
            needDownload = intent.getBooleanExtra("need_download", false);
            silentUpdateOpen = intent.getBooleanExtra("isSilentUpdateOpen", true);
            // The auto-update option appears only for a new version when
            // presenter.checkAutoDownload() returns false and the product supports auto update.
            // The checkbox then starts from the intent's silent-update flag.
            if (!isCurrentVersion && !presenter.checkAutoDownload()) {
                if (!supportsAutoUpdate) {
                    autoUpdateOptionLayout.setVisibility(View.GONE);
                } else {
                    autoUpdateOptionLayout.setVisibility(View.VISIBLE);
                    DensityUtils2.setMargins(bottomButtonLayout, 0, 0, 0, 24);
                    if (silentUpdateOpen) {
                        autoUpdateCheckBox.setChecked(true);
                    } else {
                        autoUpdateCheckBox.setChecked(false);
                    }
                }
            }
        }
        progressIndicator.setVisibility(View.GONE);
        progressIndicator.setWaitingAnimationEnabled(false);
        changelogList.setVisibility(View.GONE);
        changelogEmptyText.setVisibility(View.GONE);

        // When isDownloading() is true the package is treated as already downloaded, so the
        // indicator starts full and the layout uses the smaller bottom margin of 24 instead of 32.
        if (!isCurrentVersion && DeviceInfoManager.getInstance().isDownloading()) {
            progressIndicator.setProgress(100);
            DensityUtils2.setMargins(progressLayout, 0, 16, 0, 24);
        } else {
            progressIndicator.setProgress(0);
            DensityUtils2.setMargins(progressLayout, 0, 16, 0, 32);
        }

        // The button starts disabled. It is enabled only after the changelog loads, and only if a
        // connection is also reported, because updateButtonState(true) also checks sppConnected.
        updateButtonState(false);

        version = getIntent().getStringExtra("version");
        versionText.setText(version);
        presenter.setFirmwarePath(version);

        String size = getIntent().getStringExtra("size");
        // An empty or missing size hides the size row with INVISIBLE, which keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(size)) {
            versionSizeText.setText(getString(R.string.accessory_audio_ota_size, size));
        } else {
            versionSizeLayout.setVisibility(View.INVISIBLE);
        }

        updateStateText.setVisibility(View.GONE);
        // A new version always fetches its changelog. The current version fetches one only when a
        // versionId came with the intent; otherwise the empty-changelog text is shown at once.
        boolean checkSource = true;
        if (isCurrentVersion) {
            titleText.setText(R.string.accessory_audio_ota_current_version);
            bottomButtonLayout.setVisibility(View.GONE);
            checkSource = !TextUtils.isEmpty(versionId);
        } else {
            titleText.setText(R.string.accessory_audio_ota_new_version);
        }
        if (checkSource) {
            // On load, a non-empty list is appended to the adapter, which is created once. The
            // layout manager reports that it can't scroll vertically. A null or empty list still
            // hides the empty text and shows the list.
            presenter.startFirmwareDownload(versionId, new HotaUpdateHelper.ChangeLogCallback() {
                @Override
                public void onChangeLogLoaded(List<String> changeLog) {
                    if (null != changeLog && changeLog.size() > 0) {
                        if (changelogAdapter == null) {
                            changelogAdapter = new ChangeLogAdapter();
                        }
                        changelogAdapter.addItems(changeLog);
                        changelogList.setAdapter(changelogAdapter);
                        LinearLayoutManager linearLayout = new LinearLayoutManager(AudioOtaUpdateActivity.this) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        changelogList.setLayoutManager(linearLayout);
                    }
                    changelogEmptyText.setVisibility(View.GONE);
                    changelogList.setVisibility(View.VISIBLE);
                    // Only a new version re-enables the button here. If its package is already
                    // downloaded, the thumbnail is swapped for the "already downloaded" text at
                    // 100%.
                    if (!isCurrentVersion) {
                        updateButtonState(true);
                        if (DeviceInfoManager.getInstance().isDownloading()) {
                            deviceThumb.setVisibility(View.GONE);
                            updateStateText.setText(R.string.accessory_audio_ota_alreay_download);
                            updateStateText.setVisibility(View.VISIBLE);
                            setProgressText("100%");
                        }
                    }
                }

                @Override
                public void onError() {
                    LogUtils.logDebug(LOG_TAG, " parse changelog failed. ");
                    changelogEmptyText.setVisibility(View.VISIBLE);
                    changelogList.setVisibility(View.GONE);
                }
            });
        } else {
            changelogEmptyText.setVisibility(View.VISIBLE);
            changelogList.setVisibility(View.GONE);
        }
        // The saved battery threshold goes back to the presenter only when the restored type is
        // "OTA_UPDATE" and a value was actually saved.
        if ("OTA_UPDATE".equals(DeviceInfoManager.getInstance().getOtaType()) && limitBattery != -1) {
            presenter.setBatteryThreshold(limitBattery);
        }
        // The download result's errors are stored as custom properties in DeviceInfoManager. A
        // failure is only logged and changes nothing on screen.
        presenter.requestFileDownload(versionId, new DownloadCallback<NotifyFileBean>() {
            @Override
            public void onSuccess(NotifyFileBean data) {
                DeviceInfoManager.getInstance().setCustomProperties(data.getErrors());
            }

            @Override
            public void onFailure(int rspCode, String msg) {
                LogUtils.logDebug(LOG_TAG, "parseNotifyFile failed");
            }
        });
    }

    @Override
    protected void setListeners() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button acts by type: during download or install it cancels, after
                // finishing it closes, and in the normal state it starts the process.
                String otaType = DeviceInfoManager.getInstance().getOtaType();
                switch (otaType) {
                    case "OTA_DOWNLOAD":
                    case "OTA_UPDATE":
                        if (canCancel) {
                            // This listener is attached to the cancelling dialog and runs when
                            // that dialog is cancelled, either by the delayed task or by other
                            // code. It removes the pending timeout, resets presenter and view, and
                            // clears the cancel flag and type, so the screen stays open.
                            showSureCancelUpdateDialog(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    delayHandler.removeCallbacks(cancellingDismissTask);
                                    presenter.reset();
                                    resetView();
                                    CommandState.COMMAND_STATE_CANCEL_OTA.setState(0);
                                    DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
                                }
                            });
                        } else {
                            // canCancel is false after a pause, so the user sees the update-failed
                            // message instead of a cancel prompt.
                            showUpdateFailedDialog();
                        }
                        break;
                    case "OTA_FINISH":
                        finish();
                        break;
                    case "OTA_NORMAL":
                        BiReporter.appendServiceDate("oper_key", "11301002");
                        if (presenter == null) {
                            LogUtils.logDebug(LOG_TAG, "presenter == null");
                            return;
                        }
                        // Switches to the progress layout: the indicator appears, the thumbnail
                        // shrinks to 77dp and the bottom margin becomes 24.
                        progressIndicator.setVisibility(View.VISIBLE);
                        DensityUtils2.setLayoutSize(deviceThumb, DensityUtils2.dpToPx(77.0F),
                                DensityUtils2.dpToPx(77.0F));
                        DensityUtils2.setMargins(progressLayout, 0, 16, 0, 24);
                        presenter.setAutoDownload(silentUpdateOpen);
                        // When the package is already downloaded it installs straight away;
                        // otherwise it starts the download. Either way the checkbox choice is
                        // handed over first.
                        if (DeviceInfoManager.getInstance().isDownloading()) {
                            presenter.startInstall(version);
                        } else {
                            presenter.startDownload(version);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        autoUpdateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is the source of truth. The checkbox is forced to match it after each
                // click rather than read from.
                silentUpdateOpen = !silentUpdateOpen;
                autoUpdateCheckBox.setChecked(silentUpdateOpen);
            }
        });
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackAction();
            }
        });
        // Launches with need_download start the process automatically by simulating a click.
        // Recreation after a save during download or install skips this so the process is not
        // started twice.
        if (needDownload && !activityRestart) {
            updateButton.performClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleBackAction. Returning false without calling super skips the base
        // class's back handling from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackAction();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void handleBackAction() {
        LogUtils.logInfo(LOG_TAG, "  backStrateg otastate = " + DeviceInfoManager.getInstance().getOtaType());
        String otaType = DeviceInfoManager.getInstance().getOtaType();
        // Like the button's cancel path, except that confirming the cancel finishes the activity
        // instead of resetting the view.
        switch (otaType) {
            case "OTA_DOWNLOAD":
            case "OTA_UPDATE":
                if (canCancel) {
                    showSureCancelUpdateDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CommandState.COMMAND_STATE_CANCEL_OTA.setState(0);
                            DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
                            finish();
                        }
                    });
                } else {
                    showUpdateFailedDialog();
                }
                break;
            case "OTA_NORMAL":
            case "OTA_FINISH":
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The button is enabled only when the caller asks, a connection is reported, cancelling is
     * allowed and the type is not "OTA_UPDATE". The label depends only on the type. Example:
     * during "OTA_DOWNLOAD" with a connection it is an enabled cancel button; during "OTA_UPDATE"
     * it shows cancel but is disabled.
     */
    private void updateButtonState(boolean enabled) {
        if (enabled && sppConnected && canCancel && !"OTA_UPDATE".equals(DeviceInfoManager.getInstance()
            .getOtaType())) {
            updateButton.setClickable(true);
            updateButton.setEnabled(true);
        } else {
            updateButton.setClickable(false);
            updateButton.setEnabled(false);
        }
        String type = DeviceInfoManager.getInstance().getOtaType();
        switch (type) {
            case "OTA_DOWNLOAD":
            case "OTA_UPDATE":
                updateButton.setText(R.string.accessory_audio_ota_cancel);
                break;
            case "OTA_NORMAL":
                // In the normal state with a downloaded package the label becomes install. A new
                // version also shows the progress at 100% with the already-downloaded text.
                if (DeviceInfoManager.getInstance().isDownloading()) {
                    updateButton.setText(R.string.nile_update_install);
                    if (!isCurrentVersion) {
                        progressIndicator.setVisibility(View.VISIBLE);
                        updateStateText.setText(R.string.accessory_audio_ota_alreay_download);
                        progressIndicator.setProgress(100);
                        setProgressText("100%");
                    }
                } else {
                    updateButton.setText(R.string.accessory_update_download_android_update);
                }
                break;
            case "OTA_FINISH":
                updateButton.setText(R.string.nile_audio_ota_adjusted);
                break;
            default:
                break;
        }
    }

    @Override
    public void showBatteryWarning(int batteryLevel) {
        // The level is divided by 100 before percent formatting. For example, 20 becomes 0.2,
        // which the English locale renders as "20%".
        try {
            String warningInfo = TextFormatter.create(DeviceInfoManager.getInstance().getProductId(), this)
                    .getBatteryWarning(percentFormat.format(batteryLevel / 100.0));
            tipsText.setText(warningInfo);
        } catch (NumberFormatException Ex) {
            LogUtils.logDebug(LOG_TAG, " showBatteryWarningInfo String Format Exception ");
        }
        warningCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadStart() {
        // The type is set to "OTA_DOWNLOAD" before updateButtonState, so the button turns into an
        // enabled cancel button when connected. The auto-update option is hidden for the rest of
        // the process.
        updateStateText.setText(R.string.accessory_update_ota_downing);
        updateStateText.setVisibility(View.VISIBLE);
        DeviceInfoManager.getInstance().setOtaType("OTA_DOWNLOAD");
        setProgressText("0%");
        deviceThumb.setVisibility(View.GONE);
        progressNumText.setVisibility(View.VISIBLE);
        canCancel = true;
        updateButtonState(true);
        autoUpdateOptionLayout.setVisibility(View.GONE);
        DensityUtils2.setMargins(bottomButtonLayout, 0, 24, 0, 24);
    }

    @Override
    public void resetView() {
        // The type goes back to "OTA_NORMAL" first so the button gets its start or install label.
        // A downloaded package keeps the 100% display; otherwise the thumbnail returns and the
        // progress clears.
        DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
        canCancel = true;
        updateButtonState(true);
        boolean zipIsDownSuccess = DeviceInfoManager.getInstance().isDownloading();
        LogUtils.logInfo("reInitView zipIsDownSuccess = " + zipIsDownSuccess);
        if (zipIsDownSuccess) {
            updateStateText.setText(R.string.accessory_audio_ota_alreay_download);
            progressIndicator.setVisibility(View.VISIBLE);
            progressIndicator.setProgress(100);
            setProgressText("100%");
        } else {
            updateStateText.setVisibility(View.GONE);
            warningCard.setVisibility(View.GONE);
            progressIndicator.setProgress(0);
            deviceThumb.setVisibility(View.VISIBLE);
            progressNumText.setVisibility(View.GONE);
        }
        // Shows the auto-update option again under the same condition initData uses. Any open
        // cancel confirmation is cancelled, not dismissed, so its cancel handling runs.
        if (!isCurrentVersion && supportsAutoUpdate && !presenter.checkAutoDownload()) {
            autoUpdateOptionLayout.setVisibility(View.VISIBLE);
            DensityUtils2.setMargins(bottomButtonLayout, 0, 0, 0, 24);
        }
        if (cancelUpdateDialog != null && cancelUpdateDialog.isShowing()) {
            cancelUpdateDialog.cancel();
        }
    }

    @Override
    public void onUpdateError(String cmd, String error) {
        // Delegates with networkRetry false, so the failure dialog's retry button restarts the
        // download rather than the install.
        DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
        updateButtonState(true);
        updateStateText.setVisibility(View.GONE);
        onUpdateFailed(false, error);
    }

    @Override
    public void onUpdateRunning() {
        progressNumText.setVisibility(View.VISIBLE);
        // updateButtonState(false) always disables the button, so it can't be used while the
        // install runs, even though its label reads cancel.
        updateStateText.setText(R.string.accessory_update_ota_running);
        setProgressText("0%");
        progressIndicator.setProgress(0);
        updateButtonState(false);
        autoUpdateOptionLayout.setVisibility(View.GONE);
        DensityUtils2.setMargins(bottomButtonLayout, 0, 24, 0, 24);
    }

    /**
     * Shows the progress text with the number styled large and thin, leaving the percent sign as is.
     *
     * @param progress progress text ending with a percent sign
     */
    private void setProgressText(String progress) {
        SpannableString str;
        // For Arabic, the percent sign is removed and the rest parsed as an integer, then
        // reformatted with the locale's digits. If the digits changed, the Arabic-specific unit
        // character is used. If they did not, a right-to-left mark and "%" follow. A value that is
        // not an integer throws NumberFormatException from parseInt.
        if ("ar".equals(getResources().getConfiguration().locale.getLanguage())) {
            String value = progress.replace("%", "");
            String newvalue = numberFormat.format(Integer.parseInt(value));
            String unit = String.valueOf('\u066a'); // Arabic is different from other languages.
            if (value.equals(newvalue)) {
                unit = "\u200f%";
            }
            str = new SpannableString(newvalue + unit);
        } else {
            str = new SpannableString(progress);
        }
        // Each span ends one character before the end, so only the number is enlarged, thinned and
        // bolded and the unit keeps the view's style. For "45%" the length is 3, so the spans
        // cover indices 0 to 2, which is "45".
        str.setSpan(new AbsoluteSizeSpan(DensityUtils2.dpToPx(this, 36.0F)), 0, str.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new TypefaceSpan("sans-serif-thin"), 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressNumText.getPaint().setFakeBoldText(true);
        progressNumText.setText(str);
    }

    @Override
    public void onProgress(int percentage, String progress) {
        setProgressText(progress);
        progressIndicator.setProgress(percentage);
    }

    @Override
    public void onUpdateProgress(int percentage, String progress) {
        setProgressText(progress);
        progressIndicator.setProgress(percentage);
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        progressMax = maxProgress;
    }

    @Override
    public void onProgressChanged(int current, int max) {
        // The current value is divided by progressMax with integer division and capped at 100. For
        // example, with progressMax 20, current 1000 gives 50 and current 2400 gives 120, which is
        // capped to 100. If progressMax is 0, the result stays 0.
        int percentage = 0;
        if (progressMax != 0) {
            percentage = current / progressMax;
        }
        if (percentage > 100) {
            percentage = 100;
        }
        onUpdateProgress(percentage, percentage + "%");
    }

    @Override
    public void onUpdatePaused() {
        // The button is disabled before canCancel turns false. Later updateButtonState(true) calls
        // then keep it disabled until something sets canCancel back to true.
        updateButtonState(false);
        canCancel = false;
    }

    @Override
    public void onUpdateTimeout(String errorInfo) {
        timeoutHasReason = false;
        LogUtils.logDebug(LOG_TAG, "onUpdateFinish timeout " + errorInfo);
        // Both an empty reason and the literal text "null" count as no reason.
        if (!TextUtils.isEmpty(errorInfo) && !"null".equals(errorInfo)) {
            timeoutHasReason = true;
        }
        updateTimedOut = true;
    }

    @Override
    public void onUpdateFailed(boolean networkRetry, String error) {
        // The error is reported, the device state is set, the type returns to normal and the error
        // flag is set before any dialog appears.
        BiReporter.reportErrorCode(error);
        DeviceStateManager.getInstance().reportState(1006);
        DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
        updateButtonState(true);
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        CommandState.COMMAND_STATE_OTA_ERROR.setState(1);
        DeviceUiInfo uiinfo = TextFormatter.create(DeviceInfoManager.getInstance().getProductId(), this);
        // These two codes are handed to the presenter's battery message path instead of showing
        // the failure dialog. By that point updateDialog has already been dismissed.
        if ("109002".equals(error) || "300302".equals(error)) {
            presenter.showBatteryMessage(DeviceInfoManager.getInstance().getDeviceSn());
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
        // Cancel resets the view. Retry downloads again when networkRetry is false. When it is
        // true, retry sets "OTA_UPDATE" and installs if a connection is reported, or shows a toast
        // otherwise.
        updateDialogBuilder = new DialogBuilder.AlertDialogBuilder(this)
                .setMessage(uiinfo.getErrorMessage(error))
                .addButton(getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                            resetView();
                            dialog.dismiss();
                        }).addButton(getString(R.string.accessory_audio_ota_ok_try),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                            dialog.dismiss();
                            if (!networkRetry) {
                                presenter.startDownload(version);
                            } else if (sppConnected) {
                                DeviceInfoManager.getInstance().setOtaType("OTA_UPDATE");
                                presenter.startInstall(version);
                            } else {
                                ThemeHelper.getInstance().showToast(getString(R.string.accessory_ble_is_inter));
                            }
                        });
        updateDialog = updateDialogBuilder.build();
        if (updateDialog == null) {
            return;
        }
        updateDialog.show();
    }

    @Override
    public void onUpdateSuccess() {
        // Repeated success calls within 5 seconds of showing the success dialog are ignored. For
        // example, a second call 3000 ms later returns at once. lastFinishTime is set only when
        // the dialog is shown, so an empty success message never arms this guard.
        if (System.currentTimeMillis() - lastFinishTime < 5 * 1000L) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateStateText.setText(R.string.accessory_audio_ota_success);
        DeviceInfoManager.getInstance().setOtaType("OTA_FINISH");
        canCancel = true;
        updateButtonState(true);
        // The success text depends on whether the timeout had a reason. An empty text shows no
        // dialog, but the finished state and the button label still apply.
        String successInfo = TextFormatter.create(DeviceInfoManager.getInstance().getProductId(), this)
                .getSuccessMessage(timeoutHasReason);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
        if (!TextUtils.isEmpty(successInfo)) {
            updateDialogBuilder = new DialogBuilder.AlertDialogBuilder(this).setMessage(successInfo)
                    .addButton(getString(R.string.accessory_update_state_success),
                            getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
            updateDialog = updateDialogBuilder.build();
            if (null != updateDialog) {
                updateDialog.show();
                lastFinishTime = System.currentTimeMillis();
            }
        }
        // A pending reconnect retry is removed so it can't turn this success into a failure
        // dialog.
        if (autoUpdateRetryTask != null && handler != null) {
            handler.removeCallbacks(autoUpdateRetryTask);
        }
    }

    /**
     * Reaches the same finished state as onUpdateSuccess without a dialog or the 5-second guard.
     * FinishUpdateTask uses it after reconnecting.
     */
    private void onUpdateSucceeded() {
        updateStateText.setText(R.string.accessory_audio_ota_success);
        DeviceInfoManager.getInstance().setOtaType("OTA_FINISH");
        canCancel = true;
        updateButtonState(true);
        if (autoUpdateRetryTask != null && handler != null) {
            handler.removeCallbacks(autoUpdateRetryTask);
        }
    }

    @Override
    public void onNewVersionInfo(String msg) {
        String dialogBtnText = getString(R.string.accessory_audio_ota_check_ok);
        String dialogMsg = msg;
        // Three known keys are mapped to local messages and button labels. Any other text is shown
        // as it is, with an OK button that only dismisses the dialog.
        if ("no_net".equals(msg)) {
            dialogMsg = getString(R.string.accessory_audio_ota_no_net);
        }
        if ("mobile".equals(msg)) {
            dialogMsg = getString(R.string.accessory_audio_no_wifi);
            dialogBtnText = getString(R.string.accessory_audio_next_to);
        }
        if ("BLUETOOTH_IS_NOT_CONN".equals(msg)) {
            dialogMsg = getString(R.string.accessory_ble_is_inter);
            dialogBtnText = getString(R.string.accessory_bluetooth_setting);
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialogBuilder = new DialogBuilder.AlertDialogBuilder(this)
                .setMessage(dialogMsg)
                .addButton(getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                            resetView();
                            dialog.dismiss();
                        })
                .addButton(dialogBtnText, getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                            switch (msg) {
                                case "no_net":
                                case "mobile":
                                    // setLoggedIn(true) is called before the download starts, on
                                    // both the no-network and mobile-data paths.
                                    DeviceInfoManager.getInstance().setLoggedIn(true);
                                    presenter.startDownload(version);
                                    break;
                                case "BLUETOOTH_IS_NOT_CONN":
                                    openBluetoothSettings();
                                    resetView();
                                    break;
                                default:
                                    break;
                            }
                        });
        updateDialog = updateDialogBuilder.build();
        if (updateDialog == null) {
            return;
        }
        updateDialog.show();
    }

    private void showUpdateFailedDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
        // The message comes from the product's DeviceUiInfo. Its only button resets the view, so
        // the type returns to normal.
        String msg = TextFormatter.create(DeviceInfoManager.getInstance().getProductId(),
                DeviceInfoManager.getInstance().getAppContext()).getUpdateMessage();
        updateDialogBuilder = new DialogBuilder.AlertDialogBuilder(this).setMessage(msg).addButton(
                getString(R.string.accessory_update_state_success),
                getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    resetView();
                    dialog.dismiss();
                });
        updateDialog = updateDialogBuilder.build();
        if (updateDialog == null) {
            return;
        }
        updateDialog.show();
    }

    private void showSureCancelUpdateDialog(final DialogInterface.OnCancelListener cancelListener) {
        if (cancelUpdateDialog != null && cancelUpdateDialog.isShowing()) {
            cancelUpdateDialog.dismiss();
        }
        String cancelMessage = TextFormatter.create(DeviceInfoManager.getInstance().getProductId(),
                DeviceInfoManager.getInstance().getAppContext()).getCancelMessage();
        cancelUpdateDialogBuilder = new DialogBuilder.AlertDialogBuilder(this).setMessage(cancelMessage).addButton(
                getString(R.string.accessory_update_cancel_updating_nocancel),
                getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                }).addButton(getString(R.string.accessory_update_cancel_updating_cancel),
                getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    dialog.dismiss();
                    // A cancelled download sets the cancel flag. If the presenter allows it, it
                    // marks the presenter cancelled and stops every download through OkhttpUtils,
                    // then waits up to 5 seconds. An install is cancelled only while cancellable
                    // and not finished, and waits up to 10 seconds.
                    if ("OTA_DOWNLOAD".equals(DeviceInfoManager.getInstance().getOtaType())) {
                        BiReporter.appendServiceDate("oper_key", "11301003");
                        CommandState.COMMAND_STATE_CANCEL_OTA.setState(1);
                        if (presenter.isUpdateAllowed()) {
                            presenter.setCanceled(true);
                            OkhttpUtils.getInstance().cancelAllDownload();
                        }
                        showCancellingDialog(5000, cancelListener);
                    } else {
                        if (canCancel && !"OTA_FINISH".equals(
                                DeviceInfoManager.getInstance().getOtaType())) {
                            BiReporter.appendServiceDate("oper_key", "11301004");
                            CommandState.COMMAND_STATE_CANCEL_OTA.setState(1);
                            presenter.cancelUpdate();
                            showCancellingDialog(10000, cancelListener);
                        } else {
                            showMessage(getString(R.string.accessory_update_quit_ota));
                        }
                    }
                });
        cancelUpdateDialog = cancelUpdateDialogBuilder.build();
        if (cancelUpdateDialog == null) {
            return;
        }
        cancelUpdateDialog.show();
    }

    public void showCancellingDialog(int delay, DialogInterface.OnCancelListener listener) {
        if (cancellingDialog != null && cancellingDialog.isShowing()) {
            cancellingDialog.dismiss();
        }
        // The builder is created once and reused. Each call sets its message, makes it
        // non-cancelable by the user, and attaches the caller's cancel listener before building.
        if (cancellingDialogBuilder == null) {
            cancellingDialogBuilder = new ProgressDialog.ProgressDialogBuilder(this);
        }
        cancellingDialogBuilder.setMessage(getString(R.string.accessory_update_cancelling));
        cancellingDialogBuilder.setCancelable(false);
        cancellingDialogBuilder.setOnCancelListener(listener);
        cancellingDialog = cancellingDialogBuilder.build();
        if (cancellingDialog == null) {
            return;
        }
        cancellingDialog.show();
        // The delayed task cancels the dialog after the delay, which fires the caller's listener.
        // Callers that finish sooner remove the task from delayHandler.
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.postDelayed(cancellingDismissTask, delay);
    }

    @Override
    public void dismissCancelDialog() {
        // Uses cancel() so any cancel listener on the confirmation dialog runs.
        if (cancelUpdateDialog != null && cancelUpdateDialog.isShowing()) {
            cancelUpdateDialog.cancel();
        }
    }

    @Override
    public void showLowBatteryDialog(String remoteMsg, int batteryLevel) {
        String text = getString(R.string.accessory_update_state_success);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
        String msg = remoteMsg;
        // remoteMsg is used as a format string with the percent text as its one argument.
        // Locale.ROOT keeps that formatting independent of the device locale. If
        // NumberFormatException is thrown, no dialog is shown.
        try {
            String batterInfo = percentFormat.format(batteryLevel / 100.0);
            msg = String.format(Locale.ROOT, remoteMsg, batterInfo);
        } catch (NumberFormatException Ex) {
            LogUtils.logDebug(LOG_TAG, "showBattaryLowDialog Exception ");
            return;
        }
        updateDialogBuilder = new DialogBuilder.AlertDialogBuilder(this)
                .setMessage(msg).addButton(text, getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            resetView();
                            dialog.dismiss();
                        });
        updateDialog = updateDialogBuilder.build();
        if (updateDialog == null) {
            return;
        }
        updateDialog.show();
    }

    public void showMessage(String msg) {
    }

    @Override
    public void onSppMessage(EventMessage message) {
        if (message == null) {
            return;
        }
        // The presenter sees each message before the base class handles it. A null message goes to
        // neither.
        presenter.onOtaMessage(message);
        super.handleEventMessage(message);
    }

    @Override
    public void onSppConnectionChanged(boolean connected) {
        LogUtils.logInfo(LOG_TAG, " onSppConnectionState   sppConnected = " + connected);
        // A reconnect while the update-success state is 1 resets the device state, cancels the
        // scheduler and posts FinishUpdateTask after 200 ms, replacing any earlier post, then
        // calls presenter.startEngine.
        if (connected) {
            if (CommandState.COMMAND_STATE_UPDATE_SUCCESS.getState() == 1) {
                DeviceStateManager.getInstance().resetState();
                RatioScheduler.getInstance().cancelTask();
                if (finishUpdateTask == null) {
                    finishUpdateTask = new FinishUpdateTask();
                }
                if (handler == null) {
                    handler = new Handler();
                } else {
                    handler.removeCallbacks(finishUpdateTask);
                }
                handler.postDelayed(finishUpdateTask, 200L);
                presenter.startEngine();
            }
        }
        // The flag is stored before updateButtonState, because that method reads it.
        sppConnected = connected;
        updateButtonState(connected);
        // A disconnect during "OTA_UPDATE" with no timeout reported schedules AutoUpdateRetryTask
        // after the product's retry interval. Any other case, including a reconnect, removes a
        // pending retry.
        if (!connected && !updateTimedOut && "OTA_UPDATE".equals(DeviceInfoManager.getInstance()
                .getOtaType())) {
            if (handler == null) {
                handler = new Handler();
            } else {
                handler.removeCallbacks(autoUpdateRetryTask);
            }
            if (autoUpdateRetryTask == null) {
                autoUpdateRetryTask = new AutoUpdateRetryTask();
            }
            DeviceUiInfo uiInfo = TextFormatter.create(DeviceInfoManager.getInstance().getProductId(), this);
            handler.postDelayed(autoUpdateRetryTask, uiInfo.getRetryIntervalMs());
        } else {
            if (autoUpdateRetryTask != null && handler != null) {
                handler.removeCallbacks(autoUpdateRetryTask);
            }
        }
    }

    private void openBluetoothSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String type = DeviceInfoManager.getInstance().getOtaType();
        // Progress, threshold and the restart flag are saved only during download or install.
        // onCreate and onRestoreInstanceState read them back.
        if (!TextUtils.isEmpty(type) && ("OTA_DOWNLOAD".equals(type) || "OTA_UPDATE".equals(type))) {
            int progress = progressIndicator.getProgress();
            outState.putString("OTA_STATE", type);
            outState.putInt("OTA_PROGRESS", progress);
            outState.putInt("LIMIT_BATTERY", presenter.getBatteryThreshold());
            outState.putBoolean("activity_restart", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The type was already restored into DeviceInfoManager in onCreate. This replays the
        // matching start callback, then the saved progress, so the layout matches the state before
        // recreation.
        String type = DeviceInfoManager.getInstance().getOtaType();
        if (!TextUtils.isEmpty(type)) {
            int progress = savedInstanceState.getInt("OTA_PROGRESS");
            switch (type) {
                case "OTA_UPDATE":
                    onUpdateRunning();
                    progressIndicator.setVisibility(View.VISIBLE);
                    onUpdateProgress(progress, progress + "%");
                    break;
                case "OTA_DOWNLOAD":
                    onDownloadStart();
                    progressIndicator.setVisibility(View.VISIBLE);
                    onProgress(progress, progress + "%");
                    break;
                default:
                    break;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each open dialog is dismissed and rebuilt from its kept builder, so it shows again with
        // the same message and button actions.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            if (updateDialogBuilder != null) {
                updateDialog = updateDialogBuilder.build();
                updateDialog.show();
            }
        }
        if (cancelUpdateDialog != null && cancelUpdateDialog.isShowing()) {
            cancelUpdateDialog.dismiss();
            if (cancelUpdateDialogBuilder != null) {
                cancelUpdateDialog = cancelUpdateDialogBuilder.build();
                cancelUpdateDialog.show();
            }
        }
    }

    @Override
    public void finish() {
        finishing = true;
        // The result code is 3 when the process finished, and 2 in every other state.
        if ("OTA_FINISH".equals(DeviceInfoManager.getInstance().getOtaType())) {
            setResult(3);
        } else {
            setResult(2);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // release always runs. The singleton is cleared only when finish() was called, which keeps
        // it across recreation. All posted tasks are then dropped so none runs after destroy.
        presenter.release();
        if (finishing) {
            presenter.clearInstance();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        finishUpdateTask = null;
        autoUpdateRetryTask = null;
        if (delayHandler != null) {
            delayHandler.removeCallbacks(cancellingDismissTask);
        }
        if (cancellingDialog != null && cancellingDialog.isShowing()) {
            cancellingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending report data is flushed whenever the screen stops.
        BiReporter.flushServiceData();
    }

    /**
     * Posted after a reconnect while the update-success state is 1. It fills the bar to 100% and
     * marks the update finished without showing a dialog.
     */
    private class FinishUpdateTask implements Runnable {
        @Override
        public void run() {
            onUpdateProgress(100, "100%");
            onUpdateSucceeded();
        }
    }

    /**
     * Runs when the connection did not return within the retry interval during install. A
     * downloaded package makes retry reinstall; otherwise retry downloads again. Code "300100" is
     * not one of the battery codes, so the failure dialog appears before the view is reset.
     */
    private class AutoUpdateRetryTask implements Runnable {
        @Override
        public void run() {
            if (DeviceInfoManager.getInstance().isDownloading()) {
                onUpdateFailed(true, "300100");
            } else {
                onUpdateFailed(false, "300100");
            }
            resetView();
        }
    }
}
