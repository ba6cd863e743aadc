package com.huawei.accessory.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
     * Confirms the dialog showing now with its button of this text.
     */
    public static void confirm(String button) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Stores the device's row as the app does once it read the headset's info (cacheToDb), which
     * the stand-in cannot answer (see the report: the device info command has no ids).
     */
    public static void storeDevice(String mac) {
        MainPresenter presenter = new MainPresenter(null);
        presenter.setDeviceAddress(mac);
        presenter.cacheToDb("SN0123456789", mac, "T0001");
        assertTrue(storedRows(mac) == 1);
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

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
