/*
 * Shows and changes an earphone's sound-quality settings: HD recording, the sound pickup mode and
 * the HD call mode, plus an EQ card. The base-class hooks wire the views and register
 * deviceListener for reports the headset pushes. initData, which also reruns on every onResume,
 * reads mac and productId from the intent, loads the HD recording flags and asks the headset for
 * its pickup and HD call modes. Pickup and HD call changes go to the headset through
 * MbbProtocolApi, and the UI changes only in success callbacks or in the headset's own reports, so
 * the controls follow the device rather than the tap. pickupMode and pickupModes are shared by the
 * query callback, the report listener and the selection dialog.
 */
package com.huawei.hero.ui.mine;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.feature.FeatureManager;
import com.huawei.accessory.utils.record.HdRecordHelper;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.OptionItem;
import com.huawei.hero.R;
import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.productfeature.eqadjust.view.EQSettingLineCard;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.List;

public class HeroSoundQualityActivity extends BaseFeatureActivity {
    private static final String TAG = "HeroSoundQualityActivity";

    /**
     * HD call mode values as sent to and reported by the headset: MOD_CLEAR checks hdCallSwitch
     * and MOD_HD unchecks it.
     */
    private static final int MOD_CLEAR = 1;

    private static final int MOD_HD = 0;

    /**
     * Pickup mode values carried by the dialog options, the headset reports and
     * setSoundPickupMode; each maps to one title string.
     */
    private static final int PICKUP_CLEAR_VOICE = 1;

    private static final int PICKUP_REAL_SCENE = 0;

    /**
     * Full alpha is for enabled rows, TEXT_ALPHA_DISABLE for the pickup row while HD recording is
     * off, and TEXT_ALPHA_DIMMED for the HD recording views while the feature is not active.
     */
    private static final float TEXT_ALPHA_ENABLE = 1.0f;

    private static final float TEXT_ALPHA_DISABLE = 0.35f;

    private static final float TEXT_ALPHA_DIMMED = 0.4f;

    private TextView hdCallSecondaryText;

    private TextView hdCallTitle;

    private ViewStub navigationIconStub;

    private ImageView navigationIcon;

    private TextView appBarTitle;

    private TextView pickupDialogTitle;

    private TextView pickupTitle;

    private TextView pickupText;

    private View hdCallLayout;

    private HwAdvancedCardView eqSettingParentCard;

    private EQSettingLineCard eqSettingCard;

    private boolean supportsEqSetting;

    /**
     * These three HD recording flags are filled by loadSupportFlags. supportsHdRecord decides
     * whether the optional layouts are hidden, isActive gates toggleHdRecord and dimming, and
     * isOpen sets the first switch state and whether the pickup row is enabled.
     */
    private boolean supportsHdRecord = false;

    private boolean isActive = false;

    private boolean isOpen = false;

    private String mac;

    private String productId;

    private FeatureManager featureManager;

    /**
     * Cleared when hideMightHideViews hides the optional layouts; nothing in this class sets it
     * back to true.
     */
    private boolean mightHideVisible = true;

    private DialogBuilder.Builder<Integer> pickupDialogBuilder;

    /**
     * Kept so that a dialog still showing is dismissed before a new one opens.
     */
    private DialogBuilder pickupDialog;

    /**
     * Rebuilt on every initData, so its checked flags start false until the pickup query result
     * marks one.
     */
    private List<OptionItem<Integer>> pickupModes = new ArrayList<>();

    /**
     * Last known pickup mode, updated from the query, from headset reports and after a successful
     * set.
     */
    private int pickupMode = PICKUP_REAL_SCENE;

    private LinearLayout introductionLayout;

    private LinearLayout mightHideLayout;

    private View soundQualityLayout;

    private HwSwitch hdCallSwitch;

    private TextView pickupModeText;

    private HwSwitch hdRecordSwitch;

