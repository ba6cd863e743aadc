package com.huawei.accessory.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.setting.SettingActivity;
import com.huawei.smartaudioplugin.host.HostDeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Test helper for the detail pages: opens a page as the host does (MainActivity with productId,
 * mac and the device id the host keeps, then the page MainActivity starts), and taps through it.
 */
public final class DetailPages {
    private DetailPages() {
    }

    /**
     * Opens the page with the intent MainActivity sends it (MainActivity itself imports every
     * product's page and builds only once all of them do): the host's extras productId, mac,
     * deviceId and registered, plus TEST=false.
     */
    public static <T extends Activity> T open(Class<T> page, String productId, String mac, String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
            .putExtra("productId", productId).putExtra("mac", mac)
            .putExtra("deviceId", deviceId).putExtra("registered", true).putExtra("TEST", false);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Waits for the left earbud's battery that the headset reports, then picks noise cancelling on
     * the page's noise control and waits for the headset to take it.
     */
    public static void setsNoiseCancelling(FragmentActivity page, FakeHeadset headset) {
        TextView left = page.findViewById(R.id.tabLeft).findViewById(R.id.tvValue);
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));

        AncFragment anc = (AncFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View cancelling = anc.getView().findViewById(R.id.btn_only_noise_control);
        assertTrue(FakeHeadset.waitFor(cancelling::isClickable));
        cancelling.performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseMode == 1));
    }

    /**
     * Taps the page's touch settings, settings and update check buttons, each opening its screen.
     */
    public static void opensScreens(Activity page, Class<?> touchSetting) {
        opens(page, R.id.actionTouchSetting, touchSetting);
        opens(page, R.id.actionSetting, SettingActivity.class);
        opens(page, R.id.actionUpdateCheck, AudioOtaCheckActivity.class);
    }

    /**
     * Taps the button and checks the screen it starts.
     */
    public static void opens(Activity page, int button, Class<?> screen) {
        page.findViewById(button).performClick();
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Opens the page of a connected headset that the host keeps: each earbud's and the case's
     * battery, a battery report, update check, then delete, after which the page closes and
     * neither the host nor the app's device table keeps the device.
     */
    public static void showsHeadsetAndDeletesDevice(Class<? extends Activity> pageClass, String productId,
        String mac) {
        FakeHeadset headset = FakeHeadset.connect(mac);
        HostDeviceService host = HostDeviceService.install();
        String deviceId = "dev-" + productId;
        host.addDevice(deviceId, mac, productId);
        Activity page = open(pageClass, productId, mac, deviceId);
        TextView left = page.findViewById(R.id.tabLeft).findViewById(R.id.tvValue);
        TextView box = page.findViewById(R.id.tabBox).findViewById(R.id.tvValue);
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));
        assertEquals("50", box.getText().toString());

        headset.batteryLeft = 35;
        headset.notifyBattery();
        assertTrue(FakeHeadset.waitFor(() -> "35".contentEquals(left.getText())));

        opens(page, R.id.actionUpdateCheck, AudioOtaCheckActivity.class);
        showsFirmwareAndDeletes(page, R.id.hwappbarpattern_menu_icon, host, deviceId, headset);
        headset.disconnect();
    }

    /**
     * Through the page's ⋮ menu: device settings get the headset's firmware, then delete, after
     * which the page closes and neither the host nor the app's device table keeps the device.
     */
    public static void showsFirmwareAndDeletes(Activity page, int menuIconId, HostDeviceService host,
        String deviceId, FakeHeadset headset) {
        showsFirmware(page, menuIconId, R.id.tvDeviceSet, headset);
        menuItem(page.findViewById(menuIconId), R.id.accessoryDeviceDelete);
        confirm(page.getString(R.string.accessory_audio_delete));
        assertTrue(FakeHeadset.waitFor(page::isFinishing));
        assertFalse(host.devices.containsKey(deviceId));
        assertEquals(0, storedRows(headset.mac));
    }

    /**
     * Taps the view showing this text under the root (or its clickable parent).
     */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view with text " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Opens the page's ⋮ menu with the given icon and taps the item with this id.
     */
    public static void menuItem(View menuIcon, int itemId) {
        menuIcon.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(itemId).performClick();
    }

    /**
     * Waits for the page to store the device's row from the headset's info, then taps the device
     * settings item of its ⋮ menu: the host's settings screen gets the headset's firmware version.
     */
    public static void showsFirmware(Activity page, int menuIcon, int itemId, FakeHeadset headset) {
        assertTrue(FakeHeadset.waitFor(() -> storedRows(headset.mac) == 1));
        menuItem(page.findViewById(menuIcon), itemId);
        assertEquals(headset.firmware, nextStarted().getStringExtra("FirmwareVersion"));
    }

    /**
     * Confirms the dialog showing now with its button of this text.
     */
    public static void confirm(String button) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    private static final ComponentName FIND_MY_PHONE = new ComponentName("com.huawei.android.findmyphone",
        "com.huawei.android.findmyphone.ui.MainActivity");

    /**
     * EMUI 11 with the find my phone app installed, as the pages check for it.
     */
    public static void installFindMyPhone() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_11.0.0");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(FIND_MY_PHONE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(FIND_MY_PHONE, filter);
    }

    /**
     * The activity started next is the find my phone app's.
     */
    public static void startedFindMyPhone() {
        Intent started = nextStarted();
        assertEquals(FIND_MY_PHONE.getPackageName(), started.getPackage());
        assertEquals(FIND_MY_PHONE.getClassName(), RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    /**
     * The page of a headset not connected: the reconnect label shows, the state label says not
     * connected and the given battery view is hidden.
     */
    public static void showsReconnect(Activity page, int batteryViewId) {
        TextView reconnect = page.findViewById(R.id.tvConnectionSetting);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals(page.getString(R.string.accessory_main_reconnect), reconnect.getText().toString());
        assertEquals(page.getString(R.string.accessory_not_connected),
            ((TextView) page.findViewById(R.id.tvConnectionState)).getText().toString());
        assertEquals(View.GONE, page.findViewById(batteryViewId).getVisibility());
    }

    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Rows the app keeps for this device in its device table.
     */
    public static int storedRows(String mac) {
        String key = CacheManager.getInstance().getAesKey(mac);
        if (key == null) {
            return 0;
        }
        java.util.List rows = new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext())
            .query(AccessoryDbHelper.TABLE_NAME, new DeviceInfoFilter(), "mac", key);
        return rows == null ? 0 : rows.size();
    }

    /**
     * The first view under this one showing exactly this text, or null.
     */
    public static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * The first view under this one (itself included) that passes the test, or null.
     */
    public static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
