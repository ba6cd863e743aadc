/*
 * Settings screen with one switch that shows and changes the HD recording state of a Bluetooth
 * device, whose MAC address arrives as the "mac" intent extra. initData stores the default adapter
 * and the MAC. Each onResume reads the state through CommonUtils.getHdRecordingState and sets the
 * switch to match. A tap writes the new state back with setHdRecordingState, and the switch flips
 * back if the write fails. A nonzero first state byte means on. The static getHdRecordingState
 * performs the same read without the screen.
 */
package com.huawei.productfeature.hdrecording;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.Locale;

/**
 * HDRecordingActivity
 */
public class HDRecordingActivity extends BaseFeatureActivity {
    private String tag = "HDRecordingActivity";

    private HwSwitch switchView;
    private TextView secondaryText;
    private BluetoothAdapter adapter;
    /**
     * Set only by queryRecordingState after the MAC passes validation, and used by the click
     * listener when it writes.
     */
    private BluetoothDevice device;
    private String mac;

    @Override
    protected int getLayoutId() {
        return R.layout.active_hd_recording;
    }

    @Override
    protected void initView() {
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        // The navigation icon is inside a ViewStub, so the stub must be inflated before the back
        // icon can be found.
        ViewStub vs = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        View view = vs.inflate();
        HwImageView backIcon = view.findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setClickable(true);
        backIcon.setOnClickListener(this::onBackClicked);
        TextView titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.accessory_hd_recording);

        TextView primaryText = findViewById(R.id.tv_switch_item_title);
        primaryText.setText(R.string.accessory_hd_recording);
        switchView = findViewById(R.id.check_item_switch);
        secondaryText = findViewById(R.id.tv_item_secondary_text);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initData() {
        String detailText = convertToHtml();
        secondaryText.setText(detailText);
        adapter = BluetoothAdapter.getDefaultAdapter();
        mac = getIntent().getStringExtra("mac");
    }

    /**
     * Works on its parameters rather than the fields, and replaces a null adapter with the default
     * one. A MAC that is not colon-separated leaves both the switch and device unchanged.
     */
    private void queryRecordingState(BluetoothAdapter adapter, String mac) {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (!CommonUtils.isColonSeparatedMac(mac)) {
            LogUtils.logError(tag, "Invalid mac address.");
            return;
        }
        device = adapter.getRemoteDevice(mac);
        byte[] result = CommonUtils.getHdRecordingState(device);
        // Only the first byte counts: {1} checks the switch, {0} unchecks it, and a null or empty
        // array leaves the switch as it was.
        if (result != null && result.length > 0) {
            LogUtils.logDebug(tag, "current recording state is " + result[0]);
            switchView.setChecked(result[0] != 0);
        } else {
            LogUtils.logError(tag, "getHdRecordingState is null");
        }
    }

    /**
     * Fills the placeholder of the accessory_hd_recording_detail pattern with a fixed 20.0 sample
     * rate, formatted by CommonUtils.formatDecimal with " kHz" appended. Locale.ROOT governs only
     * the outer format call, so any localised number format comes from formatDecimal.
     */
    private String convertToHtml() {
        String serviceVersionDisplay = getResources().getString(R.string.accessory_hd_recording_detail);
        double sampleRate = 20.0;
        String sampleRateDisplay = CommonUtils.formatDecimal(this, sampleRate) + " kHz";
        String detailText = String.format(Locale.ROOT, serviceVersionDisplay, sampleRateDisplay);
        return detailText;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading on every resume refreshes the switch when the user comes back to the screen.
        queryRecordingState(adapter, mac);
    }

    @Override
    protected void initListener() {
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The byte is 1 when the switch reads checked and 0 otherwise.
                byte[] data = new byte[]{(byte) (switchView.isChecked() ? 1 : 0)};
                // revert the switch when the device rejects the new state
                if (!CommonUtils.setHdRecordingState(device, data)) {
                    switchView.setChecked(!switchView.isChecked());
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the state without the screen. It returns false for an address that
     * BluetoothAdapter.checkBluetoothAddress rejects, for a null or empty reply, or for a first
     * byte of 0. A nonzero first byte, such as 1, returns true.
     */
    public static boolean getHdRecordingState(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logInfo("HDRecordingActivity", " the device mac is invalid");
            return false;
        }
        BluetoothDevice device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            LogUtils.logError("HDRecordingActivity", "BluetoothAdapter is null.");
        } else {
            device = adapter.getRemoteDevice(mac);
        }
        byte[] result = CommonUtils.getHdRecordingState(device);
        if (result != null && result.length > 0) {
            LogUtils.logDebug("HDRecordingActivity", "current recording state is " + result[0]);
            return result[0] != 0;
        }
        return false;
    }
}
