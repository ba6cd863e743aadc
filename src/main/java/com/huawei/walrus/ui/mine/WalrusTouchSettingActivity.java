/*
 * Touch-settings screen that hosts the double-click and long-click fragments as sub-tabs over a
 * ViewPager, with a back icon and a title in the app bar. While the screen exists, it keeps an SPP
 * connection listener registered for the current device serial number and closes itself when that
 * connection drops. productId is read from the launching intent on each resume, and the fragments
 * read it from the public field.
 */
package com.huawei.walrus.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.hwsubtabview.SubTabHelper;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;
import com.huawei.walrus.activity.WalrusBaseCompatActivity;

public class WalrusTouchSettingActivity extends WalrusBaseCompatActivity {
    private static final String TAG = "WalrusTouchSettingActivity";

    /**
     * Filled in onResume from the "productId" intent extra; the fragments copy it in their
     * onCreate.
     */
    public String productId;

    private HwSubTabWidget subTabWidget;
    private ViewPager viewPager;
    private HwImageView navigationIcon;
    private ViewStub navigationIconContainer;
    private TextView titleView;
    private ReconnectHelper presenter;
    /**
     * Only a disconnect has an effect, and it finishes the screen; the other callbacks only log.
     */
    private AccessoryBluetoothDevice.ConnectionListener connectionListener = new AccessoryBluetoothDevice.ConnectionListener() {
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
        setContentView(R.layout.accessory_activity_new_touch_setting);
        AccessoryActivityManager.getInstance().addActivity(this);
        // Keyed by the serial number at this moment; onDestroy removes it using the serial number
        // read again at that time.
        BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(),
                connectionListener);
        presenter = new ReconnectHelper(this);
        // initViews must run first, because initDisplayMode uses the navigation icon that
        // initViews looks up.
        initViews();
        initDisplayMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume from the launching intent; productId is null when the extra
        // is absent.
        readProductId();
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone before super.onDestroy.
        AccessoryActivityManager.getInstance().removeActivity(this);
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(),
                connectionListener);
        super.onDestroy();
    }

    private void initViews() {
        subTabWidget = findViewById(com.huawei.walrus.R.id.subTabLayout);
        viewPager = findViewById(com.huawei.walrus.R.id.view_pager);
        navigationIconContainer = findViewById(com.huawei.walrus.R.id.hwappbarpattern_navigation_icon_container);
        // The stub exists only until it is inflated; inflating puts the icon in its place, and the
        // icon is looked up next.
        if (navigationIconContainer != null) {
            navigationIconContainer.inflate();
        }
        navigationIcon = findViewById(com.huawei.walrus.R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(com.huawei.walrus.R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = findViewById(com.huawei.walrus.R.id.hwappbarpattern_title);
        titleView.setText(getResources().getString(com.huawei.walrus.R.string.accessory_touch_setting));

        SubTabHelper subTabHelper = new SubTabHelper(this, viewPager, subTabWidget);
        // The double-click tab is added first and passed true, the long-click tab false; types 0
        // and 1 both get a fragment from createFragment.
        subTabHelper.addSubTab(subTabWidget.newSubTab(
                getString(com.huawei.accessory.R.string.accessory_walrus_settings_double_click)),
                BaseSettingsFragment.createFragment(this, 0), true);
        subTabHelper.addSubTab(subTabWidget.newSubTab(getString(com.huawei.accessory.R.string.accessory_walrus_settings_long_click)),
                BaseSettingsFragment.createFragment(this, 1), false);
    }

    private void readProductId() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("productId");
            LogUtils.logDebug(TAG, "prodId = " + productId);
        }
    }

    public void initDisplayMode() {
        // The back icon closes the screen the same way a disconnect does.
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
