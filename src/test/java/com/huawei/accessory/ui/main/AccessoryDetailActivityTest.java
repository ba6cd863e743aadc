/*
 * Opens the 004O detail page for a FakeHeadset that the installed HostDeviceService keeps under
 * dev-004o, and checks its battery views, the update check button and delete. The battery values
 * come from the headset and are polled with waitFor.
 */
package com.huawei.accessory.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.smartaudioplugin.host.HostDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 004O page against the headset stand-in: battery of the earbuds and the case, a battery
 * report, update check and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryDetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:31");
        HostDeviceService host = HostDeviceService.install();
        host.addDevice("dev-004o", headset.mac, "004O");
        AccessoryDetailActivity page = DetailPages.open(AccessoryDetailActivity.class, "004O", headset.mac, "dev-004o");
        TextView right = page.findViewById(R.id.tabRight).findViewById(R.id.tvValue);
        TextView box = page.findViewById(R.id.tabBox).findViewById(R.id.tvValue);
        // The right earbud's battery starts at 70.
        assertTrue(FakeHeadset.waitFor(() -> "70".contentEquals(right.getText())));

        headset.batteryCase = 20;
        headset.notifyBattery();
        // Only the case's level changed, so only the box view must move to 20.
        assertTrue(FakeHeadset.waitFor(() -> "20".contentEquals(box.getText())));

        page.findViewById(R.id.actionUpdateCheck).performClick();
        assertEquals(AudioOtaCheckActivity.class.getName(), DetailPages.nextStarted().getComponent().getClassName());

        // Device settings must show the headset's firmware, then delete must close the page and
        // drop the device from the host and the app's table.
        DetailPages.showsFirmwareAndDeletes(page, R.id.hwappbarpattern_menu_icon, host, "dev-004o", headset);
        headset.disconnect();
    }
}
