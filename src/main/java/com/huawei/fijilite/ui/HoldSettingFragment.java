/*
 * Long-press settings tab that shows the in-call hold subheader and records the long-press setting
 * for reporting. The first non-null value delivered to onCheckLongPressFunctionResult is reported
 * with "1", and onDestroy reports the last known value with "2". On each resume it resets
 * hostActivity from the context and looks up the shared controller; it creates no presenter of its
 * own.
 */
package com.huawei.fijilite.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.fijilite.R;
import com.huawei.productfeature.touch.longpress.LongPressContract;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

public class HoldSettingFragment extends TouchSettingBaseFragment implements LongPressContract.LongPressView{
    private static final String TAG = "FijiLiteHoldSettingFragment";

    private HwTextView holdTitleView;
    private boolean isFirstLoad = true;
    /**
     * Starts non-null so the destroy report always has an object, even if no result was delivered.
     */
    private LongPressFunction holdFunction = new LongPressFunction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent means no view and no subheader binding.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fijilite_fragment_settings_long_hold, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the base class has restarted its poll task.
        initData();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyDottingReporter.reportLongPress("2", holdFunction);
        LogUtils.logDebug(TAG,"onDestroy");
    }

    private void bindViews(View view) {
        initSubheader(view);
    }

    private void initSubheader(View view) {
        holdTitleView = view.findViewById(R.id.hero_shortcut_incall_hold_subhead).findViewById(R.id.tv_subheader_title);
        holdTitleView.setText(R.string.incoming_call_status_hold);
    }

    private void initData() {
        LogUtils.logDebug(TAG, "initData");
        // Overwrites the value set in the base onCreate with the fragment's context.
        hostActivity = getContext();
        // getController returns null unless the host is FijiLiteTouchSettingActivity.
        if (getController() == null) {
            return;
        }
     }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCheckLongPressFunctionResult(LongPressFunction info) {
        // Null results are ignored; the previous value stays for the destroy report and
        // isFirstLoad is left unchanged.
        if (info == null){
            return;
        }
        holdFunction = info;
        if(isFirstLoad) {
            KeyDottingReporter.reportLongPress("1", info);
            isFirstLoad = false;
        }

    }
    @Override
    public void onEvent(EventMessage eventMessage) {

    }
    @Override
    public void onSetLongPressFunctionResult(FunctionSetResult result) {

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getRefreshInterval() {
        // Poll period in milliseconds for the base class Timer; refresh is empty, so the ticks do
        // nothing here.
        return 3600;
    }

    @Override
    protected void refresh() {
    }

    @Override
    public BaseView getUiView() {
        return null;
    }
}
