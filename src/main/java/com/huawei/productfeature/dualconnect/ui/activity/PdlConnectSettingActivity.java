/*
 * Shows the settings page for one paired device: its name as the title, an automatic-connection
 * switch and an unpair action. initData reads the device address, name and permission flag from
 * the intent, closes at once when the address is empty, then attaches DualConnectInfoPresenter and
 * UnpairPresenter through their own proxies. A listener on PdlDeviceManager keeps the switch in
 * step with the device's permission, and onDestroy detaches both proxies and removes that
 * listener. Switch taps become allowConnect or forbidConnect calls, the unpair row goes to
 * UnpairPresenter, and the presenter answers with a warning dialog or a call to setUnpairVisible.
 */
package com.huawei.productfeature.dualconnect.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.data.listener.DataChangeListener;
import com.huawei.accessory.data.listener.ListenerOwner;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.mvp.view.PresenterProxy;
import com.huawei.commonutils.mvp.view.PresenterProxyImpl;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.contract.DualConnectContract;
import com.huawei.productfeature.dualconnect.contract.UnpairContract;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;
import com.huawei.productfeature.dualconnect.presenter.DualConnectInfoPresenter;
import com.huawei.productfeature.dualconnect.presenter.UnpairPresenter;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;

public class PdlConnectSettingActivity extends BaseSppStateActivity implements ListenerOwner,
        DualConnectContract.View2, UnpairContract.View2 {
    private PresenterProxy<DualConnectContract.View2> settingView;

    private DualConnectInfoPresenter settingPresenter;

    private PresenterProxy<UnpairContract.View2> connectView;

    private UnpairPresenter connectPresenter;

    private TextView titleView;

    /**
     * Stays empty when there is no intent; initData closes the screen while it is empty or null.
     */
    private String deviceMac = "";

    private HwSwitch autoConnectSwitch;

    private String deviceName = "";

    /**
     * A value of 1 shows the switch checked and any other value shows it unchecked. It comes from
     * the intent, defaulting to 1, and later from PdlDeviceManager change events.
     */
    private int backConnPermit;

    @Override
    protected int getLayoutId() {
        return R.layout.dualconnect_activity_connect_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a fixed code on each creation, after the base class's own onCreate has run.
        BiReporter.appendServiceDate("oper_key", "16103001");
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
        titleView = findViewById(R.id.hwappbarpattern_title);
        TextView autoConnectTitle = findViewById(R.id.tv_switch_item_title);
        autoConnectTitle.setText(R.string.dualconnect_auto_connect);
        TextView autoConnectDesc = findViewById(R.id.tv_item_secondary_text);
        autoConnectDesc.setText(R.string.dualconnect_auto_connect_desc);
        autoConnectSwitch = findViewById(R.id.check_item_switch);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initListener() {
        View tvUnpair = findViewById(R.id.tv_unpair);
        // The unpair row hands the device address to UnpairPresenter.
        tvUnpair.setOnClickListener(view -> onUnpairClicked(view));
        // A plain click listener, so the handler sees the state after the tap has already flipped
        // the switch.
        autoConnectSwitch.setOnClickListener(view -> onAutoConnectClicked(view));
    }

    private void onUnpairClicked(View view) {
        // The report is sent before the presenter is asked to unpair, on every tap, with no
        // throttle.
        BiReporter.appendServiceDate("oper_key", "16303005");
        connectPresenter.unpairDevice(deviceMac);
    }

    private void onAutoConnectClicked(View view) {
        if (ClickThrottle.isFastClick()) {
            // For a throttled tap the switch is flipped back to undo the tap's toggle, and neither
            // presenter call runs.
            autoConnectSwitch.setChecked(!autoConnectSwitch.isChecked());
            return;
        }
        // Unchecked after the tap means the switch was just turned off, so forbidConnect runs.
        // Checked means it was just turned on, so allowConnect runs. Each branch reports its own
        // code.
        if (!autoConnectSwitch.isChecked()) {
            BiReporter.appendServiceDate("oper_key", "16303004");
            settingPresenter.forbidConnect(deviceMac);
        } else {
            BiReporter.appendServiceDate("oper_key", "16303003");
            settingPresenter.allowConnect(deviceMac);
        }
    }

    @Override
    protected void initData() {
        // readIntentExtras must run first. A null intent leaves deviceMac empty and a missing
        // extra makes it null, and both end the screen here before presenters or the listener
        // exist.
        readIntentExtras();
        if (TextUtils.isEmpty(deviceMac)) {
            LogUtils.logInfo("PdlConnectSettingActivity", "device is null, finish");
            finish();
            return;
        }
        titleView.setText(deviceName);
        initPresenters();
        // For example, allow_back_conn 0 shows the switch unchecked, and a missing extra (default
        // 1) shows it checked.
        autoConnectSwitch.setChecked(backConnPermit == 1);
        // Registered with this activity as owner, so PdlDeviceManager.removeListener(this) in
        // onDestroy drops it again.
        PdlDeviceManager.getInstance().addListener(this,
                new DataChangeListener<PDLDeviceInfo>() {
                    @Override
                    public void onItemRemoved(PDLDeviceInfo item) {
                    }

                    @Override
                    public void onItemChanged(PDLDeviceInfo info, int reason) {
                        // Only change notifications with reason 4 are acted on; other reasons and
                        // the remove, refresh and move callbacks do nothing.
                        if (reason == 4) {
                            // deviceMac is non-empty here because initData returned early
                            // otherwise, so equals is called on a real string. Events for other
                            // devices are skipped.
                            if (deviceMac.equals(info.getPdlDeviceAddr())) {
                                LogUtils.logInfo("PdlConnectSettingActivity",
                                        "updateItem->" + info.getPdlDeviceBackConnPermit());
                                backConnPermit = info.getPdlDeviceBackConnPermit();
                                // The stored flag and the switch are updated together, using the
                                // same 1-means-checked rule as initData.
                                autoConnectSwitch.setChecked(backConnPermit == 1);
                            }
                        }
                    }

                    @Override
                    public void onListRefreshed(ArrayList<PDLDeviceInfo> list) {
                    }

                    @Override
                    public void onItemMoved(PDLDeviceInfo item, int reason) {
                    }
                });
    }

    /**
     * Each presenter gets its own proxy with this activity as the view, and both are detached in
     * onDestroy.
     */
    private void initPresenters() {
        settingPresenter = new DualConnectInfoPresenter();
        settingView = new PresenterProxyImpl<>(settingPresenter, this);
        settingView.attachView();
        connectPresenter = new UnpairPresenter();
        connectView = new PresenterProxyImpl<>(connectPresenter, this);
        connectView.attachView();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceMac = intent.getStringExtra("device_mac");
            deviceName = intent.getStringExtra("device_name");
            // Missing permission defaults to 1, which initData shows as a checked switch.
            backConnPermit = intent.getIntExtra("allow_back_conn", 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Both proxies are null when initData ended early, hence the checks.
        if (settingView != null) {
            settingView.detachView();
        }
        if (connectView != null) {
            connectView.detachView();
        }
        PdlDeviceManager.getInstance().removeListener(this);
        // The exit code is reported before super.onDestroy, after the listener has been removed.
        BiReporter.appendServiceDate("oper_key", "16203002");
        super.onDestroy();
    }

    @Override
    public void setUnpairVisible(boolean visible) {
        // Any call closes the screen, whatever flag the presenter passes.
        finish();
    }

    @Override
    public void unpairDeviceWarning(DialogInterface.OnClickListener confirmListener) {
        // The dialog cannot be cancelled by back or an outside touch; the cancel button only
        // dismisses it. The confirm button runs the presenter's listener before dismissing.
        new DialogBuilder.AlertDialogBuilder(getContext())
                .setTitle(getResources().getString(R.string.dualconnect_unpair_warning))
                .setMessage((CharSequence) getResources().getString(R.string.dualconnect_unpair_tips))
                .setCancelable(false)
                .addButton(
                        getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .addButton(
                        getResources().getString(R.string.common_confirm),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            confirmListener.onClick(dialog, which);
                            dialog.dismiss();
                        })
                .create().show();
    }

    @Override
    public boolean isActive() {
        // Always true, whatever the activity's lifecycle state.
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
