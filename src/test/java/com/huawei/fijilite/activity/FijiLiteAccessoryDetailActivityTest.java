/*
 * Starts FijiLiteAccessoryDetailActivity from an intent that names it only by a class-name string,
 * first checking that the package manager resolves that name. It then follows the battery label
 * through its first value and a pushed update, and reads the connection state label.
 */
package com.huawei.fijilite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.fijilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FijiLite page has no productId route: the host starts it by its class name.
 */
@RunWith(RobolectricTestRunner.class)
public class FijiLiteAccessoryDetailActivityTest {
    @Test
    public void hostStartsPageByNameAndItShowsTheLowestBattery() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:01");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, "com.huawei.fijilite.activity.FijiLiteAccessoryDetailActivity")
            .putExtra("mac", headset.mac).putExtra("deviceId", "dev-fiji");
        // A non-null resolve shows the name string matches a declared activity, so renaming or
        // moving the class would make this fail.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        FijiLiteAccessoryDetailActivity page =
            Robolectric.buildActivity(FijiLiteAccessoryDetailActivity.class, intent).setup().get();
        TextView battery = page.findViewById(R.id.battery_percentage);
        // The label must be shown as well as hold 70, so a correct value in a hidden view does not
        // pass.
        assertTrue(FakeHeadset.waitFor(() -> battery.isShown() && "70".contentEquals(battery.getText())));
        TextView state = page.findViewById(R.id.tvConnectionState);
        assertEquals(page.getString(R.string.accessory_connected), state.getText().toString());

        // Setting batteryLeft to 40 only takes effect on the page once notifyBattery sends it.
        headset.batteryLeft = 40;
        headset.notifyBattery();
        assertTrue(FakeHeadset.waitFor(() -> "40".contentEquals(battery.getText())));
        headset.disconnect();
    }
}
