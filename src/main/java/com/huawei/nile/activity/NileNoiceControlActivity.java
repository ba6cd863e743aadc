/*
 * Shows three selectable noise-control rows (noise cancelling, noise cancelling off, hear-through)
 * and keeps them in line with the earpiece state. A tap builds the row combination as it would be
 * after that tap, maps it to a numeric state code and passes the code to NoisePresenter. The
 * checks themselves are not toggled on tap. They are redrawn only from the listener callbacks: a
 * success, a failure or a state report. currentState holds the one request in flight, and it
 * blocks further taps until one of those callbacks clears it.
 */
package com.huawei.nile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.Analytics;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.nile.R;
import com.huawei.nile.presenter.NoisePresenter;
import com.huawei.nile.ui.view.NoiseStateListener;
import com.huawei.nile.ui.view.SubCheck;

public class NileNoiceControlActivity extends BaseActivity implements NoiseStateListener {
    private static final String TAG = NileNoiceControlActivity.class.getSimpleName();
    private ImageView backButton;
    private NoisePresenter presenter;

    private SubCheck denoiseCheck; // 降噪
    private SubCheck denoiseOffCheck; // 关闭降噪
    private SubCheck hearThroughCheck; // 通透

    /**
     * Code of the request sent and not yet answered; -1 means nothing is pending, and only then
     * does applyState accept a tap.
     */
    private int currentState = -1;
    /**
     * Last code confirmed by a successful setting or a state report; it is what updateCheckStates
     * redraws from.
     */
    private int lastState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nile_activity_noise_control);
        presenter = new NoisePresenter(this);
        initViews();
        initListeners();
    }

    private void initViews() {
        denoiseCheck = findViewById(R.id.sc_denoise);
        denoiseOffCheck = findViewById(R.id.sc_denoise_close);
        hearThroughCheck = findViewById(R.id.sc_hear_through);
        backButton = findViewById(R.id.back);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onEvent("enter_display", "noice_control_more", "1");
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.onEvent("leave_display", "noice_control_more", "1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume refreshes the rows when the screen comes back. On first entry
        // the rows stay disabled until a state arrives.
        presenter.queryState();
    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initCheckListeners();
    }

    /**
     * 将耳机上报的事件交给 presenter 处理
     *
     * @param message 耳机事件
     */
    @Override
    public void onEvent(EventMessage message) {
        presenter.handleEvent(message);
    }

    private void initCheckListeners() {
        denoiseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped row's current check is negated. For example, from state 6 (noise
                // cancelling and hear-through checked), tapping the off row gives (true, true,
                // true), which maps to 5.
                int switchState = toStateCode(!denoiseCheck.getChecked(),
                        denoiseOffCheck.getChecked(), hearThroughCheck.getChecked());
                applyState(switchState);
            }
        });
        // Rows start disabled so no setting can be sent before the earpiece state is known;
        // updateCheckStates enables them later.
        denoiseCheck.setEnabled(false);

        denoiseOffCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int switchState = toStateCode(denoiseCheck.getChecked(),
                        !denoiseOffCheck.getChecked(), hearThroughCheck.getChecked());
                applyState(switchState);
            }
        });
        denoiseOffCheck.setEnabled(false);

        hearThroughCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int switchState = toStateCode(denoiseCheck.getChecked(),
                        denoiseOffCheck.getChecked(), !hearThroughCheck.getChecked());
                applyState(switchState);
            }
        });
        hearThroughCheck.setEnabled(false);
    }

    private void applyState(int switchState) {
        // 上一次设置尚未返回结果时忽略新的点击
        if (currentState >= 0) {
            return;
        }
        currentState = switchState;
        // Each accepted code gets its own analytics label; a code of -1 sends no event but is
        // still passed to the presenter.
        if (currentState == 5) {
            Analytics.onEvent("clickaction", "touch&hold", "noisecancel_close_awareness");
        } else if (currentState == 3) {
            Analytics.onEvent("clickaction", "touch&hold", "noisecancel_close");
        } else if (currentState == 6) {
            Analytics.onEvent("clickaction", "touch&hold", "noisecancel_awareness");
        } else if (currentState == 9) {
            Analytics.onEvent("clickaction", "touch&hold", "awareness_close");
        }
        presenter.setNoiseState(currentState);
    }

    // 将三个选项的勾选组合转换为降噪控制状态码
    private int toStateCode(boolean isDenoiseChecked, boolean isCloseDenoiseCheck, boolean isHearThroughChecked) {
        // Only combinations with at least two rows checked have a code: 5 for all three, 3 for
        // cancelling plus off, 6 for cancelling plus hear-through, and 9 for off plus
        // hear-through. The all-three test must come first, or a triple would match a two-row
        // branch.
        int state = -1;
        if (isDenoiseChecked && isCloseDenoiseCheck && isHearThroughChecked) {
            state = 5;
        } else if (isDenoiseChecked && isCloseDenoiseCheck) {
            state = 3;
        } else if (isDenoiseChecked && isHearThroughChecked) {
            state = 6;
        } else if (isCloseDenoiseCheck && isHearThroughChecked) {
            state = 9;
        } else {
            Logger.warn(TAG, "噪声控制转换异常 " + isDenoiseChecked + " " + isCloseDenoiseCheck
                    + " " + isHearThroughChecked + " "
            );
        }
        return state;
    }

    @Override
    public void onSettingFailed() {
        // The toast text joins two accessory strings, one naming the setting and one saying the
        // request failed.
        ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                + getString(com.huawei.accessory.R.string.accessory_request_failed));
        currentState = -1;  // 设置失败后，清除待设置状态
    }

    @Override
    public void onSettingApplied() {
        lastState = currentState; // 设置成功后，保存当前状态
        updateCheckStates(lastState);
        // Clearing the pending code after the redraw lets the next tap through.
        currentState = -1;
    }

    @Override
    public void onStateReceived(int state) {
        lastState = state;  // 收到状态更新后，保存当前状态
        updateCheckStates(lastState);
        // A report also releases the tap guard, even if it arrives while a request is still
        // pending.
        currentState = -1;
    }

    /**
     * For two-mode codes (3, 6, 9), the two checked rows are disabled and the unchecked row is
     * enabled, so the user can only add the third mode and never drop to one. Code 5 leaves all
     * three checked and enabled, so any one of them can be removed. Code 255 shows all three
     * checked and disabled. Any other value leaves the rows as they are.
     */
    private void updateCheckStates(int state) {
        switch (state) {
            case 255:
                setCheckState(denoiseCheck, true, false);
                setCheckState(denoiseOffCheck, true, false);
                setCheckState(hearThroughCheck, true, false);
                break;
            case 6:
                setCheckState(denoiseCheck, true, false);
                setCheckState(denoiseOffCheck, false, true);
                setCheckState(hearThroughCheck, true, false);
                break;
            case 5:
                setCheckState(denoiseCheck, true, true);
                setCheckState(denoiseOffCheck, true, true);
                setCheckState(hearThroughCheck, true, true);
                break;
            case 3:
                setCheckState(denoiseCheck, true, false);
                setCheckState(denoiseOffCheck, true, false);
                setCheckState(hearThroughCheck, false, true);
                break;
            case 9:
                setCheckState(denoiseCheck, false, true);
                setCheckState(denoiseOffCheck, true, false);
                setCheckState(hearThroughCheck, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the check mark and the enabled look together, because every branch above needs both.
     */
    private void setCheckState(SubCheck currentCheck, boolean checked, boolean enable) {
        currentCheck.setChecked(checked);
        currentCheck.setEnabled(enable);
    }
}
