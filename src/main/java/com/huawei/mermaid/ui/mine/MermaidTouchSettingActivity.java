/*
 * Hosts the touch settings as three tabs: light, pressed and slide. Each tab is a
 * BaseSettingsFragment made with a tab index and the productId from the intent. While open, the
 * page is registered with the activity manager and an SPP connection listener keyed by the device
 * serial, and onDestroy removes both. It closes on a disconnect, on an event with code 0 and
 * reason 0, or on the back icon. openGestureGuidance starts the guidance page and sets a
 * per-device preference flag.
 */
package com.huawei.mermaid.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.widget.hwsubtabview.SubTabHelper;
import com.huawei.mermaid.R;
import com.huawei.mermaid.activity.MermaidBaseCompatActivity;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public class MermaidTouchSettingActivity extends MermaidBaseCompatActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "MermaidTouchSettingActivity";

    private SubTabHelper mSubTabController;
    private ViewStub mNavigationStub;
    private HwImageView mNavigationIcon;
    private TextView mTextView;

    /**
     * Read from the intent's "productId" extra and passed to each tab fragment; it stays null when
     * the extra is missing.
     */
    public String productId;
    private ReconnectHelper mineController;

    /**
     * Only a disconnect acts, by closing the page; the other callbacks just log.
     */
    private AccessoryBluetoothDevice.ConnectionListener mConnectionListener = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logInfo(TAG, " onDeviceConnectStarted   ");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(TAG, " onDeviceReconnecting   ");
        }

        @Override
        public void onConnected() {
            LogUtils.logInfo(TAG, " onDeviceConnected  ");
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(TAG, " onDeviceDisconnected   ");
            finish();
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(TAG, " onDeviceConnectionFailed   ");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mermaid_activity_touch_setting);
        // The order matters here. readProductId must run before initSubTabs, which hands productId
        // to the fragments. initSubTabs must run before initListener, which uses the back icon
        // that initSubTabs finds.
        AccessoryActivityManager.getInstance().addActivity(this);
        BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), mConnectionListener);
        mineController = new ReconnectHelper(this);
        readProductId();
        initSubTabs();
        initListener();
    }

    private void initSubTabs() {
        mNavigationStub = (ViewStub) findViewById(R.id.hwappbarpattern_navigation_icon_container);
        if (mNavigationStub != null) {
            mNavigationStub.inflate();
        }
        mNavigationIcon = (HwImageView) findViewById(R.id.hwappbarpattern_navigation_icon);
        mNavigationIcon.setImageResource(R.drawable.ic_public_back);
        mNavigationIcon.setVisibility(View.VISIBLE);
        mTextView = (TextView) findViewById(R.id.hwappbarpattern_title);
        String title = getResources().getString(R.string.accessory_touch_setting);
        mTextView.setText(title);
        HwSubTabWidget widget = (HwSubTabWidget) findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        mSubTabController = new SubTabHelper(this, viewPager, widget);

        // createFragment gets tab index 0 here, 1 for pressed and 3 for slide. A tab is added only
        // when the factory returns a BaseSettingsFragment, and only this first tab is passed true.
        Fragment baseFrag = BaseSettingsFragment.createFragment(this, 0, productId);
        if (baseFrag instanceof BaseSettingsFragment) {
            mSubTabController.addTab(widget.newSubTab(getString(R.string.m1_touch_settings_light_title)), baseFrag, true);
        }

        // pressed
        Fragment baseFrag2 = BaseSettingsFragment.createFragment(this, 1, productId);
        if (baseFrag2 instanceof BaseSettingsFragment) {
            mSubTabController.addTab(widget.newSubTab(getString(R.string.m1_touch_settings_pressed_title)), baseFrag2, false);
        }

        // slide
        Fragment baseFrag4 = BaseSettingsFragment.createFragment(this,
                3, productId);
        if (baseFrag4 instanceof BaseSettingsFragment) {
            mSubTabController.addTab(widget.newSubTab(getString(R.string.base_touch_setting_slide_title)),
                    baseFrag4, false);
        }
        // With all three tabs added the limit is 2, so every tab page stays loaded while switching
        // tabs.
        viewPager.setOffscreenPageLimit(mSubTabController.getCount() - 1);
    }

    private void readProductId() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("productId");
            LogUtils.logDebug(TAG, "prodId = " + productId);
        }
    }

    /**
     * Closes the page when the back icon is clicked
     */
    public void initListener() {
        mNavigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the gesture guidance screen
     */
    public void openGestureGuidance() {
        // The strings stay empty only when there is no intent; otherwise they take the extras. The
        // guidance page is started in every case. The preference flag and the BI report are
        // skipped when deviceId is empty or is a Bluetooth address.
        Intent intent = getIntent();
        String macAddress = "";
        String deviceId = "";
        if (intent != null) {
            macAddress = intent.getStringExtra("mac");
            deviceId = intent.getStringExtra("deviceId");
        }
        Intent i = new Intent();
        i.putExtra("mac", macAddress);
        i.setClass(this, MermaidGestureGuidanceActivity.class);
        startActivity(i);
        if (StringUtils.isEmpty(deviceId) || CommonUtils.isBluetoothAddress(deviceId)) {
            return;

        }
        // Writes the flag only if it is not already true, so repeated openings leave a single true
        // value per device id.
        if (!SharedPreferenceUtils.get(deviceId + "ALREADY_CLICKED_GESTURE", Boolean.valueOf(false)).booleanValue()) {
            SharedPreferenceUtils.put(deviceId + "ALREADY_CLICKED_GESTURE", Boolean.valueOf(true));
        }
        BiReporter.appendServiceDate("oper_key", "06306001");
    }


    @Override
    public void onEvent(EventMessage msg) {
        // Code 0 carries an Integer reason, and reason 0 closes the page. Other codes go to the
        // base handler, which does nothing.
        if (msg.getCode() != 0) {
            super.onEvent(msg);
        } else {
            int reason = ((Integer) msg.getData()).intValue();
            if (reason == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: the activity manager entry and the SPP listener are removed, using the
        // same serial lookup.
        AccessoryActivityManager.getInstance().removeActivity(this);
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), mConnectionListener);
        super.onDestroy();
    }

    /**
     * Page changes need no handling here.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
        //null implement
    }

    @Override
    public void onPageSelected(int i) {
        //null implement
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //null implement
    }
}
