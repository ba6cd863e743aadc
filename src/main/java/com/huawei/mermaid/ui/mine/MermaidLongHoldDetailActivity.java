/*
 * Shows and changes what one earbud's long press does, either noise control (10) or voice helper
 * (0), and, under noise control, the state of three ANC check buttons. onResume queries the
 * long-press function, and a result of 10 triggers an ANC query. Its reply becomes an index of
 * mAncModeMap and then a bit mask that applyAncState draws. Clicks send one command at a time:
 * isNewCommand blocks further commands until the device answers or a 3-second timeout message on
 * mHandler clears it. The first states read and the last known states on leaving are both sent to
 * KeyDottingReporter.
 */
package com.huawei.mermaid.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.mermaid.R;
import com.huawei.accessory.ui.mine.NoiseControlPresenter;
import com.huawei.productfeature.touch.longpress.LongPressContract.LongPressView;
import com.huawei.productfeature.touch.longpress.LongPressPresenter;
import com.huawei.productfeature.touch.noise.view.NoiseControlView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

/*
 * this page is for the long press settings of one Mermaid earphone
 */
public class MermaidLongHoldDetailActivity extends BaseSppStateActivity implements NoiseControlView, LongPressView {
    private static final String TAG = "MermaidLongHoldDetailActivity";
    /**
     * Static, so it is shared by every instance of this page. It holds a map index between
     * sendAncCommand and the set result, but applyAncState overwrites it with the bit mask when no
     * command is pending.
     */
    private static int ancMode;
    private MultiLayerTextView mNoiseControlView;
    private MultiLayerTextView mVoiceHelperView;
    private MultiLayerTextView mAncCloseView;
    private MultiLayerTextView mAncPassthroughView;
    private MultiLayerTextView mAncNoiseControlView;
    private LongPressPresenter mAncController;
    private HwAdvancedCardView mAncDetailLayout;
    private NoiseControlPresenter mAncRequester;
    private TextView mTextView;
    private TextView mSubTextView;
    /**
     * Bound to the main looper. Message 1 is the 3-second timeout posted by both send methods, and
     * each result callback removes it.
     */
    private Handler mHandler = new LongHoldHandler(Looper.getMainLooper());
    private ViewStub mNavigationStub;
    private HwImageView mNavigationIcon;
    /**
     * True from a send until its result callback or the timeout. While it is true, every click
     * that would send a command is dropped.
     */
    private boolean isNewCommand = false;
    /**
     * -1 means no long-press change is pending, and onSetLongPressFunctionResult ignores results while it
     * is negative.
     */
    private int newNoiseMode = -1;
    private boolean isLeft = true;
    /**
     * Together with the next flag, this makes the "1" reports fire only for the first state read
     * after the page opens, even though onResume queries again on every resume.
     */
    private boolean reportLongPressFirstFlag = true;
    private boolean reportAncControlFirstFlag = true;
    /**
     * Filled in initData. ANC indexes from the device and from sendAncCommand are looked up here,
     * so an index must be below its length of 5.
     */
    private int[] mAncModeMap;
    /**
     * Updated as soon as a long-press change is sent, and replaced by the device's object on each
     * query result. onDestroy reports it with "2".
     */
    private LongPressFunction touchFunction = new LongPressFunction();
    /**
     * Holds only the first value read for this side, for the one-time "1" report.
     */
    private LongPressFunction touchFunction2 = new LongPressFunction();
    private ANCControlInfo ancControlInfo = new ANCControlInfo();
    private ANCControlInfo ancControlInfo2 = new ANCControlInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any value other than exactly "left", including a missing extra, makes this page edit the
        // right earbud.
        if (!"left".equals(getIntent().getStringExtra("witchheadset"))) {
            isLeft = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // "2" reports the last known states on leaving, paired with the "1" reports of the first
        // states read.
        KeyDottingReporter.reportLongPress("2", touchFunction);
        KeyDottingReporter.reportAncControl("2", ancControlInfo);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mermaid_long_hold_detail;
    }

