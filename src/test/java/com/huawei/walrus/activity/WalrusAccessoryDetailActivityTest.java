package com.huawei.walrus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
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
        DetailPages.showsHeadsetAndDeletesDevice(WalrusAccessoryDetailActivity.class, "ZA02", "00:11:22:33:55:21");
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
