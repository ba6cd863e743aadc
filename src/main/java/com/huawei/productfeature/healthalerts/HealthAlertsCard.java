package com.huawei.productfeature.healthalerts;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.productfeature.R;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * Health alerts (wear time reminder) row of the settings page. It shows the state the detail page
 * passed in and reads it again from the headset on every resume.
 */
public class HealthAlertsCard extends LinearLayout implements CardCallback, HealthAlertsCallback {
    private final HwSwitch alertsSwitch;

    private HealthAlertsHelper helper;

    private String macAddress;

    public HealthAlertsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.harmony_layout_switch, this);
        TextView titleView = findViewById(R.id.tv_switch_item_title);
        titleView.setText(R.string.health_alerts_title);
        TextView tipView = findViewById(R.id.tv_item_secondary_text);
        tipView.setText(R.string.health_alerts_tip);
        alertsSwitch = findViewById(R.id.check_item_switch);
        // The state belongs to the headset; the switch only shows it.
        alertsSwitch.setClickable(false);
    }

    /**
     * The headset is the one of the page ("mac"), or else the one registered with the manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            macAddress = savedInstanceState.getString("mac");
        }
        if (!CommonUtils.isColonSeparatedMac(macAddress)) {
            macAddress = HealthAlertsManager.getInstance().getMac();
        }
        helper = new HealthAlertsHelper(this);
    }

    @Override
    public void onResume() {
        if (helper != null && CommonUtils.isColonSeparatedMac(macAddress)) {
            helper.queryHealthAlerts(macAddress);
        }
    }

    @Override
    public void onDestroy() {
        // Answers that arrive after this only touch this card's own views.
        helper = null;
    }

    /**
     * Same contract as the wear detection card: on failure the switch shows the opposite of the
     * value asked for.
     *
     * @param isSuccess    whether the value holds
     * @param pendingValue the value
     */
    public void setSwitchState(boolean isSuccess, boolean pendingValue) {
        alertsSwitch.setChecked(isSuccess == pendingValue);
    }

    /**
     * A headset that does not answer keeps the state shown.
     */
    @Override
    public void onHealthAlertsStatus(boolean isSupport, boolean isOpen) {
        if (isSupport) {
            setSwitchState(true, isOpen);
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
