/*
 * Lets the user pick what a long press on the earbud does, choosing between two options with
 * service ids 0 and 13 and keeping their two check views mutually exclusive. Each resume asks the
 * presenter for the current setting, and onCheckLongPressFunctionResult ticks the matching view. A
 * click on an unchecked option stores its id in leftServiceId as a pending marker, sends the set
 * request, and posts a 3000 ms message 2 on the inherited handler. onSetLongPressFunctionResult
 * then removes that message, ticks the view or shows a failure toast, and clears the marker. The
 * first query result, and the last known state at destroy, are passed to KeyDottingReporter.
 */
package com.huawei.roc.ui.mine;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.huawei.productfeature.touch.longpress.LongPressPresenter;
import com.huawei.productfeature.touch.longpress.LongPressContract.LongPressView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.roc.R;
import com.huawei.roc.ui.mine.view.RocLongClickAnimator;

/**
 * 长按功能设置
 */
public class LongClickSettingFragment extends RocBaseSettingsFragment implements LongPressView {
    private static final String TAG = "RocLongClickSettingFragment";

    /**
     * Created in onCreateView with this fragment as its view; while it is null, queries and set
     * requests are skipped.
     */
    private LongPressPresenter settingPresenter;

    /**
     * 左耳当前长按事件
     *
     */
    private int leftServiceId = -1;

    /**
     * Ensures only the first query result in this fragment's life is reported with code "1"; later
     * results just update the views.
     */
    private boolean isFristResultCallback = true;

    /**
     * Last known long-press state: replaced by each query result, its left field set to each id
     * sent, and reported with code "2" in onDestroy.
     */
    private LongPressFunction longPressFunction = new LongPressFunction();

    private MultiLayerTextView voiceAssistantCheck;

    private MultiLayerTextView collectMusicCheck;

    // 长按动画
    private RocLongClickAnimator rocLongClickAnimator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Without a parent container no view is built, so bindViews does not run and the presenter
        // stays null.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.roc_accessory_fragment_settings_long_click, container, false);
        bindViews(view);
        // Created after bindViews, so the check views its callbacks update already exist when the
        // presenter does.
        settingPresenter = new LongPressPresenter(this);
        return view;
    }

    @Override
    protected void refreshData() {
        // Clears the pending marker, so after this runs a new option click is accepted even if an
        // earlier set result never came back.
        leftServiceId = -1;
    }

    @Override
    protected int getRefreshInterval() {
        return 2200;
    }

    @Override
    public void onResume() {
        LogUtils.logDebug(TAG, "onResume");
        super.onResume();
        // Queries the device each time the page is shown, so the ticks follow the device's current
        // setting.
        refreshCheckState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        // Because left is updated when a request is sent, this reports the last id sent even if
        // its result never arrived.
        KeyDottingReporter.reportLongPress("2", longPressFunction);
        if (rocLongClickAnimator != null) {
            rocLongClickAnimator.stop();
        }
    }

    private void bindViews(View view) {
        voiceAssistantCheck = view.findViewById(R.id.roc_voice_assistant_subcheck);
        collectMusicCheck = view.findViewById(R.id.roc_collect_music_subcheck);
        rocLongClickAnimator = view.findViewById(R.id.roc_longclick_view);

        voiceAssistantCheck.setOnClickListener(view1 -> onVoiceAssistantClick(view1));
        collectMusicCheck.setOnClickListener(view12 -> onCollectMusicClick(view12));

        View headerOne = view.findViewById(R.id.touch_one);
        TextView headerOneTextView = headerOne.findViewById(R.id.tv_subheader_title);
        headerOneTextView.setText(R.string.accessory_walrus_settings_double_click_right_ear);//右耳

        View headerTwo = view.findViewById(R.id.touch_two);
        TextView headerTwoTextView = headerTwo.findViewById(R.id.tv_subheader_title);
        headerTwoTextView.setText(R.string.roc_longpress_no_dial_title);
    }

    private void onVoiceAssistantClick(View view1) {
        // Clicking the option that is already ticked does nothing, so no request is sent for an
        // unchanged value.
        if (voiceAssistantCheck.getCheckedState()) {
            return;
        }
        applyLongPressFunction(0);
    }

    private void onCollectMusicClick(View view12) {
        if (collectMusicCheck.getCheckedState()) {
            return;
        }
        applyLongPressFunction(13);
    }

    private void refreshCheckState() {
        if (settingPresenter == null) {
            return;
        }
        settingPresenter.queryLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
        LogUtils.logDebug(TAG, "checkLongClick");
    }

    private void applyLongPressFunction(int serviceId) {
        // A value of 0 or more means a set request is still waiting for its result; further clicks
        // are dropped until onSetLongPressFunctionResult or refreshData resets it to -1.
        if (leftServiceId >= 0) {
            return;
        }
        leftServiceId = serviceId;
        if (settingPresenter == null) {
            return;
        }
        // Sends the chosen id as the left value and -1 as the last argument; the outcome arrives
        // in onSetLongPressFunctionResult.
        settingPresenter.setLongPressFunction(DeviceInfoManager.getInstance().getDeviceSn(), leftServiceId, -1);
        // Message 2 fires after 3000 ms unless the set result arrives first and removes it.
        handler.sendMessageDelayed(handler.obtainMessage(2), 3000L);
        longPressFunction.left = leftServiceId;
    }

    private void updateCheckedViews(int serviceId) {
        // Ids other than 0 and 13 leave both views unchanged, so the previous ticks stay visible.
        switch (serviceId) {
            case 0:
                voiceAssistantCheck.setCheckedState(true);
                collectMusicCheck.setCheckedState(false);
                break;
            case 13:
                collectMusicCheck.setCheckedState(true);
                voiceAssistantCheck.setCheckedState(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction longPressEvent) {
        if (isFristResultCallback) {
            KeyDottingReporter.reportLongPress("1", longPressEvent);
            isFristResultCallback = false;
        }
        longPressFunction = longPressEvent;
        byte[] longPressList = longPressEvent.getList();
        // With a missing or empty list the ticks stay as they were, though the state above is
        // still stored.
        if (longPressList == null || longPressList.length == 0) {
            LogUtils.logDebug(TAG, "长按事件列表为空");
            return;
        }
        LogUtils.logInfo(TAG, "onCheckLongPressFunctionResult , long press function =" + longPressEvent.left);
        updateCheckedViews(longPressEvent.left);
    }

    @Override
    public void handleEventMessage(EventMessage eventMessage) {
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult setResult) {
        // The pending timeout is cancelled first, whatever the result.
        handler.removeMessages(2);
        // With no pending request, for example after refreshData cleared the marker, the result is
        // ignored.
        if (leftServiceId < 0) {
            return;
        }

        if (!setResult.isSuccess()) {
            ToastUtil.showShortToastText(
                getString(com.huawei.accessory.R.string.accessory_touch_setting) + getString(
                    com.huawei.accessory.R.string.accessory_request_failed));
        } else {
            // On success the views follow the requested id; for example, 13 ticks the
            // collect-music view and unticks the voice-assistant one.
            updateCheckedViews(leftServiceId);
        }
        // Clearing the marker lets the next click send a new request.
        leftServiceId = -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rocLongClickAnimator != null) {
            rocLongClickAnimator.hide();
        }
    }
}
