package com.huawei.nile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.nile.R;
import com.huawei.nile.ui.view.SubCheck;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Nile noise control screen against the headset stand-in: adding awareness to the long-press
 * cycle of noise cancelling and off sets all three on the headset.
 */
@RunWith(RobolectricTestRunner.class)
public class NileNoiceControlActivityTest {
    @Test
    public void tappingAwarenessAddsItToTheHeadsetsCycle() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:21");
        NileNoiceControlActivity page = Robolectric.buildActivity(NileNoiceControlActivity.class).setup().get();
        SubCheck awareness = page.findViewById(R.id.sc_hear_through);
        SubCheck denoise = page.findViewById(R.id.sc_denoise);
        // the stand-in's cycle is 3: noise cancelling and off, so only awareness can be tapped
        assertTrue(FakeHeadset.waitFor(awareness::isEnabled));

        awareness.performClick();
        assertTrue(FakeHeadset.waitFor(awareness::getChecked));
        assertEquals(5, headset.longPress[0]);
        assertTrue(denoise.isEnabled());
        headset.disconnect();
    }
}
