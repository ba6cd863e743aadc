/*
 * Shows and toggles an HD recording switch for the Bluetooth device whose MAC address arrives as
 * the "mac" intent extra. onResume calls initData, so the switch is re-read through
 * CommonUtils.getHdRecordingState each time the screen returns to the foreground. A click writes
 * the opposite state and flips the check only when the write reports success.
 */
package com.huawei.mermaid.ui.mine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.MacUtils;
import com.huawei.mermaid.R;

public class MermaidHDRecordingActivity extends BaseOtaActivity {
    private LinearLayout rebackLayout;
    private CheckedTextView hdRecordingCheck;
    private BluetoothDevice device;
    private String tag = "MermaidWearDetectionActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.mermaid_active_hd_recording;
    }

    @Override
    protected void initView() {
        rebackLayout = findViewById(R.id.reback_layout);
        hdRecordingCheck = findViewById(R.id.hdRecording);
    }

    @Override
    protected void initData() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = getIntent().getStringExtra("mac");
        // On an invalid MAC the method returns before device is assigned, and the switch keeps
        // whatever state it already shows.
        if (!MacUtils.isValidMac(mac)) {
            Logger.error(tag, "Invalid mac address.");
            return;
        }
        device = adapter.getRemoteDevice(mac);
        byte[] me = CommonUtils.getHdRecordingState(device);
        if (me != null) {
            // Only the first byte is read: any nonzero value shows as checked and 0x00 as
            // unchecked. A null result leaves the check unchanged.
            hdRecordingCheck.setChecked(me[0] != 0x00);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        rebackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        hdRecordingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The byte is the requested new state: 0 when currently checked and 1 when
                // unchecked. For example, checked sends 0 and, on a true result, becomes
                // unchecked. A false result leaves the display on the old state.
                if (CommonUtils.setHdRecordingState(device, new byte[]{(byte) (hdRecordingCheck.isChecked()? 0 : 1)})) {
                    hdRecordingCheck.setChecked(!hdRecordingCheck.isChecked());
                }
            }
        });
    }
}
