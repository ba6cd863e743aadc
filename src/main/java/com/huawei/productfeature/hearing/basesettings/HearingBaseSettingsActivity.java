/*
 * Runs the hearing-enhancement settings screen for one accessory. It reads product, model and MAC
 * extras from the launching intent and builds a presenter over a model bound to that MAC. The
 * presenter then drives the screen through the public set and clear methods, which post their view
 * changes through runOnUiThread. User clicks flow the other way: they update the presenter's
 * hearing status and ask it to send or apply changes. The first switch, model and flag values
 * pushed to the screen are kept as an opening snapshot. On destroy, both that snapshot and the
 * final view states are reported as operation keys, while an SPP connection listener refreshes the
 * presenter or closes the screen.
 */
package com.huawei.productfeature.hearing.basesettings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.selfservice.common.RateLimiter;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.phone.PhoneStateUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.data.HearingDataManager;
import com.huawei.productfeature.hearing.base.download.HearingJsonDownloader;
import com.huawei.productfeature.hearing.base.mvp.HearingBaseCompatActivity;
import com.huawei.productfeature.hearing.base.widget.BaseTextView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.productfeature.hearing.basesettings.flags.SettingFlags;
import com.huawei.productfeature.hearing.customsettings.HearingCustomSettingsActivity;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

/**
 * base settings acitivity
 */

public class HearingBaseSettingsActivity extends HearingBaseCompatActivity {
    private static final String TAG = "HearingBaseSettingsActivity";

    /**
     * Values of switchState. applySwitchState shows the settings sections only for SWITCH_ON and
     * hides them for SWITCH_OFF. Any other value, such as the -1 used when an intent lacks the
     * extra, changes no view.
     */
    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;

    /**
     * Values of the HEARING_MODEL extra in a returned result. They equal SWITCH_ON and SWITCH_OFF,
     * so onActivityResult passes them straight to setSwitchState.
     */
    private static final int HEARING_OPEN = 0x01;
    private static final int HEARING_CLOSE = 0x00;

    /**
     * Model codes for setModelState, where DIFF_MODEL clears both radio views. setModelLoading, by
     * contrast, treats every value other than 0x00 as the custom model.
     */
    private static final int STANDARD_MODEL = 0x00;
    private static final int CUSTOM_MODEL = 0x01;
    private static final int DIFF_MODEL = -1;
    /**
     * onActivityResult handles a result only when it carries this request code.
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * First non-null flags passed to setEnvironmentSettings, kept so that reportOpenOperations
     * reports the flags as they were when the screen opened.
     */
    private SettingFlags savedSettings;

    /**
     * Current switch value, written to the instance state under the key switch and read back on
     * restore.
     */
    private int switchState = 0;

    /**
     * Switch value from the first applySwitchState call, which setSwitchState posts from initData
     * using the launch intent.
     */
    private int initialSwitchState;

    /**
     * Model code from the first applyModelState call. reportOpenOperations maps 0 to standard and
     * 1 to custom, so -1 reports neither model.
     */
    private int modelSelection;

    /**
     * Cleared when the custom settings screen is opened and in onDestroy, and set again in
     * onResume. A disconnect finishes this screen only while this is true.
     */
    private boolean active = true;

    /**
     * Each of these three guards lets only the first call of its setter record the opening
     * snapshot used for reporting.
     */
    private volatile boolean isFirstInitState = true;

    private volatile boolean isFirstInitModel = true;

    private volatile boolean isFirstInitSettings = true;

    private TextView headerTopView;

    private TextView headerSecondView;

    private View dividerLine;

    private BaseTextView customAppraiseText;

    private AudioManager audioManager;

    /**
     * Static reference assigned in onCreate to the instance being created.
     */
    public static HearingBaseSettingsActivity ins;

    private HearingSettingsPresenter presenter;

    private MultiLayerTextView switchView;

    private MultiLayerTextView environmentEnhanceView;

    private MultiLayerTextView callEnhanceView;

    private MultiLayerTextView readEnhanceView;

    private MultiLayerTextView standardModelView;

    private MultiLayerTextView customModelView;

    private HwAdvancedCardView customAppraiseCard;

    private LinearLayout switchLayout;

    private LinearLayout environmentCardLayout;

    private TextView titleView;

    private ViewStub navigationIconStub;

    private ImageView navigationIcon;

    private HwColumnLinearLayout columnLayout;

    private String productId;

    private String modelId;

    private String macAddress;