    /**
     * Receives unsolicited headset messages for the current device serial, so the screen follows
     * changes made elsewhere while it is open.
     */
    private MessageListener deviceListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage message) {
            if (message == null) {
                return;
            }
            LogUtils.logInfo(TAG, "CommandID = " + message.getCommandID());
            switch (message.getCommandID()) {
            case 66: // sound pickup mode report
                IntegerResult result = MbbProtocolCodec.parseIntegerResultOk(message.getAppData());
                // pickupMode is stored even when it matches neither known value; the row text then
                // keeps its previous title.
                pickupMode = result.getResult();
                LogUtils.logInfo(TAG, "headset report Hero Pick Voice Mode = " + pickupMode);
                if (pickupMode == PICKUP_REAL_SCENE) {
                    pickupModeText.setText(R.string.hero_sound_pickup_dialog_item_hd);
                }
                if (pickupMode == PICKUP_CLEAR_VOICE) {
                    pickupModeText.setText(R.string.clear_voice);
                }
                break;
            case 70: // HD call mode report
                int calMode = MbbProtocolCodec.parseIntegerResultOkAlt(message.getAppData()).getResult();
                LogUtils.logInfo(TAG, "headset report HD call Mode = " + calMode);
                // Example: a report of 1 checks the switch and a report of 0 unchecks it; any
                // other value leaves it as it is.
                if (calMode == MOD_HD) {
                    hdCallSwitch.setChecked(false);
                }
                if (calMode == MOD_CLEAR) {
                    hdCallSwitch.setChecked(true);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.hero_active_hd_recording;
    }

    @Override // com.huawei.productfeature.base.BaseFeatureActivity
    protected void initView() {
        // The HD recording switch sits inside nested included layouts, so the lookup goes through
        // each container id in turn.
        hdRecordSwitch = (HwSwitch) findViewById(R.id.hero_hd_record_layout_switch)
                .findViewById(R.id.accessory_hwswitch)
                .findViewById(R.id.check_text_switch);
        soundQualityLayout = findViewById(R.id.hero_sound_quality_rl);
        pickupModeText = (TextView) findViewById(R.id.hwlistpattern_text_right);
        mightHideLayout = (LinearLayout) findViewById(R.id.hero_sound_quality_might_hide_ll);
        hdCallLayout = findViewById(R.id.hero_hd_call_layout_switch);
        hdCallSwitch =
                (HwSwitch) findViewById(R.id.hero_hd_call_layout_switch).findViewById(R.id.check_item_switch);
        hdCallTitle = (TextView) findViewById(R.id.hero_hd_call_layout_switch)
                .findViewById(R.id.tv_switch_item_title);
        hdCallTitle.setText(R.string.hero_hd_call_title);
        hdCallSecondaryText = (TextView) findViewById(R.id.hero_hd_call_layout_switch)
                .findViewById(R.id.tv_item_secondary_text);
        hdCallSecondaryText.setText(R.string.hero_hd_call_text);
        pickupDialogTitle = (TextView) findViewById(R.id.hwlistpattern_title);
        pickupDialogTitle.setText(R.string.hero_sound_pickup_dialog_title);
        // Unlike hdCallTitle, these ids are searched from the activity root, so each resolves to
        // the first matching view in the layout tree.
        pickupTitle = (TextView) findViewById(R.id.tv_switch_item_title);
        pickupTitle.setText(R.string.hero_sound_pickup_title);
        pickupText = (TextView) findViewById(R.id.tv_item_secondary_text);
        pickupText.setText(R.string.hero_sound_pickup_text);
        eqSettingParentCard = (HwAdvancedCardView) findViewById(R.id.eq_setting_parent_card);
        eqSettingCard = (EQSettingLineCard) findViewById(R.id.eq_setting_card);
        introductionLayout = (LinearLayout) findViewById(R.id.hd_record_introduction_ll);
        // The EQ card is handed to BaseFeatureActivity and then reports back through the callback
        // to show or hide itself.
        registerCard(eqSettingCard);
        eqSettingCard.setVisibleCallback(value -> {
            setEqSettingCardVisible(value);
        });
        // Preferences are read only while the flag is still false, so a true value is kept. The
        // key is mac plus a suffix, encoded by DeviceIdEncoder.
        if (!supportsEqSetting) {
            supportsEqSetting = SharedPreferenceUtils.get(DeviceIdEncoder.encode(mac + "support_eq_setting"),
                    Boolean.valueOf(false)).booleanValue();
        }
        MbbProtocolApi.getInstance().registerNotifyListener(
                DeviceInfoManager.getInstance().getDeviceSn(), TAG, deviceListener);
        initAppBar();
    }

    private void setEqSettingCardVisible(boolean value) {
        eqSettingCard.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void initAppBar() {
        navigationIconStub = (ViewStub) findViewById(R.id.hero_sound_quality_appbar)
                .findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // inflate swaps the ViewStub for its layout and detaches the stub, so initAppBar can run
        // only once per view tree; a second inflate on the same stub throws.
        navigationIcon = (ImageView) navigationIconStub.inflate()
                .findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        appBarTitle = (TextView) findViewById(R.id.hero_sound_quality_appbar)
                .findViewById(R.id.hwappbarpattern_title);
        appBarTitle.setText(R.string.hero_sound_quality);
    }

    /**
     * Acts only when HD recording is unsupported; once the layouts are hidden, this class never
     * shows them again.
     */
    private void hideMightHideViews() {
        if (!supportsHdRecord) {
            mightHideLayout.setVisibility(View.GONE);
            introductionLayout.setVisibility(View.GONE);
            mightHideVisible = false;
        }
    }

    /**
     * Runs when HD recording is not active and overrides the clickable state that initData set
     * from isOpen, so the pickup row ignores taps even if recording is open.
     */
    private void dimUnsupportedViews() {
        mightHideLayout.setAlpha(TEXT_ALPHA_DIMMED);
        introductionLayout.setAlpha(TEXT_ALPHA_DIMMED);
        soundQualityLayout.setClickable(false);
    }

    /**
     * Initialize data:<br>
     * <p>
     * (1) 获取 FeatureManager 实例<br>
     * (2) 获取默认蓝牙适配器<br>
     * (3) 从 Intent 获取 mac 地址和 productId<br>
     * (4) 校验 mac 地址是否有效<br>
     * (5) 构建拾音模式列表<br>
     * (6) 加载HD录音支持/激活/开关状态并更新UI<br>
     * (7) 不支持HD录音 → 隐藏相关部分；未激活 → 调暗相关部分<br>
     * (8) 查询拾音模式<br>
     * (9) ZAA4 产品 → 隐藏HD通话并调整卡片边距<br>
     * (10) 非ZAA4 产品 → 查询HD通话模式并更新开关状态<br>
     */
    @Override // com.huawei.productfeature.base.BaseFeatureActivity
    protected void initData() {
        featureManager = FeatureManager.getInstance();
        BluetoothAdapter.getDefaultAdapter();
        // mac and productId are read again on every call, because onResume reruns initData.
        if (getIntent() != null) {
            mac = getIntent().getStringExtra("mac");
            productId = getIntent().getStringExtra("productId");
        }
        // Without a colon-separated mac no query runs and the views keep their current state;
        // flags loaded on an earlier run stay in the fields.
        if (!CommonUtils.isColonSeparatedMac(mac)) {
            LogUtils.logInfo(TAG, "Invalid mac address.");
            return;
        }
        buildPickupModes();
        loadSupportFlags();
        // Example: with isOpen true the switch is checked and the pickup row is clickable at alpha
        // 1.0. With isOpen false the row is at alpha 0.35 and ignores taps.
        hdRecordSwitch.setChecked(isOpen);
        soundQualityLayout.setClickable(isOpen);
        soundQualityLayout.setAlpha(isOpen ? TEXT_ALPHA_ENABLE : TEXT_ALPHA_DISABLE);
        hideMightHideViews();
        if (!isActive) {
            dimUnsupportedViews();
        }
        // The answer is matched against pickupModes; the matching option is checked and its title
        // is shown. A value with no matching option changes nothing, and a failure is only logged.
        MbbProtocolApi.getInstance().querySoundPickupMode(new ResultCallback<IntegerResult, Integer>() {
            @Override
            public void onSuccess(IntegerResult result) {
                LogUtils.logInfo(TAG, "querySoundPickupModeNoQueue ok  object = " + result.getResult());
                OptionItem<Integer> current = findPickupMode(result.getResult(), pickupModes);
                if (current != null) {
                    applyPickupSelection(current.getValue(), pickupModes);
                    pickupModeText.setText(current.getTitle());
                    pickupMode = current.getValue();
                }
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logInfo(TAG, "querySoundPickupModeNoQueue error");
            }
        }, mac);
        // For productId "ZAA4" the HD call row is hidden and no HD call query is sent. The margin
        // reset is posted to the card's queue, so it runs after the current initialization pass.
        if ("ZAA4".equals(productId)) {
            hdCallLayout.setVisibility(View.GONE);
            eqSettingParentCard.post(() -> {
                resetCardTopMargin();
            });
        } else {
            // Any other product asks the headset for its HD call mode and maps the answer to the
            // switch, the same way the report listener does.
            MbbProtocolApi.getInstance().queryHdCalModeNoQueue(new ResultCallback<IntegerResult, Integer>() {
                @Override
                public void onSuccess(IntegerResult result2) {
                    if (result2.getResult() == MOD_HD) {
                        hdCallSwitch.setChecked(false);
                    }
                    if (result2.getResult() == MOD_CLEAR) {
                        hdCallSwitch.setChecked(true);
                    }
                }

                @Override
                public void onFailure(Integer integer) {
                    LogUtils.logInfo(TAG, "queryHDCalModeNoQueue error");
                }
            }, mac);
        }
    }

    /**
     * Only LinearLayout params carry the margin changed here; other parent types are left as they
     * are. Setting the params again requests a new layout.
     */
    private void resetCardTopMargin() {
        ViewGroup.LayoutParams layoutParams = eqSettingParentCard.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.topMargin = 0;
            eqSettingParentCard.setLayoutParams(params);
        }
    }

    /**
     * Below Android R the flags come from a three-element array (supported, active, open); from R
     * on they come from a FeatureManager Bundle keyed isActive, isSupport and isOpen. An array of
     * another length, a null manager or a null Bundle leaves the earlier values in place.
     */
    private void loadSupportFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            boolean[] hdRecordFlag = HdRecordHelper.getState(mac);
            if (hdRecordFlag.length == 3) {
                supportsHdRecord = hdRecordFlag[0];
                isActive = hdRecordFlag[1];
                isOpen = hdRecordFlag[2];
            }
        } else {
            if (featureManager == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("mac", mac);
            Bundle isActiveGot = featureManager.queryFeature((byte) 3, bundle);
            if (isActiveGot != null) {
                isActive = isActiveGot.getBoolean("isActive", false);
                supportsHdRecord = isActiveGot.getBoolean("isSupport", false);
                isOpen = isActiveGot.getBoolean("isOpen", false);
            }
        }
    }

    /**
     * Checks every option whose value equals selectedMode and unchecks the rest; with the two
     * distinct values built here, at most one ends up checked.
     */
    private void applyPickupSelection(int selectedMode, List<OptionItem<Integer>> list) {
        for (OptionItem<Integer> mode : list) {
            mode.setChecked(mode.getValue().intValue() == selectedMode);
        }
    }

    /**
     * Linear search that returns the first option with the given value, or null when none matches.
     */
    private OptionItem<Integer> findPickupMode(int targetMode, List<OptionItem<Integer>> list) {
        for (OptionItem<Integer> mode : list) {
            if (mode.getValue().intValue() == targetMode) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Clear voice comes first and real scene second. Both start unchecked, and each carries its
     * mode constant for matching and for sending.
     */
    private void buildPickupModes() {
        pickupModes.clear();
        pickupModes.add(new OptionItem<>(getString(R.string.clear_voice),
                getString(R.string.hero_dialog_item_sound_text), false, PICKUP_CLEAR_VOICE));
        pickupModes.add(new OptionItem<>(getString(R.string.hero_sound_pickup_dialog_item_hd),
                getString(R.string.hero_dialog_item_hd_text), false, PICKUP_REAL_SCENE));
    }

    /**
     * Because initData runs on every resume, the state is refreshed whenever the user returns. The
     * report reads the switch before the asynchronous HD call query has answered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        BiReporter.appendServiceDate("oper_key",
                hdCallSwitch.isChecked() ? "07101001" : "07101002");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the HD call switch state at teardown, using a second pair of codes.
        BiReporter.appendServiceDate("oper_key",
                hdCallSwitch.isChecked() ? "07201001" : "07201002");
    }

    @Override // com.huawei.productfeature.base.BaseFeatureActivity
    protected void initListener() {
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Taps land on this hot zone, which is made visible here. The switch itself changes only
        // through refreshHdRecordState.
        View layout = findViewById(R.id.hero_hd_record_layout_switch)
                .findViewById(R.id.accessory_hwswitch)
                .findViewById(R.id.check_text_hot_zone);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHdRecord();
            }
        });
        View hdCallSwitchLayout = findViewById(R.id.hot_zone_switch);
        hdCallSwitchLayout.setVisibility(View.VISIBLE);
        hdCallSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the opposite of what the switch shows: unchecked sends MOD_CLEAR and
                // checked sends MOD_HD. The switch is not flipped here.
                int pos = !hdCallSwitch.isChecked() ? MOD_CLEAR : MOD_HD;
                setHdCallMode(pos);
            }
        });
        soundQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickupDialog();
            }
        });
    }

    /**
     * The switch is toggled only when the reply reports success, so a failure leaves it unchanged.
     * The toggle flips whatever the switch shows when the reply arrives.
     */
    private void setHdCallMode(int modeValue) {
        // "& 255" keeps the low eight bits before the byte cast; for 0 and 1 the value is
        // unchanged.
        MbbProtocolApi.getInstance().setSoundPickupModeV2((byte) (modeValue & 255),
                new ResultCallback<ErrorCodeModel, Integer>() {
                    @Override
                    public void onSuccess(ErrorCodeModel value) {
                        if (value.isSuccess()) {
                            hdCallSwitch.toggle();
                        }
                    }

                    @Override
                    public void onFailure(Integer integer) {
                    }
                }, mac);
    }

    /**
     * Ignored while HD recording is inactive. The requested value is the opposite of the switch,
     * and the switch flips only when the call reports success; a null manager or a null result
     * counts as failure.
     */
    private void toggleHdRecord() {
        if (!isActive) {
            return;
        }
        boolean set = !hdRecordSwitch.isChecked();
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            result = HdRecordHelper.setState(mac, set);
            if (result) {
                refreshHdRecordState();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("setValue", set);
            bundle.putString("mac", mac);
            Bundle resultBundle = featureManager == null ? null : featureManager.updateFeature((byte) 4, bundle);
            result = resultBundle == null ? false : resultBundle.getBoolean("setResult", false);
            if (result) {
                refreshHdRecordState();
            }
        }
    }

    /**
     * Flips the switch, then enables the pickup row at full alpha only if recording is now on,
     * matching the rule in initData.
     */
    private void refreshHdRecordState() {
        hdRecordSwitch.toggle();
        soundQualityLayout.setClickable(hdRecordSwitch.isChecked());
        soundQualityLayout.setAlpha(hdRecordSwitch.isChecked() ? TEXT_ALPHA_ENABLE : TEXT_ALPHA_DISABLE);
    }

    /**
     * Builds the dialog on the UI thread, so any thread may call it.
     */
    public void showPickupDialog() {
        runOnUiThread(() -> {
            createPickupDialog();
        });
    }

    /**
     * Each open makes a new builder and dialog from the shared pickupModes, whose checked flags
     * come from the last query.
     */
    private void createPickupDialog() {
        pickupDialogBuilder = new DialogBuilder.Builder<>(this);
        pickupDialogBuilder
                .setItems(pickupModes)
                .setOnItemClickListener(item -> {
                    onPickupItemSelected(item);
                })
                .setTitle(getString(R.string.hero_sound_pickup_dialog_title))
                .setNegativeButton(getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dismissDialog(dialog, which);
                        });
        // Dismissing a dialog that is still showing keeps only one on screen; if create returns
        // null, nothing is shown.
        if (pickupDialog != null && pickupDialog.isShowing()) {
            pickupDialog.dismiss();
        }
        pickupDialog = pickupDialogBuilder.create();
        if (pickupDialog != null) {
            pickupDialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sends the chosen mode to the headset. The row title and pickupMode change only when the
     * reply reports success.
     */
    private void onPickupItemSelected(OptionItem<Integer> item) {
        if (item == null) {
            return;
        }
        // The Integer is unboxed; for the two options built here it is 0 or 1, so the byte cast
        // below keeps it unchanged.
        int mode = item.getValue();
        if (mode == PICKUP_CLEAR_VOICE) {
            LogUtils.logInfo(TAG, "click clear voice");
        } else {
            LogUtils.logInfo(TAG, "click real scene");
        }
        MbbProtocolApi.getInstance().setSoundPickupMode((byte) mode,
                new ResultCallback<ErrorCodeModel, Integer>() {
                    @Override
                    public void onSuccess(ErrorCodeModel value) {
                        if (value.isSuccess()) {
                            pickupModeText.setText(item.getTitle());
                            pickupMode = mode;
                        }
                    }

                    @Override
                    public void onFailure(Integer integer) {
                    }
                }, mac);
    }
}
