/*
 * open() builds FijiLiteTouchSettingActivity for product ZA0F with both Dora flags false and runs
 * it through setup. pick() clicks a line in the most recent dialog, and row() returns a row as a
 * MultiLayerTextView. The tests switch ViewPager tabs and wait until a tab's views exist before
 * clicking. Choices are held in the FakeHeadset fields doubleClick, slide and pinch, so a reopened
 * activity must show what the headset reports. The refused list makes the headset turn a change
 * down.
 */
package com.huawei.fijilite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.fijilite.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * FijiLite touch settings against the headset stand-in: the left earbud's double tap, slide and
 * pinch are set and held by the headset; the hold tab only shows its title. On reopening each tab
 * shows the choice the headset reports. A refused pinch leaves the old choice checked.
 */
@RunWith(RobolectricTestRunner.class)
public class FijiLiteTouchSettingActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so the returned controller can
     * later pause, stop and destroy it.
     */
    private static ActivityController<FijiLiteTouchSettingActivity> open(String mac) {
        Intent intent = new Intent().putExtra("productId", "ZA0F").putExtra("mac", mac)
                .putExtra("isSoftwareDoraSupport", false).putExtra("isHardwareDoraSupport", false)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return Robolectric.buildActivity(FijiLiteTouchSettingActivity.class, intent).setup();
    }

    /**
     * Taps the line of the open option list whose title is the given text.
     */
    private static void pick(String title) {
        // find returns the view holding the title text, which need not be clickable itself. The
        // loop climbs to the nearest ancestor with a click listener, so the title must sit inside
        // a clickable line or the climb runs past the root of the view tree.
        View line = DetailPages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        while (!line.hasOnClickListeners()) {
            line = (View) line.getParent();
        }
        line.performClick();
    }


    private static MultiLayerTextView row(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void setsEachTabForTheLeftEarbud() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:5F:01");
        ActivityController<FijiLiteTouchSettingActivity> controller = open(headset.mac);
        FijiLiteTouchSettingActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Play/Pause is the double-tap choice the headset reports before anything is set.
        assertTrue(FakeHeadset.waitFor(() -> "Play/Pause".equals(
                TouchTestSupport.text(activity, R.id.hero_left_double_click_rl, R.id.multi_secondary_textView))));
        row(activity, R.id.hero_left_double_click_rl).performClick();
        pick("Wake up voice assistant");
        // Picking the voice assistant writes 0 into doubleClick[0], and doubleClick[1] is expected
        // to hold 1 afterwards.
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[0] == 0));
        assertEquals(1, headset.doubleClick[1]);

        pager.setCurrentItem(1);
        // Views of a tab may not exist until it is selected, so each tab switch waits for one of
        // its views before using it.
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.hero_shortcut_incall_hold_subhead) != null));
        assertEquals("Incoming calls",
                TouchTestSupport.text(activity, R.id.hero_shortcut_incall_hold_subhead, R.id.tv_subheader_title));

        pager.setCurrentItem(2);
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.hero_left_slid_click_rl) != null));
        row(activity, R.id.hero_left_slid_click_rl).performClick();
        pick("Swipe back and forth on the stem to adjust the volume");
        assertTrue(FakeHeadset.waitFor(() -> headset.slide[0] == 1));
        // The row's right-hand text must show the new swipe choice as well as the headset holding
        // slide[0] == 1.
        assertEquals("Swipe back and forth on the stem to adjust the volume",
                TouchTestSupport.text(activity, R.id.hero_left_slid_click_rl, R.id.multi_view_right_secondarytext));

        pager.setCurrentItem(3);
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.left_voice_memos) != null));
        row(activity, R.id.left_voice_memos).performClick();
        // Both conditions share one wait: the headset must hold the value and the row must be
        // checked.
        assertTrue(FakeHeadset.waitFor(() -> headset.pinch[0] == 1 && row(activity, R.id.left_voice_memos).getCheckedState()));
        // The first activity is destroyed so the reopened one can only learn the choices from the
        // headset.
        controller.pause().stop().destroy();

        FijiLiteTouchSettingActivity reopened = open(headset.mac).get();
        assertTrue(FakeHeadset.waitFor(() -> "Wake up voice assistant".equals(
                TouchTestSupport.text(reopened, R.id.hero_left_double_click_rl, R.id.multi_secondary_textView))));
        ViewPager pagerAgain = reopened.findViewById(R.id.view_pager);
        // Moving to tab 2 and then to tab 3 brings the slide row and the pinch rows into being,
        // and the single wait below needs views from both tabs.
        pagerAgain.setCurrentItem(2);
        pagerAgain.setCurrentItem(3);
        assertTrue(FakeHeadset.waitFor(() -> reopened.findViewById(R.id.left_voice_memos) != null
                && row(reopened, R.id.left_voice_memos).getCheckedState()
                && "Swipe back and forth on the stem to adjust the volume".equals(TouchTestSupport.text(reopened,
                        R.id.hero_left_slid_click_rl, R.id.multi_view_right_secondarytext))));
        headset.disconnect();
    }

    @Test
    public void refusedPinchKeepsTheOldChoice() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:5F:02");
        // Adding 1 to refused is what makes the headset turn down the pinch change later in this
        // test.
        headset.refused.add(1);
        FijiLiteTouchSettingActivity activity = open(headset.mac).get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.left_no) != null));
        row(activity, R.id.left_no).performClick();
        assertTrue(FakeHeadset.waitFor(() -> row(activity, R.id.left_no).getCheckedState()));
        // Once the no-action row is checked the headset's pinch[0] holds 0xE1, and it must still
        // hold 0xE1 at the end.
        assertEquals(0xE1, headset.pinch[0]);

        row(activity, R.id.left_voice_memos).performClick();
        // This waits until the headset has received a five-byte frame with the given leading bytes
        // and a last byte of 1. That is the value a successful voice-memo pick stores in pinch[0]
        // in the other test, so the change was sent before it was refused.
        assertTrue(FakeHeadset.waitFor(() -> headset.received.stream()
                .anyMatch(d -> d.length == 5 && d[0] == 0x2b && d[1] == 0x20 && d[4] == 1)));
        // A condition that is never true makes waitFor run to its timeout, giving a late answer
        // time to reach the page. Its result is ignored on purpose.
        FakeHeadset.waitFor(() -> false);
        assertTrue(row(activity, R.id.left_no).getCheckedState());
        assertFalse(row(activity, R.id.left_voice_memos).getCheckedState());
        assertEquals(0xE1, headset.pinch[0]);
        headset.disconnect();
    }
}