    /**
     * Scratch values that each report method fills just before sending its keys. The defaults
     * matter only for the three flags, and only when savedSettings is still null at destroy.
     */
    private volatile boolean switchChecked = false;

    private volatile boolean environmentOn = true;

    private volatile boolean callOn = true;

    private volatile boolean readOn = true;

    private volatile boolean standardSelected = true;

    private volatile boolean customSelected = false;

    /**
     * The order matters. initData and initListeners both use the views looked up in initViews, and
     * initData creates the presenter that onStart, onResume and onStop call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ins = this;
        setContentView(getLayoutId());
        initViews();
        initData();
        initListeners();
    }

    /**
     * Overridable layout resource. A substitute layout must still contain every id that initViews
     * looks up.
     */
    protected int getLayoutId() {
        return R.layout.hearing_basesettings_activity_hearing_base_settings;
    }

    /**
     * A new intent only updates the switch. A missing HEARING_MODEL extra yields -1, which is
     * stored in switchState without changing any view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int hearingSwitchStatus = intent.getIntExtra("HEARING_MODEL", -1);
        setSwitchState(hearingSwitchStatus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("switch", switchState);
    }

    /**
     * Re-applies the saved switch value. getInt returns 0 when the key is absent, which hides the
     * switch sections.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        int switchState = savedState.getInt("switch");
        setSwitchState(switchState);
    }

    /**
     * Inflates the app bar back icon from its stub, sets the title, and caches every view that the
     * rest of the screen reads or changes.
     */
    protected void initViews() {
        LogUtils.logDebug(TAG, "initView");
        navigationIconStub = findViewById(com.huawei.accessory.R.id.hwappbarpattern_navigation_icon_container);
        // A ViewStub can be inflated only once, so this call must stay on a path that runs once
        // per activity.
        navigationIcon = navigationIconStub.inflate().findViewById(com.huawei.accessory.R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(com.huawei.accessory.R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = findViewById(com.huawei.accessory.R.id.hwappbarpattern_title);
        titleView.setTextColor(getResources().getColor(com.huawei.accessory.R.color.emui_appbar_title));
        titleView.setText(getResources().getText(R.string.hearing_title));
        columnLayout = findViewById(R.id.hw_colum_ll);
        // On a landscape pad where getMagicWinEnabled is false, the column layout gets a side
        // margin of 12 on each side.
        if (DensityUtils2.isLandscapePad(this) && !DensityUtils2.getMagicWinEnabled()) {
            DensityUtils2.setMargins(columnLayout, 12, 0, 12, 0);
        }
        switchView = findViewById(R.id.mlt_switch);
        environmentEnhanceView = findViewById(R.id.mlt_environment_enhance);
        callEnhanceView = findViewById(R.id.mlt_call_enhance);
        readEnhanceView = findViewById(R.id.mlt_read_enhance);
        customAppraiseCard = findViewById(R.id.hwcard_custom_appraise);
        customAppraiseText = findViewById(R.id.hwcard_custom_appraise_text);
        standardModelView = findViewById(R.id.mlt_standard_model);
        customModelView = findViewById(R.id.mlt_custom_model);
        switchLayout = findViewById(R.id.ll_hearing_switch);
        environmentCardLayout = findViewById(R.id.ll_environment_card);
        headerTopView = findViewById(R.id.tv_header_top);
        headerSecondView = findViewById(R.id.tv_header_second);
        dividerLine = findViewById(R.id.view_divider_line);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
    }

    /**
     * Reads the launch extras, creates the presenter and applies the initial switch state. It then
     * registers for connection events under the device serial and starts the downloads. Finally it
     * hides the environment row for unsupported products and has the presenter refresh its cached
     * state.
     */
    protected void initData() {
        LogUtils.logDebug(TAG, "initView");
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("productId");
            modelId = intent.getStringExtra("modelId");
            LogUtils.logDebug(TAG, "productId = " + productId + ",modelId=" + modelId);
            macAddress = intent.getStringExtra("mac");
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The presenter must exist before the SPP listener is registered, because
        // onConnected calls it.
        presenter = new HearingSettingsPresenter(this, new HearingSettingsModel(macAddress));
        // When the extra is absent this is -1, which setSwitchState still records as the initial
        // value. The opening report therefore counts the switch as off.
        final int hearingSwitchStatus = getIntent().getIntExtra("HEARING_MODEL", -1);
        LogUtils.logDebug("hearingModel = " + hearingSwitchStatus);
        setSwitchState(hearingSwitchStatus);
        // onDestroy removes the listener with the same serial lookup, so both calls must resolve
        // to the same key.
        BluetoothDeviceManager.getInstance().addSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
        registerCallbacks();
        // Hiding the row here also makes applyEnvironmentSettings force the environment flag off,
        // because that method checks this visibility.
        if (!presenter.isDeviceSupported(productId)) {
            environmentEnhanceView.setVisibility(View.GONE);
        }
        presenter.refreshCacheState();
    }

    @Override
    protected void onStart() {
        LogUtils.logDebug(TAG, "onStart");
        super.onStart();
        // Paired with unregisterListener in onStop.
        presenter.registerListener4();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // onAttached runs on every resume, so returning from the custom settings screen triggers
        // it as well. It is the same call made on connect and for an unrecognised result.
        presenter.onAttached();
    }

    @Override
    protected void onStop() {
        LogUtils.logDebug(TAG, "onStop");
        super.onStop();
        presenter.unregisterListener();
    }

    @Override
    protected void onDestroy() {
        // Both reports run before the listener is removed and the presenter detached.
        // reportCloseOperations reads the checked states of the switch, model and flag views.
        super.onDestroy();
        reportOpenOperations();
        reportCloseOperations();
        active = false;
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
        presenter.detachView();
    }

    private void onBackClick(View v) {
        finish();
    }

    protected void initListeners() {
        navigationIcon.setOnClickListener(v -> onBackClick(v));
        switchView.setOnCheckedClickListener(v -> onSwitchClick(v));
        callEnhanceView.setOnClickListener(v -> onCallEnhanceClick(v));
        environmentEnhanceView.setOnClickListener(v -> onEnvironmentClick(v));
        readEnhanceView.setOnClickListener(v -> onReadEnhanceClick(v));
        standardModelView.setOnClickListener(v -> onStandardModelClick(v));
        customModelView.setOnClickListener(v -> onCustomModelClick(v));
        customAppraiseCard.setOnClickListener(v -> onCustomAppraiseClick(v));
    }

    /**
     * The branch reads the checked state as it was before this click. A checked switch is
     * therefore turned off and the presenter is asked to close hearing, and an unchecked one the
     * other way round.
     */
    private void onSwitchClick(View v) {
        if (switchView.getCheckedState()) {
            setSwitchState(0);
            presenter.closeHearingAndRefresh();
        } else {
            setSwitchState(1);
            presenter.openHearingAndRefresh();
        }
    }

    /**
     * Writes the inverted call flag into the presenter's hearing status, then calls
     * selectEnvironment with 2. The environment and read handlers follow the same pattern with 1
     * and 3.
     */
    private void onCallEnhanceClick(View v) {
        if (callEnhanceView.getCheckedState()) {
            presenter.hearingStatus.setCallEnhance(false);
        } else {
            presenter.hearingStatus.setCallEnhance(true);
        }
        presenter.selectEnvironment(2);
    }

    private void onEnvironmentClick(View v) {
        if (environmentEnhanceView.getCheckedState()) {
            presenter.hearingStatus.setEnvironmentEnhance(false);
        } else {
            presenter.hearingStatus.setEnvironmentEnhance(true);
        }
        presenter.selectEnvironment(1);
    }

    private void onReadEnhanceClick(View v) {
        if (readEnhanceView.getCheckedState()) {
            presenter.hearingStatus.setReadEnhance(false);
        } else {
            presenter.hearingStatus.setReadEnhance(true);
        }
        presenter.selectEnvironment(3);
    }

    /**
     * Clicks are ignored while the model rows are not clickable. applyModelLoading makes them
     * unclickable, and they stay that way until resetModelLoading runs. The row is marked selected
     * and loading before the presenter applies the effect with a delay.
     */
    private void onStandardModelClick(View v) {
        if (standardModelView.isClickable()) {
            setModelState(0x00);
            setModelLoading(0x00);
            presenter.applyEffectDelayed(0x00);
        }
    }

    /**
     * Same flow as the standard model, using code 0x01.
     */
    private void onCustomModelClick(View v) {
        if (customModelView.isClickable()) {
            setModelState(0x01);
            setModelLoading(0x01);
            presenter.applyEffectDelayed(0x01);
        }
    }

    /**
     * Refuses to open custom settings during a call and shows a toast instead. active is cleared
     * before the launch, so a disconnect seen while the custom screen is in front does not finish
     * this one. The operation key is appended even when the launch is then skipped for a null MAC
     * or a rejected click.
     */
    private void onCustomAppraiseClick(View v) {
        if (PhoneStateUtils.getInstance(this).isInCall()) {
            ToastUtil.showShortToastText(getResources().getString(R.string.hearing_iscall_toast));
            return;
        }
        active = false;
        BiReporter.appendServiceDate("oper_key", "15301001");
        Intent intent = new Intent(this, HearingCustomSettingsActivity.class);
        if (macAddress != null && RateLimiter.getInstance().allowClick()) {
            intent.putExtra("mac", macAddress);
            // The byte is widened to int for the extra, so a negative byte arrives as a negative
            // int.
            byte environmentData = presenter.hearingStatus.getEnvironmentState();
            LogUtils.logDebug(TAG, "Environmentstate=" + environmentData);
            intent.putExtra("hearing_environment", (int) environmentData);
            intent.putExtra("productId", productId);
            intent.putExtra("modelId", modelId);
            startActivity(intent);
        }
    }

    /**
     * Can be called off the UI thread because the view change is posted through runOnUiThread. The
     * other public set and clear methods work the same way.
     */
    public void setSwitchState(int switchState) {
        runOnUiThread(() -> applySwitchState(switchState));
    }

    /**
     * Off hides the switch section, the environment card, both headers and the appraise card, and
     * on shows them. Any other value leaves every view as it is but is still stored.
     */
    private void applySwitchState(int switchState) {
        this.switchState = switchState;
        switch (switchState) {
            case SWITCH_OFF:
                switchView.setCheckedState(false);
                switchLayout.setVisibility(View.GONE);
                environmentCardLayout.setVisibility(View.GONE);
                headerSecondView.setVisibility(View.GONE);
                headerTopView.setVisibility(View.GONE);
                customAppraiseCard.setVisibility(View.GONE);
                break;
            case SWITCH_ON:
                switchView.setCheckedState(true);
                switchLayout.setVisibility(View.VISIBLE);
                environmentCardLayout.setVisibility(View.VISIBLE);
                headerSecondView.setVisibility(View.VISIBLE);
                headerTopView.setVisibility(View.VISIBLE);
                customAppraiseCard.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Only the first call, which comes from initData, fixes the opening value that
        // reportOpenOperations reports.
        if (isFirstInitState) {
            initialSwitchState = switchState;
            isFirstInitState = false;
        }
    }

    public void setModelState(int modelState) {
        runOnUiThread(() -> applyModelState(modelState));
    }

    /**
     * An unknown code leaves both radio views unchanged. On the first call it is still stored as
     * modelSelection.
     */
    private void applyModelState(int modelState) {
        switch (modelState) {
            case DIFF_MODEL:
                standardModelView.setCheckedState(false);
                customModelView.setCheckedState(false);
                break;
            case STANDARD_MODEL:
                standardModelView.setCheckedState(true);
                customModelView.setCheckedState(false);
                break;
            case CUSTOM_MODEL:
                standardModelView.setCheckedState(false);
                customModelView.setCheckedState(true);
                break;
            default:
                break;
        }
        if (isFirstInitModel) {
            modelSelection = modelState;
            isFirstInitModel = false;
        }
    }

    public void setModelLoading(int modelState) {
        runOnUiThread(() -> applyModelLoading(modelState));
    }

    /**
     * Locks both model rows, shows a spinner on the chosen row and greys the other. Any code other
     * than 0x00 is treated as the custom model.
     */
    private void applyModelLoading(int modelState) {
        customModelView.setClickable(false);
        standardModelView.setClickable(false);
        if (modelState == 0x00) {
            standardModelView.setRadioButtonLoading(true);
            customModelView.setRadioButtonGray(true);
        } else {
            customModelView.setRadioButtonLoading(true);
            standardModelView.setRadioButtonGray(true);
        }
    }

    public void clearModelLoading() {
        runOnUiThread(() -> resetModelLoading());
    }

    /**
     * Makes both rows clickable again and stops both spinners, so the model click handlers accept
     * clicks once more.
     */
    private void resetModelLoading() {
        customModelView.setClickable(true);
        standardModelView.setClickable(true);
        customModelView.setRadioButtonLoading(false);
        standardModelView.setRadioButtonLoading(false);
    }

    /**
     * The view update is posted, but the first non-null settings are stored on the calling thread
     * right away. A null first call leaves the snapshot open for a later call. savedSettings holds
     * the same object that applyEnvironmentSettings may change, so a forced-off environment flag
     * also shows up in the opening report.
     */
    public void setEnvironmentSettings(SettingFlags settings) {
        runOnUiThread(() -> applyEnvironmentSettings(settings));
        if (isFirstInitSettings && settings != null) {
            savedSettings = settings;
            isFirstInitSettings = false;
        }
    }

    /**
     * When the environment row is hidden, the environment flag is forced off both in the passed
     * settings and in the presenter's status before the rows are set. The second flag drives the
     * environment row, the first the call row and the third the read row.
     */
    private void applyEnvironmentSettings(SettingFlags settings) {
        if (environmentEnhanceView.getVisibility() == View.GONE) {
            settings.setSecondFlag(false);
            presenter.hearingStatus.setEnvironmentEnhance(false);
        }
        environmentEnhanceView.setCheckedState(settings.getSecondFlag());
        callEnhanceView.setCheckedState(settings.getFirstFlag());
        readEnhanceView.setCheckedState(settings.getThirdFlag());
    }

    public void setAppraiseFirst() {
        runOnUiThread(() -> applyAppraiseFirst());
    }

    /**
     * Hides the custom model row and its divider and shows the first-time appraise text.
     * applyAppraiseNormal restores both rows and the normal text.
     */
    private void applyAppraiseFirst() {
        customModelView.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        customAppraiseText.setText(getResources().getString(R.string.hearing_custom_appraise_first));
    }

    public void setAppraiseNormal() {
        runOnUiThread(() -> applyAppraiseNormal());
    }

    private void applyAppraiseNormal() {
        customModelView.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        customAppraiseText.setText(getResources().getString(R.string.hearing_custom_appraise));
    }

    /**
     * The first button only dismisses the dialog. The second resets all three flags on, turns the
     * switch off, and has the presenter send the environment state and close hearing.
     */
    public void showExitDialog() {
        new DialogBuilder.AlertDialogBuilder(this).setMessage(getResources().getString(R.string.hearing_exit_msg))
                .addButton(getResources().getString(R.string.nile_close_dialog),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissDialog(dialog, which))
                .addButton(getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> onExitConfirmed(dialog, which))
                .create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * All views, including the switch, are set checked before setSwitchState(0) is posted, so the
     * switch ends unchecked once the post runs. The status flags are all set to true before
     * sendSwitchEnvironment and closeHearingAndRefresh are called.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        callEnhanceView.setCheckedState(true);
        environmentEnhanceView.setCheckedState(true);
        readEnhanceView.setCheckedState(true);
        switchView.setCheckedState(true);
        setSwitchState(0);
        presenter.hearingStatus.setEnvironmentEnhance(true);
        presenter.hearingStatus.setReadEnhance(true);
        presenter.hearingStatus.setCallEnhance(true);
        presenter.sendSwitchEnvironment();
        presenter.closeHearingAndRefresh();
        dialog.dismiss();
    }

    /**
     * Only resultCode 1 with this request code is handled. HEARING_CLOSE applies the switch, and
     * HEARING_OPEN applies it and also selects the custom model. Any other value, including -1
     * when the extra is absent, makes the presenter run onAttached again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE) {
            LogUtils.logInfo(TAG, "onActivityResult resultCode= " + resultCode);
            if (resultCode == 1) {
                int hearingSwitchStatus = intent.getIntExtra("HEARING_MODEL", -1);
                LogUtils.logDebug("hearingModel = " + hearingSwitchStatus);
                switch (hearingSwitchStatus) {
                    case HEARING_CLOSE:
                        setSwitchState(hearingSwitchStatus);
                        break;
                    case HEARING_OPEN:
                        setSwitchState(hearingSwitchStatus);
                        setModelState(1);
                        break;
                    default:
                        presenter.onAttached();
                        break;
                }
            }
        }
    }

    /**
     * Starts the hearing JSON download, whose completion callback only logs, and loads the model
     * data for modelId.
     */
    private void registerCallbacks() {
        HearingJsonDownloader.getInstance().startDownload(this, () -> onHearingJsonDownloaded());
        HearingDataManager.getInstance().loadModelData(this, modelId);
    }

    private static void onHearingJsonDownloaded() {
        LogUtils.logDebug(TAG, "hearing json notifyDownloadOver");
    }

    /**
     * Reports the state as it was first pushed to the screen: the initial switch, the first model
     * code and savedSettings. When no settings arrived, all three flags fall back to their default
     * of on. With the switch off, only the off key is sent. For example, switch 1, model 0 and
     * flags environment on, call off, read on send five keys: switch on, standard, environment on,
     * call off and read on.
     */
    private void reportOpenOperations() {
        switchChecked = this.initialSwitchState == SWITCH_ON;
        standardSelected = modelSelection == 0;
        customSelected = modelSelection == 1;
        if (savedSettings != null) {
            environmentOn = savedSettings.getSecondFlag();
            callOn = savedSettings.getFirstFlag();
            readOn = savedSettings.getThirdFlag();
        }

        if (switchChecked) {
            BiReporter.appendServiceDate("oper_key", "15101001");
            if (customSelected) {
                BiReporter.appendServiceDate("oper_key", "15101004");
            }
            if (standardSelected) {
                BiReporter.appendServiceDate("oper_key", "15101003");
            }
            if (environmentOn) {
                //环境
                BiReporter.appendServiceDate("oper_key", "15101005");
            } else {
                BiReporter.appendServiceDate("oper_key", "15101006");
            }
            if (callOn) {
                //通话
                BiReporter.appendServiceDate("oper_key", "15101007");
            } else {
                BiReporter.appendServiceDate("oper_key", "15101008");
            }
            if (readOn) {
                //朗读模式
                BiReporter.appendServiceDate("oper_key", "15101009");
            } else {
                BiReporter.appendServiceDate("oper_key", "15101010");
            }
        } else {
            BiReporter.appendServiceDate("oper_key", "15101002");
        }
    }

    /**
     * Same key layout as the open report, but with its own key set and read from the views'
     * checked states at destroy time. Both models are reported if both radio views are checked,
     * and neither if neither is.
     */
    private void reportCloseOperations() {
        switchChecked = switchView.getCheckedState();
        standardSelected = standardModelView.getCheckedState();
        customSelected = customModelView.getCheckedState();
        environmentOn = environmentEnhanceView.getCheckedState();
        callOn = callEnhanceView.getCheckedState();
        readOn = readEnhanceView.getCheckedState();

        if (switchChecked) {
            BiReporter.appendServiceDate("oper_key", "15201001");
            if (customSelected) {
                BiReporter.appendServiceDate("oper_key", "15201004");
            }
            if (standardSelected) {
                BiReporter.appendServiceDate("oper_key", "15201003");
            }
            if (environmentOn) {
                //环境
                BiReporter.appendServiceDate("oper_key", "15201005");
            } else {
                BiReporter.appendServiceDate("oper_key", "15201006");
            }
            if (callOn) {
                //通话
                BiReporter.appendServiceDate("oper_key", "15201007");
            } else {
                BiReporter.appendServiceDate("oper_key", "15201008");
            }
            if (readOn) {
                //朗读模式
                BiReporter.appendServiceDate("oper_key", "15201009");
            } else {
                BiReporter.appendServiceDate("oper_key", "15201010");
            }
        } else {
            BiReporter.appendServiceDate("oper_key", "15201002");
        }
    }

    /**
     * Registered in initData and removed in onDestroy under the device serial number.
     */
    private AccessoryBluetoothDevice.ConnectionListener connectionListener =
            new AccessoryBluetoothDevice.ConnectionListener() {
                @Override
                public void onConnectStarted() {
                    LogUtils.logInfo(TAG, " onDeviceConnectStarted   ");
                }

                @Override
                public void onReconnecting() {
                    LogUtils.logInfo(TAG, " onDeviceReconnecting   ");
                }

                @Override
                public void onConnected() {
                    // onConnected calls onAttached on the presenter only when the presenter is
                    // non-null.
                    if (presenter != null) {
                        presenter.onAttached();
                    }
                    LogUtils.logInfo(TAG, " onDeviceConnected  ");
                }

                @Override
                public void onDisconnected() {
                    // A MAC that fails the adapter's address check, which a null MAC also fails,
                    // makes a disconnect only log. Otherwise the screen finishes only while active
                    // is true.
                    if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                        LogUtils.logInfo(TAG, " can not connect the device whose mac is invalid ");
                        return;
                    }
                    if (active) {
                        finish();
                    }
                }

                @Override
                public void onConnectionFailed() {
                    // A connection failure only logs, and only for an invalid MAC. With a valid
                    // address it does nothing.
                    if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                        LogUtils.logInfo(TAG, " can not connect the device whose mac is invalid ");
                        return;
                    }
                }
            };
}
