/*
 * Drives the hearing-enhancement settings screen: it asks the model for data, receives every
 * answer through onResult, and pushes the outcome to HearingBaseSettingsActivity. Attaching
 * queries the master switch, the enhancement state and the environments, and answers then chain
 * further requests; for example, an environment answer of 0 turns on all three environments and
 * sends them. hearingStatus holds the three environment flags shared by selectEnvironment, the
 * code-62 handler and isDeviceSupported. Applying an effect starts a five-second timeout that a
 * code-61 answer cancels. registerListener4 must run before any answer reaches onResult, and
 * unregisterListener also cancels pending timeouts.
 */
package com.huawei.productfeature.hearing.basesettings;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.accessory.bluetooth.protocol.entity.response.EnhanceEffectResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.HearingSwitchResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.SwitchSetResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.productfeature.hearing.base.util.FlagDecoder;
import com.huawei.productfeature.hearing.base.mvp.BasePresenter;
import com.huawei.productfeature.hearing.basesettings.flags.SettingFlags;

import java.util.Arrays;

/**
 * 听觉增强基础设置 绑定数据
 *
 */
public class HearingSettingsPresenter extends BasePresenter<HearingBaseSettingsActivity, HearingSettingsModel>
        implements HearingSettingsModel.DataCallBack {

    private static final String KEY = "HearingBaseSettingsPresenter";

    /**
     * Three environment flags; encodeFlags turns them into the value sent when switching
     * environments, and 0 means none is set.
     */
    public SettingFlags hearingStatus = new SettingFlags(false, false, false);
    /**
     * Set when the device reports an unexpected effect state; the next code-61 answer then turns
     * on all environments and clears it.
     */
    private Boolean needSwitchReset = false;

    public HearingSettingsPresenter(HearingBaseSettingsActivity view, HearingSettingsModel model) {
        super(view, model);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // The three requests are issued back to back, and each answer is handled on its own in
        // onResult.
        model.getHearing();
        model.getHearingEnhanceEffect();
        model.getHearingEnvironment();
    }

    public void openHearingAndRefresh() {
        model.openHearing();
        // These refreshes are sent right after the open request, not after its acknowledgement;
        // the code-59 answer adds one more switch query.
        model.getHearingEnvironment();
        model.getHearingEnhanceEffect();
    }

    public void closeHearingAndRefresh() {
        // No refresh is requested here; a code-59 answer refetches the switch only when its value
        // is 1.
        model.closeHearing();
    }

    /**
     * 校准状态的显示与隐藏
     */
    public void refreshCacheState() {
        // With no cached entry for this device, the screen shows the first-time calibration state
        // and model state 0.
        if (model.getMacHasCache()) {
            view.setAppraiseNormal();
        } else {
            view.setAppraiseFirst();
            view.setModelState(0);
        }
    }

    /**
     * 延时5秒 应用效果与否
     *
     * @param effect effect
     */
    public void applyEffectDelayed(final int effect) {
        if (view == null) {
            return;
        }
        // State -1 marks the pending state. The device call runs on a worker thread, and message 0
        // after 5000 ms acts as a timeout unless a code-61 answer removes it first.
        view.setModelState(-1);
        ThreadUtils.execute(() -> applyEffectStatus(effect));

        handler.sendEmptyMessageDelayed(0, 5000L);
    }

    private void applyEffectStatus(int effect) {
        // Any nonzero effect maps to 1, so the model receives only 0 or 1.
        if (effect == 0) {
            model.setHearingEffectStatus(0);
        } else {
            model.setHearingEffectStatus(1);
        }
    }

    /**
     * 选择环境
     *
     * @param position 每个环境
     */
    public void selectEnvironment(int position) {
        if (view == null) {
            return;
        }
        LogUtils.logDebug(KEY, "hearingStatusBean=" + hearingStatus.describeFlags());
        // When no flag is set, the chosen position only sets one flag (1 the second, 2 the first,
        // 3 the third, any other none) and the exit dialog is shown without sending anything.
        // Otherwise position is not used, and the current flags are shown and sent.
        if (hearingStatus.encodeFlags() == 0) {
            switch (position) {
                case 1:
                    hearingStatus.setSecondFlag(true);
                    break;
                case 2:
                    hearingStatus.setFirstFlag(true);
                    break;
                case 3:
                    hearingStatus.setThirdFlag(true);
                    break;
                default:
                    break;
            }
            view.showExitDialog();
        } else {
            view.setEnvironmentSettings(hearingStatus);
            sendSwitchEnvironment();
        }
    }

    public void sendSwitchEnvironment() {
        // Sends whatever flags hearingStatus holds at the moment of the call.
        model.setHearingSwitchEnvironment(hearingStatus.encodeFlags());
    }

    /**
     * 对特定产品关闭第二项环境
     *
     * @param productId productId
     */
    public boolean isDeviceSupported(String productId) {
        // A null or empty product ID counts as supported. The two listed IDs return false and also
        // clear the second environment flag.
        if (TextUtils.isEmpty(productId)) {
            return true;
        }
        if ("ZA09".equals(productId) || "ZAA4".equals(productId)) {
            hearingStatus.setSecondFlag(false);
            return false;
        }
        return true;
    }

    public void registerListener4() {
        model.registerListener(KEY, this);
    }

    public void unregisterListener() {
        model.unRegisterListener(KEY);
        if (handler != null) {
            // Removing all messages also drops a pending five-second timeout.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResult(byte code, Object resultCallback) {
        // Answers that arrive after detachView are ignored.
        if (view == null) {
            return;
        }
        switch (code) {
            // 获取听觉增强总开关
            case 58:
                HearingSwitchResult hearingSwitch = (HearingSwitchResult) resultCallback;
                view.setSwitchState(hearingSwitch.getValue());
                break;
            // 设置听觉增强总开关
            case 59:
                if (((SwitchSetResult) resultCallback).getValue() == 1) {
                    model.getHearing();
                }
                break;
            // 设置听觉增强效果
            case 61:
                // Every effect-write answer re-queries the effect state and cancels the
                // five-second timeout; if needSwitchReset was set, all three flags are turned on
                // and sent once.
                model.getHearingEnhanceEffect();
                // 再设置全部环境
                if (needSwitchReset) {
                    needSwitchReset = false;
                    hearingStatus.setSecondFlag(true);
                    hearingStatus.setFirstFlag(true);
                    hearingStatus.setThirdFlag(true);
                    model.setHearingSwitchEnvironment(hearingStatus.encodeFlags());
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            // 获取听觉增强状态
            case 60:
                if (!(resultCallback instanceof EnhanceEffectResult)) {
                    break;
                }
                EnhanceEffectResult effect = (EnhanceEffectResult) resultCallback;
                int value = effect.getValue();
                LogUtils.logDebug(KEY, "CODE_ID_GET_HEARING_ENHANCE_EFFECT = " + value);
                // For 0 the calibration view follows the cache and environments are queried. For 1
                // without a cache the effect is reset to 0, and the early return skips
                // setModelState(value) in favour of state 0. Example: a value of 2 sets
                // needSwitchReset, sends effect 0, shows first-time calibration, and then shows
                // state 2.
                switch (value) {
                    case 0:
                        if (model.getMacHasCache()) {
                            view.setAppraiseNormal();
                        } else {
                            view.setAppraiseFirst();
                        }
                        model.getHearingEnvironment();
                        break;
                    case 1:
                        if (!model.getMacHasCache()) {
                            model.setHearingEffectStatus(0);
                            view.clearModelLoading();
                            view.setModelState(0);
                            return;
                        }
                        view.setAppraiseNormal();
                        model.getHearingEnvironment();
                        break;
                    default:
                        LogUtils.logDebug(KEY, "CODE_ID_GET_HEARING_ENHANCE_EFFECT default");
                        needSwitchReset = true;
                        model.setHearingEffectStatus(0);
                        view.setAppraiseFirst();
                        break;
                }
                view.setModelState(value);
                view.clearModelLoading();
                break;
            // 获取听觉增强环境查询
            case 62:
                EnvironmentResult environment = (EnvironmentResult) resultCallback;
                value = environment.getValue();
                // Index 0 feeds the second flag, index 1 the first and index 2 the third, the same
                // crossover as the positions in selectEnvironment.
                boolean[] arrays = FlagDecoder.decodeFlags((byte) value);
                LogUtils.logDebug(KEY, "arrays = " + Arrays.toString(arrays));
                hearingStatus.setSecondFlag(arrays[0]);
                hearingStatus.setFirstFlag(arrays[1]);
                hearingStatus.setThirdFlag(arrays[2]);
                // A value of 0 means no environment is enabled. All three are turned on and sent
                // back, and the view shows them all set before the device confirms.
                if (value == 0) {
                    hearingStatus.setSecondFlag(true);
                    hearingStatus.setFirstFlag(true);
                    hearingStatus.setThirdFlag(true);
                    model.setHearingSwitchEnvironment(hearingStatus.encodeFlags());
                }
                view.setEnvironmentSettings(hearingStatus);
                break;
            // 切换环境
            case 63:
                // Only a value of 1 triggers a re-read of the environments; execution then falls
                // into default, which does nothing.
                if (((EnvironmentSetResult) resultCallback).getValue() == 1) {
                    model.getHearingEnvironment();
                }
            default:
                break;
        }
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * presenter; message 0 is the five-second effect timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (view == null) {
                    return;
                }
                // On timeout the shared parser state is reset and the effect is queried again, so
                // the screen can show the device's actual state.
                model.clearCache();
                view.clearModelLoading();
                model.getHearingEnhanceEffect();
            }
        }
    };

    public void detachView() {
        // Only the view is dropped; the listener and any pending handler messages stay until
        // unregisterListener runs.
        view = null;
    }
}
