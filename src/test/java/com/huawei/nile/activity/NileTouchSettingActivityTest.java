/*
 * Opens the Nile touch settings for a connected FakeHeadset and picks the "none" long-press
 * option. It checks that the headset stored 255 in the left slot, then destroys the activity and
 * opens a new one that must show "none" again from the headset's value alone.
 */
package com.huawei.nile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.nile.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Nile touch settings against the headset stand-in: the left earbud's long press set to "none" is
 * held by the headset and shown again on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class NileTouchSettingActivityTest {
    /**
     * setup() returns a resumed controller, so views can be looked up right away.
     */
    private static ActivityController<NileTouchSettingActivity> open(String mac) {
        Intent intent = new Intent().putExtra("mac", mac).putExtra("productId", "ZA04");
        return Robolectric.buildActivity(NileTouchSettingActivity.class, intent).setup();
    }

    @Test
    public void setsLongPressAndShowsItAgain() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:11");
        ActivityController<NileTouchSettingActivity> controller = open(headset.mac);
        MultiLayerTextView noiseControl = controller.get().findViewById(R.id.vc_noise_control);
        MultiLayerTextView none = controller.get().findViewById(R.id.vc_no_function);
        // Waiting for the initial checked option ensures the screen has loaded the headset's value
        // before the click.
        assertTrue(FakeHeadset.waitFor(noiseControl::getCheckedState));
        none.performClick();
        // Both states are polled together because the options are exclusive: checking "none" must
        // uncheck noise control.
        assertTrue(FakeHeadset.waitFor(() -> none.getCheckedState() && !noiseControl.getCheckedState()));
        assertEquals(255, headset.longPress[0]);
        // Destroying the first instance leaves the headset as the only place the choice can
        // survive.
        controller.pause().stop().destroy();

        MultiLayerTextView noneAgain = open(headset.mac).get().findViewById(R.id.vc_no_function);
        assertTrue(FakeHeadset.waitFor(noneAgain::getCheckedState));
        headset.disconnect();
    }
}
