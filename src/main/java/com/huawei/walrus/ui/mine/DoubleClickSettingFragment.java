/*
 * Double-click settings tab: it shows one function list for the left earbud and one for the right,
 * reads the current assignment from the device through DoubleClickPresenter and sends new choices
 * back. A click stores the checked id in previousId and the chosen id in pendingId, sends the set
 * request and arms a 3-second timeout message. onFunctionSetResult moves the check mark when the
 * device confirms, and either it or the timeout clears both ids so the next click is accepted.
 * While resumed, the base timer restarts the ripple animation every 2.2 seconds. The assignment is
 * reported on the first device result and again on destroy.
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
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.ui.doubleclick.DoubleClickPresenter;
import com.huawei.accessory.ui.doubleclick.view.DoubleClickView;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.RippleView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.walrus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoubleClickSettingFragment extends BaseSettingsFragment implements DoubleClickView {
    private static final String TAG = "WalrusDoubleClickSettingFragment";

    private RippleView rippleView;
    /**
     * True until the first device result, so the "1" report is sent only once per instance.
     */
    private boolean isFirstResult = true;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private DoubleClickPresenter functionController;
    /**
     * Last assignment known here: replaced by each device result and changed locally on each
     * click, then reported on destroy.
     */
    private DoubleClickFunction clickFunction = new DoubleClickFunction();
    /**
     * Id sent to the device and not yet confirmed; -1 means none. While it or previousId is 0 or
     * above, the enabled lists ignore clicks.
     */
    private int pendingId = -1;
    /**
     * Id that was checked before the pending change; it is unchecked once the device confirms. -1
     * when there is none.
     */
    private int previousId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent container, nothing is inflated and no presenter is created, so
        // requestFunctionState returns early later.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.accessory_fragment_settings_double_click, container, false);
        bindViews(view);
        // Created after bindViews; the placeholder click listeners check it for null before
        // sending.
        functionController = new DoubleClickPresenter(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queried after super.onResume, so the refresh timer is already running; the answer
        // arrives in onDoubleClickFunctionResult.
        requestFunctionState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        // Reports the assignment as last known here, including clicked choices the device may not
        // have confirmed yet.
        KeyDottingReporter.reportDoubleClick("2", clickFunction);

        rippleView.releaseResources();
    }

    private void bindViews(View view) {
        leftContainer = view.findViewById(R.id.ll_double_click_left);
        rightContainer = view.findViewById(R.id.ll_double_click_right);
        rippleView = view.findViewById(R.id.ripple_view);
        LogUtils.logDebug(TAG, "getProductId() = " + getProductId2());
        // The product id comes from the base onCreate, which runs before onCreateView.
        rippleView.setProdId(getProductId2());
        // Placeholder lists, so the screen is not empty before the device answers.
        populateOptions();
        View touch1View = view.findViewById(R.id.touch_one);
        ((TextView) touch1View.findViewById(R.id.tv_subheader_title)).setText(
                R.string.accessory_walrus_settings_double_click_left_ear);
        View touch2View = view.findViewById(R.id.touch_two);
        ((TextView) touch2View.findViewById(R.id.tv_subheader_title)).setText(R.string.accessory_walrus_settings_double_click_right_ear);
    }

    private void requestFunctionState() {
        if (functionController == null) {
            return;
        }
        functionController.queryDoubleClickFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
    }

    /**
     * Builds disabled, unchecked placeholder items for both sides from the default ids;
     * onDoubleClickFunctionResult later replaces them with enabled items wired to
     * onLeftItemClicked and onRightItemClicked.
     */
    private void populateOptions() {
        // Default function ids, in display order
        List<Integer> functionItems = Arrays.asList(1, 4, 8, 0, 255);

        leftContainer.removeAllViews();
        for (Integer functionId : functionItems) {
            final MultiLayerTextView textView = new MultiLayerTextView(context, 3);
            textView.setPrimacyTextView(getFunctionName(functionId));
            textView.setCheckId(functionId);
            textView.setCheckedState(false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the later handlers, this one moves the check mark at once, before the
                    // device answers, and sends -1 for the side it does not change.
                    for (int i = 0; i < leftContainer.getChildCount(); i++) {
                        View item = leftContainer.getChildAt(i);
                        if (item instanceof MultiLayerTextView) {
                            MultiLayerTextView itemTextView = (MultiLayerTextView) item;
                            if (itemTextView.getCheckedState()) {
                                previousId = itemTextView.getCheckId();
                                itemTextView.setCheckedState(false);
                            }
                        }
                    }
                    pendingId = textView.getCheckId();
                    textView.setCheckedState(true);
                    if (functionController == null) {
                        return;
                    }
                    functionController.setDoubleClickFunction(DeviceInfoManager.getInstance()
                            .getDeviceSn(), textView.getCheckId(), -1);
                }
            });
            // Disabled until the device's own list arrives.
            textView.setEnabled(false);
            // Divider under every item but the last, e.g. ids 1, 4, 8 and 0 get one and 255 does
            // not.
            textView.setShowDivider(functionItems.indexOf(functionId) != functionItems.size() - 1);
            leftContainer.addView(textView);
        }

        rightContainer.removeAllViews();
        for (Integer functionId : functionItems) {
            final MultiLayerTextView textView = new MultiLayerTextView(context, 3);
            textView.setPrimacyTextView(getFunctionName(functionId));
            textView.setCheckId(functionId);
            textView.setCheckedState(false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < rightContainer.getChildCount(); i++) {
                        View item = rightContainer.getChildAt(i);
                        if (item instanceof MultiLayerTextView) {
                            MultiLayerTextView itemTextView = (MultiLayerTextView) item;
                            if (itemTextView.getCheckedState()) {
                                previousId = itemTextView.getCheckId();
                                itemTextView.setCheckedState(false);
                            }
                        }
                    }
                    pendingId = textView.getCheckId();
                    textView.setCheckedState(true);
                    if (functionController == null) {
                        return;
                    }
                    // The right list sends -1 for the left side and the chosen id for the right.
                    functionController.setDoubleClickFunction(DeviceInfoManager.getInstance()
                            .getDeviceSn(), -1, textView.getCheckId());
                }
            });
            textView.setShowDivider(functionItems.indexOf(functionId) != functionItems.size() - 1);
            textView.setEnabled(false);
            rightContainer.addView(textView);
        }
    }

    @Override
    protected void onRefresh() {
        // Runs on the UI thread on each refresh tick, every 2200 ms while resumed.
        rippleView.startAnimation();
    }

    /**
     * Ids 2 and 4 share the play-next label, and ids 7 and 8 share the play-last label; any id
     * without a case gets a fixed literal.
     */
    private String getFunctionName(int functionId) {
        switch (functionId) {
            case 255:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_nothing);
            case 0:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_Wake_HiVoice);
            case 1:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_play_pause);
            case 2:
                return context.getString(com.huawei.accessory.R.string.accessory_walrus_settings_double_click_play_next);
            case 3:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_open_noise);
            case 4:
                return context.getString(com.huawei.accessory.R.string.accessory_walrus_settings_double_click_play_next);
            case 7:
                return context.getString(com.huawei.accessory.R.string.accessory_walrus_settings_double_click_play_last);
            case 8:
                return context.getString(com.huawei.accessory.R.string.accessory_walrus_settings_double_click_play_last);
            default:
                return "未知";
        }
    }

    @Override
    protected void refreshData() {
        // Timeout path: the delayed message 1 lands here when no set result removed it within 3
        // seconds. It unlocks clicks without moving any check mark.
        pendingId = -1;
        previousId = -1;
    }

    @Override
    public void onDoubleClickFunctionResult(DoubleClickFunction clickFunctionEntity) {
        LogUtils.logError(TAG, "--------------------  onCheckDoubleClickFunctionResult   info="
            + clickFunctionEntity);
        if (isFirstResult) {
            KeyDottingReporter.reportDoubleClick("1", clickFunctionEntity);
            isFirstResult = false;
        }
        // Stored before the empty-list check, so even an empty result changes what onDestroy
        // reports.
        clickFunction = clickFunctionEntity;
        byte[] functionArray = clickFunctionEntity.getList();

        if (functionArray == null || functionArray.length == 0) {
            LogUtils.logInfo(TAG, "双击事件列表为空");
            return;
        }

        List<Integer> functionItems = new ArrayList<>();
        for (int i = 0; i < functionArray.length; i++) {
            // Masking reads each byte as unsigned, e.g. byte -1 becomes 255, the nothing option.
            functionItems.add(functionArray[i] & 0xff);
        }

        List<Integer> displayItems = Arrays.asList(1, 4, 8, 0, 255);
        // The default order is kept only when the device sends the same five ids in any order,
        // e.g. 0,1,4,8,255 shows as 1,4,8,0,255. A list such as 1,2,255 is shown as sent.
        if (functionItems.size() != displayItems.size() || !functionItems.containsAll(displayItems)) {
            // The device reports a different set: show the device's own list
            displayItems = functionItems;
        }

        leftContainer.removeAllViews();
        for (Integer functionId : displayItems) {
            MultiLayerTextView textView = new MultiLayerTextView(context, 3);
            textView.setPrimacyTextView(getFunctionName(functionId));
            // Checked when it matches the device's current left assignment; if no id matches, no
            // item is checked.
            textView.setCheckedState(functionId == clickFunctionEntity.left);
            textView.setCheckId(functionId);
            // These items stay enabled, unlike the placeholders.
            textView.setOnClickListener(view -> this.onLeftItemClicked(textView, view));
            // indexOf returns the first position, so with repeated ids, e.g. 1,4,1, the last 1
            // also gets a divider.
            textView.setShowDivider(displayItems.indexOf(functionId) != displayItems.size() - 1);
            leftContainer.addView(textView);
        }

        rightContainer.removeAllViews();
        for (Integer functionId : displayItems) {
            MultiLayerTextView textView = new MultiLayerTextView(context, 3);
            textView.setPrimacyTextView(getFunctionName(functionId));
            textView.setCheckedState(functionId == clickFunctionEntity.right);
            textView.setCheckId(functionId);
            textView.setOnClickListener(view -> this.onRightItemClicked(textView, view));
            textView.setShowDivider(displayItems.indexOf(functionId) != displayItems.size() - 1);
            rightContainer.addView(textView);
        }
    }

    /**
     * Ignores the click while a change is pending. Otherwise it stores the checked item as
     * previousId and the clicked one as pendingId without moving any check mark. It then sends the
     * left choice, updates clickFunction.left and arms message 1 for refreshData after 3000 ms.
     */
    private void onLeftItemClicked(MultiLayerTextView textView, View view) {
        // Either id at 0 or above means a request is still waiting for its result or its timeout.
        if (pendingId >= 0 || previousId >= 0) {
            return;
        }
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            View item = leftContainer.getChildAt(i);
            if (item instanceof MultiLayerTextView) {
                MultiLayerTextView itemTextView = (MultiLayerTextView) item;
                if (itemTextView.getCheckedState()) {
                    previousId = itemTextView.getCheckId();
                }
            }
        }
        pendingId = textView.getCheckId();
        if (functionController == null) {
            return;
        }
        functionController.setDoubleClickFunction(DeviceInfoManager.getInstance()
                .getDeviceSn(), textView.getCheckId(), -1);
        // The local copy changes before the device confirms.
        clickFunction.left = textView.getCheckId();
        Message message = new Message();
        message.what = 1;
        // Timeout; onFunctionSetResult removes it when a result comes first.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Mirror of onLeftItemClicked for the right list: it sends -1 for the left side and updates
     * clickFunction.right.
     */
    private void onRightItemClicked(MultiLayerTextView textView, View view) {
        if (pendingId >= 0 || previousId >= 0) {
            return;
        }
        for (int i = 0; i < rightContainer.getChildCount(); i++) {
            View item = rightContainer.getChildAt(i);
            if (item instanceof MultiLayerTextView) {
                MultiLayerTextView itemTextView = (MultiLayerTextView) item;
                if (itemTextView.getCheckedState()) {
                    previousId = itemTextView.getCheckId();
                }
            }
        }
        pendingId = textView.getCheckId();
        if (functionController == null) {
            return;
        }
        functionController.setDoubleClickFunction(DeviceInfoManager.getInstance()
                .getDeviceSn(), -1, textView.getCheckId());
        clickFunction.right = textView.getCheckId();
        Message message = new Message();
        message.what = 1;
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {
        // Cancels the timeout first, even when the result is then ignored.
        handler.removeMessages(1);
        // No change in flight, e.g. the timeout has already cleared the ids.
        if (pendingId < 0) {
            return;
        }
        switch (result.getResult()) {
            // Code 0 applies the change to the left list: the previous id is unchecked and the
            // pending id checked, e.g. previous 1 and pending 4 move the mark from id 1 to id 4.
            case 0:
                for (int i = 0; i < leftContainer.getChildCount(); i++) {
                    View item = leftContainer.getChildAt(i);
                    if (item instanceof MultiLayerTextView) {
                        MultiLayerTextView itemTextView = (MultiLayerTextView) leftContainer.getChildAt(i);
                        if (itemTextView.getCheckId() == previousId) {
                            itemTextView.setCheckedState(false);
                        }
                        if (itemTextView.getCheckId() == pendingId) {
                            itemTextView.setCheckedState(true);
                        }
                    }
                }
                break;
            case 1:
            // Codes 1 and 3 show a failure toast and leave every check mark as it was.
            case 3:
                ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                        + getString(com.huawei.accessory.R.string.accessory_request_failed));
                break;
            case 2:
                // Code 2 applies the change to the right list in the same way.
                for (int i = 0; i < rightContainer.getChildCount(); i++) {
                    View item = rightContainer.getChildAt(i);
                    if (item instanceof MultiLayerTextView) {
                        MultiLayerTextView itemTextView = (MultiLayerTextView) rightContainer.getChildAt(i);
                        if (itemTextView.getCheckId() == previousId) {
                            itemTextView.setCheckedState(false);
                        }
                        if (itemTextView.getCheckId() == pendingId) {
                            itemTextView.setCheckedState(true);
                        }
                    }
                }
                break;
            default:
                LogUtils.logInfo(TAG, " 双击快捷操作，未知返回结果：" + result.getResult());
                break;
        }
        // Cleared after every handled result, which unlocks the next click.
        pendingId = -1;
        previousId = -1;
    }

    @Override
    protected int getRefreshInterval() {
        // The ripple restarts every 2200 ms instead of the base 3600 ms.
        return 2200;
    }

    @Override
    public void onEvent(EventMessage msg) {}
}
