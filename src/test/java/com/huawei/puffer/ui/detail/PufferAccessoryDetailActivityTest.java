package com.huawei.puffer.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.smartaudioplugin.host.HostDeviceService;
import com.huawei.puffer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Puffer page (ZAA1) against the headset stand-in: each earbud's and the case's battery, a
 * battery report, update check and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PufferAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:41");
        HostDeviceService host = HostDeviceService.install();
        host.addDevice("dev-puffer", headset.mac, "ZAA1");
        PufferAccessoryDetailActivity page = DetailPages.open(PufferAccessoryDetailActivity.class, "ZAA1",
            headset.mac, "dev-puffer");
        DetailPages.storeDevice(headset.mac);
        TextView left = page.findViewById(R.id.tabLeft).findViewById(R.id.tvValue);
        TextView box = page.findViewById(R.id.tabBox).findViewById(R.id.tvValue);
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));
        assertEquals("50", box.getText().toString());

        headset.batteryLeft = 35;
        headset.notifyBattery();
        assertTrue(FakeHeadset.waitFor(() -> "35".contentEquals(left.getText())));

        page.findViewById(R.id.actionUpdateCheck).performClick();
        assertEquals(AudioOtaCheckActivity.class.getName(), DetailPages.nextStarted().getComponent().getClassName());

        DetailPages.menuItem(page.findViewById(R.id.hwappbarpattern_menu_icon), R.id.accessoryDeviceDelete);
        DetailPages.confirm(page.getString(R.string.accessory_audio_delete));
        assertTrue(FakeHeadset.waitFor(page::isFinishing));
        assertFalse(host.devices.containsKey("dev-puffer"));
        assertEquals(0, DetailPages.storedRows(headset.mac));
        headset.disconnect();
    }
}
