/*
 * Displays and edits the left and right double-click actions for the current device. onCreateView
 * binds the two rows and makes a DoubleClickPresenter, and onActivityCreated fills the option
 * lists. Each onResume asks the presenter for the current setting; the answer arrives in
 * onDoubleClickFunctionResult, which sets the row text and leftValue and rightValue. Tapping a row
 * opens a single-choice dialog pre-checked from those values, and a pick is sent to the device and
 * applied locally at once. clickFunction holds the latest known pair so onDestroy can report it.
 */
package com.huawei.fijilite.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventListener;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.ui.doubleclick.DoubleClickPresenter;
import com.huawei.accessory.ui.doubleclick.view.DoubleClickView;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.OptionItem;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.fijilite.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows and edits the left and right double-click actions. Current values arrive through
 * onDoubleClickFunctionResult, and choices are written back with setDoubleClickFunction.
 */
public class DoubleClickSettingFragment extends TouchSettingBaseFragment implements EventListener, DoubleClickView{
    private static final String TAG = "FijiLiteDoubleClickSettingFragment";

    /**
     * Choice lists for each side, rebuilt by initOptions. The Integer in each item is the value
     * sent to and matched against the device, and markSelected rewrites each item's checked flag
     * before every dialog.
     */
    private final List<OptionItem<Integer>> leftOptions = new ArrayList<>();
    private final List<OptionItem<Integer>> rightOptions = new ArrayList<>();
    private HwTextView incallTitleView;
    private HwTextView idleTitleView;
    private MultiLayerTextView leftDoubleClickView;
    private MultiLayerTextView rightDoubleClickView;
    private DoubleClickPresenter clickPresenter;
    private DialogBuilder.ConfirmDialogBuilder dialogBuilder;
    private DialogBuilder dialog;
    /**
     * Last value shown for each side. onDoubleClickFunctionResult seeds it, a pick updates it, and
     * it is used to pre-check the dialog.
     */
    private int leftValue;
    private int rightValue;
    /**
     * Serial captured once in onCreateView and used for every write; requestState reads the serial
     * again for each query instead.
     */
    private String deviceSn = "";
    /**
     * Makes only the first query result get reported with "1", since onResume re-queries every
     * time the fragment comes back.
     */
    private boolean isFirstLoad = true;
    /**
     * Starts as an empty object so onDestroy has something to report even if no result arrived;
     * each query result replaces it and each pick patches it.
     */
    private DoubleClickFunction clickFunction = new DoubleClickFunction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a parent no view is made, so bindViews and presenter creation are skipped too.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fijilite_fragment_settings_light_hold, container, false);
        bindViews(view);
        clickPresenter = new DoubleClickPresenter(this);
        deviceSn = DeviceInfoManager.getInstance().getDeviceSn();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries on every resume so the rows reflect changes made while the screen was hidden.
        requestState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initOptions();
    }

    private void initOptions() {
        // Clearing first keeps each list at three items if onActivityCreated runs again.
        leftOptions.clear();
        leftOptions.add(new OptionItem<>(getString(R.string.accessory_tounch_setting_play_pause), false, 1));
        leftOptions.add(new OptionItem<>(getString(R.string.accessory_tounch_setting_Wake_HiVoice), false, 0));
        // Three choices per side, each label paired with the value the device uses; both sides
        // offer the same set.
        leftOptions.add(new OptionItem<>(getString(R.string.nile_accessory_tounch_setting_nothing), false, 255));
        rightOptions.clear();
        rightOptions.add(new OptionItem<>(getString(R.string.accessory_tounch_setting_play_pause), false, 1));
        rightOptions.add(new OptionItem<>(getString(R.string.accessory_tounch_setting_Wake_HiVoice), false, 0));
        rightOptions.add(new OptionItem<>(getString(R.string.nile_accessory_tounch_setting_nothing), false, 255));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The "2" report carries clickFunction as last queried or picked, so it includes picks
        // made while the screen was open.
        KeyDottingReporter.reportDoubleClick("2", clickFunction);
        LogUtils.logDebug(TAG,"onDestroy");
    }

    private void bindViews(View view) {
        leftDoubleClickView = (MultiLayerTextView) view.findViewById(R.id.hero_left_double_click_rl);
        rightDoubleClickView = (MultiLayerTextView) view.findViewById(R.id.hero_right_double_click_rl);
        initSubheaders(view);
        bindClicks();
    }

    private void initSubheaders(View view) {
        // The same tv_subheader_title id occurs in both subheader containers, so each lookup is
        // scoped to its container; the two titles separate the in-call and non-call sections.
        incallTitleView = view.findViewById(R.id.hero_shortcut_incall_double_subhead).findViewById(R.id.tv_subheader_title);
        idleTitleView = view.findViewById(R.id.hero_shortcut_not_call_double_subhead).findViewById(R.id.tv_subheader_title);
        incallTitleView.setText(R.string.hero_incall_double_click_title);
        idleTitleView.setText(R.string.hero_non_talking_double_click_title);
    }

    private void bindClicks() {
        leftDoubleClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooser("left");
            }
        });
        rightDoubleClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooser("right");
            }
        });
    }

    private void requestState() {
        // The answer comes back through onDoubleClickFunctionResult, which this view implements,
        // not as a return value.
        clickPresenter.queryDoubleClickFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showChooser(String side) {
        String title;
        List<OptionItem<Integer>> activeOptions;
        int options;

        // Any side other than "right" is treated as left.
        if ("right".equals(side)) {
            title = getString(R.string.accessory_settings_double_click_right_ear);
            activeOptions = rightOptions;
            options = rightValue;
        } else {
            title = getString(R.string.accessory_settings_double_click_left_ear);
            activeOptions = leftOptions;
            options = leftValue;
        }
        // Picking an option calls onOptionChosen with the side captured here; the cancel button
        // only dismisses.
        dialogBuilder = new DialogBuilder.ChoiceBuilder<Integer>(getContext())
                .setOptions(activeOptions)
                .setOnOptionSelected(selectedOption -> onOptionChosen(side, selectedOption))
                .setTitle(title)
                .setNegativeButton(getString(com.huawei.productfeature.R.string.accessory_audio_ota_cancel), getResources().getColor(com.huawei.productfeature.R.color.smarthome_functional_blue), (dialogInterface, which) -> dismissDialog(dialogInterface, which));

        // Closes a chooser still open from an earlier tap so only one is on screen and the dialog
        // field tracks the visible one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        if (dialog != null) {
            // Checks are set after create but before show; for example rightValue 0 checks the
            // second right option and clears the other two.
            markSelected(options, activeOptions);
            dialog.show();
        }
    }

    private void onOptionChosen(String side, OptionItem<Integer> selectedOption) {
        applySelection(selectedOption, side);
    }


    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Checks exactly the items whose value equals options; if none match, every item is left
     * unchecked.
     */
    private void markSelected(int options, List<OptionItem<Integer>> activeOptions) {
        for (OptionItem<Integer> option : activeOptions) {
            option.setChecked(option.getValue() == options);
        }
    }

    private void applySelection(OptionItem<Integer> selectedOption, String side) {
        int selectedValue = selectedOption.getValue();
        LogUtils.logInfo(TAG, "onDialogSelected-" + selectedValue + side);
        if ("right".equals(side)) {
            // -1 is passed for the side not being changed. The local value and row text update
            // immediately, without waiting for onFunctionSetResult.
            clickPresenter.setDoubleClickFunction(deviceSn, -1, selectedValue);
            // Updated here so the onDestroy report carries this pick.
            clickFunction.right = selectedValue;
            rightDoubleClickView.setSecondaryText(selectedOption.getTitle(), true);
            rightValue = selectedValue;
        } else {
            clickPresenter.setDoubleClickFunction(deviceSn, selectedValue, -1);
            clickFunction.left = selectedValue;
            leftDoubleClickView.setSecondaryText(selectedOption.getTitle(), true);
            leftValue = selectedValue;
        }
    }

    /**
     * Linear search that returns the first item with the given value, or null when the value is
     * not among the options.
     */
    private OptionItem<Integer> findOption(int options, List<OptionItem<Integer>> activeOptions) {
        for (OptionItem<Integer> optionItem : activeOptions) {
            if (optionItem.getValue() == options) {
                return optionItem;
            }
        }
        return null;
    }

    @Override
    public void onDoubleClickFunctionResult(DoubleClickFunction info) {
        LogUtils.logInfo(TAG, "info:"+info.toString());
        if (isFirstLoad) {
            KeyDottingReporter.reportDoubleClick("1", info);
            isFirstLoad = false;
        }
        // Keeps the whole object for the destroy report.
        clickFunction = info;
        int left = info.getLeft();
        int right = info.getRight();
        // An unknown value falls back: if left is 3, nothing matches, so the row shows play/pause
        // and leftValue becomes 1, the play/pause item's value, and the next dialog checks
        // play/pause.
        OptionItem<Integer> option = findOption(left, leftOptions);
        if (option != null) {
            leftDoubleClickView.setSecondaryText(option.getTitle(), true);
            leftValue = left;
        } else {
            leftDoubleClickView.setSecondaryText(getString(R.string.accessory_tounch_setting_play_pause), true);
            leftValue = 1;
        }
        OptionItem<Integer> option2 = findOption(right, rightOptions);
        if (option2 != null) {
            rightDoubleClickView.setSecondaryText(option2.getTitle(), true);
            rightValue = right;
        } else {
            rightDoubleClickView.setSecondaryText(getString(R.string.accessory_tounch_setting_play_pause), true);
            rightValue = 1;
        }
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {

    }

    @Override
    public void onEvent(EventMessage eventMessage) {

    }

    @Override
    public BasePresenter createPresenter() {
        // No base presenter is supplied; the fragment drives its own DoubleClickPresenter, created
        // in onCreateView.
        return null;
    }

    @Override
    protected int getRefreshInterval() {
        // Same 3600 as the base default, used as the poll period in milliseconds by the base
        // Timer.
        return 3600;
    }

    @Override
    protected void refresh() {
    }

    @Override
    public BaseView getUiView() {
        return null;
    }
}
