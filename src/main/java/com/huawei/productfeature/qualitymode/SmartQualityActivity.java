/*
 * Shows the smart quality switch for one headset and keeps it in step with the codec: an accepted
 * click sends a state to QualityModePresenter, and the switch is redrawn from the codec whenever
 * the page resumes or a codec-change broadcast arrives for the device's address. The presenter is
 * built and the receiver registered in initData, and the receiver is unregistered in onDestroy.
 */
package com.huawei.productfeature.qualitymode;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.productfeature.R;
import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.productfeature.qualitymode.sound.SoundQualityView;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * Smart quality activity
 *
 */
public class SmartQualityActivity extends BaseFeatureActivity implements SoundQualityView {

    private QualityModePresenter presenter;
    private QualityModeReceiver receiver;
    private HwSwitch switchView;
    /**
     * Null when the intent has no extras; then no broadcast matches and only onResume refreshes
     * the switch.
     */
    private String macAddress;
    private long lastClickTime = 0;

    // 切换两种模式间隔1.8秒
    private long clickIntervalMillis = 1800;

    @Override
    protected void initView() {
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        ViewStub stub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        View current = stub.inflate();
        HwImageView backIcon = current.findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setClickable(true);
        backIcon.setOnClickListener(this::onBackClicked);
        TextView toolbarTitle = findViewById(R.id.hwappbarpattern_title);
        toolbarTitle.setText(getString(R.string.roc_smart_quality_title));
        TextView title = findViewById(R.id.tv_switch_item_title);
        title.setText(R.string.roc_smart_quality_title);
        TextView content = findViewById(R.id.tv_item_secondary_text);
        content.setText(R.string.roc_smart_quality_sub);
        switchView = findViewById(R.id.check_item_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_quality;
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            macAddress = intent.getStringExtra("mac");
        }
        presenter = new QualityModePresenter(this);
        receiver = new QualityModeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        // Passing the Bluetooth permission restricts the receiver to broadcasts from senders
        // holding it.
        registerReceiver(receiver, filter, Manifest.permission.BLUETOOTH, null);
    }

    @Override
    protected void initListener() {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long clickTime = System.currentTimeMillis();
                // A click within the interval flips the switch back and shows a toast without
                // updating lastClickTime, so the interval runs from the last accepted click.
                if ((clickTime - lastClickTime) <= clickIntervalMillis) {
                    switchView.setChecked(!switchView.isChecked());
                    ToastUtil.showShortToastResApp(R.string.try_again_later);
                    return;
                }
                lastClickTime = clickTime;
                // Checked maps to 0 and unchecked to 1; example: turning the switch on sends state
                // 0, which QualityModePresenter turns into codec type 8 with codec specific 0.
                int qualityState = !switchView.isChecked() ? 1 : 0;
                presenter.setQualityMode(qualityState);
            }
        });
    }

    @Override
    public void setSoundQualityState(int state) {
        LogUtils.logInfo("QualityModeActivity2", "Sound Quality state is " + state);
        // -1 means no codec state has been read yet, so the switch is left as it is.
        if (state == -1) {
            return;
        }
        // Only state 0 turns the switch on; 1 and 2 turn it off.
        if (state == 0) {
            switchView.setChecked(true);
        } else if (state == 1 || state == 2) {
            switchView.setChecked(false);
        } else {
            LogUtils.logError("QualityModeActivity2", "not support the state :" + state);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on resume catches codec changes made while the page was hidden; before the
        // A2DP proxy connects the state is still -1 and nothing changes.
        presenter.onStateChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Refreshes the quality state when the codec config of the current device changes.
     *
     */
    public class QualityModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logInfo("QualityModeActivity2", "setting current mode action =" + intent.getAction());
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || TextUtils.isEmpty(device.getAddress())) {
                return;
            }
            // The broadcast covers any A2DP device, so only the one whose address equals the mac
            // extra refreshes the state.
            if (device.getAddress().equals(macAddress)) {
                presenter.onStateChanged();
            }
        }
    }
}
