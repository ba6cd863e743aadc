/*
 * Touch-settings screen with two tabs, double click and long click. Each tab is a fragment from
 * OtterTouchTabFragment.newInstance, bound to a ViewPager through SubTabHelper. onCreate registers
 * the activity with AccessoryActivityManager and adds an SPP connection listener keyed by the
 * device SN; onDestroy removes both. The screen closes on an SPP disconnect, on the back icon, or
 * when event code 0 carries state 0.
 */
package com.huawei.otter.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.hwsubtabview.SubTabHelper;
import com.huawei.otter.R;
import com.huawei.otter.activity.OtterBaseCompatActivity;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public class OtterTouchSettingActivity extends OtterBaseCompatActivity {

    private ViewStub navigationIconStub;
    private HwImageView navigationIcon;
    private TextView titleView;
    /**
     * getSimpleName of the runtime class, so a subclass logs under its own name.
     */
    private final String tag = this.getClass().getSimpleName();

    private ViewPager viewPager;
    private HwSubTabWidget tabWidget;
    private ReconnectHelper settingsController;

    /**
     * Held in a field so that the same instance can be removed in onDestroy. Only onDisconnected
     * acts, by finishing the screen; the other callbacks just log.
     */
    private AccessoryBluetoothDevice.ConnectionListener deviceListener =
            new AccessoryBluetoothDevice.ConnectionListener() {
                @Override
                public void onConnectStarted() {
                    LogUtils.logInfo(tag, " onDeviceConnectStarted   ");
                }

                @Override
                public void onReconnecting() {
                    LogUtils.logInfo(tag, " onDeviceReconnecting   ");
                }

                @Override
                public void onConnected() {
                    LogUtils.logInfo(tag, " onDeviceConnected  ");
                }

                @Override
                public void onDisconnected() {
                    LogUtils.logInfo(tag, " onDeviceDisconnected   ");
                    finish();
                }

                @Override
                public void onConnectionFailed() {
                    LogUtils.logInfo(tag, " onDeviceConnectionFailed   ");
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, applying the theme, bar colours and EventBus registration
        // before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessory_otter_activity_new_touch_setting);
        AccessoryActivityManager.getInstance().addActivity(this);
        // The listener is keyed by the SN read now. onDestroy reads the SN again, so removal
        // matches only if the SN is unchanged.
        BluetoothDeviceManager.getInstance().addSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), deviceListener);
        settingsController = new ReconnectHelper(this);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        navigationIconStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // The stub is inflated only when it is found. The icon is then looked up by its own id,
        // which the inflated layout has to provide.
        if (navigationIconStub != null) {
            navigationIconStub.inflate();
        }
        navigationIcon = findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(getResources().getString(R.string.accessory_touch_setting));
        tabWidget = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        SubTabHelper subTabBinder = new SubTabHelper(this, viewPager, tabWidget);
        // Position 0 produces DoubleClickSettingFragment and position 1 produces
        // LongClickSettingFragment. Only the first tab is added with true.
        subTabBinder.addTab(tabWidget.newSubTab(
                getString(R.string.accessory_walrus_settings_double_click)),
                OtterTouchTabFragment.newInstance(this, 0), true);
        subTabBinder.addTab(tabWidget.newSubTab(
                        getString(R.string.roc_longclick)),
                OtterTouchTabFragment.newInstance(this, 1), false);
    }

    public void initListeners() {
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onEvent(EventMessage message) {
        // Codes other than 0 go to the base's empty onEvent. For code 0 the data must be an
        // Integer: the cast throws ClassCastException for other types and NullPointerException for
        // null.
        if (message.getCode() != 0) {
            super.onEvent(message);
        } else {
            int state = (int) message.getData();
            if (state == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The base runs first, unregistering from EventBus and clearing the handler. The activity
        // manager entry and the SPP listener are removed afterwards.
        super.onDestroy();
        AccessoryActivityManager.getInstance().removeActivity(this);
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), deviceListener);
    }
}
