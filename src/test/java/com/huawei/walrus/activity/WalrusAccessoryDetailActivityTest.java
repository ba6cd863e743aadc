package com.huawei.walrus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.smartaudioplugin.host.HostDeviceService;
import com.huawei.walrus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Walrus page (ZA02) against the headset stand-in: each earbud's and the case's battery, a
 * battery report, update check and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class WalrusAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:21");
        HostDeviceService host = HostDeviceService.install();
        host.addDevice("dev-walrus", headset.mac, "ZA02");
        WalrusAccessoryDetailActivity page = DetailPages.open(WalrusAccessoryDetailActivity.class, "ZA02",
            headset.mac, "dev-walrus");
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
        assertFalse(host.devices.containsKey("dev-walrus"));
        assertEquals(0, DetailPages.storedRows(headset.mac));
        headset.disconnect();
    }

    @Test
    public void showsReconnectWhenHeadsetGoneAndReconnects() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:22");
        WalrusAccessoryDetailActivity page = DetailPages.open(WalrusAccessoryDetailActivity.class, "ZA02",
            headset.mac, "dev-walrus2");
        TextView left = page.findViewById(R.id.tabLeft).findViewById(R.id.tvValue);
        TextView reconnect = page.findViewById(R.id.tvConnectionSetting);
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));

        headset.goAway();
        assertTrue(FakeHeadset.waitFor(() -> reconnect.getVisibility() == View.VISIBLE
            && page.getString(R.string.accessory_main_reconnect).contentEquals(reconnect.getText())));
        assertEquals("--", left.getText().toString());

        headset = FakeHeadset.connect(headset.mac);
        reconnect.performClick();
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));
        assertEquals(View.GONE, reconnect.getVisibility());
        headset.disconnect();
    }
}
