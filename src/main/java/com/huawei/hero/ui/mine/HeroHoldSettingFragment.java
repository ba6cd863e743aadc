/*
 * Shows and changes what a long press does on the left and right earbuds. onResume calls initData,
 * which creates a HoldPresenter and asks it for the current settings. The answer arrives in
 * onLongPressFunction, which rebuilds leftItems and rightItems with buildOptions and shows the
 * current titles. Tapping an ear opens a list dialog through showOptions; a pick passes through
 * onOptionSelected, and sometimes a reset confirmation, before applySelection sends setHoldType.
 * onFunctionSet updates the label on success and queries again. When the activity supports
 * software Dora, a DoraAbilityPresenter is bound once, and its callbacks can reset ears set to 15
 * back to 3.
 */
package com.huawei.hero.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.OptionItem;
import com.huawei.apng.ApngImageView;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.hero.R;
import com.huawei.productfeature.hold.presenter.HoldContract;
import com.huawei.productfeature.hold.presenter.HoldPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityPresenter;
import com.huawei.productfeature.dora.presenter.DoraAbilityView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作-长按
 *
 */
public class HeroHoldSettingFragment extends HeroBaseSettingsFragment implements HoldContract.View {
    /**
     * Codes passed to KeyDottingReporter.reportLongPress: FIRST_LOAD with the first settings
     * received, PAGE_EXIT from onDestroy.
     */
    private static final String TAG = "HeroHoldSettingFragment";
    private static final String FIRST_LOAD = "1";
    private static final String PAGE_EXIT = "2";

    /**
     * 适配的Apng View
     */
    private ApngImageView mermaidView;

    private LinearLayout holdPressLayout;

    private HwTextView noiseText;

    private TextView howToHoldText;

    private MultiLayerTextView leftLayerText;

    private MultiLayerTextView rightLayerText;

    private HwTextView incallSubheadText;

    private HwTextView notCallSubheadText;

    private View spaceView;

    private Context context;

    private HoldPresenter presenter;

    private DialogBuilder optionDialog;

    private List<OptionItem<Integer>> leftItems = new ArrayList<>();

    private List<OptionItem<Integer>> rightItems = new ArrayList<>();

    //视知音dora hiscenario初始化
    private DoraAbilityPresenter doraHelper;

    /**
     * Value of the item marked selected when a dialog was last opened, or of the last successful
     * set; onOptionSelected compares a new pick against it.
     */
    private int selectedValue;
    /**
     * Set in onLongPressFunction when a side's list has one more item than its base count, which
     * only happens when the short-audio item (value 15) was added; applySelection clears the flag
     * for the side it sets.
     */
    private boolean leftOverflow;
    private boolean rightOverflow;
    /**
     * Set by updateSelection when the list being shown contains an item with value 15, whether or
     * not that item is selected.
     */
    private boolean shortAudioSelected;

    /**
     * Remember the side and item of the last setHoldType request so onFunctionSet knows which
     * label to update.
     */
    private int currentType;
    private OptionItem<Integer> selectedItem;

    /**
     * Hold type currently applied per ear; showOptions passes it to updateSelection to mark the
     * checked item.
     */
    private int leftHoldType;
    private int rightHoldType;

    private String deviceAddress;

    /**
     * Stays -1 until the first settings arrive in onLongPressFunction.
     */
    private int leftValue = -1;

    private int rightValue = -1;

    /**
     * Ensures the FIRST_LOAD report is sent once per fragment instance, even though every
     * successful set triggers a new query.
     */
    private boolean firstLoad = true;

    /**
     * Ensures the Dora service is bound at most once, since onLongPressFunction runs again after
     * every re-query.
     */
    private boolean doraInitPending = true;

    private DialogBuilder.ConfirmDialogBuilder dialogBuilder;

