/*
 * Shows a wear detection switch for the device given by the "mac" intent extra. It talks to the
 * platform class com.huawei.android.bluetooth.BtTwsWearDetectionEx only through reflection. A
 * reading of -1, which is also what any caught reflection failure returns, hides the switch; 1
 * shows it checked. A click requests the opposite state, and the check is updated only after the
 * reflective setter returns without an exception. onResume re-reads the state through initData.
 */
package com.huawei.mermaid.ui.mine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.MacUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MermaidWearDetectionActivity extends BaseOtaActivity {
    private LinearLayout rebackLayout;
    private CheckedTextView wearDetectionCheck;
    private BluetoothDevice device;
    private String tag = "MermaidWearDetectionActivity";
    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_active_wear_detection;
    }

    @Override
    protected void initView() {
        rebackLayout = findViewById(R.id.reback_layout);
        wearDetectionCheck = findViewById(R.id.wearDetection);
    }

    @Override
    protected void initData() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = getIntent().getStringExtra("mac");
        if (!MacUtils.isValidMac(mac)) {
            Logger.error(tag, "Invalid mac address.");
            return;
        }
        device = adapter.getRemoteDevice(mac);
        // -1 makes the switch INVISIBLE, so it keeps its space in the layout. Any value other than
        // 1 shows it unchecked.
        int mEnable = getWearDetectionState(device);
        if (mEnable == -1) {
            wearDetectionCheck.setVisibility(View.INVISIBLE);
        } else {
            wearDetectionCheck.setVisibility(View.VISIBLE);
        }
        wearDetectionCheck.setChecked(mEnable == 1);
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
        wearDetectionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView checkView = (CheckedTextView) view;
                // Requests 1 when unchecked and 0 when checked. CheckedTextView does not toggle
                // itself on click; the check changes only inside setWearDetectionState after a
                // successful call.
                setWearDetectionState(device, !checkView.isChecked() ? 1 : 0);
            }
        });
    }

    /**
     * The method is looked up by name and invoked with the Class object as receiver. Each of the
     * four caught reflection exceptions prints its stack trace and falls through to -1.
     */
    private int getWearDetectionState(BluetoothDevice device) {
        try {
            Class clazz = Class.forName("com.huawei.android.bluetooth.BtTwsWearDetectionEx");
            Method getTwsWearDetectionSupport = clazz.getMethod("getTwsWearDetectionSupport", BluetoothDevice.class);
            int ret = (Integer) getTwsWearDetectionSupport.invoke(clazz, device);
            Logger.info(tag, "getTws ok" + ret);
            return ret;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * On success the check mirrors enable, with 1 shown as checked. On a caught failure the check
     * is left as it was and "NO" is logged.
     */
    private void setWearDetectionState(BluetoothDevice device, int enable) {
        try {
            Class clazz = Class.forName("com.huawei.android.bluetooth.BtTwsWearDetectionEx");
            Method setTwsWearDetectionSupport = clazz.getMethod("setTwsWearDetectionSupport", BluetoothDevice.class, int.class);
            setTwsWearDetectionSupport.invoke(clazz, device, enable);
            Logger.info(tag, "setTwsWearDetectionSupport OK" + enable);
            wearDetectionCheck.setChecked(enable == 1);
            // Returning here skips the failure log below.
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        Logger.info(tag, "setTwsWearDetectionSupport NO");
    }
}
