/*
 * A screen with one switch for the earpiece's wear detection, read and written by reflection
 * through the class com.huawei.android.bluetooth.BtTwsWearDetectionEx. initData validates the MAC
 * address from the intent and resolves the device. It then queries support: -1 hides the switch,
 * and 1 shows it checked. A tap sends the opposite of the current mark, and the mark is updated
 * only if the call returns normally. onResume runs initData again, so the switch is read fresh
 * each time the screen returns.
 */
package com.huawei.roc.ui.mine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.utils.MacUtils;
import com.huawei.accessory.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RocWearDetectionActivity extends BaseOtaActivity {
    private String TAG = "WalrusWearDetectionActivity";
    /**
     * Set in initData; it stays null when the MAC address from the intent fails validation.
     */
    private BluetoothDevice bluetoothDevice;

    private CheckedTextView wearDetectionView;
    private LinearLayout rebackLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_active_wear_detection;
    }

    @Override
    protected void initView() {
        rebackLayout = findViewById(R.id.reback_layout);
        wearDetectionView = findViewById(R.id.wearDetection);
    }

    @Override
    protected void initData() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String mac = getIntent().getStringExtra("mac");
        if (!MacUtils.isValidMac(mac)) {
            Logger.error(TAG, "Invalid mac address.");
            return;
        }
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
        // -1 means not supported, or that the reflective lookup failed; 1 means on; any other
        // value shows the switch unchecked.
        int tws =  getTwsWearDetection(bluetoothDevice);
        // -1 表示设备不支持佩戴检测
        if (tws == -1){
            // INVISIBLE keeps the switch's space in the layout, unlike GONE.
            wearDetectionView.setVisibility(View.INVISIBLE);
        } else {
            wearDetectionView.setVisibility(View.VISIBLE);
        }
        wearDetectionView.setChecked(tws == 1);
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
            public void onClick(View v) {
                finish();
            }
        });
        wearDetectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so isChecked is still the state
                // before the tap: checked sends 0, and unchecked sends 1.
                CheckedTextView textView = (CheckedTextView) v;
                setTwsWearDetection(bluetoothDevice, textView.isChecked() ? 0 : 1);
            }
        });
    }

    private int getTwsWearDetection(BluetoothDevice bluetoothDevice) {
        // This default is returned whenever a reflective step throws, so a failure looks the same
        // as unsupported.
        int support = -1;
        try {
            Class bluetoothSetEa = Class.forName("com.huawei.android.bluetooth.BtTwsWearDetectionEx");
            Method setMethod = bluetoothSetEa.getMethod("getTwsWearDetectionSupport", new Class[]{BluetoothDevice.class});
            Object value = setMethod.invoke(bluetoothSetEa, new Object[]{bluetoothDevice});
            // The returned object is cast straight to int.
            support = (int) value;
            Logger.info(TAG, "getTws ok" + support);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return support;
    }

    private void setTwsWearDetection(BluetoothDevice bluetoothDevice, int state) {
        try {
            Class bluetoothSetEa = Class.forName("com.huawei.android.bluetooth.BtTwsWearDetectionEx");
            Method setMethod = bluetoothSetEa.getMethod("setTwsWearDetectionSupport", new Class[]{BluetoothDevice.class, int.class});
            setMethod.invoke(bluetoothSetEa, bluetoothDevice, state);
            Logger.info(TAG, "setTwsWearDetectionSupport OK" + state);
            // The mark is updated only after invoke returns without an exception, and the return
            // skips the failure log below.
            wearDetectionView.setChecked(state == 1);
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
        // Reached only after one of the caught exceptions; the switch keeps its previous mark.
        Logger.info(TAG, "setTwsWearDetectionSupport NO");
    }
}
