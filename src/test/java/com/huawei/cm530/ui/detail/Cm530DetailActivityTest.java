/*
 * Opens Cm530DetailActivity through DetailPages.open for product ZA01 against a FakeHeadset at a
 * given MAC. Each check waits with FakeHeadset.waitFor until the page shows the headset's state.
 * One test registers the device with HostDeviceService so the shared
 * DetailPages.showsFirmwareAndDeletes check can delete it. The other test has no host and follows
 * the connection labels through goAway and a reconnect. Each test uses its own MAC and device id.
 */
package com.huawei.cm530.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.cm530.R;
import com.huawei.smartaudioplugin.host.HostDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CM530 page (ZA01) against the headset stand-in: battery, battery report, update check and
 * delete.
 */
@RunWith(RobolectricTestRunner.class)
public class Cm530DetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:11");
        HostDeviceService host = HostDeviceService.install();
        host.addDevice("dev-cm530", headset.mac, "ZA01");
        Cm530DetailActivity page = DetailPages.open(Cm530DetailActivity.class, "ZA01", headset.mac, "dev-cm530");
        TextView battery = page.findViewById(R.id.tv_lute_battery);
        // 80 is the left battery level the headset reports on connecting, checked before any
        // change.
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(battery.getText())));

        headset.batteryLeft = 45;
        // Only after notifyBattery sends the new level of 45 is the label expected to change.
        headset.notifyBattery();
        assertTrue(FakeHeadset.waitFor(() -> "45".contentEquals(battery.getText())));

        page.findViewById(R.id.actionUpdateCheck).performClick();
        // nextStarted gives the intent the page started, which here must point at the update check
        // screen.
        assertEquals(AudioOtaCheckActivity.class.getName(), DetailPages.nextStarted().getComponent().getClassName());

        DetailPages.showsFirmwareAndDeletes(page, R.id.menuMore, host, "dev-cm530", headset);
        headset.disconnect();
    }

    @Test
    public void connectionLabelsFollowTheHeadset() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:12");
        Cm530DetailActivity page = DetailPages.open(Cm530DetailActivity.class, "ZA01", headset.mac, "dev-cm530b");
        TextView state = page.findViewById(R.id.tvConnectionState);
        TextView setting = page.findViewById(R.id.tvConnectionSetting);
        assertTrue(FakeHeadset.waitFor(() -> page.getString(R.string.accessory_connected).contentEquals(state.getText())));
        // While the headset is connected the connection setting label is empty.
        assertEquals("", setting.getText().toString());

        headset.goAway();
        assertTrue(FakeHeadset.waitFor(
            () -> page.getString(R.string.accessory_not_connected).contentEquals(state.getText())));
        assertEquals(page.getString(R.string.accessory_main_reconnect), setting.getText().toString());

        // A new FakeHeadset at the same MAC stands in for the one that went away. The click on the
        // reconnect label is what must bring the state back to connected.
        headset = FakeHeadset.connect(headset.mac);
        setting.performClick();
        assertTrue(FakeHeadset.waitFor(() -> page.getString(R.string.accessory_connected).contentEquals(state.getText())));
        headset.disconnect();
    }
}
