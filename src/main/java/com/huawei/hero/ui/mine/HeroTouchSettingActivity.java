/*
 * Hosts the touch gesture settings screen: a sub-tab pager with three HeroBaseSettingsFragment
 * pages built for the productId from the intent. onCreate registers for SPP connection changes on
 * the current device serial, reads the intent extras, builds the tabs and app bar, then asks the
 * headset whether music is supported. Fragments read these flags and the helper through the public
 * getters. The activity finishes on an SPP disconnect, on a tap of the back icon, or on an event
 * with code 0 and data 0. onDestroy undoes the two registrations made in onCreate.
 */
package com.huawei.hero.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice.ConnectionListener;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.widget.hwsubtabview.SubTabHelper;
import com.huawei.hero.R;
import com.huawei.hero.activity.HeroBaseCompatActivity;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public class HeroTouchSettingActivity extends HeroBaseCompatActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Set from the intent before the tabs are built, since each fragment is created with it;
     * onResume reads it again.
     */
    public String productId;

    private static final String TAG = "HeroTouchSettingActivity";

    /**
     * Operation key reported after the gesture guidance page has been started.
     */
    private static final String GESTURE_OPERATE = "06306001";

    /**
     * Appended to deviceId to form the preference key recording that guidance was opened for that
     * device.
     */
    private static final String SHARED_PREF_ALREADY_CLICKED = "ALREADY_CLICKED_GESTURE";
    private ViewPager viewPager;

    private SubTabHelper subTabController;

    private HwSubTabWidget subTabWidget;

    private boolean softwareDoraSupport = false;

    private boolean hardwareDoraSupport = false;

    /**
     * Created in onCreate and handed out through getPagerAdapter; it is not attached to viewPager
     * in this class.
     */
    private ReconnectHelper pagerAdapter;

    /**
     * Stays false until queryDeviceState answers, and also stays false on failure.
     */
    private boolean supportsMusic = false;

    private ImageView navigationIcon;

    private TextView appBarTitle;

    private ViewStub navigationIconStub;

    /**
     * Only a disconnect acts: it finishes the activity; the other callbacks just log.
     */
    private ConnectionListener deviceListener = new ConnectionListener() {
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
        setContentView(R.layout.hero_activity_touch_setting);
        AccessoryActivityManager.getInstance().addActivity(this);
        BluetoothDeviceManager.getInstance().addSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), deviceListener);
        pagerAdapter = new ReconnectHelper(this);
        // readIntentExtras must run before initTabs because the fragments take productId. initTabs
        // builds the app bar that initDisplayMode then uses, so reordering these calls would pass
        // a stale productId or reach a null navigationIcon.
        readIntentExtras();
        initTabs();
        initDisplayMode();
        querySupportMusic();
    }

    private void querySupportMusic() {
        // The result is cast to Integer; 1 means music is supported and any other value means it
        // is not.
        MbbProtocolApi.getInstance().queryDeviceState(
                DeviceInfoManager.getInstance().getDeviceSn(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSupportMusic((Integer) result);
                    }

                    public void handleSupportMusic(Integer value) {
                        supportsMusic = value.intValue() == 1;
                        LogUtils.logDebug(TAG, "onSuccess supportMusic = " + supportsMusic);
                    }

                    @Override
                    public void onFailure(Object obj) {
                        supportsMusic = false;
                        LogUtils.logDebug(TAG, "onFailed supportMusic = false");
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the extras again so the getters follow the current intent; the tabs built in
        // onCreate keep the productId they were made with.
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccessoryActivityManager.getInstance().removeActivity(this);
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(
                DeviceInfoManager.getInstance().getDeviceSn(), deviceListener);
    }

    /**
     * Builds three tabs in order with createFragment arguments 0, 1 and 3; only the first addTab
     * call is passed true.
     */
    private void initTabs() {
        subTabWidget = (HwSubTabWidget) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        subTabController = new SubTabHelper(this, viewPager, subTabWidget);

        // 双击设置
        HeroBaseSettingsFragment doubleTabbedFragment = HeroBaseSettingsFragment
                .createFragment(this, 0, productId);
        subTabController.addTab(
                subTabWidget.newSubTab(getString(R.string.accessory_walrus_settings_double_click)),
                doubleTabbedFragment, true);

        // 长按设置
        HeroBaseSettingsFragment tabbedFragment = HeroBaseSettingsFragment
                .createFragment(this, 1, productId);
        subTabController.addTab(
                subTabWidget.newSubTab(getString(R.string.shortcut_longclick)),
                tabbedFragment, false);

        // 滑动调节
        HeroBaseSettingsFragment defaultTabbedFragment = HeroBaseSettingsFragment
                .createFragment(this, 3, productId);
        subTabController.addTab(
                subTabWidget.newSubTab(getString(R.string.base_touch_setting_slide_title)),
                defaultTabbedFragment, false);
        initAppBar();
    }

    private void initAppBar() {
        navigationIconStub = (ViewStub) findViewById(R.id.hero_touch_setting_appbar)
                .findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // inflate detaches the stub, so this can run only once per view tree.
        navigationIcon = (ImageView) navigationIconStub.inflate()
                .findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        appBarTitle = (TextView) findViewById(R.id.hero_touch_setting_appbar)
                .findViewById(R.id.hwappbarpattern_title);
        appBarTitle.setText(R.string.accessory_touch_setting);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getStringExtra("productId");
            LogUtils.logDebug(TAG, "prodId = " + productId);
            softwareDoraSupport = intent.getBooleanExtra("isSoftwareDoraSupport", false);
            hardwareDoraSupport = intent.getBooleanExtra("isHardwareDoraSupport", false);
            LogUtils.logDebug(TAG, "isSoftwareDoraSupport = " + softwareDoraSupport);
            LogUtils.logDebug(TAG, "isHardwareDoraSupport = " + hardwareDoraSupport);
        }
    }

    /**
     * Only binds the back icon to finish, so initAppBar must already have inflated the icon.
     */
    public void initDisplayMode() {
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public boolean isHardwareDoraSupport() {
        return hardwareDoraSupport;
    }

    public boolean isSoftwareDoraSupport() {
        return softwareDoraSupport;
    }

    public boolean isSupportMusic() {
        return supportsMusic;
    }

    /**
     * 打开手势指导页面
     */
    public void openGestureGuidance() {
        // Empty defaults cover a missing intent; the guidance activity is started with the mac
        // either way.
        String mac = "";
        String deviceId = "";
        Intent intent = getIntent();
        if (intent != null) {
            mac = intent.getStringExtra("mac");
            deviceId = intent.getStringExtra("deviceId");
        }
        Intent gestureIntent = new Intent();
        gestureIntent.putExtra("mac", mac);
        gestureIntent.setClass(this, HeroGestureGuidanceActivity.class);
        startActivity(gestureIntent);
        // Example: an empty deviceId or one shaped like a Bluetooth address returns here, so
        // neither the preference flag nor the report is written.
        if (StringUtils.isEmpty(deviceId) || CommonUtils.isBluetoothAddress(deviceId)) {
            return;
        }
        // Reading before writing means the flag is stored only the first time; later opens just
        // report GESTURE_OPERATE.
        if (!SharedPreferenceUtils.get(deviceId + SHARED_PREF_ALREADY_CLICKED,
                Boolean.valueOf(false)).booleanValue()) {
            SharedPreferenceUtils.put(deviceId + SHARED_PREF_ALREADY_CLICKED, Boolean.valueOf(true));
        }
        BiReporter.appendServiceDate("oper_key", GESTURE_OPERATE);
    }

    /**
     * The three page listener methods are empty implementations.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public ReconnectHelper getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * For code 0 the data is cast to Integer: 0 finishes the activity and any other value is
     * ignored. All other codes go to the base class.
     */
    @Override
    public void onEvent(EventMessage message) {
        if (message.getCode() != 0) {
            super.onEvent(message);
        } else if (((Integer) message.getData()).intValue() == 0) {
            finish();
        }
    }
}
