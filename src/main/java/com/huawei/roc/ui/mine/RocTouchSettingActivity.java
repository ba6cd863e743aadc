/*
 * Builds the touch-setting screen for one Roc headset: initContent sets the layout and its two
 * tabs, then onCreate wires the app bar's back icon and title into that layout. A connection
 * listener is registered under the intent's mac for the whole life of the activity and removed in
 * onDestroy with the same mac. Of its callbacks only onDisconnected acts: it closes the screen.
 * The others just log.
 */
package com.huawei.roc.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.hwsubtabview.SubTabHelper;
import com.huawei.roc.R;
import com.huawei.roc.activity.RocBaseCompatActivity;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

/**
 * Roc touch settings, started from the detail page with extras "mac" and "productId": a
 * press-and-hold tab and a swipe tab (the swipe gestures are fixed; the tab shows how they are
 * made). It closes itself when the earbud link drops.
 */
public class RocTouchSettingActivity extends RocBaseCompatActivity {
    private static final String TAG = "RocTouchSettingActivity";

    private String mac;

    /**
     * Closing on disconnect keeps the tabs from sending requests over a link that is gone.
     */
    private final AccessoryBluetoothDevice.ConnectionListener connectionListener =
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
        // Must run before the app bar lookups below, since findViewById only finds views after
        // setContentView. A subclass that overrides initContent must set a layout with the same
        // app bar ids, or the lookups at the icon and title return null and fail.
        initContent();
        // The same mac is used again in onDestroy to remove the listener, so it is kept in a
        // field.
        mac = getIntent().getStringExtra("mac");
        BluetoothDeviceManager.getInstance().addSppConnectionListener(mac, connectionListener);
        // Once inflated, a ViewStub leaves the view tree, so a second lookup by its id gives null;
        // the check skips inflating again in that case.
        ViewStub navigationStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        if (navigationStub != null) {
            navigationStub.inflate();
        }
        // Looked up only after the stub step, because views of an uninflated stub are not in the
        // tree yet.
        ImageView navigationIcon = findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setOnClickListener(view -> finish());
        TextView titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.accessory_touch_setting);
    }

    /**
     * Shows the layout (with the app bar that onCreate sets up) and its pages: here the two tabs.
     */
    protected void initContent() {
        setContentView(R.layout.roc_activity_touch_setting);
        HwSubTabWidget tabWidget = findViewById(R.id.roc_touch_sub_tab);
        ViewPager viewPager = findViewById(R.id.roc_touch_view_pager);
        SubTabHelper subTabHelper = new SubTabHelper(this, viewPager, tabWidget);
        // The press-and-hold tab is added first; the swipe tab follows with a demonstration page,
        // since the swipe gestures cannot be changed.
        subTabHelper.addTab(tabWidget.newSubTab(getString(R.string.roc_longclick)),
                new LongClickSettingFragment(), true);
        subTabHelper.addTab(tabWidget.newSubTab(getString(R.string.roc_slide_tip_title2)),
                new SlideVideoFragment(), false);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that a disconnect arriving later cannot call finish on
        // a destroyed activity or keep it referenced.
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(mac, connectionListener);
        super.onDestroy();
    }
}
