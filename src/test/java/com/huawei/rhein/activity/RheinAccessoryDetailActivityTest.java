/*
 * Installs a HostDeviceService and registers a connected FakeHeadset with it under a device id. It
 * then opens RheinAccessoryDetailActivity through DetailPages with the product id, MAC and that
 * same device id, and goes through battery, update check and delete in turn. The battery label is
 * checked twice: once for the first value, and again after batteryLeft changes and is pushed, so
 * the page must follow the headset live. DetailPages.showsFirmwareAndDeletes ends the test against
 * the same host entry.
 */
package com.huawei.rhein.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.rhein.R;
import com.huawei.smartaudioplugin.host.HostDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The neckband page (ZAA2) against the headset stand-in: battery, battery report, update check and
 * delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RheinAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:01");
        HostDeviceService host = HostDeviceService.install();
        host.addDevice("dev-rhein", headset.mac, "ZAA2");
        RheinAccessoryDetailActivity page = DetailPages.open(RheinAccessoryDetailActivity.class, "ZAA2",
            headset.mac, "dev-rhein");
        TextView battery = page.findViewById(R.id.tvChargeValue);
        // The label holds the bare number, with no percent sign, so contentEquals compares the
        // exact text.
        assertTrue(FakeHeadset.waitFor(() -> "70".contentEquals(battery.getText())));

        headset.batteryLeft = 35;
        // notifyBattery follows the field change so that the page receives 35 in place of the
        // earlier 70.
        headset.notifyBattery();
        assertTrue(FakeHeadset.waitFor(() -> "35".contentEquals(battery.getText())));

        page.findViewById(R.id.actionUpdateCheck).performClick();
        // The click is checked through the next started intent, not through a visible screen.
        Intent check = DetailPages.nextStarted();
        assertEquals(AudioOtaCheckActivity.class.getName(), check.getComponent().getClassName());
        // The update check receives the headset's MAC as its mac extra.
        assertEquals(headset.mac, check.getStringExtra("mac"));

        DetailPages.showsFirmwareAndDeletes(page, R.id.hwappbarpattern_menu_icon, host, "dev-rhein", headset);
        headset.disconnect();
    }

}
