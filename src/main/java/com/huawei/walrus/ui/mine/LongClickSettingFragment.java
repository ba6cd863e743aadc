/*
 * Shows and changes what a long press on the earbuds does: either no function, or noise control
 * cycling through a chosen set of modes. On resume it asks the presenter for the current setting.
 * onCheckLongPressFunctionResult stores the result, decides whether the three noise-control
 * sub-options are supported, and redraws the checks through updateState. A click builds a state
 * code and sends it through sendState, which stores it in pendingState and starts a timeout.
 * onSetLongPressFunctionResult cancels the timeout and applies that pending code only on success.
 * pendingState lets only one request be in flight at a time.
 */
package com.huawei.walrus.ui.mine;

import android.os.Bundle;
import android.os.Message;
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
import com.huawei.accessory.widget.RippleView;
import com.huawei.productfeature.touch.longpress.LongPressPresenter;
import com.huawei.productfeature.touch.longpress.LongPressContract.LongPressView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.walrus.R;

import java.util.Arrays;

/**
 * 产品长按功能设置页面
 */
public class LongClickSettingFragment extends BaseSettingsFragment implements LongPressView {
    private static final String TAG = "WalrusLongClickSettingFragment";
    private static final int MSG_TIMEOUT = 2;
    private static final long TIME_OUT_MILLIS = 3000L;

    /**
     * 设备支持全部噪声控制子选项时返回的长按功能列表
     */
    private static final byte[] FULL_SUPPORT_STATE = new byte[] {3, 5, 6, 9, -1};
    private MultiLayerTextView noiseControlView;
    private TextView subTitle;
    private LinearLayout noiseControlSub;
    private MultiLayerTextView noFunctionView;
    private MultiLayerTextView denoiseView;
    private MultiLayerTextView denoiseCloseView;
    private MultiLayerTextView hearThroughView;
    private RippleView rippleView;
    private LongPressPresenter presenter;

    /**
     * True only when the device's list equals FULL_SUPPORT_STATE; chooses which branch of
     * updateState runs.
     */
    private boolean supportedStates = false;
    private int currentState;
    /**
     * Code of the request in flight, or -1 when none; any value of 0 or more makes sendState
     * ignore new clicks.
     */
    private int pendingState = -1;
    /**
     * Makes sure the "1" report is sent once, for the first query result only.
     */
    private boolean firstLoad = true;
    /**
     * Last state read from or sent to the device; reported with "2" when the fragment is
     * destroyed.
     */
    private LongPressFunction functionStatus = new LongPressFunction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Without a container there is no view, so initViews and the presenter are skipped and
        // presenter stays null.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.accessory_fragment_settings_long_click, container, false);
        initViews(rootView);
        // The presenter is created after initViews, so its callbacks find the views already bound.
        presenter = new LongPressPresenter(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is queried again on every resume, so changes made while the page was hidden
        // are shown.
        queryLongPressFunction();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        KeyDottingReporter.reportLongPress("2", functionStatus);
        rippleView.releaseResources();
    }

