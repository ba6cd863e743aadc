/*
 * Opens RocTouchSettingActivity through a helper that passes the MAC and product id. It changes
 * the left press-and-hold choice and checks it on the FakeHeadset's longPress array, then switches
 * the pager to the swipe tab. Next it fully closes the activity and opens a new one on the same
 * FakeHeadset. Since the second activity shares nothing else with the first, the checked option it
 * shows must come back from the headset.
 */
package com.huawei.roc.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.roc.R;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Roc touch settings against the headset stand-in: the left press-and-hold set to "add to
 * favourites" is held by the headset and shown again on reopening. The swipe tab sets nothing (the
 * swipes are fixed); it shows its picture until the how-to video is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RocTouchSettingActivityTest {
    /**
     * The intent has no component, because buildActivity supplies the class. setup runs create,
     * start and resume.
     */
    private static ActivityController<RocTouchSettingActivity> open(String mac) {
        Intent intent = new Intent().putExtra("mac", mac).putExtra("productId", "ZA06");
        return Robolectric.buildActivity(RocTouchSettingActivity.class, intent).setup();
    }

    @Test
    public void setsPressAndHoldAndShowsItAgain() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:31");
        // Entry 0 starts at 0, which the page shows as the voice assistant option checked.
        headset.longPress[0] = 0;
        ActivityController<RocTouchSettingActivity> controller = open(headset.mac);
        RocTouchSettingActivity activity = controller.get();
        MultiLayerTextView assistant = activity.findViewById(R.id.roc_voice_assistant_subcheck);
        MultiLayerTextView favourites = activity.findViewById(R.id.roc_collect_music_subcheck);
        assertTrue(FakeHeadset.waitFor(assistant::getCheckedState));
        favourites.performClick();
        // The options are exclusive: the new choice becomes checked and the earlier one is
        // cleared.
        assertTrue(FakeHeadset.waitFor(() -> favourites.getCheckedState() && !assistant.getCheckedState()));
        // 13 is the value the headset holds in entry 0 once favourites is chosen.
        assertEquals(13, headset.longPress[0]);

        ((ViewPager) activity.findViewById(R.id.roc_touch_view_pager)).setCurrentItem(1);
        // The swipe tab's views exist only after the pager reaches that tab, hence the wait for
        // the layout.
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.roc_slide_temp_image_layout) != null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roc_slide_temp_image_layout).getVisibility());
        // Pausing, stopping and destroying ends the first activity, so the reopened one starts
        // fresh.
        controller.pause().stop().destroy();

        MultiLayerTextView favouritesAgain = open(headset.mac).get().findViewById(R.id.roc_collect_music_subcheck);
        // Waiting is needed because the checked state of the new activity arrives from the
        // headset, not at creation.
        assertTrue(FakeHeadset.waitFor(favouritesAgain::getCheckedState));
        headset.disconnect();
    }
}
