/*
 * Builds PufferTouchSettingActivity from an intent that carries a product id and the MAC of a
 * FakeHeadset connected through TouchTestSupport. It then moves the pager to its second tab and
 * waits for the noise-control options to show the headset's state. Finally it clicks hear-through
 * and checks two things: the value the headset now holds for its hold setting, and which options
 * are checked on screen.
 */
package com.huawei.puffer.ui.setting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.touch.TouchTestSupport;
import com.huawei.walrus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Puffer touch settings, opened as the Puffer page opens them, against the headset stand-in:
 * adding hear-through to the press-and-hold noise cycle sends the code of all three modes (5).
 */
@RunWith(RobolectricTestRunner.class)
public class PufferTouchSettingActivityTest {
    @Test
    public void addsHearThroughToTheHoldCycle() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:56:01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PufferTouchSettingActivity.class);
        // NEW_TASK is needed for an intent built on the application context rather than on an
        // activity. SINGLE_TOP is set together with it on the same intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("productId", "ZAA1");
        intent.putExtra("mac", headset.mac);
        PufferTouchSettingActivity activity = Robolectric.buildActivity(PufferTouchSettingActivity.class, intent)
                .setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The denoise option is looked up only after the second tab is selected. The wait
        // therefore covers both the view existing and its checked state arriving.
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.sc_denoise) != null
                && ((MultiLayerTextView) activity.findViewById(R.id.sc_denoise)).getCheckedState()));
        MultiLayerTextView hearThrough = activity.findViewById(R.id.sc_hear_through);
        hearThrough.performClick();
        // Only entry 1 of longPress is checked here. The wait ends when the headset value and the
        // checked option both agree.
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[1] == 5 && hearThrough.getCheckedState()));
        // The off option stays checked alongside the two others after the click.
        assertTrue(((MultiLayerTextView) activity.findViewById(R.id.sc_denoise_close)).getCheckedState());
        headset.disconnect();
    }
}
