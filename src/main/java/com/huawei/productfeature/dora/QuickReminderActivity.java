/*
 * Screen that turns the quick reminder on or off for the device named by the intent extras
 * deviceId and mac. initData builds a QuickReminderPresenter over a QuickReminderModel, and
 * onResume asks it for the current state. The presenter reports back through updateState, which
 * moves onto the UI thread and syncs both switches with the shown content. Switch clicks only ask
 * the presenter to enable or disable; the switches change when the state comes back. onDestroy
 * releases the presenter and sends a final BI report.
 */
package com.huawei.productfeature.dora;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.huawei.accessory.base.BaseCallback;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

/**
 * Quick Remind Activity
 *
 */
public class QuickReminderActivity extends BaseSppStateActivity implements BaseCallback {
    private static final String TAG = "QuickReminderActivity";

    /**
     * Key under which each of the event codes below is appended to BiReporter.
     */
    private static final String OPERATION_KEY = "oper_key";

    private static final String QUICK_REMIND_START = "21103001";

    private static final String QUICK_REMIND_ENTER = "21103003";

    private static final String QUICK_REMIND_END = "21103002";

    private String deviceId;

    private String mac;

    /**
     * Makes applyState report a BI event only for the first state delivered.
     */
    private boolean firstLoad = true;

    private QuickReminderPresenter presenter;

    private MultiLayerTextView switchView;
    private MultiLayerTextView lightSwitch;
    private MultiLayerTextView dateSwitch;

    private LinearLayout contentLayout;
    /**
     * Last state applied. trackOperation reads it, so the report in onDestroy reflects the latest
     * state, or off if none arrived.
     */
    private boolean checked = false;

    private HwImageView navIcon;
    private ViewStub navIconContainer;
    private HwTextView titleView;
    private HwColumnLinearLayout columnLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.dora_activity_quick_remind_layout;
    }

    @Override
    protected void initView() {
        contentLayout = findViewById(R.id.ll_personalized_listening_content);
        switchView = findViewById(R.id.quick_remind_switch);
        lightSwitch = findViewById(R.id.mlt_light);
        dateSwitch = findViewById(R.id.mlt_date);

        navIconContainer = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // The icon exists only after the stub is inflated. If the stub is already gone, the icon
        // is looked up directly.
        if (navIconContainer != null) {
            navIconContainer.inflate();
        }

        navIcon = findViewById(R.id.hwappbarpattern_navigation_icon);
        navIcon.setImageResource(R.drawable.ic_public_back);
        navIcon.setVisibility(View.VISIBLE);

        titleView = (HwTextView) findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.quick_remind);
        navIcon.setOnClickListener(view -> onBackClicked(view));

        columnLayout = findViewById(R.id.hw_colum_ll);

        // Adds side margins of 12 only on a landscape pad when magic window is off.
        if (DensityUtils2.isLandscapePad(this) && !DensityUtils2.getMagicWinEnabled()) {
            DensityUtils2.setMargins(columnLayout, 12, 0, 12, 0);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            mac = intent.getStringExtra("mac");
            LogUtils.logDebug(TAG,"deviceId is null = " +TextUtils.isEmpty(deviceId));
            // Either extra may be null. Only whether deviceId is empty is logged.
            presenter = new QuickReminderPresenter(QuickReminderActivity.this, new QuickReminderModel(this, deviceId, mac));
        }
        // The presenter is built only when an intent is present.
        presenter.init();
    }

    @Override
    protected void initListener() {
        switchView.setOnCheckedClickListener(view -> onSwitchClicked(view));
        lightSwitch.setOnCheckedClickListener(view -> onLightClicked(view));
    }

    private void onSwitchClicked(View view) {
        // Reads the checked state when the click arrives: checked asks the presenter to disable,
        // unchecked to enable.
        if (switchView.getCheckedState()) {
            controlPresenter(false);
        } else {
            controlPresenter(true);
        }
    }

    private void onLightClicked(View view) {
        // The light switch can only turn the feature off. Clicking it while unchecked does
        // nothing.
        if (lightSwitch.getCheckedState()) {
            controlPresenter(false);
        }
    }

    /**
     * update State
     *
     * @param isOpened isOpened
     */
    public void updateState(boolean isOpened) {
        // Callable from any thread: runOnUiThread runs applyState at once on the UI thread and
        // posts it there otherwise.
        runOnUiThread(() -> applyState(isOpened));

    }

    private void applyState(boolean isOpened) {
        checked = isOpened;
        // Both switches always show the same state.
        switchView.setCheckedState(isOpened);
        lightSwitch.setCheckedState(isOpened);
        // The content and tips are shown only while the reminder is on.
        if (isOpened) {
            contentLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
        if (firstLoad) {
            firstLoad = false;
            trackOperation();
        }
    }

    private void trackOperation() {
        // If on, the START code is appended and then ENTER; if off, END. This runs once on the
        // first state and again in onDestroy.
        if (checked) {
            BiReporter.appendServiceDate(OPERATION_KEY, QUICK_REMIND_START);
            BiReporter.appendServiceDate(OPERATION_KEY, QUICK_REMIND_ENTER);
        } else {
            BiReporter.appendServiceDate(OPERATION_KEY, QUICK_REMIND_END);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // The state is refreshed each time the screen returns. The answer arrives through
            // updateState.
            presenter.requestQuickReminderState();
        }

    }

    private void controlPresenter(boolean isOpened) {
        if (isOpened) {
            presenter.enableSmartVoice();
        } else {
            presenter.disableSmartVoice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unRegisterListener();
        presenter.unbindRemoteService();
        // Reports the state known at exit, using the same codes as the first load.
        trackOperation();
    }
}
