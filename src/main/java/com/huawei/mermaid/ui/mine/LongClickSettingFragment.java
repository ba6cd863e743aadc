/*
 * Shows the long-press setting page with a left and a right headset entry, each of which opens a
 * detail screen for its side. Each onResume runs the base refresh scheduling and then initData.
 * initData stores the fragment's context and asks a LongPressPresenter for the current long-press
 * functions, using the device serial number from DeviceInfoManager. The presenter answers through
 * the LongPressView callbacks, and onCheckLongPressFunctionResult writes a label for each side.
 * The click handlers depend on the context that initData stores.
 */
package com.huawei.mermaid.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.mermaid.R;
import com.huawei.mermaid.ui.mine.view.MermaidLongHoldAnimator;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.productfeature.touch.longpress.LongPressContract;
import com.huawei.productfeature.touch.longpress.LongPressPresenter;

public class LongClickSettingFragment extends BaseSettingsFragment implements LongPressContract.LongPressView {

    private MermaidLongHoldAnimator longHoldAnimator;
    private MultiLayerTextView leftHeadsetView;
    private MultiLayerTextView rightHeadsetView;
    private TextView howToHoldText;
    private View guidanceLayout;
    /**
     * Set only in initData, so it stays null until the first onResume, and the click handlers
     * return early before then.
     */
    private Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == container) {
            return null;
        }
        View view = inflater.inflate(R.layout.mermaid_fragment_settings_long_hold, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    public void onResume() {
        // super.onResume() runs first, so the refresh task is scheduled before the query is sent.
        super.onResume();
        initData();
    }

    @Override
    public void onEvent(EventMessage event) {

    }

    private void initViews(View mainView) {
        longHoldAnimator = (MermaidLongHoldAnimator) mainView.findViewById(R.id.mermaid_longhold_view);
        leftHeadsetView = mainView.findViewById(R.id.ll_hold_left_headset);
        rightHeadsetView = mainView.findViewById(R.id.ll_hold_right_headset);
        guidanceLayout = mainView.findViewById(R.id.layout_guidance);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            guidanceLayout.setVisibility(View.GONE);
        }
        howToHoldText = mainView.findViewById(R.id.tv_how_to_hold);
        howToHoldText.setOnClickListener(view ->
                onHowToHoldClick(view));
        leftHeadsetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or non-Activity context ends the click with no navigation.
                if (null == context || !(context instanceof Activity)) {
                    return;
                }

                String macAddress = "";
                Activity activity = (Activity) context;
                Intent intent = activity.getIntent();
                // getStringExtra returns null when the host intent has no mac extra, so null may
                // be forwarded as the mac value.
                if (intent != null) {
                    macAddress = intent.getStringExtra("mac");
                }
                Intent startIntent = new Intent();
                // Both handlers build the same intent and differ only in the witchheadset value:
                // left here and right below. The mac is copied from the host activity's intent.
                startIntent.putExtra("witchheadset", "left");
                startIntent.putExtra("mac", macAddress);
                startIntent.setClass(context, MermaidLongHoldDetailActivity.class);
                context.startActivity(startIntent);
            }
        });
        rightHeadsetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == context || !(context instanceof Activity)) {
                    return;
                }

                String macAddress = "";
                Activity activity = (Activity) context;
                Intent intent = activity.getIntent();
                if (intent != null) {
                    macAddress = intent.getStringExtra("mac");
                }
                Intent startIntent = new Intent();
                startIntent.putExtra("witchheadset", "right");
                startIntent.putExtra("mac", macAddress);
                startIntent.setClass(context, MermaidLongHoldDetailActivity.class);
                context.startActivity(startIntent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug("MermaidLongClickSettingFragment", "onDestroy");
        if (longHoldAnimator != null) {
            longHoldAnimator.stopAnimations();
        }
    }

    private void onHowToHoldClick(View view) {
        // Opens guidance only when the stored context is a MermaidTouchSettingActivity, so it does
        // nothing before the first onResume.
        if (context != null && (context instanceof MermaidTouchSettingActivity)) {
            ((MermaidTouchSettingActivity) context).openGestureGuidance();
        }
    }

    /**
     * A new presenter is created on each call. The result arrives through
     * onCheckLongPressFunctionResult or onSetLongPressFunctionResult.
     */
    private void initData() {
        LogUtils.logDebug("MermaidLongClickSettingFragment", "initData");
        LongPressPresenter mLongPresenter;
        // The stored context is refreshed on each resume, and the presenter receives this fragment
        // as its view.
        context = getContext();
        mLongPresenter = new LongPressPresenter(this);
        String sn = DeviceInfoManager.getInstance().getDeviceSn();
        mLongPresenter.queryLongPressFunction(sn, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (longHoldAnimator != null) {
            longHoldAnimator.hide();
        }
    }

    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult result) {

    }

    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction longPressFunction) {
        // States are read and logged before the isAdded check, so a result for a detached fragment
        // still appears in the log.
        int leftLongPressState = longPressFunction.left;
        int rightLongPressState = longPressFunction.right;
        LogUtils.logInfo("MermaidLongClickSettingFragment", "left_state = " + leftLongPressState + " right_state = " + rightLongPressState);
        // getString needs an attached fragment, so results that arrive after detaching are dropped
        // here.
        if (!isAdded()) {
            return;
        }
        // Example: left 10 and right 0 set the left secondary text to the
        // m1_touch_settings_pressed_anc string and the right one to the
        // m1_touch_settings_pressed_voice_assistant string. Any other value leaves that side's
        // text as it was.
        switch (leftLongPressState) {
            case 0:
                leftHeadsetView.setRightSecondaryText(getString(R.string.m1_touch_settings_pressed_voice_assistant), true);
                break;
            case 10:
                leftHeadsetView.setRightSecondaryText(getString(R.string.m1_touch_settings_pressed_anc), true);
                break;
            default:
                break;
        }
        switch (rightLongPressState) {
            case 0:
                rightHeadsetView.setRightSecondaryText(getString(R.string.m1_touch_settings_pressed_voice_assistant), true);
                break;
            case 10:
                rightHeadsetView.setRightSecondaryText(getString(R.string.m1_touch_settings_pressed_anc), true);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getRefreshInterval() {
        return 3600;
    }
}
