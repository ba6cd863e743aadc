/*
 * Opens the Otter touch settings for a connected FakeHeadset. It changes the left double-tap to
 * option 4 on the first tab and unticks awareness on the press-and-hold tab, then opens a new
 * instance and checks that both changes come back from the headset. TouchTestSupport.option and
 * isChecked address the options of a row by index. The view helper can return null while the hold
 * tab's page is not built, which the polled conditions check first.
 */
package com.huawei.otter.ui.mine;

import static com.huawei.touch.TouchTestSupport.isChecked;
import static com.huawei.touch.TouchTestSupport.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.otter.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Otter touch settings against the headset stand-in: the left double-tap and the noise modes the
 * left press-and-hold cycles through are set on the headset and shown again on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class OtterTouchSettingActivityTest {
    /**
     * setup() returns a resumed controller; only productId and mac are passed.
     */
    private static ActivityController<OtterTouchSettingActivity> open(String mac) {
        Intent intent = new Intent().putExtra("productId", "ZA08").putExtra("mac", mac);
        return Robolectric.buildActivity(OtterTouchSettingActivity.class, intent).setup();
    }

    /**
     * The generic findViewById infers MultiLayerTextView and yields null while the view is absent.
     */
    private static MultiLayerTextView view(OtterTouchSettingActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void setsBothTabsAndShowsThemAgain() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:21");
        // Seeds the left long-press slot before the screen opens, as the settings screen reads it
        // on load.
        headset.longPress[0] = 10;
        ActivityController<OtterTouchSettingActivity> controller = open(headset.mac);
        OtterTouchSettingActivity activity = controller.get();
        ViewGroup left = activity.findViewById(R.id.ll_double_click_left);
        // Option 1 of the left double-tap row starts checked.
        assertTrue(FakeHeadset.waitFor(() -> isChecked(left, 1)));
        option(left, 4).performClick();
        // The headset's left double-tap slot must take the index of the option that was tapped.
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[0] == 4 && isChecked(left, 4)));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Mode 2 cycles through all three; unticking awareness leaves noise cancelling and off (1).
        assertTrue(FakeHeadset.waitFor(() -> view(activity, R.id.sc_hear_through) != null
                && view(activity, R.id.sc_hear_through).getCheckedState()));
        view(activity, R.id.sc_hear_through).performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseControl[0] == 1
                && !view(activity, R.id.sc_hear_through).getCheckedState()));
        // The right earbud's noise cycle stays at 2; only index 0 changed.
        assertEquals(2, headset.noiseControl[1]);
        controller.pause().stop().destroy();

        OtterTouchSettingActivity reopened = open(headset.mac).get();
        ViewGroup leftAgain = reopened.findViewById(R.id.ll_double_click_left);
        // Must come from the headset, since the first instance was destroyed.
        assertTrue(FakeHeadset.waitFor(() -> isChecked(leftAgain, 4)));
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Noise control must be the hold function, with cancelling and off ticked and awareness
        // unticked: the mode 1 that was written.
        assertTrue(FakeHeadset.waitFor(() -> view(reopened, R.id.sc_denoise) != null
                && view(reopened, R.id.vc_noise_control).getCheckedState()
                && view(reopened, R.id.sc_denoise).getCheckedState()
                && view(reopened, R.id.sc_denoise_close).getCheckedState()
                && !view(reopened, R.id.sc_hear_through).getCheckedState()));
        headset.disconnect();
    }
}