    @Override
    protected void initView() {
        //initial view
        mNavigationStub = (ViewStub) findViewById(com.huawei.accessory.R.id.hwappbarpattern_navigation_icon_container);
        // A null stub means the icon container is already inflated, so the lookup below still
        // finds the icon.
        if (mNavigationStub != null) {
            mNavigationStub.inflate();
        }
        mNavigationIcon = (HwImageView) findViewById(com.huawei.accessory.R.id.hwappbarpattern_navigation_icon);
        mNavigationIcon.setImageResource(com.huawei.accessory.R.drawable.ic_public_back);
        mNavigationIcon.setVisibility(View.VISIBLE);
        mTextView = (TextView) findViewById(com.huawei.accessory.R.id.hwappbarpattern_title);
        mNavigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //initial Sub title
        mSubTextView = (TextView) findViewById(R.id.touch_two).findViewById(R.id.tv_subheader_title);

        mNoiseControlView = (MultiLayerTextView) findViewById(R.id.right_noise_control);
        mVoiceHelperView = (MultiLayerTextView) findViewById(R.id.right_voice_helper);

        //ANC detail layout and views
        mAncDetailLayout = (HwAdvancedCardView) findViewById(R.id.mermaid_anc_detail_layout);
        mAncNoiseControlView = (MultiLayerTextView) findViewById(R.id.mermaid_anc_noise_control);
        mAncPassthroughView = (MultiLayerTextView) findViewById(R.id.mermaid_anc_passthrough);
        mAncCloseView = (MultiLayerTextView) findViewById(R.id.mermaid_anc_close);

        // Clicking an option that is already checked sends nothing. This page sets the checked
        // states only from a query result or after the device confirms a change.
        mNoiseControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNoiseControlView.getCheckedState()) {
                    return;
                }
                setNoiseMode(10);
            }
        });

        mVoiceHelperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVoiceHelperView.getCheckedState()) {
                    return;
                }
                setNoiseMode(0);
            }
        });

        // Checking any ANC button sends index 2, which maps to mask 7 and checks all three.
        // Unchecking is allowed only from that all-checked state, so at least two buttons stay
        // checked.
        mAncNoiseControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAncNoiseControlView.getCheckedState()) {
                    if (isMultiAncSelected()) {
                        //a checked button can only be unchecked while all three are checked
                        sendAncCommand(4, false);
                    }
                } else {
                    sendAncCommand(4, true);
                }
            }
        });

        mAncPassthroughView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAncPassthroughView.getCheckedState()) {
                    if (isMultiAncSelected()) {
                        //a checked button can only be unchecked while all three are checked
                        sendAncCommand(2, false);
                    }
                } else {
                    sendAncCommand(2, true);
                }
            }
        });

        mAncCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAncCloseView.getCheckedState()) {
                    if (isMultiAncSelected()) {
                        //a checked button can only be unchecked while all three are checked
                        sendAncCommand(1, false);
                    }
                } else {
                    sendAncCommand(1, true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (isLeft) {
            mTextView.setText(R.string.m1_touch_settings_pressed_left_subtitle);
            mSubTextView.setText(R.string.mermaid_left_anc_title);
        } else {
            mTextView.setText(R.string.m1_touch_settings_pressed_right_subtitle);
            mSubTextView.setText(R.string.mermaid_right_anc_title);
        }
        // mAncController queries and sets the long-press function, and mAncRequester queries and
        // sets ANC control. Both report back through this page's view callbacks.
        mAncController = new LongPressPresenter(this);
        mAncRequester = new NoiseControlPresenter(this);

        // index -> bit mask of checked ANC buttons (4: noise control, 2: passthrough, 1: close)
        mAncModeMap = new int[]{0, 5, 7, 6, 3};
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page redraws from the device. The chain
        // continues in onCheckLongPressFunctionResult and, for noise control, in onAncControlInfo.
        mAncController.queryLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), false);
    }

    /**
     * Marks a command pending and arms the timeout before the null check, so even without a
     * presenter the page waits 3 s before accepting another click. The timeout clears only
     * isNewCommand; newNoiseMode stays set, so a late result is still applied. The other side is
     * passed as -1.
     */
    private void setNoiseMode(int mode) {
        if (isNewCommand) {
            return;
        }
        isNewCommand = true;
        newNoiseMode = mode;
        mHandler.sendEmptyMessageDelayed(1, 3000);
        if (mAncController == null) {
            return;
        }

        if (isLeft) {
            mAncController.setLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), mode, -1);
            touchFunction.left = mode;
        } else {
            mAncController.setLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), -1, mode);
            touchFunction.right = mode;
        }
    }

    /**
     * Turns a click into an index of mAncModeMap, and the device receives that same index.
     * Checking gives 2 (mask 7, all checked). Unchecking close (1) gives 3 (mask 6), passthrough
     * (2) gives 1 (mask 5), and noise control (4) gives 4 (mask 3). The index stays in ancMode so
     * onNoiseControlSetResult can redraw from it.
     */
    private void sendAncCommand(int mode, boolean isChecked) {
        if (isNewCommand) {
            return;
        }
        isNewCommand = true;

        if (isChecked) {
            ancMode = 2;
        } else {
            switch (mode) {
                case 1:
                    ancMode = 3;
                    break;
                case 2:
                    ancMode = 1;
                    break;
                case 4:
                    ancMode = 4;
                    break;
                default:
                    ancMode = 2;
                    break;
            }
        }
        // Only this page's side is sent, with -1 for the other. ancControlInfo records the value
        // for the "2" report.
        if (isLeft) {
            mAncRequester.setAncControl(DeviceInfoManager.getInstance().getDeviceSn(), ancMode, -1);
            ancControlInfo.setLeftAncControl(ancMode);
        } else {
            mAncRequester.setAncControl(DeviceInfoManager.getInstance().getDeviceSn(), -1, ancMode);
            ancControlInfo.setRightAncControl(ancMode);
        }
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * True only when all three ANC buttons are checked.
     */
    private boolean isMultiAncSelected() {
        boolean selected;
        int selectedCount = 0;
        selected = mAncNoiseControlView.getCheckedState();
        if (selected) {
            selectedCount++;
        }
        selected = mAncPassthroughView.getCheckedState();
        if (selected) {
            selectedCount++;
        }
        selected = mAncCloseView.getCheckedState();
        if (selected) {
            selectedCount++;
        }
        return (selectedCount >= 3);
    }

    /**
     * Mirrors the switch in onCheckLongPressFunctionResult. A value of 10 checks noise control and
     * asks for the ANC state, whose reply later shows the ANC card. A value of 0 hides the card
     * and its subheader. Any other value changes nothing.
     */
    private void applyNoiseState(int noiseState) {
        switch (noiseState) {
            case 10:
                mNoiseControlView.setCheckedState(true);
                mVoiceHelperView.setCheckedState(false);
                mAncRequester.queryAncControl(DeviceInfoManager.getInstance().getDeviceSn());
                break;
            case 0:
                mNoiseControlView.setCheckedState(false);
                mVoiceHelperView.setCheckedState(true);
                mAncDetailLayout.setVisibility(View.GONE);
                mSubTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a mask where 4 is noise control, 2 is passthrough and 1 is close. Unless all three
     * bits are set (7), checked buttons are disabled so they cannot be unchecked, while unchecked
     * ones stay clickable. Example: 6 checks and disables noise control and passthrough, and
     * leaves close unchecked and enabled. A mask of 7 checks all three and leaves all enabled.
     */
    private void applyAncState(int ancState) {
        boolean setAncBtnToClick = true;
        if (ancState == 7) {
            setAncBtnToClick = false;
        }

        boolean clicked;
        //set clickable of ancNoiseControlView
        clicked = (ancState & 4) == 4;
        if (clicked) {
            mAncNoiseControlView.setCheckedState(true);
            mAncNoiseControlView.setEnabled(!setAncBtnToClick);
            mAncNoiseControlView.setCheckBoxEnabled(!setAncBtnToClick);
        } else {
            mAncNoiseControlView.setCheckedState(false);
            mAncNoiseControlView.setEnabled(true);
            mAncNoiseControlView.setCheckBoxEnabled(true);
        }

        //set clickable of ancPassthroughView
        clicked = (ancState & 2) == 2;
        if (clicked) {
            mAncPassthroughView.setCheckedState(true);
            mAncPassthroughView.setEnabled(!setAncBtnToClick);
            mAncPassthroughView.setCheckBoxEnabled(!setAncBtnToClick);
        } else {
            mAncPassthroughView.setCheckedState(false);
            mAncPassthroughView.setEnabled(true);
            mAncPassthroughView.setCheckBoxEnabled(true);
        }

        //set clickable of ancCloseView
        clicked = (ancState & 1) == 1;
        if (clicked) {
            mAncCloseView.setCheckedState(true);
            mAncCloseView.setEnabled(!setAncBtnToClick);
            mAncCloseView.setCheckBoxEnabled(!setAncBtnToClick);
        } else {
            mAncCloseView.setCheckedState(false);
            mAncCloseView.setEnabled(true);
            mAncCloseView.setCheckBoxEnabled(true);
        }

        mAncDetailLayout.setVisibility(View.VISIBLE);
        mSubTextView.setVisibility(View.VISIBLE);
        // While no command is pending, ancMode holds a mask, not a map index.
        if (!isNewCommand) {
            ancMode = ancState;
        }
    }

    /**
     * Answers the query from onResume. touchFunction takes the whole device object, while
     * touchFunction2 gets only this side's value for the one-time "1" report.
     */
    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction function) {
        //Long press state: 10 -> noise control; 0 -> voice helper
        if (isLeft) {
            LogUtils.logInfo(TAG, "left_state = " + function.left);
            if (reportLongPressFirstFlag) {
                touchFunction2.left = function.left;
                KeyDottingReporter.reportLongPress("1", touchFunction2);
                reportLongPressFirstFlag = false;
            }
            touchFunction = function;
            // Handled the same way as in applyNoiseState, using the value the device reported.
            switch (function.left) {
                case 10:
                    mNoiseControlView.setCheckedState(true);
                    mVoiceHelperView.setCheckedState(false);
                    mAncRequester.queryAncControl(DeviceInfoManager.getInstance().getDeviceSn());
                    break;
                case 0:
                    mNoiseControlView.setCheckedState(false);
                    mVoiceHelperView.setCheckedState(true);
                    mAncDetailLayout.setVisibility(View.GONE);
                    mSubTextView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.logInfo(TAG, "right_state = " + function.right);
            if (reportLongPressFirstFlag) {
                touchFunction2.right = function.right;
                KeyDottingReporter.reportLongPress("1", touchFunction2);
                reportLongPressFirstFlag = false;
            }
            touchFunction = function;
            switch (function.right) {
                case 10:
                    mNoiseControlView.setCheckedState(true);
                    mVoiceHelperView.setCheckedState(false);
                    mAncRequester.queryAncControl(DeviceInfoManager.getInstance().getDeviceSn());
                    break;
                case 0:
                    mNoiseControlView.setCheckedState(false);
                    mVoiceHelperView.setCheckedState(true);
                    mAncDetailLayout.setVisibility(View.GONE);
                    mSubTextView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult functionSetResult) {
        if (newNoiseMode < 0) {
            return;
        }
        // Cancels the timeout. On failure the checked states stay as they were; on success the
        // requested mode is drawn. Both paths then clear the pending state.
        mHandler.removeMessages(1);
        if (!functionSetResult.isSuccess()) {
            ToastUtil.showShortToastText(
                    getString(com.huawei.accessory.R.string.accessory_touch_setting)
                            + getString(com.huawei.accessory.R.string.accessory_request_failed));
        } else {
            applyNoiseState(newNoiseMode);
        }
        newNoiseMode = -1;
        isNewCommand = false;
    }

    /**
     * Reads this side's value from the device. Values up to 4 are used as indexes directly, and 6,
     * 7 and 9 become 3, 1 and 4. Any other value above 4 is shown as index 2 (all checked), and
     * that index is written back to the device. Example: a reported 7 becomes index 1, mask 5, so
     * noise control and close are checked and disabled.
     */
    @Override
    public void onAncControlInfo(ANCControlInfo ancControlInfo) {
        int currentAncControl;
        if (isLeft) {
            currentAncControl = ancControlInfo.getLeftAncControl();
            if (reportAncControlFirstFlag) {
                ancControlInfo2.setLeftAncControl(currentAncControl);
                KeyDottingReporter.reportAncControl("1", ancControlInfo2);
                reportAncControlFirstFlag = false;
            }
            // Replaced with the device's object so that onDestroy reports the latest values.
            this.ancControlInfo = ancControlInfo;
        } else {
            currentAncControl = ancControlInfo.getRightAncControl();
            if (reportAncControlFirstFlag) {
                ancControlInfo2.setRightAncControl(currentAncControl);
                KeyDottingReporter.reportAncControl("1", ancControlInfo2);
                reportAncControlFirstFlag = false;
            }
            this.ancControlInfo = ancControlInfo;
        }

        //values above 4 are mapped to an index of mAncModeMap; unknown ones reset the device to index 2
        if (currentAncControl > 4) {
            switch (currentAncControl) {
                case 6:
                    currentAncControl = 3;
                    break;

                case 7:
                    currentAncControl = 1;
                    break;

                case 9:
                    currentAncControl = 4;
                    break;

                default:
                    currentAncControl = 2;
                    ancMode = 2;
                    if (isLeft) {
                        mAncRequester.setAncControl(DeviceInfoManager.getInstance().getDeviceSn(), ancMode, -1);
                    } else {
                        mAncRequester.setAncControl(DeviceInfoManager.getInstance().getDeviceSn(), -1, ancMode);
                    }
                    break;
            }
        }

        if (currentAncControl < mAncModeMap.length) {
            applyAncState(mAncModeMap[currentAncControl]);
        }
    }

    @Override
    public void onNoiseControlSetResult(int noiseControl) {
        // Cancels the timeout for any result. Codes 0 and 2 count as success and redraw from the
        // index stored by sendAncCommand, but only while a command is still pending. Any other
        // code leaves the buttons as they were. Either way the next command is allowed.
        mHandler.removeMessages(1);
        if (noiseControl == 0 || noiseControl == 2) {
            if (isNewCommand && (ancMode < mAncModeMap.length)) {
                applyAncState(mAncModeMap[ancMode]);
            }
        } else {
            LogUtils.logDebug(TAG, "Set Mermaid Noise Control Failed");
        }
        isNewCommand = false;
    }

    @Override
    public void onEvent(EventMessage event) {
        //No implementation required
    }

    /**
     * Called only by the timeout message. It releases the click lock without touching views or
     * newNoiseMode.
     */
    private void clearPendingCommand() {
        LogUtils.logDebug(TAG, "------------------------------- clearNewCommandState ");
        isNewCommand = false;
    }

    class LongHoldHandler extends Handler {
        /**
         * constructor method
         *
         * @param looper Looper
         */
        public LongHoldHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1, the command timeout, is handled; other messages are ignored.
            if (msg.what == 1) {
                clearPendingCommand();
            }
        }
    }
}
