/*
 * Lets the user choose what a long press on the left side does (the left field of
 * LongPressFunction): either noise control with three sub options, or nothing. The screen shows
 * the device's answer. On each resume it asks a LongPressPresenter for the current function. The
 * answer arrives in onCheckLongPressFunctionResult, which stores it and redraws through
 * applyState. A tap goes through requestState, which records a single pendingState and sends it.
 * onSetLongPressFunctionResult applies that state on success or shows a toast on failure, then
 * clears it so the next tap can be sent.
 */
package com.huawei.nile.ui.longclick;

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
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.nile.R;
import com.huawei.nile.ui.view.MyLongClickAnimator;
import com.huawei.productfeature.touch.longpress.LongPressContract;
import com.huawei.productfeature.touch.longpress.LongPressPresenter;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

public class LongClickSettingFragment extends BaseLongClickFragment implements LongPressContract.LongPressView {
    private MultiLayerTextView noiseControlView;

    private MultiLayerTextView noFunctionView;

    private MyLongClickAnimator longClickAnimator;

    private LinearLayout noiseSubLayout;

    private LongPressPresenter presenter;

    private MultiLayerTextView denoiseView;

    private MultiLayerTextView denoiseCloseView;

    private MultiLayerTextView hearThroughView;

    private TextView subHeaderTitle;
    
    /**
     * Last state taken from a query result or from a confirmed set; this is the value applyState
     * draws.
     */
    private int currentState;

    /**
     * True until the first query result arrives, so the opening report is sent once per fragment
     * instance.
     */
    private boolean firstResult = true;

    /**
     * Starts empty so onDestroy has something to report even if no query is answered. Each query
     * result replaces it, and its left field is updated after each successful set.
     */
    private LongPressFunction currentFunction = new LongPressFunction();

    private boolean loading = false;

