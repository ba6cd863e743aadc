/*
 * Shows the long-press setting for the earbuds: a pair of rows choosing noise control (code 10) or
 * no function (0xFF), plus a panel of three mode checkboxes that is shown only while noise control
 * is chosen. A LongPressPresenter reads and sets the long-press function, and a
 * NoiseControlPresenter reads and sets the noise mode, which is a code from 1 to 4 made from the
 * three boxes. Tapping a control changes nothing on screen; it stores the wanted value in a guard
 * field and sends a request. The matching result callback then either applies that value or shows
 * a failure toast, and clears the guard. The ANC mode is only queried after noise control is
 * selected, and onDestroy reports the last known state of both settings.
 */
package com.huawei.otter.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.otter.R;
import com.huawei.otter.ui.mine.anchor.AnchorUtils;
import com.huawei.puffer.widget.ImageAnim;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.productfeature.touch.longpress.LongPressPresenter;
import com.huawei.productfeature.touch.longpress.LongPressContract.LongPressView;
import com.huawei.accessory.ui.mine.NoiseControlPresenter;
import com.huawei.productfeature.touch.noise.view.NoiseControlView;

public class LongClickSettingFragment extends OtterTouchTabFragment
        implements NoiseControlView, LongPressView {
    private static final String TAG = "OtterLongClickSettingFragment";

    /**
     * Row that makes the long press drive noise control; checked and unchecked by applyNoiseState.
     */
    private MultiLayerTextView noiseControlView;

    private MultiLayerTextView noFunctionView;

    private MultiLayerTextView denoiseView;

    private MultiLayerTextView denoiseCloseView;

    private MultiLayerTextView hearThroughView;

    private LongPressPresenter longPressPresenter;

    private NoiseControlPresenter noisePresenter;

    /**
     * Panel holding the three mode boxes; once measured, its tag holds its height as an Integer.
     */
    private LinearLayout noiseControlSub;

    private TextView noiseSubTitle;

    private ImageAnim imageAnim;

    /**
     * Stays 0 or more while a long-press set request is outstanding; further requests are dropped
     * until onSetLongPressFunctionResult clears it.
     */
    private int pendingNoiseMode = -1;

    /**
     * Guards ANC requests the same way; cleared in onNoiseControlSetResult.
     */
    private boolean requesting = false;

    /**
     * Long-press code last applied; the posted runnable reads it when it runs, so it applies the
     * newest reply.
     */
    private int leftValue;

    /**
     * Noise mode code waiting for onNoiseControlSetResult, or -1 when none is pending.
     */
    private int pendingMode = -1;

    /**
     * Both first-flags make the "1" reports fire only for the first reply of each kind.
     */
    private boolean firstLongPress = true;

    private boolean firstAncInfo = true;

    /**
     * Both objects are replaced by query replies and updated on confirmed sets, then reported in
     * onDestroy.
     */
    private LongPressFunction longPressFunction = new LongPressFunction();

    private ANCControlInfo ancControlInfo = new ANCControlInfo();

    public LongClickSettingFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without a parent no views or presenters are created, so refreshProductInfo returns at
        // once.
        if (container == null) {
            return null;
        }
        View parentView = inflater.inflate(R.layout.otter_fragment_settings_long_click, container, false);
        bindViews(parentView);

        // Presenters are created after bindViews, so the views exist before any callback can touch
        // them.
        longPressPresenter = new LongPressPresenter(this);
        noisePresenter = new NoiseControlPresenter(this);

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the long-press function is queried here; the ANC mode is queried later by
        // selectNoiseControl.
        refreshProductInfo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        KeyDottingReporter.reportLongPress("2", longPressFunction);
        KeyDottingReporter.reportAncControl("2", ancControlInfo);

        if (imageAnim != null) {
            imageAnim.release();
        }
    }

    private void bindViews(View parentView) {
        noiseControlView = parentView.findViewById(R.id.vc_noise_control);
        noiseControlSub = parentView.findViewById(R.id.ll_noise_control_sub);
        // This header belongs to the mode panel and is shown and hidden together with it.
        noiseSubTitle = parentView.findViewById(R.id.touch_two).findViewById(R.id.tv_subheader_title);
        noiseSubTitle.setText(R.string.hold_ear_noise_control_sub_title);
        noFunctionView = parentView.findViewById(R.id.vc_no_function);
        denoiseView = parentView.findViewById(R.id.sc_denoise);
        denoiseCloseView = parentView.findViewById(R.id.sc_denoise_close);
        hearThroughView = parentView.findViewById(R.id.sc_hear_through);
        imageAnim = parentView.findViewById(R.id.image_anim);

        noiseControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row that is already selected sends no request.
                if (noiseControlView.getCheckedState()) {
                    return;
                }
                LogUtils.logDebug(TAG, "mNoiseControlViewCheck onClick");
                // Code 10 is the value that applyNoiseState handles as noise control.
                requestNoiseMode(10);
            }
        });

        noFunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noFunctionView.getCheckedState()) {
                    return;
                }
                requestNoiseMode(0xFF);
            }
        });
        bindClicks();
        // Posted so the anchor bounds are read after layout.
        postRunnable(this::updateAnchor);

        TextView leftTouchViewTitle = parentView.findViewById(R.id.touch_one).findViewById(R.id.tv_subheader_title);
        leftTouchViewTitle.setText(R.string.accessory_walrus_settings_long_click_left_or_right_ear);
    }

    /**
     * 显示按键的坐标信息
     */
    private void updateAnchor() {
        AnchorUtils.setLongClickAnchorBottom(imageAnim.getAnchorViewBottom());
        AnchorUtils.setLongClickAnchorTop(imageAnim.getAnchorViewTop());
    }

    /**
     * 刷新设备数据
     */
    private void refreshProductInfo() {
        if (longPressPresenter == null) {
            return;
        }
        longPressPresenter.queryLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
        LogUtils.logDebug(TAG, "productId=" + DeviceInfoManager.getInstance().getProductId());
        ImageLoader.loadImage(DeviceInfoManager.getInstance().getProductId(), imageAnim.getHeadsetPic(),
                "otter_touchsettings_main", ".png");
    }

    private void bindClicks() {
        denoiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the tapped box is flipped in the computed combination; the box itself
                // changes only when the set succeeds. For example, with denoise and close denoise
                // checked and hear-through clear (mode 1), tapping hear-through computes (true,
                // true, true), which is 2.
                int amMode = computeNoiseMode(!denoiseView.getCheckedState(), denoiseCloseView.getCheckedState(),
                        hearThroughView.getCheckedState());
                sendNoiseRequest(amMode);
            }
        });
        // All boxes start disabled; changeNoiseMode and onAncControlInfo enable only the boxes
        // whose toggle still leaves at least two checked.
        denoiseView.setCheckBoxEnabled(false);

        // 关闭降噪
        denoiseCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amMode = computeNoiseMode(denoiseView.getCheckedState(), !denoiseCloseView.getCheckedState(),
                        hearThroughView.getCheckedState());
                sendNoiseRequest(amMode);
            }
        });
        denoiseCloseView.setCheckBoxEnabled(false);

        // 通透
        hearThroughView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amMode = computeNoiseMode(denoiseView.getCheckedState(), denoiseCloseView.getCheckedState(),
                        !hearThroughView.getCheckedState());
                sendNoiseRequest(amMode);
            }
        });
        hearThroughView.setCheckBoxEnabled(false);
    }

    /**
     * At least two boxes must be checked: all three give 2, denoise with close denoise gives 1,
     * denoise with hear-through gives 3, and close denoise with hear-through gives 4. Fewer than
     * two give -1.
     */
    private int computeNoiseMode(boolean isDenoise, boolean isCloseDenoise, boolean isHearThrough) {
        if (isDenoise && isCloseDenoise && isHearThrough) {
            return 2;
        } else if (isDenoise && isCloseDenoise) {
            return 1;
        } else if (isDenoise && isHearThrough) {
            return 3;
        } else if (isCloseDenoise && isHearThrough) {
            return 4;
        }
        LogUtils.logInfo(TAG, " not support the state ");
        LogUtils.logDebug(TAG, "噪声控制转换异常 " + isDenoise + " " + isCloseDenoise + " " + isHearThrough + " ");
        return -1;
    }

    /**
     * Checks the noise-control row and shows the panel, then queries the current mode;
     * onAncControlInfo sets the boxes from the reply.
     */
    private void selectNoiseControl(int value) {
        noiseControlView.setCheckedState(true);
        noFunctionView.setCheckedState(false);
        setNoiseSubVisible(true);
        if (noisePresenter == null) {
            return;
        }
        noisePresenter.queryAncControl(DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * Turns a mode code back into box states; each enable flag is true only where toggling keeps a
     * valid pair. Codes outside 1 to 4 leave the boxes untouched.
     */
    private void changeNoiseMode(int value) {
        LogUtils.logDebug(TAG, "changNoiseMode value=" + value);
        switch (value) {
            case 1:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, false, true);
                break;
            case 2: // 全开
                setItemState(denoiseView, true, true);
                setItemState(denoiseCloseView, true, true);
                setItemState(hearThroughView, true, true);
                break;
            case 3:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, false, true);
                setItemState(hearThroughView, true, false);
                break;
            case 4:
                setItemState(denoiseView, false, true);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, true, false);
                break;
            default:
        }
    }

    private void setItemState(MultiLayerTextView view, boolean check, boolean enable) {
        view.setCheckedState(check);
        view.setCheckBoxEnabled(enable);
    }

    private void setNoiseSubVisible(boolean isShow) {
        // Visibility changes only when it differs from the requested one; otherwise the call just
        // logs.
        if (noiseControlSub.getVisibility() == View.VISIBLE && !isShow) {
            noiseControlSub.setVisibility(View.GONE);
            noiseSubTitle.setVisibility(View.GONE);
        } else if (noiseControlSub.getVisibility() != View.VISIBLE && isShow) {
            LogUtils.logError("showNoiseSub", "mNoiseControlLL VISIBLE");
            noiseControlSub.setVisibility(View.VISIBLE);
            noiseSubTitle.setVisibility(View.VISIBLE);
        } else {
            LogUtils.logInfo(TAG, "  isShow = " + isShow);
        }
    }

    /**
     * Only one long-press request can be pending; the chosen code goes in the left slot and the
     * right slot is -1.
     */
    private void requestNoiseMode(int mode) {
        if (pendingNoiseMode >= 0) {
            return;
        }
        pendingNoiseMode = mode;
        if (longPressPresenter == null) {
            return;
        }
        longPressPresenter.setLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), pendingNoiseMode, -1);
    }

    /**
     * The requesting flag lets only one mode request be pending at a time.
     */
    private void sendNoiseRequest(int mode) {
        if (requesting) {
            return;
        }
        requesting = true;
        // Kept so onNoiseControlSetResult can apply the requested mode on success.
        pendingMode = mode;
        if (noisePresenter == null) {
            return;
        }
        noisePresenter.setAncControl(DeviceInfoManager.getInstance().getDeviceSn(), pendingMode, -1);
    }

    /**
     * Code 10 selects noise control and triggers the ANC query, 0xFF checks the no-function row
     * and hides the panel, and any other code leaves both rows unchecked with the panel hidden.
     */
    private void applyNoiseState(int value) {
        switch (value) {
            case 10: // 开启噪声控制
                selectNoiseControl(value);
                break;
            case 0xFF: // 无功能
                noiseControlView.setCheckedState(false);
                noFunctionView.setCheckedState(true);
                setNoiseSubVisible(false);
                break;
            default:
                noiseControlView.setCheckedState(false);
                noFunctionView.setCheckedState(false);
                setNoiseSubVisible(false);
                break;
        }
    }

    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction result) {
        LogUtils.logDebug(TAG, "onCheckLongPressFunctionResult" + "   result= " + result.left);
        if (firstLongPress) {
            KeyDottingReporter.reportLongPress("1", result);
            firstLongPress = false;
        }
        longPressFunction = result;
        leftValue = result.left;
        // On the first reply the panel has no Integer tag, so it is made visible and a posted
        // runnable records its laid-out height as the tag before applying the state. Later replies
        // apply the state directly.
        if (noiseControlSub.getTag() instanceof Integer) {
            applyNoiseState(leftValue);
        } else {
            noiseControlSub.setVisibility(View.VISIBLE);
            noiseSubTitle.setVisibility(View.VISIBLE);
            noiseControlSub.post(new Runnable() {
                @Override
                public void run() {
                    if (!(noiseControlSub.getTag() instanceof Integer)) {
                        int height = noiseControlSub.getHeight();
                        noiseControlSub.setTag(height);
                    }
                    applyNoiseState(leftValue);
                }
            });
        }
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult result) {
        // A result that arrives with no long-press request pending is ignored.
        if (pendingNoiseMode < 0) {
            return;
        }
        // On failure nothing on screen needs undoing, because the click never changed the rows.
        if (!result.isSuccess()) {
            ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                    + getString(com.huawei.accessory.R.string.accessory_request_failed));
        } else {
            leftValue = pendingNoiseMode;
            applyNoiseState(leftValue);
            longPressFunction.left = leftValue;
        }

        // 复原点击事件
        pendingNoiseMode = -1;
    }

    @Override
    public void onAncControlInfo(ANCControlInfo result) {
        // The same box mapping as changeNoiseMode, applied to the device's reported left mode.
        LogUtils.logDebug(TAG, "changNoiseMode value=" + result.getLeftAncControl());
        if (firstAncInfo) {
            KeyDottingReporter.reportAncControl("1", result);
            firstAncInfo = false;
        }
        ancControlInfo = result;
        int value = result.getLeftAncControl();
        switch (value) {
            case 1:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, false, true);
                break;
            case 2: // 全开
                setItemState(denoiseView, true, true);
                setItemState(denoiseCloseView, true, true);
                setItemState(hearThroughView, true, true);
                break;
            case 3:
                setItemState(denoiseView, true, false);
                setItemState(denoiseCloseView, false, true);
                setItemState(hearThroughView, true, false);
                break;
            case 4:
                setItemState(denoiseView, false, true);
                setItemState(denoiseCloseView, true, false);
                setItemState(hearThroughView, true, false);
                break;
            default:
        }
    }

    @Override
    public void onNoiseControlSetResult(int actualMode) {
        // Codes 0 and 2 are treated as success and apply pendingMode; codes 1 and 3 show the
        // failure toast; any other code is only logged.
        switch (actualMode) {
            case 0:
            case 2:
                changeNoiseMode(pendingMode);
                // Recorded so onDestroy reports the confirmed mode.
                ancControlInfo.setLeftAncControl(pendingMode);
                break;
            case 1:
            case 3:
                ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                        + getString(com.huawei.accessory.R.string.accessory_request_failed));
                break;
            default:
                LogUtils.logError(TAG, " not support the result:" + actualMode);
                break;
        }
        // Both guards are cleared on every branch, so the next tap can send a request.
        pendingMode = -1;
        requesting = false;
    }

    /**
     * Events are not handled by this fragment.
     */
    @Override
    public void onEvent(EventMessage event) {
    }
}
