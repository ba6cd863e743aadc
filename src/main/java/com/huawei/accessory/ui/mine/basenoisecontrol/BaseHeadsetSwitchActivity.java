/*
 * Lets the user choose which noise-control modes the headset uses, shown as four check boxes of
 * which at most three can stay checked. initData builds the code-to-mask table and asks the
 * presenter for the current setting. The 303 reply carries a code, which is turned into a mask and
 * then into checked boxes. On pause the checked boxes are folded back into a mask and looked up in
 * the same table, and the index found is sent with setHeadsetMode; a 302 event reports the
 * outcome.
 */
package com.huawei.accessory.ui.mine.basenoisecontrol;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.ui.mine.NoiseControlPresenter;
import com.huawei.accessory.utils.Logger;

public class BaseHeadsetSwitchActivity extends BaseOtaActivity {
    // ANC模式码盘枚举值
    private int[] modeCodes;

    protected NoiseControlPresenter presenter;
    private FrameLayout backLayout;
    private CheckBox smartNoiseCheck;
    private CheckBox onlyNoiseCheck;
    private CheckBox onlyPassthroughCheck;
    private CheckBox noiseControlNoneCheck;
    private String logTag = "MermaidHeadsetSwitchActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.base_headset_switch_mode;
    }

    @Override
    protected void initView() {
        backLayout = (FrameLayout) findViewById(R.id.fl_back);
        smartNoiseCheck = (CheckBox) findViewById(R.id.smart_noise_check);
        onlyNoiseCheck = (CheckBox) findViewById(R.id.only_noise_check);
        onlyPassthroughCheck = (CheckBox) findViewById(R.id.only_passthrough_check);
        noiseControlNoneCheck = (CheckBox) findViewById(R.id.noise_control_none_check);
    }

    @Override
    protected void initData() {
        presenter = new NoiseControlPresenter(this);
        // Index is the code sent to and received from the headset, value is the mask. Every mask
        // after index 0 has two or three bits set, e.g. index 2 -> 7 = 4+2+1. Filled before
        // queryHeadsetMode so that a 303 reply can be looked up here.
        modeCodes = new int[] {0, 5, 7, 6, 3, 12, 14, 13, 10, 11, 9};
        // The boxes are set from the reply that comes back through onEvent, not here.
        presenter.queryHeadsetMode();

    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /* 限制选项最多只能选择3种 */
        smartNoiseCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The listener runs after the box has changed, so the count already
                        // includes this box. Checking a fourth box gives a count of 4, and the
                        // else branch unchecks it again. Setting the state a box already has does
                        // not fire the listener, so re-checking is a no-op. The forced uncheck
                        // fires it once more with false, which changes nothing.
                        if (b && isUnderSelectionLimit()) {
                            smartNoiseCheck.setChecked(true);
                        }
                        else {
                            smartNoiseCheck.setChecked(false);
                        }
                    }
                });

        onlyNoiseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same three-box limit as the smart-noise listener.
                if (b && isUnderSelectionLimit()) {
                    onlyNoiseCheck.setChecked(true);
                }
                else {
                    onlyNoiseCheck.setChecked(false);
                }
            }
        });

        onlyPassthroughCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b && isUnderSelectionLimit()) {
                            onlyPassthroughCheck.setChecked(true);
                        }
                        else {
                            onlyPassthroughCheck.setChecked(false);
                        }
                    }
                });

        noiseControlNoneCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b && isUnderSelectionLimit()) {
                            noiseControlNoneCheck.setChecked(true);
                        }
                        else {
                            noiseControlNoneCheck.setChecked(false);
                        }
                    }
                });

    }

    /**
     * Counts the checked boxes, including the one just toggled, and returns true while fewer than
     * four are checked. Example: three already checked plus the new one gives 4, so it returns
     * false.
     */
    private boolean isUnderSelectionLimit() {
        int count = 0;

        count += smartNoiseCheck.isChecked() ? 1 : 0;
        count += onlyNoiseCheck.isChecked() ? 1 : 0;
        count += onlyPassthroughCheck.isChecked() ? 1 : 0;
        count += noiseControlNoneCheck.isChecked() ? 1 : 0;

        if (count < 4) {
            return true;
        }
        else {
            return false;
        }
    }

    /* 将码盘查询到的模式信息进行界面展示 */
    private void setCheckedFromMask(int mask) {

        // Peels off bits from high to low with divide and remainder. Each test can only check a
        // box, so a box already checked stays checked. Example: code 6 maps to 14. 14/8 is 1,
        // which checks smart and leaves 6; 6/4 checks noise only and leaves 2; 2/2 checks
        // pass-through and leaves 0, so the none box is left as it was.
        if (mask / 8 == 1) {
            smartNoiseCheck.setChecked(true);
            mask %= 8;
        }
        if (mask / 4 == 1) {
            onlyNoiseCheck.setChecked(true);
            mask %= 4;
        }
        if (mask / 2 == 1) {
            onlyPassthroughCheck.setChecked(true);
            mask %= 2;
        }
        if (mask == 1) {
            noiseControlNoneCheck.setChecked(true);
        }
    }

    /* 将界面选择的ANC模式信息转换为码盘值 */
    private int getCheckedMask() {
        // Builds the mask in the same bit layout that setCheckedFromMask reads. Example: smart
        // plus pass-through gives 8+2 = 10.
        int mask = 0;
        if (smartNoiseCheck.isChecked()) {
            mask += 8;
        }
        if (onlyNoiseCheck.isChecked()) {
            mask += 4;
        }
        if (onlyPassthroughCheck.isChecked()) {
            mask += 2;
        }
        if (noiseControlNoneCheck.isChecked()) {
            mask += 1;
        }

        return mask;
    }

    @Override
    protected void onPause() {
        super.onPause();

        int mask = getCheckedMask();
        // The search starts at index 1, so mask 0 is never sent. Single-bit masks have no entry
        // either, so with zero or one box checked nothing is sent. Example: mask 10 is found at
        // index 8, and setHeadsetMode(8) is called.
        for (int i = 1; i < modeCodes.length; i++) {
            if (modeCodes[i] == mask) {
                presenter.setHeadsetMode(i);
                break;
            }
        }
    }

    @Override
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            case 302:
                // Outcome of setHeadsetMode. A nonzero value is only logged, and the boxes are not
                // changed.
                int res = (int) event.getData();
                if (res != 0) {
                    Logger.info(logTag, "Set Noise Control Failed");
                }
                break;
            case 303:
                // Reply to queryHeadsetMode. The data is a code used as an index into modeCodes,
                // and the mask stored there drives the boxes.
                int value = (int) event.getData();
                setCheckedFromMask(modeCodes[value]);
                break;
            default:
                break;
        }
    }
}
