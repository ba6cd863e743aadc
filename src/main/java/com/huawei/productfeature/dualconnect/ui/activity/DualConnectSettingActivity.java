/*
 * Runs a settings screen with one switch that turns dual connection on or off for the device whose
 * mac arrives in the launching intent. initView builds the app bar and switch row, then initData
 * checks the mac, attaches DualConnectSwitchPresenter through a PresenterProxy and asks it to load
 * the switch state. Taps on the switch's hot zone ask the presenter for the opposite state, and
 * the presenter answers through setSwitchChecked and, when confirmation is needed,
 * showConfirmDialog. Entering and leaving the page each report one of two fixed codes, picked by
 * whether the switch is checked.
 */
package com.huawei.productfeature.dualconnect.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.EventListener;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.mvp.view.PresenterProxy;
import com.huawei.commonutils.mvp.view.PresenterProxyImpl;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.contract.SwitchContract;
import com.huawei.productfeature.dualconnect.presenter.DualConnectSwitchPresenter;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

public class DualConnectSettingActivity extends BaseSppStateActivity implements EventListener,
    SwitchContract.View2 {
    /**
     * Created in initData and detached in onDestroy; it stays null when initData closes the screen
     * for a missing mac, which is why onDestroy checks it.
     */
    private PresenterProxy<SwitchContract.View2> presenterView;

    private DualConnectSwitchPresenter presenter;

    /**
     * In this class the checked state is set only in setSwitchChecked, so the switch shows
     * whatever the presenter last pushed.
     */
    private HwSwitch dualConnectSwitch;

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dualconnect_activity_double_connect;
    }

    @Override
    protected void initView() {
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        ViewStub navigationContainer =
            findViewById(R.id.hwappbarpattern_navigation_icon_container);
        View navBtnFrame = navigationContainer.inflate();
        HwImageView navigationIconImage = navBtnFrame.findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIconImage.setImageResource(R.drawable.ic_public_back);
        navigationIconImage.setVisibility(View.VISIBLE);
        navigationIconImage.setClickable(true);
        navigationIconImage.setOnClickListener(view -> onBackClicked(view));
        TextView tvTitle = findViewById(R.id.hwappbarpattern_title);
        tvTitle.setText(R.string.accessory_device_dual_connect);
        TextView switchItemTitle = findViewById(R.id.tv_switch_item_title);
        switchItemTitle.setText(R.string.accessory_device_dual_connect);
        TextView descriptionText = findViewById(R.id.tv_item_secondary_text);
        descriptionText.setText(R.string.accessory_device_dual_connect_detail_descrip);
        dualConnectSwitch = findViewById(R.id.check_item_switch);
        View dualConnectSwitchWrapper = findViewById(R.id.hot_zone_switch);
        dualConnectSwitchWrapper.setVisibility(View.VISIBLE);
        // Clicks are taken on the surrounding hot zone rather than on the switch, so every tap
        // goes through onSwitchClicked and the presenter.
        dualConnectSwitchWrapper.setOnClickListener(view -> onSwitchClicked(view));
    }

    private void onSwitchClicked(View view) {
        // Taps that ClickThrottle flags as too fast are dropped. The requested state is the
        // inverse of what is shown, for example checked asks for false, and the switch itself is
        // not flipped here.
        if (!ClickThrottle.isFastClick()) {
            presenter.handleSwitchChange(!dualConnectSwitch.isChecked(), true);
        }
    }

    @Override
    protected void initData() {
        Intent intentTag = getIntent();
        // A null intent gives an empty string and a missing extra gives null; TextUtils.isEmpty
        // treats both as empty, so the screen closes before any presenter exists.
        String mac = intentTag == null ? "" : intentTag.getStringExtra("mac");
        if (TextUtils.isEmpty(mac)) {
            finish();
            return;
        }
        presenter = new DualConnectSwitchPresenter();
        presenterView = new PresenterProxyImpl<>(presenter, this);
        presenterView.attachView();
        presenter.loadSwitchState();
        // The code reported depends on the switch state read right after loadSwitchState returns.
        if (dualConnectSwitch.isChecked()) {
            BiReporter.appendServiceDate("oper_key", "12101001");
        } else {
            BiReporter.appendServiceDate("oper_key", "12101002");
        }
    }

    @Override
    protected void initListener() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // The proxy is detached before super.onDestroy runs.
        if (presenterView != null) {
            presenterView.detachView();
        }
        super.onDestroy();
        // The exit report uses the switch's final checked state, again choosing one of two fixed
        // codes.
        if (dualConnectSwitch.isChecked()) {
            BiReporter.appendServiceDate("oper_key", "12201001");
        } else {
            BiReporter.appendServiceDate("oper_key", "12201002");
        }
    }

    /**
     * Requests to enable or disable are ignored, so the switch stays in its current enabled state.
     */
    @Override
    public void setSwitchEnabled(boolean enable) {
        // do nothing
    }

    @Override
    public void setSwitchChecked(boolean checked) {
        dualConnectSwitch.setChecked(checked);
    }

    @Override
    public void showConfirmDialog(String title, DialogInterface.OnClickListener confirmListener) {
        // setCancelable(false) leaves the two buttons as the only way to close the dialog; the
        // cancel button just dismisses it.
        new DialogBuilder.AlertDialogBuilder(getContext()).setMessage((CharSequence)
                getResources().getString(R.string.accessory_dual_connect_setting_dialog_content))
                .setCancelable(false).addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> {
                    dialog.dismiss();
                }).addButton(getResources()
                .getString(R.string.accessory_walrus_settings_long_click_denoise_close),
                getResources().getColor(R.color.smarthome_functional_blue), (dialog, which) -> {
                    // The presenter's listener runs first and gets the still-open dialog, then the
                    // dialog is dismissed.
                    confirmListener.onClick(dialog, which);
                    dialog.dismiss();
                })
                .create().show();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
