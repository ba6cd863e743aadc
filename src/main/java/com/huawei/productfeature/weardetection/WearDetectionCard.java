/*
 * A switch card for a Bluetooth device's wear detection setting. onCreate reads a MAC address from
 * the bundle, resolves it to a BluetoothDevice and has WearDetectionPresenter load the current
 * state. The presenter reports back through setSwitchChecked for a plain state and setSwitchState
 * for the outcome of a change. A tap does not toggle the switch itself: it goes to a separate hot
 * zone view that asks for the opposite of the shown state, and the switch moves only when the
 * presenter answers.
 */
package com.huawei.productfeature.weardetection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * 智能穿戴检测
 */
public class WearDetectionCard extends LinearLayout implements CardCallback, WearDetectionView {
    /**
     * Resolved once in onCreate; stays null when the address is missing or invalid.
     */
    private BluetoothDevice device;
    private WearDetectionPresenter presenter;
    private String macAddress;
    private HwSwitch wearSwitch;

    public WearDetectionCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearDetectionCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.harmony_layout_switch, this);
        TextView titleView = findViewById(R.id.tv_switch_item_title);
        titleView.setText(R.string.accessory_smart_wear_detection);

        TextView tipView = findViewById(R.id.tv_item_secondary_text);
        tipView.setText(R.string.accessory_smart_wear_detection_tip);

        wearSwitch = findViewById(R.id.check_item_switch);
        View hotView = findViewById(R.id.hot_zone_switch);
        hotView.setVisibility(View.VISIBLE);
        hotView.setOnClickListener((view -> onSwitchClicked(view)));
    }

    private void onSwitchClicked(View view) {
        if (presenter != null) {
            // Requests the inverse of what the switch shows. With no presenter, the tap does
            // nothing.
            presenter.setWearState(device, !wearSwitch.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The MAC address comes from the bundle the page passes (its intent extras) under "mac".
        // Without a colon-separated address no presenter is created, so clicks, resume queries and
        // visibility changes do nothing.
        if (savedInstanceState != null) {
            macAddress = savedInstanceState.getString("mac");
        }

        if (!CommonUtils.isColonSeparatedMac(macAddress)) {
            LogUtils.logError("WearDetectionCard", "Invalid mac address.");
            return;
        }

        presenter = new WearDetectionPresenter(this);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        presenter.queryState(device);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        boolean isSwitchChecked = wearSwitch.isChecked();

        BiReporter.appendServiceDate("oper_key", "09201001");
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            // Re-reads the state each time the page resumes, so a change made elsewhere shows up.
            presenter.queryState(device);
        }

        boolean isSwitchChecked = wearSwitch.isChecked();
        // Picks one of two operation ids from the switch as shown at resume, before any
        // asynchronous query result arrives.
        String operationId = isSwitchChecked ? "09101001" : "09101002";
        BiReporter.appendServiceDate("oper_key", operationId);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (presenter != null) {
            presenter.setBusy(isVisible);
        }
    }

    @Override
    public void setCardInfo(CardInfo cardInfo) {
    }

    @Override
    public void setSwitchChecked(boolean isChecked) {
        wearSwitch.setChecked(isChecked);
    }

    @Override
    public void setSwitchState(boolean isSuccess, boolean pendingValue) {
        // pendingValue is the requested state. On success the switch shows it, and on failure the
        // opposite; for example, a failed request to turn on leaves the switch off.
        if (isSuccess) {
            wearSwitch.setChecked(pendingValue);
        } else {
            wearSwitch.setChecked(!pendingValue);
        }
    }

    /**
     * Both View and CardCallback declare this; the card keeps the View's handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
