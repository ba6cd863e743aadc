/*
 * open() builds HeroTouchSettingActivity for product ZA09 with hardware Dora support on and runs
 * it through setup. pick() clicks the line of the latest dialog that holds a given text. The tests
 * move across tabs 0 to 2, wait for the FakeHeadset fields doubleClick and longPress to change,
 * then destroy the activity and reopen it to see the values read back from the headset.
 */
package com.huawei.hero.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.hero.R;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hero touch settings against the headset stand-in: the left double-tap (next song) and the left
 * hold (none) are picked from the option lists, held by the headset and shown again on reopening.
 * The swipe tab sets nothing (volume swipes are fixed); it shows its picture until the how-to video
 * is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroTouchSettingActivityTest {
    private static ActivityController<HeroTouchSettingActivity> open(String mac) {
        Intent intent = new Intent().putExtra("productId", "ZA09").putExtra("mac", mac)
                .putExtra("isSoftwareDoraSupport", false).putExtra("isHardwareDoraSupport", true);
        return Robolectric.buildActivity(HeroTouchSettingActivity.class, intent).setup();
    }

    /**
     * Taps the line of the open option list whose title is the given text.
     */
    private static void pick(String title) {
        View line = DetailPages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        ((View) line.getParent().getParent()).performClick();
    }


    @Test
    public void setsDoubleTapAndHoldAndShowsThemAgain() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:51");
        ActivityController<HeroTouchSettingActivity> controller = open(headset.mac);
        HeroTouchSettingActivity activity = controller.get();
        // On the double-tap tab the choice sits in multi_view_right_secondarytext, while the hold
        // tab below reads multi_secondary_textView.
        assertTrue(FakeHeadset.waitFor(() -> "Play/Pause".equals(
                TouchTestSupport.text(activity, R.id.hero_left_double_click_rl, R.id.multi_view_right_secondarytext))));
        activity.findViewById(R.id.hero_left_double_click_rl).performClick();
        pick("Next song");
        // Picking Next song makes the headset hold 2 in doubleClick[0].
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[0] == 2));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(FakeHeadset.waitFor(() -> "Noise control".equals(
                TouchTestSupport.text(activity, R.id.ml_left, R.id.multi_secondary_textView))));
        activity.findViewById(R.id.ml_left).performClick();
        pick("None");
        // Picking None makes longPress[0] 255, and the row must show None in the same wait.
        // longPress[1] is expected to stay at 3.
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[0] == 255
                && "None".equals(TouchTestSupport.text(activity, R.id.ml_left, R.id.multi_secondary_textView))));
        assertEquals(3, headset.longPress[1]);

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.mermaid_slide_temp_image_layout) != null));
        // Only visibility is checked, so this passes as long as the image layout is VISIBLE once
        // the swipe tab exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mermaid_slide_temp_image_layout).getVisibility());
        // Destroying the first activity means the reopened one can only get the choices from the
        // headset.
        controller.pause().stop().destroy();

        HeroTouchSettingActivity reopened = open(headset.mac).get();
        assertTrue(FakeHeadset.waitFor(() -> "Next song".equals(
                TouchTestSupport.text(reopened, R.id.hero_left_double_click_rl, R.id.multi_view_right_secondarytext))));
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(FakeHeadset.waitFor(() -> "None".equals(
                TouchTestSupport.text(reopened, R.id.ml_left, R.id.multi_secondary_textView))));
        headset.disconnect();
    }

    /**
     * The headset's device state says a hold can play music: the hold options offer it.
     */
    @Test
    public void holdOffersMusicWhenTheHeadsetPlaysIt() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:52");
        HeroTouchSettingActivity activity = open(headset.mac).get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(FakeHeadset.waitFor(() -> "Noise control".equals(
                TouchTestSupport.text(activity, R.id.ml_left, R.id.multi_secondary_textView))));
        activity.findViewById(R.id.ml_left).performClick();
        // The hold option list must contain a Listening to music line. A missing line comes back
        // as null and fails the assertion.
        assertNotNull(DetailPages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Listening to music"));
        headset.disconnect();
    }
}
