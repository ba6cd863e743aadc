/*
 * Hosts the touch-setting tabs for one connected device and closes itself when that device goes
 * away. onCreate reads the product id and the isSoftwareDoraSupport and isHardwareDoraSupport
 * flags from the Intent. It then builds four tabs (double click, long press, slide, pinch) through
 * TouchSettingBaseFragment.createFragment and sets up the app bar back button. An SPP connection
 * listener keyed by the device serial is registered in onCreate and removed in onDestroy; the
 * screen finishes on disconnect or on a code 0 event whose data is 0. Tab fragments reach it for
 * productId and for the ReconnectHelper from getController.
 */
package com.huawei.fijilite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.hwsubtabview.SubTabHelper;
import com.huawei.fijilite.R;
import com.huawei.fijilite.activity.FijiLiteBaseCompatActivity;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public class FijiLiteTouchSettingActivity extends FijiLiteBaseCompatActivity implements ViewPager.OnPageChangeListener{
    private static final String TAG = "HeroTouchSettingActivity";
    /**
     * Each tab fragment's onCreate reads this first, and a non-null id in the fragment's arguments
     * replaces it.
     */
    public String productId;
    private boolean isSoftwareDoraSupport = false;
    private boolean isHardwareDoraSupport = false;
    private ReconnectHelper settingsController;
    private ViewStub appBarStub;
    private ImageView backIcon;
    private TextView titleView;
    private HwSubTabWidget subTabWidget;
    private ViewPager viewPager;
    private SubTabHelper subTabHelper;
    /**
     * Only onDisconnected acts, closing the screen; the other states are only logged.
     */
    private AccessoryBluetoothDevice.ConnectionListener deviceListener = new AccessoryBluetoothDevice.ConnectionListener() {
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
        setContentView(R.layout.fijilite_activity_touch_setting);
        // Registered with the activity manager here and removed in onDestroy.
        AccessoryActivityManager.getInstance().addActivity(this);
        // Keyed by the device serial read now; onDestroy removes it under the serial read at that
        // time.
        BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), deviceListener);

        settingsController = new ReconnectHelper(this);
        // Must run before initTabs so productId is set when the fragments are created and given it
        // as ARGUMENT_ID.
        readIntentExtras();
        initTabs();
        // Must follow initTabs, which calls initAppBar and so assigns backIcon.
        initDisplayMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the Intent on every resume; tabs already created keep the id they got in
        // onCreate.
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccessoryActivityManager.getInstance().removeActivity(this);
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), deviceListener);
    }

    private void initTabs() {
        subTabWidget = (HwSubTabWidget) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        subTabHelper = new SubTabHelper(this, viewPager, subTabWidget);
        // Type numbers 0 to 3 choose the fragment class in createFragment; only the first tab is
        // added as selected.
        TouchSettingBaseFragment leftClickFragment = TouchSettingBaseFragment.createFragment(this, 0, productId);
        subTabHelper.addTab(subTabWidget.newSubTab(getString(R.string.accessory_walrus_settings_double_click)), leftClickFragment, true);
        TouchSettingBaseFragment rightClickFragment = TouchSettingBaseFragment.createFragment(this, 1, productId);
        subTabHelper.addTab(subTabWidget.newSubTab(getString(R.string.shortcut_longclick)), rightClickFragment, false);
        TouchSettingBaseFragment slideFragment = TouchSettingBaseFragment.createFragment(this, 2, productId);
        subTabHelper.addTab(subTabWidget.newSubTab(getString(R.string.base_touch_setting_slide_title)), slideFragment, false);
        TouchSettingBaseFragment pinchFragment = TouchSettingBaseFragment.createFragment(this, 3, productId);
        subTabHelper.addTab(subTabWidget.newSubTab(getString(R.string.fijilite_pinch)), pinchFragment, false);
        initAppBar();
    }

    private void initAppBar() {
        // The navigation icon sits in a ViewStub that is inflated here; a ViewStub can be inflated
        // only once, so this runs only from onCreate.
        appBarStub = findViewById(R.id.hero_touch_setting_appbar).findViewById(R.id.hwappbarpattern_navigation_icon_container);
        View view = appBarStub.inflate();
        backIcon = view.findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.hero_touch_setting_appbar).findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.accessory_touch_setting);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("productId");
            LogUtils.logDebug(TAG, "prodId = " + productId);
            // Both flags default to false when the extra is missing.
            isSoftwareDoraSupport = intent.getBooleanExtra("isSoftwareDoraSupport", false);
            isHardwareDoraSupport = intent.getBooleanExtra("isHardwareDoraSupport", false);
            LogUtils.logDebug(TAG, "isSoftwareDoraSupport = " + isSoftwareDoraSupport);
            LogUtils.logDebug(TAG, "isHardwareDoraSupport = " + isHardwareDoraSupport);
        }
    }

    public void initDisplayMode(){
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared with the tab fragments through TouchSettingBaseFragment.getController.
     */
    public ReconnectHelper getController() {
        return settingsController;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onEvent(EventMessage eventMessage) {
        // Non-zero codes go to the base handling; a code 0 event finishes the screen only when its
        // data is the Integer 0 and is otherwise ignored.
        if (eventMessage.getCode() != 0) {
            super.onEvent(eventMessage);
        } else if ((Integer) eventMessage.getData() == 0) {
            finish();
        }
    }
}
