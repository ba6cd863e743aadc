/*
 * Shows three mutually exclusive checkable items for the left pinch action and keeps their check
 * marks in step with the device. On every resume the presenter is asked for the current setting,
 * and its reply arrives in onPinchFunction, which checks the item matching the left code 0, 1 or
 * 0xE1. Tapping an unchecked item stores its code in pendingPosition and asks the presenter to
 * write that code. onFunctionSetResult then either moves the check mark through applyChecked or
 * shows a failure toast, and clears the pending code either way. The check marks move only on a
 * reported result, never on the tap itself.
 */
package com.huawei.fijilite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PinchFunction;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.commonutils.mvp.presenter.MvpPresenter;
import com.huawei.commonutils.mvp.view.MvpView;
import com.huawei.fijilite.R;
import com.huawei.fijilite.contract.PinchContract;
import com.huawei.fijilite.presenter.PinchPresenter;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

/**
 * PinchSettingFragment
 *
 */
public class PinchSettingFragment extends BaseSettingFragment
        implements PinchContract.PinchView {
    private static final String TAG = "FijiLiteSlidingSettingFragment";

    private MultiLayerTextView leftTranslationItem;
    private MultiLayerTextView leftVoiceMemosItem;
    private MultiLayerTextView leftNoItem;

    // value requested from the device, -1 while no request is pending
    private int pendingPosition = -1;

    private HwTextView titleView;

    /**
     * Stays empty until onCreateView reads the device serial into it; the click handlers read this
     * field at tap time, so they send whatever value it holds then.
     */
    private String deviceAddress = "";

    /**
     * Replaced whole by each onPinchFunction reply; only its left field is read in this class.
     */
    private PinchFunction pinchFunction = new PinchFunction();

    /**
     * Creates a presenter
     *
     * @return the presenter
     */
    public PinchContract.PinchPresenter buildPresenter() {
        // A new PinchPresenter is built on each call; createPresenter goes through this method.
        return new PinchPresenter();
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
        // Paired with the empty refresh below; this fragment reads device state in onResume
        // instead.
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
        // With no parent container no view is returned, and both initViews and the device-serial
        // read are skipped.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fijilite_fragment_settings_pinch, container, false);
        initViews(rootView);
        // Runs after initViews has bound the listeners, which is fine because the listeners read
        // deviceAddress only when tapped.
        deviceAddress = DeviceInfoManager.getInstance().getDeviceSn();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Query the device on every resume so the checks follow its current setting; the reply
        // arrives through onPinchFunction.
        super.onResume();
        ((PinchContract.PinchPresenter) getPresenter())
                .requestPinchFunction(DeviceInfoManager.getInstance().getDeviceSn(), false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData is empty, so this override adds nothing beyond the base class call.
        loadData();
    }

    private void loadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "FijiLitePinchSetting---onDestroy");
    }

    private void initViews(View view) {
        leftTranslationItem = view.findViewById(R.id.left_translation);
        leftVoiceMemosItem = view.findViewById(R.id.left_voice_memos);

        leftNoItem = view.findViewById(R.id.left_no);

        initTitle(view);
        // Must follow the findViewById calls, because the listeners are set on the item fields
        // filled just above.
        bindClickListeners();
    }

    private void bindClickListeners() {
        leftTranslationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the item that is already checked sends nothing and leaves any earlier
                // pendingPosition untouched.
                if (leftTranslationItem.getCheckedState()) {
                    return;
                }
                // Remember the choice before sending, because the check marks move only when
                // onFunctionSetResult reports success.
                pendingPosition = 0;
                ((PinchContract.PinchPresenter) getPresenter()).setPinchFunction(deviceAddress, 0, -1);
            }
        });
        leftVoiceMemosItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftVoiceMemosItem.getCheckedState()) {
                    return;
                }
                // Same flow as the first item with code 1; all three handlers pass the item's code
                // second and -1 third.
                pendingPosition = 1;
                ((PinchContract.PinchPresenter) getPresenter()).setPinchFunction(deviceAddress, 1, -1);
            }
        });

        leftNoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftNoItem.getCheckedState()) {
                    return;
                }
                // 0xE1 is 225, so it passes the pendingPosition >= 0 test in onFunctionSetResult just like
                // 0 and 1.
                pendingPosition = 0xE1;
                ((PinchContract.PinchPresenter) getPresenter()).setPinchFunction(deviceAddress, 0xE1, -1);
            }
        });


    }

    private void initTitle(View view) {
        titleView = view.findViewById(R.id.hero_shortcut_not_call_double_subhead)
                .findViewById(R.id.tv_subheader_title);
        // Only the subheader text is set here; the item labels come from the layout.
        titleView.setText(R.string.fijilite_pinch_left_leg);
    }

    /**
     * onPinchFunction
     *
     * @param pinchFunction pinchFunction
     */
    @Override
    public void onPinchFunction(PinchFunction pinchFunction) {
        this.pinchFunction = pinchFunction;
        // Codes other than 0, 1 and 0xE1 fall to default, which keeps the current check marks even
        // though pinchFunction has already been replaced.
        switch (this.pinchFunction.left) {
            case 0:
                leftTranslationItem.setCheckedState(true);
                leftVoiceMemosItem.setCheckedState(false);
                leftNoItem.setCheckedState(false);
                break;
            case 1:
                leftTranslationItem.setCheckedState(false);
                leftVoiceMemosItem.setCheckedState(true);
                leftNoItem.setCheckedState(false);
                break;
            case 0xE1:
                leftTranslationItem.setCheckedState(false);
                leftVoiceMemosItem.setCheckedState(false);
                leftNoItem.setCheckedState(true);
                break;
            default:
                break;
        }
    }

    /**
     * onConnectionStateChanged
     *
     * @param msg EventMessage
     */
    @Override
    public void onConnectionStateChanged(EventMessage msg) {
    }

    public PinchContract.PinchView asView() {
        return this;
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {
        // Results that arrive while pendingPosition is -1 are ignored. For example, tapping voice
        // memos sets pending to 1; on success applyChecked(1) checks only that item, and on
        // failure the check marks stay as they were and a toast joins the two strings.
        if (pendingPosition >= 0) {
            if (!result.isSuccess()) {
                ToastUtil.showShortToastText(
                        getString(com.huawei.accessory.R.string.accessory_touch_setting)
                                + getString(com.huawei.accessory.R.string.accessory_request_failed));
            } else {
                applyChecked(pendingPosition);
            }
            // Cleared in both branches, so a later result with no new tap is ignored. If two taps
            // come before a result, that first result applies the later code.
            pendingPosition = -1;
        }
    }

    /**
     * Keep this code-to-item mapping identical to onPinchFunction, since both paths drive the
     * same three items.
     */
    private void applyChecked(int pos) {
        // pendingPosition only ever holds 0, 1 or 0xE1 when this is called, so the default branch
        // is not reached from onFunctionSetResult.
        switch (pos) {
            case 0:
                leftTranslationItem.setCheckedState(true);
                leftVoiceMemosItem.setCheckedState(false);
                leftNoItem.setCheckedState(false);
                break;
            case 1:
                leftTranslationItem.setCheckedState(false);
                leftVoiceMemosItem.setCheckedState(true);
                leftNoItem.setCheckedState(false);
                break;
            case 0xE1:
                leftTranslationItem.setCheckedState(false);
                leftVoiceMemosItem.setCheckedState(false);
                leftNoItem.setCheckedState(true);
                break;
            default:
                break;
        }
    }
}