    private void initViews(View parent) {
        View eventLeft = parent.findViewById(R.id.touch_two);
        subTitle = eventLeft.findViewById(R.id.tv_subheader_title);
        subTitle.setText(R.string.hold_ear_noise_control_sub_title);
        noiseControlView = parent.findViewById(R.id.vc_noise_control);
        noiseControlSub = parent.findViewById(R.id.ll_noise_control_sub);
        noFunctionView = parent.findViewById(R.id.vc_no_function);
        denoiseView = parent.findViewById(R.id.sc_denoise);
        denoiseCloseView = parent.findViewById(R.id.sc_denoise_close);
        hearThroughView = parent.findViewById(R.id.sc_hear_through);
        rippleView = parent.findViewById(R.id.ripple_view);
        rippleView.setProdId(getProductId2());
        noiseControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the option that is already checked sends nothing.
                if (noiseControlView.getCheckedState()) {
                    return;
                }
                // Choosing noise control sends code 3, the denoise plus denoise-close pair.
                sendState(3);
            }
        });
        noFunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noFunctionView.getCheckedState()) {
                    return;
                }
                // The no-function option sends the check id taken from its own view, not a fixed
                // code.
                sendState(noFunctionView.getCheckId());
            }
        });
        View eventRight = parent.findViewById(R.id.touch_one);
        TextView eventTitle = eventRight.findViewById(R.id.tv_subheader_title);
        eventTitle.setText(R.string.accessory_walrus_settings_long_click_left_or_right_ear);
    }

    private void queryLongPressFunction() {
        // presenter is null when onCreateView returned early; querying is then skipped.
        if (presenter == null) {
            return;
        }
        presenter.queryLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
    }

    /**
     * 为噪声控制子选项设置点击监听，初始为不可用
     */
    private void setupStateListeners() {
        denoiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener flips only the clicked option and keeps the other two as shown;
                // for example, with denoise and denoise-close checked, a tap on hear-through gives
                // (true, true, true) and getStateCode returns 5.
                boolean noiseOn = !denoiseView.getCheckedState();
                boolean transOn = denoiseCloseView.getCheckedState();
                boolean noFuncOn = hearThroughView.getCheckedState();
                sendState(getStateCode(noiseOn, transOn, noFuncOn));
            }
        });
        denoiseView.setEnabled(false);
        denoiseCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean noiseOn = denoiseView.getCheckedState();
                boolean transOn = !denoiseCloseView.getCheckedState();
                boolean noFuncOn = hearThroughView.getCheckedState();
                sendState(getStateCode(noiseOn, transOn, noFuncOn));
            }
        });
        denoiseCloseView.setEnabled(false);
        hearThroughView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean noFuncOn = !hearThroughView.getCheckedState();
                boolean noiseOn = denoiseView.getCheckedState();
                boolean transOn = denoiseCloseView.getCheckedState();
                sendState(getStateCode(noiseOn, transOn, noFuncOn));
            }
        });
        hearThroughView.setEnabled(false);
    }

    @Override
    protected void onRefresh() {
        rippleView.startAnimation();
    }

    /**
     * Maps the three checks to a device code: all three give 5, denoise with denoise-close gives
     * 3, denoise with hear-through gives 6, hear-through with denoise-close gives 9. One check or
     * none gives -1.
     */
    private int getStateCode(boolean noiseOn, boolean transOn, boolean noFuncOn) {
        if (noiseOn && transOn && noFuncOn) {
            return 5;
        } else if (noiseOn && transOn) {
            return 3;
        } else if (noiseOn && noFuncOn) {
            return 6;
        } else if (noFuncOn && transOn) {
            return 9;
        } else {
            LogUtils.logInfo(TAG, " not support state");
            LogUtils.logDebug(TAG, "噪声控制转换异常 " + noiseOn + " " + transOn + " " + noFuncOn + " ");
            return -1;
        }
    }

    /**
     * Locks the sub-options so at least two always stay checked. In 3, 6 and 9 the two checked
     * options are disabled and only the unchecked one can be turned on, giving 5. In 5 all three
     * are enabled, and turning any one off leaves a valid pair.
     */
    private void applyState(int stateValue) {
        noiseControlView.setCheckedState(true);
        noFunctionView.setCheckedState(false);
        showNoiseSub(true);
        switch (stateValue) {
            case 3:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, false, true);
                break;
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
            case 6:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, false, true);
                setItemState(hearThroughView, true, false);
                break;
            // Other codes leave the sub-option checks as they were, even though noise control
            // itself is shown as checked.
            default:
                break;
        }
    }

    private void setItemState(MultiLayerTextView view, boolean checked, boolean enabled) {
        view.setCheckedState(checked);
        view.setEnabled(enabled);
        // The item and its checkbox are enabled together, so the box cannot be toggled while the
        // row is locked.
        view.setCheckBoxEnabled(enabled);
    }

    private void showNoiseSub(boolean isShow) {
        // Visibility changes only when it differs from what is asked; asking for the current state
        // again only logs.
        if (noiseControlSub.getVisibility() == View.VISIBLE && !isShow) {
            noiseControlSub.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        } else if (noiseControlSub.getVisibility() != View.VISIBLE && isShow) {
            noiseControlSub.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            LogUtils.logInfo(TAG, "showNoiseSub, error state");
        }
    }

    private void sendState(int state) {
        // While a request is in flight, further clicks are dropped until
        // onSetLongPressFunctionResult or refreshData sets this back to -1.
        if (pendingState >= 0) {
            return;
        }
        pendingState = state;
        if (presenter == null) {
            return;
        }
        // The second argument is -1 and the state goes in the third; the same code is then stored
        // in functionStatus.right.
        presenter.setLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), -1, pendingState);
        Message timeoutMessage = new Message();
        timeoutMessage.what = MSG_TIMEOUT;
        // The timeout is posted only after the request is sent; onSetLongPressFunctionResult
        // removes it.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIME_OUT_MILLIS);

        // functionStatus is updated before the device confirms, so the report sent in onDestroy
        // holds the last requested code even if the request failed.
        functionStatus.right = pendingState;
    }

    private void updateState(int stateValue) {
        // With full support, codes 3, 5, 6 and 9 check noise control and set up the sub-options;
        // 255 checks no function and hides them; any other code clears both checks.
        if (supportedStates) {
            switch (stateValue) {
                case 3:
                case 5:
                case 6:
                case 9:
                    applyState(stateValue);
                    break;
                case 255:
                    noiseControlView.setCheckedState(false);
                    noFunctionView.setCheckedState(true);
                    showNoiseSub(false);
                    break;
                default:
                    noiseControlView.setCheckedState(false);
                    noFunctionView.setCheckedState(false);
                    showNoiseSub(false);
                    break;
            }
        } else {
            // Without full support only 3 counts as noise control, and the sub-options are not
            // touched.
            switch (stateValue) {
                case 3:
                    noiseControlView.setCheckedState(true);
                    noFunctionView.setCheckedState(false);
                    break;
                case 255:
                    noiseControlView.setCheckedState(false);
                    noFunctionView.setCheckedState(true);
                    break;
                default:
                    noiseControlView.setCheckedState(false);
                    noFunctionView.setCheckedState(false);
                    break;
            }
        }
    }

    @Override
    protected void refreshData() {
        // Clears the in-flight guard so the next click can send again.
        pendingState = -1;
    }

    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction result) {
        if (firstLoad) {
            KeyDottingReporter.reportLongPress("1", result);
            firstLoad = false;
        }
        functionStatus = result;
        byte[] functionSet = result.getList();
        // An empty or missing list returns before currentState is read, so the screen keeps its
        // previous checks.
        if (functionSet == null || functionSet.length == 0) {
            LogUtils.logDebug(TAG, "长按事件列表为空");
            return;
        }
        supportedStates = Arrays.equals(functionSet, FULL_SUPPORT_STATE);
        currentState = result.right;

        LogUtils.logDebug(TAG, "onCheckLongPressFunctionResult currentState=" + currentState);

        if (supportedStates) {
            // An Integer tag means the sub-option panel was already set up, so listeners are not
            // added twice and only the checks are refreshed.
            Object subHeight = noiseControlSub.getTag();
            // The panel is made visible before the post below, so the height measured after layout
            // is that of the shown panel.
            noiseControlSub.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            if (subHeight instanceof Integer) {
                updateState(currentState);
                return;
            }
            setupStateListeners();
            // Posted to run after the next layout pass, when getHeight returns the real height; it
            // is stored as the tag that marks the panel as set up.
            noiseControlSub.post(new Runnable() {
                @Override
                public void run() {
                    Object heightTag = noiseControlSub.getTag();
                    if (!(heightTag instanceof Integer)) {
                        int measuredHeight = noiseControlSub.getHeight();
                        noiseControlSub.setTag(measuredHeight);
                    }
                    updateState(currentState);
                }
            });

            return;
        } else {
            updateState(currentState);
        }
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult result) {
        handler.removeMessages(MSG_TIMEOUT);
        // A result with no pending request is ignored; the timeout is removed first in every case.
        if (pendingState < 0) {
            return;
        }
        LogUtils.logError(TAG, "onSetLongPressFunctionResult result= " + result.getResult());
        // On failure the old state stays on screen and a toast is shown; only success moves
        // pendingState into currentState.
        if (!result.isSuccess()) {
            ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                    + getString(com.huawei.accessory.R.string.accessory_request_failed));
        } else {
            currentState = pendingState;
            updateState(currentState);
        }
        // Cleared after success or failure, so new clicks are accepted again.
        pendingState = -1;
    }

    @Override
    public void onEvent(EventMessage event) {
    }

    @Override
    protected int getRefreshInterval() {
        return 3600;
    }
}
