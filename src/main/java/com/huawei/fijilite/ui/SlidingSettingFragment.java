/*
 * Shows the left and right slide gesture settings, each as a row whose label names the current
 * choice, and lets the user pick a new one from a single-choice dialog. When the view is built,
 * the presenter is asked for the current setting. Its reply arrives in onSlideFunction, which
 * looks each side's value up in the option lists to set the row label and to store leftValue or
 * rightValue. Tapping a row opens a dialog on that side's list with the stored value checked. A
 * pick sends the new value for that side, with -1 for the other side, and updates the label and
 * stored value at once. The option lists are filled in onActivityCreated, after the query has been
 * sent in onCreateView, so a reply that arrives before then finds no option and shows the
 * play/pause fallback label.
 */
package com.huawei.fijilite.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.SelectDialog;
import com.huawei.accessory.widget.dialog.SelectItem;
import com.huawei.commonutils.mvp.presenter.MvpPresenter;
import com.huawei.commonutils.mvp.view.MvpView;
import com.huawei.fijilite.R;
import com.huawei.fijilite.contract.SlideContract;
import com.huawei.fijilite.presenter.SlidePresenter;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * SlidingSettingFragment
 *
 */
public class SlidingSettingFragment extends BaseSettingFragment
        implements SlideContract.SlideView {
    private static final String TAG = "FijiLiteSlidingSettingFragment";
    /**
     * Used as the value of the second option in both lists; the other two options use 0 and 0xE1.
     */
    private static final int BACK_AND_FORTH = 1;

    /**
     * Rebuilt on each showOptionDialog call and kept only until the next one.
     */
    private SelectDialog.Builder dialogBuilder;

    private HwTextView titleView;

    private MultiLayerTextView leftSlideView;
    private MultiLayerTextView rightSlideView;

    /**
     * Filled by populateOptions; findOption and markSelected match entries by getValue. Both lists
     * hold separate but identical items, so each side's check state is kept apart.
     */
    private List<SelectItem<Integer>> leftOptions = new ArrayList<>();
    private List<SelectItem<Integer>> rightOptions = new ArrayList<>();

    /**
     * The dialog most recently shown; a still-showing one is dismissed before a replacement is
     * created.
     */
    private SelectDialog dialog;

    /**
     * Set false by the first onSlideFunction; nothing else in this class reads it.
     */
    private boolean firstLoad = true;

    /**
     * Last value shown per side, read when a dialog opens; both stay 0 until onSlideFunction
     * runs.
     */
    private int leftValue;
    private int rightValue;

    private String deviceAddress = "";

    /**
     * Replaced whole by each onSlideFunction; applySelection also overwrites its left or right
     * field locally.
     */
    private SlideFunction slideFunction = new SlideFunction();

    /**
     * Creates a presenter
     *
     * @return the presenter
     */
    public SlideContract.SlidePresenter buildPresenter() {
        return new SlidePresenter();
    }

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public MvpView getMvpView() {
        return asView();
    }

    @Override
    protected int getRefreshInterval() {
        return 3600;
    }

    @Override
    protected void refresh() {
        // do nothing
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fijilite_fragment_settings_sliding, container, false);
        initViews(rootView);
        // querySlideFunction in initViews reads the device serial itself, so the query does not
        // depend on this later assignment.
        deviceAddress = DeviceInfoManager.getInstance().getDeviceSn();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so option titles can be looked up only once this has filled the
        // lists.
        populateOptions();
    }

    private void populateOptions() {
        leftOptions.clear(); // 多次进入界面会重复添加，需移除之前的数据
        // Insertion order sets the dialog order: values 0, BACK_AND_FORTH, then 0xE1.
        leftOptions.add(new SelectItem<Integer>(getString(R.string.roc_slide_up_and_down_des), false, 0));
        leftOptions.add(new SelectItem<Integer>(getString(R.string.roc_slide_back_and_forth_des), false,
                BACK_AND_FORTH));
        leftOptions.add(
                new SelectItem<Integer>(getString(R.string.nile_accessory_tounch_setting_nothing), false, 0xE1));

        rightOptions.clear(); // 多次进入界面会重复添加，需移除之前的数据
        rightOptions.add(new SelectItem<Integer>(getString(R.string.roc_slide_up_and_down_des), false, 0));
        rightOptions.add(new SelectItem<Integer>(getString(R.string.roc_slide_back_and_forth_des), false,
                BACK_AND_FORTH));
        rightOptions.add(
                new SelectItem<Integer>(getString(R.string.nile_accessory_tounch_setting_nothing), false, 0xE1));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {
    }

    private void initViews(View view) {
        leftSlideView = view.findViewById(R.id.hero_left_slid_click_rl);
        rightSlideView = view.findViewById(R.id.hero_right_slid_click_rl);
        // Sent before the title and listeners are set up; the reply is handled asynchronously in
        // onSlideFunction.
        querySlideFunction();
        initTitle(view);
        bindClickListeners();
    }

    private void querySlideFunction() {
        ((SlideContract.SlidePresenter) getPresenter())
                .requestSlideFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
    }

    private void bindClickListeners() {
        leftSlideView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false selects the left list, left value and left title in
                        // showOptionDialog.
                        showOptionDialog(false);
                    }
                });
        rightSlideView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOptionDialog(true);
                    }
                });
    }

    private void initTitle(View view) {
        titleView = view.findViewById(R.id.hero_shortcut_not_call_double_subhead)
                .findViewById(R.id.tv_subheader_title);
        titleView.setText(R.string.roc_slide_tip_title2);
    }

    /**
     * For example, opening the right row after a reply of right 1 builds a dialog from
     * rightOptions titled with the slide title followed by the right-leg string, with only the
     * back-and-forth entry checked.
     */
    private void showOptionDialog(boolean isRight) {
        String titleText;
        List<SelectItem<Integer>> options; // 存储左侧/右侧手势列表
        int selectedValue; // 存储左侧/右侧选中值
        if (isRight) {
            String right = getResources().getString(R.string.fijilite_right_leg);
            titleText =
                    getResources()
                            .getString(R.string.roc_slide_tip_title2)
                            + right;
            options = rightOptions;
            selectedValue = rightValue;
        } else {
            String left = getString(R.string.fijilite_left_leg);
            titleText =
                    getResources()
                            .getString(R.string.roc_slide_tip_title2)
                            + left;
            options = leftOptions;
            selectedValue = leftValue;
        }
        this.dialogBuilder =
                new SelectDialog.ListBuilder<Integer>(getContext())
                        .setItems(options)
                        .setOnItemSelectedListener(
                                item -> {
                                    // The lambda captures isRight, so a pick is applied to the row
                                    // that opened this dialog.
                                    this.onOptionPicked(isRight, item);
                                })
                        .setTitle(titleText)
                        .setNegativeButton(
                                getString(com.huawei.productfeature.R.string.accessory_audio_ota_cancel),
                                getResources().getColor(com.huawei.productfeature.R.color.smarthome_functional_blue),
                                (dialog, which) -> this.onDialogCancel(dialog, which));
        // 关闭之前的dialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        if (this.dialog == null) {
            // When create gives null, nothing is shown and the option check states are left as
            // they were.
            return;
        }
        // Sets check flags on the shared option items themselves, so they keep those flags until
        // the next dialog on the same side resets them.
        markSelected(selectedValue, options);
        this.dialog.show();
    }

    private void onOptionPicked(boolean isRight, SelectItem selectedItem) {
        applySelection(selectedItem, isRight);
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void markSelected(int i, List<SelectItem<Integer>> options) {
        // 更新列表选中值数据
        for (SelectItem<Integer> option : options) {
            // getValue is unboxed and compared numerically with i. For example, with i equal to
            // 0xE1 only the third item ends up checked.
            option.setChecked(option.getValue()
                    == i);
        }
    }

    private void applySelection(SelectItem<Integer> selectedItem,
            boolean isRight) {
        // The label and stored value change at once rather than on device confirmation, and
        // onFunctionSetResult does nothing here.
        int value = selectedItem.getValue();
        LogUtils.logInfo(TAG, "onDialogSelected-" + value + isRight);
        // The chosen value goes in the second argument for the left side or the third for the
        // right, with -1 in the unchosen slot. The presenter is called before the local state
        // changes.
        if (isRight) {
            ((SlideContract.SlidePresenter) getPresenter()).setSlideFunction(deviceAddress, -1, value);
            slideFunction.right = value;
            rightSlideView.setRightSecondaryText(selectedItem.getTitle(), true);
            rightValue = value;
        } else {
            ((SlideContract.SlidePresenter) getPresenter()).setSlideFunction(deviceAddress, value, -1);
            slideFunction.left = value;
            leftSlideView.setRightSecondaryText(selectedItem.getTitle(), true);
            leftValue = value;
        }
    }

    /**
     * find option
     */
    private SelectItem<Integer> findOption(int value,
            List<SelectItem<Integer>> options) {
        // Returns the first option with a matching value, or null if none matches, which includes
        // the case where the list has not been filled yet.
        SelectItem<Integer> result = null;
        for (SelectItem<Integer> option : options) {
            if (option.getValue()
                    == value) {
                result = option;
                break;
            }
        }
        return result;
    }

    /**
     * show slide function
     */
    @Override
    public void onSlideFunction(SlideFunction info) {
        LogUtils.logInfo(TAG, "info:" + info.toString());
        // Only flips the flag; the rest of the method runs the same on every reply.
        if (firstLoad) {
            firstLoad = false;
        }
        this.slideFunction = info;
        int left = slideFunction.getLeft();
        int right = slideFunction.getRight();
        // The left and right sides are looked up separately, so one side can match while the other
        // falls back to the play/pause label.
        SelectItem<Integer> temp = findOption(left, leftOptions);
        if (temp != null) {
            leftSlideView.setRightSecondaryText(temp.getTitle(), true);
            leftValue = left;
        } else {
            leftSlideView.setRightSecondaryText(getString(R.string.accessory_tounch_setting_play_pause), true);
            // An unmatched value shows the play/pause string and stores the reported value, so the
            // next dialog opens with no entry checked.
            leftValue = left;
        }

        // Same handling as the left side, using rightOptions and rightSlideView.
        temp = findOption(right, rightOptions);
        if (temp != null) {
            rightSlideView.setRightSecondaryText(temp.getTitle(), true);
            rightValue = right;
        } else {
            rightSlideView.setRightSecondaryText(getString(R.string.accessory_tounch_setting_play_pause), true);
            rightValue = right;
        }
    }

    @Override
    public void onConnectionStateChanged(EventMessage msg) {
    }

    public SlideContract.SlideView asView() {
        return this;
    }
}
