package com.huawei.nile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.nile.R;
import com.huawei.nile.ui.longclick.LongClickSettingFragment;

/**
 * Nile touch settings, started from the detail page with extras "mac" and "productId": hosts the
 * long-press page of the left earbud. It closes itself when the earbud link drops.
 */
public class NileTouchSettingActivity extends BaseActivity {
    private static final String TAG = "NileTouchSettingActivity";

    private String mac;

    private AccessoryBluetoothDevice.ConnectionListener connectionListener =
            new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logInfo(TAG, "onConnectStarted");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(TAG, "onReconnecting");
        }

        @Override
        public void onConnected() {
            LogUtils.logInfo(TAG, "onConnected");
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(TAG, "onDisconnected");
            finish();
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(TAG, "onConnectionFailed");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nile_activity_touch_setting);
        mac = getIntent().getStringExtra("mac");
        LogUtils.logDebug(TAG, "productId = " + getIntent().getStringExtra("productId"));
        BluetoothDeviceManager.getInstance().addSppConnectionListener(mac, connectionListener);
        ViewStub navigationStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        if (navigationStub != null) {
            navigationStub.inflate();
        }
        ImageView navigationIcon = findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setOnClickListener(view -> finish());
        TextView titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.accessory_touch_setting);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.nile_touch_setting_container, new LongClickSettingFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(mac, connectionListener);
        super.onDestroy();
    }
}