    /**
     * 操作-长按 点击上报bean
     */
    private LongPressFunction longPressFunction = new LongPressFunction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without a container, no view is inflated and none of the view fields are assigned.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.hero_fragment_settings_long_hold, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page rereads the settings from the device.
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != doraHelper) {
            doraHelper.unbindHiscenarioService();
        }
        // Reports the last received settings, including any values applySelection wrote locally
        // before the device confirmed them.
        KeyDottingReporter.reportLongPress(PAGE_EXIT, longPressFunction);
        LogUtils.logDebug(TAG, "onDestroy");
    }

    /**
     * getRefreshInterval 重写方法
     *
     * @return int
     */
    @Override
    protected int getRefreshInterval() {
        return 3600;
    }

    /**
     * onEvent 重写方法，为空
     *
     */
    @Override
    public void onEvent(EventMessage eventMessage) {
    }

    /**
     * refresh 重写方法，为空
     *
     */
    @Override
    protected void refresh() {
    }

    private void initViews(View view) {
        mermaidView = (ApngImageView) view.findViewById(R.id.mermaid_longhold_view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            spaceView.setVisibility(View.GONE);
        }
        // Loads the image named hero_shortcut_hold for the current product into the image view.
        ImageLoader.loadImage(getProductId(), mermaidView, "hero_shortcut_hold", ".png");
        initSubheads(view);
        howToHoldText = view.findViewById(R.id.tv_how_to_hold);
        howToHoldText.setOnClickListener(this::onHowToHoldClick);
        leftLayerText = view.findViewById(R.id.ml_left);
        rightLayerText = view.findViewById(R.id.ml_right);
        holdPressLayout = view.findViewById(R.id.ll_support_hold_press);
        noiseText = view.findViewById(R.id.at_noise);

        leftLayerText.setOnClickListener(this::onLeftClick);
        rightLayerText.setOnClickListener(this::onRightClick);
    }

    /**
     * context is assigned only in initData, so a tap before the first onResume does nothing.
     */
    private void onHowToHoldClick(View v) {
        if (context != null) {
            ((HeroTouchSettingActivity) context).openGestureGuidance();
        }
    }

    /**
     * Side codes are 0 for left and 1 for right, matching showOptions, applySelection and
     * onFunctionSet.
     */
    private void onLeftClick(View v) {
        // 点击 左耳 选项时
        showOptions(0);
    }

    private void onRightClick(View v) {
        // 点击 右耳 选项时
        showOptions(1);
    }

    private void initSubheads(View view) {
        View incallSubhead = view.findViewById(R.id.hero_shortcut_incall_hold_subhead);
        incallSubheadText = incallSubhead.findViewById(R.id.tv_subheader_title);
        View notCallSubhead = view.findViewById(R.id.hero_shortcut_not_call_hold_subhead);
        notCallSubheadText = notCallSubhead.findViewById(R.id.tv_subheader_title);

        incallSubheadText.setText(R.string.incoming_call_status_hold);
        notCallSubheadText.setText(R.string.non_incoming_call_status_hold);
    }

    private void initData() {
        LogUtils.logDebug(TAG, "initData");
        context = getContext();
        // Without device settings, no device serial is read and no query is sent.
        if (getDeviceSettings() == null) {
            return;
        }
        // The device serial is used as the address for every presenter call on this page.
        deviceAddress = DeviceInfoManager.getInstance().getDeviceSn();
        presenter = new HoldPresenter(this);
        // 获取长按功能的配置
        presenter.queryHoldSettings(deviceAddress, true);
    }

    private void showOptions(final int type) {
        String textDialogTitle;
        int current;
        List<OptionItem<Integer>> items;
        if (type == 0) {
            textDialogTitle = getString(com.huawei.productfeature.R.string.short_audio_hold_left);
            current = leftHoldType;
            items = leftItems;
        } else {
            textDialogTitle = getString(com.huawei.productfeature.R.string.short_audio_hold_right);
            current = rightHoldType;
            items = rightItems;
        }
        // Takes the value of the first selected item; if no item is selected, selectedValue keeps
        // its earlier value.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedValue = items.get(i).getValue();
                break;
            }
        }
        dialogBuilder = new DialogBuilder.ListDialogBuilder<>(getContext())
            .setItems(items)
            .setOnItemClickListener(item -> {
                HeroHoldSettingFragment.this.onOptionSelected(type, item);
            })
            .setTitle(textDialogTitle)
            .setNegativeButton(
                getString(com.huawei.productfeature.R.string.accessory_audio_ota_cancel),
                getResources().getColor(com.huawei.productfeature.R.color.smarthome_functional_blue),
                (dialog, which) -> dismissDialog(dialog, which));

        // Closes any option dialog that is still open, so that only one is shown at a time.
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        optionDialog = dialogBuilder.create();
        if (optionDialog != null) {
            // Marks the side's current hold type as selected and recomputes shortAudioSelected
            // before the dialog appears.
            updateSelection(current, items);
            optionDialog.show();
        }
    }

    private void onOptionSelected(final int type, final OptionItem item) {
        // Picking the item that is already selected does nothing while a short-audio item is in
        // the list.
        if (selectedValue == (Integer) item.getValue() && shortAudioSelected) {
            return;
        }

        // 已选短音频时先弹出重置确认，否则直接设置
        if (shortAudioSelected && (!rightOverflow || !leftOverflow)) {
            showResetDialog(item, type);
        } else {
            applySelection(item, type);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The selection mark moves to the item equal to value; duplicate values would all be marked.
     */
    private void updateSelection(int value, List<OptionItem<Integer>> items) {
        shortAudioSelected = false;
        for (OptionItem<Integer> item : items) {
            item.setSelected(item.getValue() == value);
            // 15 is the value buildOptions gives the short-audio item.
            if (item.getValue() == 15) {
                shortAudioSelected = true;
            }
        }
    }

    /**
     * Clearing the side's overflow flag means a later pick there no longer meets that half of the
     * reset condition in onOptionSelected.
     */
    private void applySelection(OptionItem<Integer> item, int type) {
        if (type == 0) {
            leftOverflow = false;
        } else {
            rightOverflow = false;
        }

        int optionValue = item.getValue();
        LogUtils.logInfo(TAG, "onDialogSelected-" + optionValue + "current type=" + type);
        // 保存选择，设置结果回调时使用
        selectedItem = item;
        currentType = type;
        // The ear that is not being changed is sent -1. The local longPressFunction is updated
        // right away, before the device replies.
        if (type == 1) {
            presenter.setHoldType(deviceAddress, -1, optionValue);
            longPressFunction.right = optionValue;
        } else {
            presenter.setHoldType(deviceAddress, optionValue, -1);
            longPressFunction.left = optionValue;
        }
    }

    /**
     * Returns the first item with a matching value, or null when none matches; callers then leave
     * that label unchanged.
     */
    private OptionItem<Integer> findItemByValue(int value, List<OptionItem<Integer>> items) {
        for (OptionItem<Integer> item : items) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 长按操作
     *
     * @param longPressFunction 长按操作
     */
    @Override
    public void onLongPressFunction(LongPressFunction longPressFunction) {
        if (longPressFunction == null) {
            return;
        }
        // The first report uses the device's reply as received, before the local copy is replaced.
        if (firstLoad) {
            KeyDottingReporter.reportLongPress(FIRST_LOAD, longPressFunction);
            firstLoad = false;
        }
        this.longPressFunction = longPressFunction;
        LogUtils.logInfo(TAG, "info:" + longPressFunction.toString());
        leftValue = longPressFunction.getLeft();
        rightValue = longPressFunction.getRight();

        // When the host activity reports no hardware Dora support, the options are hidden, the
        // noise text is shown, and the method returns before any list is built.
        if (context instanceof HeroTouchSettingActivity) {
            boolean isSupport = ((HeroTouchSettingActivity) context).isHardwareDoraSupport();
            if (!isSupport) {
                holdPressLayout.setVisibility(View.GONE);
                noiseText.setVisibility(View.VISIBLE);
                return;
            }
        }

        notCallSubheadText.setText(R.string.non_incall_status_hold);
        if (this.doraInitPending) {
            this.doraInitPending = false;
            if (context instanceof HeroTouchSettingActivity) {
                boolean isDoraSupport = ((HeroTouchSettingActivity)context).isSoftwareDoraSupport();
                if (isDoraSupport) {
                    doraHelper = new DoraAbilityPresenter(doraCallback);
                    doraHelper.bindHiscenarioService();
                }
            }
        }
        holdPressLayout.setVisibility(View.VISIBLE);
        noiseText.setVisibility(View.GONE);

        // 生成 HoldType 配置选项
        leftItems.clear();
        leftItems = buildOptions(leftValue);
        // Base count is 3 with music (noise, music, none) or 2 without. One extra item means short
        // audio was added; for example, left value 15 with music gives 4 items, so leftOverflow
        // becomes true. This method only ever sets the flag to true.
        if (((HeroTouchSettingActivity) context).isSupportMusic()) {
            if (leftItems.size() > 3) {
                leftOverflow = true;
            }
        } else {
            if (leftItems.size() > 2) {
                leftOverflow = true;
            }
        }
        rightItems.clear();
        rightItems = buildOptions(rightValue);
        if (((HeroTouchSettingActivity) context).isSupportMusic()) {
            if (rightItems.size() > 3) {
                rightOverflow = true;
            }
        } else {
            if (rightItems.size() > 2) {
                rightOverflow = true;
            }
        }

        // 更新单层文本框的数据
        OptionItem<Integer> leftItem = findItemByValue(leftValue, leftItems);
        // The hold type is updated only when the device value matches a built option; otherwise
        // the old type and label are kept.
        if (leftItem != null) {
            leftLayerText.setSecondaryText(leftItem.getTitle(), true);
            leftHoldType = leftValue;
        }

        OptionItem<Integer> rightItem = findItemByValue(rightValue, rightItems);
        if (rightItem != null) {
            rightLayerText.setSecondaryText(rightItem.getTitle(), true);
            rightHoldType = rightValue;
        }
    }

    /**
     * 长按快捷方式配置
     *
     * @param functionSetResult 功能配置结果
     */
    @Override
    public void onFunctionSet(FunctionSetResult functionSetResult) {
        LogUtils.logInfo(TAG, "info:" + functionSetResult.toString());
        // On a failure nothing changes. On success the side chosen by currentType is updated, and
        // the re-query rebuilds both lists through onLongPressFunction.
        if (functionSetResult.isSuccess()) {
            if (currentType == 0) {
                leftLayerText.setSecondaryText(selectedItem.getTitle(), true);
                leftHoldType = selectedItem.getValue();
            } else {
                rightLayerText.setSecondaryText(selectedItem.getTitle(), true);
                rightHoldType = selectedItem.getValue();
            }
            selectedValue = selectedItem.getValue();
            // 重新查询
            presenter.queryHoldSettings(deviceAddress, true);
        }
    }

    /**
     * The message fills a shared template with the side's name and the short-audio name.
     */
    private void showResetDialog(final OptionItem<Integer> item, final int type) {
        String rightContent = getString(R.string.short_audio_dialog_content_dora_close,
            getString(R.string.short_audio_hold_right),
            getString(R.string.short_audio));
        String leftContent = getString(R.string.short_audio_dialog_content_dora_close,
            getString(R.string.short_audio_hold_left),
            getString(R.string.short_audio));

        String messageToShow = type == 0 ? leftContent : rightContent;

        new DialogBuilder.AlertDialogBuilder(getActivity())
            .setMessage((CharSequence) messageToShow)
            .setNegativeButton(
                getResources().getString(com.huawei.productfeature.R.string.accessory_audio_ota_cancel),
                getResources().getColor(com.huawei.productfeature.R.color.smarthome_functional_blue),
                (dialog, which) -> onResetCancel(item, dialog, which))
            .setPositiveButton(
                getResources().getString(com.huawei.productfeature.R.string.short_audio_reset), true,
                (dialog, which) -> onResetConfirm(item, type, dialog, which))
            .setTitle(getResources().getString(com.huawei.productfeature.R.string.short_audio_reset))
            .create().show();
    }

    /**
     * Unmarks the item and clears shortAudioSelected until updateSelection runs again the next
     * time a dialog opens; nothing is sent to the device.
     */
    private void onResetCancel(final OptionItem<Integer> item, DialogInterface dialog, int which) {
        dialog.dismiss();
        item.setSelected(false);
        shortAudioSelected = false;
    }

    /**
     * Clears the flag, then sends the pick exactly as a direct selection would.
     */
    private void onResetConfirm(OptionItem<Integer> item, int type, DialogInterface dialog, int which) {
        shortAudioSelected = false;
        dialog.dismiss();
        applySelection(item, type);
    }

    /**
     * Options in order: noise (3); short audio (15), only when the side is currently 15; music
     * (14), when supported; none (255). Without software Dora support, the short-audio item
     * carries an extra support subtitle.
     */
    private List<OptionItem<Integer>> buildOptions(int currentValue) {
        List<OptionItem<Integer>> options = new ArrayList<>();
        // 开启降噪
        options.add(new OptionItem<>(getString(R.string.open_close_noise), false, 3));
        // 短音频
        if (currentValue == 0x0f && context instanceof HeroTouchSettingActivity) {
            if (((HeroTouchSettingActivity) context).isSoftwareDoraSupport()) {
                options.add(new OptionItem<>(getString(com.huawei.productfeature.R.string.short_audio), true,
                    15));
            } else {
                options.add(new OptionItem<>(getString(com.huawei.productfeature.R.string.short_audio),
                    getString(com.huawei.productfeature.R.string.short_audio_support), true, 15));
            }
        }

        // 听音乐
        if (context instanceof HeroTouchSettingActivity) {
            if (((HeroTouchSettingActivity) context).isSupportMusic()) {
                options.add(new OptionItem<>(getString(R.string.listening_to_music),
                    getString(com.huawei.productfeature.R.string.roc_press_description3_tips),
                    false, 14));
            }
        }
        // 无
        options.add(new OptionItem<>(getString(R.string.nile_accessory_tounch_setting_nothing),
            false, 255));
        return options;
    }

    /**
     * Callback chain: service bound, then requestDeviceId; device id received, then queryScenario;
     * a short-audio state report may trigger a reset.
     */
    private DoraAbilityView doraCallback = new DoraAbilityView() {

        @Override
        public void showSportResult(int errorCode) {

        }

        @Override
        public void onServiceBound(HiscenarioService service) {
            // 服务绑定后获取device id
            if (doraHelper != null) {
                // The device id is requested for the current device serial once the service
                // connects.
                doraHelper.requestDeviceId(context, deviceAddress);
            }
        }

        @Override
        public void showShortAudioState(boolean isOpen) {
            // 短音频开关查询结果
            LogUtils.logInfo(TAG, "onQueryShortAudioSwitchResult = " + isOpen);
            // When short audio is off, every ear still set to 15 is set to 3. The first argument
            // is true only when both ears change, e.g. left 15 and right 14 gives (false, address,
            // 3, -1).
            if (!isOpen) {
                // 重置
                if (leftValue == 0x0f && rightValue == 0x0f) {
                    presenter.setShortAudioHold(true, deviceAddress, 3, 3);
                } else if (leftValue == 0x0f) {
                    presenter.setShortAudioHold(false, deviceAddress, 3, -1);
                } else if (rightValue == 0x0f) {
                    presenter.setShortAudioHold(false, deviceAddress, -1, 3);
                } else {
                    LogUtils.logDebug(TAG, "非短音频，无需修改！");
                }
            }
        }

        // 回调设置Device id的结果
        @Override
        public void showDeviceId(String deviceId) {
            if (doraHelper != null) {
                // The chain continues with a scenario query once the device id is set.
                doraHelper.queryScenario();
            }
        }
    };

}
