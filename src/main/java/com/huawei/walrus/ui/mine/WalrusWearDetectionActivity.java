/*
 * Shows and toggles the wear detection setting of a Bluetooth accessory whose MAC address arrives
 * in the "mac" intent extra. initData resolves the device and reads the current state through a
 * reflected static method of BtTwsWearDetectionEx, hiding the checkbox when that read fails.
 * onResume runs initData again, so the state is read afresh each time the screen comes back. A tap
 * on the checkbox writes the opposite state through the matching reflected setter, and the
 * checkbox changes only when that call returned without an exception.
 */
package com.huawei.walrus.ui.mine;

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

/**
 * 佩戴检测
 */
public class WalrusWearDetectionActivity extends BaseOtaActivity {


    private LinearLayout backLayout;


    private CheckedTextView wearDetectionCheck;

    private String logTag="WalrusWearDetectionActivity";

    /**
     * Set only by initData, after the MAC address passes validation.
     */
    private BluetoothDevice device;


    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_active_wear_detection;
    }


    @Override
    protected void initView() {

        backLayout = findViewById(R.id.reback_layout);
        wearDetectionCheck=findViewById(R.id.wearDetection);


    }

    @Override
    protected void initData() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //首先确定mac
        String address = getIntent().getStringExtra("mac");
        if (!MacUtils.isValidMac(address)) {
            Logger.error(logTag, "Invalid mac address.");
            return;
        }
        device = bluetoothAdapter.getRemoteDevice(address);
        int wearDetection=getWearDetectionSupport(device);
        if (wearDetection==-1){
            // INVISIBLE rather than GONE hides the checkbox but keeps its space in the layout.
            wearDetectionCheck.setVisibility(View.INVISIBLE);
        } else {
            wearDetectionCheck.setVisibility(View.VISIBLE);
        }
        // Only a result of exactly 1 shows as checked; 0 and -1 both leave the box unchecked.
        wearDetectionCheck.setChecked(wearDetection==1);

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
        backLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wearDetectionCheck.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CheckedTextView c = (CheckedTextView) v;
                // CheckedTextView does not toggle itself on click, so isChecked still gives the
                // state on screen and the request is its opposite: checked sends 0, unchecked
                // sends 1.
                setWearDetectionSupport(device,c.isChecked()?0:1);
            }
        });

    }
    // 获取设备的佩戴检测状态，-1 表示无法获取
    private int getWearDetectionSupport(BluetoothDevice device) {
        int newSupport = -1;
        try {
            Class c = Class.forName("com.huawei.android.bluetooth.BtTwsWearDetectionEx");
            Method m = c.getMethod("getTwsWearDetectionSupport", BluetoothDevice.class);
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method; the result is then unboxed to int.
            newSupport = (int) m.invoke(c, device);
            Logger.info(logTag,"getTws ok" + newSupport);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return newSupport;

    }
    //设置佩戴检测状态
    private void setWearDetectionSupport(BluetoothDevice device,int num){

        try {
            Class c = Class.forName("com.huawei.android.bluetooth.BtTwsWearDetectionEx");
            Method m = c.getMethod("setTwsWearDetectionSupport", BluetoothDevice.class,int.class);
            m.invoke(c, device,num);
            Logger.info(logTag,"setTwsWearDetectionSupport OK" + num);
            // Reached only when invoke returned normally, so a failed write leaves the checkbox as
            // it was.
            wearDetectionCheck.setChecked(num==1);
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
        // Reached when any of the four caught reflection exceptions was thrown; other exception
        // types are not caught and propagate to the caller.
        Logger.info(logTag,"setTwsWearDetectionSupport NO");

    }
}
