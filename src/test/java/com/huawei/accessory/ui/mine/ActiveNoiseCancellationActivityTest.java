/*
 * Opens ActiveNoiseCancellationActivity with no intent extras while a FakeHeadset is already
 * connected. It checks that tapping the switch turns noise cancelling on in the headset.
 */
package com.huawei.accessory.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckedTextView;

import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older noise cancellation page against the headset stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveNoiseCancellationActivityTest {
    @Test
    public void switchTurnsNoiseCancellingOnInTheHeadsetAndShowsTheLevelRing() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:56:01");
        ActiveNoiseCancellationActivity page =
                Robolectric.buildActivity(ActiveNoiseCancellationActivity.class).setup().get();
        CheckedTextView ancSwitch = page.findViewById(R.id.ancNewState);

        // The switch is polled rather than read at once, since the tap's result reaches it later.
        ancSwitch.performClick();
        assertTrue(FakeHeadset.waitFor(ancSwitch::isChecked));
        assertEquals(1, headset.noiseMode);
        // After the headset takes mode 1, the level ring view is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ancOpen).getVisibility());
        headset.disconnect();
    }
}
