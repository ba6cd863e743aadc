/*
 * Combines wear-detection results and noise levels into the gate for starting a hearing test. Wear
 * results arrive in onData as id 37 from the fragment's polling, and noise levels arrive through
 * the engine listener registered in init. Each result updates its flags and re-evaluates the
 * continue button. A click is checked in a fixed order (call, wear, noise, quiet), and only a
 * quiet environment with both earphones worn goes straight to the appraise fragment.
 */
package com.huawei.productfeature.hearing.customsettings;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragmentPresenter;

public class HearingCustomReadyPresenter extends BaseFragmentPresenter<HearingCustomReadyFragment, HearingCustomSettingsModel> implements HearingCustomSettingsModel.DataCallBack {
    /**
     * Starts as not worn but quiet until the first wear and noise reports arrive.
     */
    private boolean bothEarsWorn = false;
    private boolean isNoisy = false;
    private boolean isQuiet = true;
    private final String tag = "HearingCustomReadyPresenter";

    public HearingCustomReadyPresenter(HearingCustomReadyFragment view, HearingCustomSettingsModel model) {
        super(view, model);
    }

    @Override
    protected void init() {
        super.init();
        registerNoiseListener();
    }

    public void registerNoiseListener() {
        model.setNoiseDetectionListener(resultLevel -> onNoiseLevel(resultLevel));
    }

    /**
     * Maps the level to three states: 0 is quiet, 1 is neither noisy nor quiet, and any other
     * value is noisy. For example, 2 and -1 both count as noisy.
     */
    private void onNoiseLevel(int resultLevel) {
        LogUtils.logDebug("setNoiseDetectionListener", "" + isNoisy);
        if (resultLevel == 0){
            isNoisy = false;
            isQuiet = true;
        }else if (resultLevel == 1){
            isNoisy = false;
            isQuiet = false;
        }else {
            isNoisy = true;
            isQuiet = false;
        }
        if (view == null) {
            return;
        }

        // Level 1 still enables the button; the quit dialog decides at click time.
        if (isNoisy || !bothEarsWorn) {
            view.updateContinueButton(false);
        } else {
            view.updateContinueButton(true);
        }
    }

    public void onContinueClick(boolean isCalling) {
        if (view == null) {
            return;
        }
        // Checks run in priority order, and the first failing one shows its message and ends the
        // click.
        if (isCalling) {
            view.showToast(R.string.hearing_iscall_toast);
            return;
        }

        if (!bothEarsWorn) {
            view.showToast(R.string.mermaid_fitting_detect_tip);
            return;
        }
        if (isNoisy) {
            view.showToast(R.string.hearing_appraise_quiet_environment);
            return;
        }
        if (!isQuiet) {
            view.showQuitDialog();
            return;
        }
        // Reports this service key before starting; the dialog's confirm path calls startAppraise
        // directly without reporting.
        BiReporter.appendServiceDate("oper_key", "15301003");
        startAppraise();
    }

    public void startAppraise() {
        model.startFragment("HearingCustomAppraiseFragment");
    }

    public void checkEnvironment() {
        model.checkEnvironment();
    }

    public void checkWearState() {
        model.checkWearState();
    }

    /**
     * State 1 on both sides counts as worn; any other value on either side clears the flag and
     * dims the button.
     */
    private void handleWearStatus(int leftState, int rightState) {
        if (view == null) {
            return;
        }

        if (leftState == 1 && rightState == 1) {
            bothEarsWorn = true;
            // When worn but noisy, the button is left as it is.
            if (!isNoisy) {
                view.updateContinueButton(true);
            }
        } else {
            bothEarsWorn = false;
            view.updateContinueButton(false);
        }
    }

    public void stopCheckEnvironment() {
        LogUtils.logDebug("HearingCustomReadyPresenter", "unRegisterListener");
        model.stopCheckEnvironment();
    }

    public void registerListener() {
        model.registerListener("HearingCustomReadyPresenter", this);
    }

    public void unregisterListener() {
        LogUtils.logDebug("HearingCustomReadyPresenter", "unRegisterListener");
        model.unRegisterListener("HearingCustomReadyPresenter");
    }

    @Override
    public void onData(byte commandId, Object data) {
        switch (commandId) {
            case 37:
                if (data instanceof WearDetectionStatus) {
                    WearDetectionStatus wearDetectionStatus = (WearDetectionStatus) data;
                    LogUtils.logDebug("HearingCustomReadyPresenter", "佩戴检测查询结果：" + "left" + wearDetectionStatus.getLeftState() + "right" + wearDetectionStatus.getRightState());
                    handleWearStatus(wearDetectionStatus.getLeftState(), wearDetectionStatus.getRightState());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called from the fragment's onDestroyView so later callbacks skip the view.
     */
    public void detachView() {
        view = null;
    }
}