    // < 0 if not sending
    private int pendingState = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Without a parent no view is built and no presenter is created, so presenter stays null
        // and requestCurrentState returns early.
        if (null == container) {
            return null;
        }
        View view = inflater.inflate(R.layout.nile_accessory_fragment_settings_long_click, container, false);
        bindViews(view);
        // Must exist before onResume queries through it. It reports back to this fragment through
        // the LongPressView callbacks below.
        presenter = new LongPressPresenter(this);
        bindClickListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries again on every resume, so the screen reflects changes made while it was hidden.
        requestCurrentState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug("DemoLongClickSettingFragment", "onDestroy");
        // Reports the last known function, including any confirmed set. It pairs with the report
        // sent on the first query result.
        KeyDottingReporter.reportLongPress("2", currentFunction);
        if (longClickAnimator != null) {
            longClickAnimator.stop();
        }
    }

    @Override
    protected int getRequestCode() {
        return 3600;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onEvent(EventMessage message) {

    }

    private void bindViews(View view) {
        noiseControlView = view.findViewById(R.id.vc_noise_control);
        noFunctionView = view.findViewById(R.id.vc_no_function);
        longClickAnimator = view.findViewById(R.id.longClickAnimator);
        noiseSubLayout = view.findViewById(R.id.ll_noise_control_sub);
        // Both subheaders share one id, so each is looked up inside its own container: touch_two
        // here and touch_one further down.
        subHeaderTitle = view.findViewById(R.id.touch_two).findViewById(R.id.tv_subheader_title);
        subHeaderTitle.setText(R.string.nile_accessory_left_ear_long_click_tip);
        denoiseView = view.findViewById(R.id.sc_denoise);
        denoiseCloseView = view.findViewById(R.id.sc_denoise_close);
        hearThroughView = view.findViewById(R.id.sc_hear_through);

        noiseControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already selected, ignore
                if (noiseControlView.getCheckedState()) {
                    return;
                }
                // 5 is what computeState returns when all three sub options are checked, so
                // choosing noise control starts with all of them on.
                requestState(5);
            }
        });
        noFunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already selected, ignore
                if (noFunctionView.getCheckedState()) {
                    return;
                }
                // 255 is the value applyState draws as the no-function row.
                requestState(255);
            }
        });

        TextView tvSuheader = view.findViewById(R.id.touch_one).findViewById(R.id.tv_subheader_title);
        tvSuheader.setText(R.string.accessory_walrus_settings_double_click_left_ear);
    }

    private void bindClickListeners() {
        denoiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sub option handler flips only its own box and asks computeState for the
                // resulting combination. For example, from state 9 (denoise unchecked), tapping
                // denoise gives (true, true, true), which maps to 5.
                int state = computeState(!denoiseView.getCheckedState(), denoiseCloseView.getCheckedState(),
                    hearThroughView.getCheckedState());
                requestState(state);
            }
        });
        // The boxes start disabled and are only enabled by applyState once a real state is known.
        denoiseView.setCheckBoxEnabled(false);

        denoiseCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = computeState(denoiseView.getCheckedState(), !denoiseCloseView.getCheckedState(),
                    hearThroughView.getCheckedState());
                requestState(state);
            }
        });
        denoiseCloseView.setCheckBoxEnabled(false);

        hearThroughView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = computeState(denoiseView.getCheckedState(), denoiseCloseView.getCheckedState(),
                    !hearThroughView.getCheckedState());
                requestState(state);
            }
        });
        hearThroughView.setCheckBoxEnabled(false);
    }

    // Maps the checked sub options to a long press state, -1 if the combination is not allowed
    private int computeState(boolean denoiseView, boolean denoiseCloseView, boolean hearThroughView) {
        // The three-way case must be tested first. Otherwise all three checked would match the
        // first pair check and return 3.
        if (denoiseView && denoiseCloseView && hearThroughView) {
            return 5;
        }
        if (denoiseView && denoiseCloseView) {
            return 3;
        }
        if (denoiseView && hearThroughView) {
            return 6;
        }
        if (denoiseCloseView && hearThroughView) {
            return 9;
        }
        // Only combinations with fewer than two options checked reach this point.
        LogUtils.logInfo("DemoLongClickSettingFragment", "getStateIsNotComply");
        LogUtils.logDebug("DemoLongClickSettingFragment",
            "噪声控制转换异常 " + denoiseView + " " + denoiseCloseView + " " + hearThroughView + " ");
        return -1;
    }

    private void requestCurrentState() {
        if (presenter == null) {
            return;
        }
        presenter.queryLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
    }

    private void requestState(int state) {
        // Only one set request is outstanding at a time. Taps made while waiting are dropped, not
        // queued.
        if (pendingState >= 0) {
            return;
        }
        pendingState = state;
        if (presenter == null) {
            return;
        }
        presenter.setLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), pendingState, -1);
    }

    private void applyState(int state) {
        // Both are made visible first, so in setSubVisible the false cases hide them and the true
        // cases find nothing to change.
        noiseSubLayout.setVisibility(View.VISIBLE);
        subHeaderTitle.setVisibility(View.VISIBLE);
        // Picks the top-level row. 3, 5, 6 and 9 all select noise control, 255 selects no
        // function, and any other value clears both rows. The last two branches return, so only
        // noise control states reach the sub option switch.
        switch (state) {
            case 3:
            case 5:
            case 6:
            case 9:
                noiseControlView.setCheckedState(true);
                noFunctionView.setCheckedState(false);
                setSubVisible(true);
                break;
            case 255:
                noiseControlView.setCheckedState(false);
                noFunctionView.setCheckedState(true);
                setSubVisible(false);
                return;
            default:
                noiseControlView.setCheckedState(false);
                noFunctionView.setCheckedState(false);
                setSubVisible(false);
                return;
        }

        // Noise control is selected: update the sub options
        switch (state) {
            // When exactly two options are checked, those two are disabled and the unchecked one
            // stays enabled, so the user cannot go below two. In state 5 all three are enabled, so
            // any one can be turned off, giving 3, 6 or 9.
            case 5:
                setItemState(denoiseView, true, true);
                setItemState(denoiseCloseView, true, true);
                setItemState(hearThroughView, true, true);
                break;
            case 9:
                setItemState(denoiseView, false, true);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, true, false);
                break;
            case 3:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, false, true);
                break;
            case 6:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, false, true);
                setItemState(hearThroughView, true, false);
                break;
            case 255:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Checked and enabled are set together, and disabling also disables the row's check box.
     */
    private void setItemState(MultiLayerTextView denoiseView, boolean isChecked, boolean isEnabled) {
        denoiseView.setCheckedState(isChecked);
        denoiseView.setEnabled(isEnabled);
        denoiseView.setCheckBoxEnabled(isEnabled);
    }

    private void setSubVisible(boolean visible) {
        // Only an actual change toggles the layout and its header; a request that matches the
        // current visibility just logs.
        if (noiseSubLayout.getVisibility() == View.VISIBLE && !visible) {
            noiseSubLayout.setVisibility(View.GONE);
            subHeaderTitle.setVisibility(View.GONE);
        } else if (noiseSubLayout.getVisibility() != View.VISIBLE && visible) {
            noiseSubLayout.setVisibility(View.VISIBLE);
            subHeaderTitle.setVisibility(View.VISIBLE);
        } else {
            LogUtils.logInfo("DemoLongClickSettingFragment", "showNoiseSub, error state");
        }
    }

    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction longPressFunction) {
        LogUtils.logDebug("DemoLongClickSettingFragment",
            "onCheckLongPressFunctionResult   currentState= " + longPressFunction.left);
        // Only the first query result is reported; later results after a resume only refresh the
        // UI.
        if (firstResult) {
            KeyDottingReporter.reportLongPress("1", longPressFunction);
            firstResult = false;
        }
        currentFunction = longPressFunction;
        // Only the left field drives this screen; the rest of the object is kept for the report.
        currentState = longPressFunction.left;
        applyState(currentState);
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult result) {
        // Ignores results that arrive when this screen has no request pending.
        if (pendingState < 0) {
            return;
        }
        if (!result.isSuccess()) {
            // On failure the UI is left untouched, so it still shows the last confirmed state.
            ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                + getString(com.huawei.accessory.R.string.accessory_request_failed));
        } else {
            currentState = pendingState;
            applyState(currentState);
            // Keeps currentFunction in step so the report in onDestroy carries the confirmed
            // choice.
            currentFunction.left = currentState;
        }
        // Cleared after both success and failure so the next tap can be sent.
        pendingState = -1;
    }
}
