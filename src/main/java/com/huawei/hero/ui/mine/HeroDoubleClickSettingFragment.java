/*
 * Shows and changes the action bound to a double click on the left and right side. onCreateView
 * binds the rows and creates the presenter, onActivityCreated fills both option lists, and each
 * onResume asks the presenter for the device's current setting. The answer arrives in
 * onDoubleClickFunctionResult, which maps each side's value to an option label or falls back to
 * value 1. A tap on a row opens a single-choice dialog, and the pick is sent through the presenter
 * with -1 in the other side's slot. clickFunction keeps the latest state for both sides: it is
 * reported under "1" for the first result and under "2" when the fragment is destroyed.
 */
package com.huawei.hero.ui.mine;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.huawei.accessory.widget.dialog.DialogItem;
import com.huawei.apng.ApngImageView;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.hero.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Double click setting fragment
 *
 */
public class HeroDoubleClickSettingFragment extends HeroBaseSettingsFragment
    implements EventListener, DoubleClickView {

    private static final String TAG = "HeroDoubleClickSettingFragment";

    /**
     * Choices for the left side. Each item pairs a label with the numeric value sent to the
     * presenter, and rightOptions below holds the same five values.
     */
    private List<DialogItem<Integer>> leftOptions = new ArrayList<>();

    private List<DialogItem<Integer>> rightOptions = new ArrayList<>();

    private MultiLayerTextView leftDoubleClickView;

    private MultiLayerTextView rightDoubleClickView;

    /**
     * Value of the current left choice, set by device results and by user picks; it becomes 1 when
     * the device reports a value that no option holds.
     */
    private int leftSelected;

    private int rightSelected;

    private HwTextView incallSubheader;

    private HwTextView notCallSubheader;

    private ApngImageView apngView;

    private View holdView;

    private DoubleClickPresenter presenter;

    private DialogBuilder.ConfirmDialogBuilder dialogBuilder;

    private DialogBuilder dialog;

    /**
     * Serial captured once in onCreateView and used for every set call, while queries read the
     * serial again each time.
     */
    private String deviceId = "";

    private TextView howToHoldText;

    /**
     * Makes the device state be reported under "1" only for the first result this instance
     * receives.
     */
    private boolean firstLoad = true;

    /**
     * Latest state for both sides: each device result replaces it and applySelection patches one
     * side, so the report in onDestroy includes the user's picks.
     */
    private DoubleClickFunction clickFunction = new DoubleClickFunction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container nothing is inflated, and neither the views nor the presenter are set
        // up.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.hero_fragment_settings_light_hold, container, false);
        initViews(view);
        presenter = new DoubleClickPresenter(this);
        deviceId = DeviceInfoManager.getInstance().getDeviceSn();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the device on every resume, so the labels follow changes made while the page was
        // hidden; the base onResume has already started the refresh timer.
        refreshPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and before onResume, so both lists are filled before the first
        // query is issued.
        initOptions();
    }

    private void initOptions() {
        // Each list is cleared first so a repeated call does not duplicate items; each side gets
        // the values 1, 2, 7, 0 and 255 in that order.
        leftOptions.clear();
        leftOptions.add(new DialogItem<>(getString(R.string.accessory_tounch_setting_play_pause), false, 1));
        leftOptions.add(new DialogItem<>(getString(R.string.accessory_walrus_settings_double_click_play_next), false, 2));
        leftOptions.add(new DialogItem<>(getString(R.string.accessory_walrus_settings_double_click_play_last), false, 7));
        leftOptions.add(new DialogItem<>(getString(R.string.accessory_tounch_setting_Wake_HiVoice), false, 0));
        leftOptions.add(new DialogItem<>(getString(R.string.nile_accessory_tounch_setting_nothing), false, 255));

        rightOptions.clear();
        rightOptions.add(new DialogItem<>(getString(R.string.accessory_tounch_setting_play_pause), false, 1));
        rightOptions.add(new DialogItem<>(getString(R.string.accessory_walrus_settings_double_click_play_next), false, 2));
        rightOptions.add(new DialogItem<>(getString(R.string.accessory_walrus_settings_double_click_play_last), false, 7));
        rightOptions.add(new DialogItem<>(getString(R.string.accessory_tounch_setting_Wake_HiVoice), false, 0));
        rightOptions.add(new DialogItem<>(getString(R.string.nile_accessory_tounch_setting_nothing), false, 255));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyDottingReporter.reportDoubleClick("2", clickFunction);
        LogUtils.logDebug(TAG, "onDestroy");
    }

    private void initViews(View view) {
        leftDoubleClickView = view.findViewById(R.id.hero_left_double_click_rl);
        rightDoubleClickView = view.findViewById(R.id.hero_right_double_click_rl);
        apngView = view.findViewById(R.id.mermaid_lighthold_view);
        // The image is looked up by product id, which onCreate has already set because it runs
        // before onCreateView.
        ImageLoader.loadImage(getProductId(), apngView, "hero_shortcut_double_click", ".png");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holdView.setVisibility(View.GONE);
        }
        howToHoldText = view.findViewById(R.id.tv_how_to_hold);
        initSubheaders(view);
        bindListeners();
    }

    private void initSubheaders(View view) {
        View incallSubheaderView = view.findViewById(R.id.hero_shortcut_incall_double_subhead);
        incallSubheader = incallSubheaderView.findViewById(R.id.tv_subheader_title);
        View notCallSubheaderView = view.findViewById(R.id.hero_shortcut_not_call_double_subhead);
        notCallSubheader = notCallSubheaderView.findViewById(R.id.tv_subheader_title);
        incallSubheader.setText(R.string.hero_incall_double_click_title);
        notCallSubheader.setText(R.string.hero_non_talking_double_click_title);
    }

    private void bindListeners() {
        leftDoubleClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog("left");
            }
        });
        rightDoubleClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog("right");
            }
        });
        // Opens the gesture guide in the host activity.
        howToHoldText.setOnClickListener(v -> onHowToHoldClick(v));
    }

    private void onHowToHoldClick(View v) {
        if (activity != null) {
            ((HeroTouchSettingActivity) activity).openGestureGuidance();
        }
    }

    /**
     * Reads the device serial at call time rather than using the cached deviceId.
     */
    private void refreshPresenter() {
        presenter.queryDoubleClickFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showOptionDialog(String side) {
        String dialogTitle;
        List<DialogItem<Integer>> options;
        int selected;

        // Any side other than "right" gets the left-side title, list and current value.
        if ("right".equals(side)) {
            dialogTitle = getString(R.string.accessory_settings_double_click_right_ear);
            options = rightOptions;
            selected = rightSelected;
        } else {
            dialogTitle = getString(R.string.accessory_settings_double_click_left_ear);
            options = leftOptions;
            selected = leftSelected;
        }
        // The listener captures side, so the pick is applied to the row that opened the dialog.
        dialogBuilder = new DialogBuilder.SelectDialogBuilder<>(getContext())
            .setItems(options)
            .setOnItemSelectedListener(result -> {
                onOptionSelected(side, result);
            })
            .setTitle(dialogTitle)
            .setNegativeButton(getString(com.huawei.productfeature.R.string.accessory_audio_ota_cancel),
                getResources().getColor(com.huawei.productfeature.R.color.smarthome_functional_blue), (dialog1, which) -> {
                    dismissDialog(dialog1, which);
                });
        // Only one selection dialog is kept: an open one is dismissed before the new one takes its
        // place in dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.build();
        if (dialog != null) {
            // The item matching the current value is checked before showing, so the dialog opens
            // with the present choice marked.
            updateSelection(selected, options);
            dialog.show();
        }
    }

    private void onOptionSelected(String side, DialogItem result) {
        applySelection(result, side);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void updateSelection(int selected, List<DialogItem<Integer>> options) {
        for (DialogItem<Integer> d : options) {
            // getValue returns an Integer that is unboxed to compare with the int, so even 255
            // compares by number; with selected 7, only the item holding 7 ends up checked.
            d.setSelected(d.getValue() == selected);
        }
    }

    private void applySelection(DialogItem<Integer> result, String side) {
        int selected = result.getValue();
        LogUtils.logInfo(TAG, "onDialogSelected-" + selected + side);
        if ("right".equals(side)) {
            // -1 fills the left slot, so each pick sends only one side's value. The label,
            // clickFunction and rightSelected change at once, without waiting for
            // onFunctionSetResult, which does nothing here.
            presenter.setDoubleClickFunction(deviceId, -1, selected);
            clickFunction.right = selected;
            rightDoubleClickView.setRightSecondaryText(result.getTitle(), true);
            rightSelected = selected;
        } else {
            // Mirror of the right branch, with -1 in the right slot.
            presenter.setDoubleClickFunction(deviceId, selected, -1);
            clickFunction.left = selected;
            leftDoubleClickView.setRightSecondaryText(result.getTitle(), true);
            leftSelected = selected;
        }
    }

    private DialogItem<Integer> findOption(int value, List<DialogItem<Integer>> options) {
        for (DialogItem<Integer> option : options) {
            // Compares by number after unboxing and returns null when no item holds the value; the
            // caller then shows the default label.
            if (option.getValue() == value) {
                return option;
            }
        }
        return null;
    }

    /**
     * Events are not acted on; the page changes only through query results and the user's picks.
     */
    @Override
    public void onEvent(EventMessage msg) {

    }

    @Override
    public void onDoubleClickFunctionResult(DoubleClickFunction info) {
        LogUtils.logInfo(TAG, "info:" + info.toString());
        // firstLoad makes the "1" report happen once per fragment instance, even though every
        // resume queries again.
        if (firstLoad) {
            KeyDottingReporter.reportDoubleClick("1", info);
            firstLoad = false;
        }
        clickFunction = info;
        int left = info.getLeft();
        int right = info.getRight();
        // Example: left 2 and right 9 give the left row the label of item 2 with leftSelected 2,
        // while 9 matches no item, so the right row shows the play/pause label and rightSelected
        // becomes 1.
        DialogItem<Integer> leftOption = findOption(left, leftOptions);
        if (leftOption != null) {
            leftDoubleClickView.setRightSecondaryText(leftOption.getTitle(), true);
            leftSelected = left;
        } else {
            leftDoubleClickView.setRightSecondaryText(getString(R.string.accessory_tounch_setting_play_pause), true);
            leftSelected = 1;
        }
        DialogItem<Integer> rightOption = findOption(right, rightOptions);
        if (rightOption != null) {
            rightDoubleClickView.setRightSecondaryText(rightOption.getTitle(), true);
            rightSelected = right;
        } else {
            rightDoubleClickView.setRightSecondaryText(getString(R.string.accessory_tounch_setting_play_pause), true);
            rightSelected = 1;
        }
    }

    @Override
    protected int getRefreshInterval() {
        // Same 3600 ms period as the base, so the timer still ticks every 3.6 s, but refresh below
        // is empty and the rows change only through onResume's query.
        return 3600;
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {

    }

    @Override
    protected void refresh() {
    }
}
