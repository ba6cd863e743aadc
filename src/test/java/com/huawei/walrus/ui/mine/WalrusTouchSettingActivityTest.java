/*
 * Opens the touch settings page for a headset prepared by TouchTestSupport, clicks option rows,
 * and checks two things: the row checks, through isChecked and option, and the values the headset
 * holds in doubleClick and longPress. The number passed to option and isChecked is the same value
 * the headset stores; for example, clicking option 4 leads to doubleClick[0] == 4. A reopened page
 * is a new activity on the same MAC, so what it shows must come from the headset.
 */
package com.huawei.walrus.ui.mine;

import static com.huawei.touch.TouchTestSupport.isChecked;
import static com.huawei.touch.TouchTestSupport.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.touch.TouchTestSupport;
import com.huawei.walrus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Walrus touch settings against the headset stand-in: double-tap (left) and long press (right)
 * set on the headset and shown again on reopening; a refused double-tap keeps the old choice.
 */
@RunWith(RobolectricTestRunner.class)
public class WalrusTouchSettingActivityTest {
    private static ActivityController<WalrusTouchSettingActivity> open(String mac) {
        // Only mac and productId are passed, and setup runs the activity up to resumed and
        // visible.
        Intent intent = new Intent().putExtra("mac", mac).putExtra("productId", "ZA02");
        return Robolectric.buildActivity(WalrusTouchSettingActivity.class, intent).setup();
    }

    @Test
    public void setsBothTabsAndShowsThemAgain() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:01");
        ActivityController<WalrusTouchSettingActivity> controller = open(headset.mac);
        WalrusTouchSettingActivity activity = controller.get();
        ViewGroup left = activity.findViewById(R.id.ll_double_click_left);
        // Row 1 checked is the headset's starting double tap, read after the page opens.
        assertTrue(FakeHeadset.waitFor(() -> isChecked(left, 1)));
        option(left, 4).performClick();
        assertTrue(FakeHeadset.waitFor(() -> isChecked(left, 4) && !isChecked(left, 1)));
        // The left tab maps to doubleClick[0].
        assertEquals(4, headset.doubleClick[0]);

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        MultiLayerTextView noFunction = activity.findViewById(R.id.vc_no_function);
        // The lambda tests for null before casting, so the poll tolerates the second tab's row not
        // being laid out yet. Noise control checked is the starting long press.
        assertTrue(FakeHeadset.waitFor(() -> activity.findViewById(R.id.vc_noise_control) != null
                && ((MultiLayerTextView) activity.findViewById(R.id.vc_noise_control)).getCheckedState()));
        noFunction.performClick();
        // Choosing no function stores 255 in longPress[1], the right-hand entry.
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[1] == 255 && noFunction.getCheckedState()));
        // The first page is taken all the way to destroyed before a second one is opened on the
        // same MAC.
        controller.pause().stop().destroy();

        WalrusTouchSettingActivity reopened = open(headset.mac).get();
        ViewGroup leftAgain = reopened.findViewById(R.id.ll_double_click_left);
        assertTrue(FakeHeadset.waitFor(() -> isChecked(leftAgain, 4)));
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(FakeHeadset.waitFor(
                () -> ((MultiLayerTextView) reopened.findViewById(R.id.vc_no_function)).getCheckedState()));
        headset.disconnect();
    }

    @Test
    public void refusedDoubleTapKeepsTheOldChoice() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:02");
        // Putting 8 in refused makes the headset reject that double-tap value while accepting
        // others.
        headset.refused.add(8);
        ViewGroup left = open(headset.mac).get().findViewById(R.id.ll_double_click_left);
        assertTrue(FakeHeadset.waitFor(() -> isChecked(left, 1)));
        option(left, 8).performClick();
        // A refusal shows up only as a toast, so the wait is for a toast to appear and its text is
        // checked afterwards.
        assertTrue(FakeHeadset.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Gestures failed. Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(isChecked(left, 1));
        assertFalse(isChecked(left, 8));
        // The headset also still holds 1, so page and headset agree after the refusal.
        assertEquals(1, headset.doubleClick[0]);
        headset.disconnect();
    }

    /**
     * The headset's double tap is a function the list does not hold, so no row is checked; a
     * tap still moves the check once the headset takes it, and the next tap is sent too.
     */
    @Test
    public void firstTapMovesTheCheckWhenNoRowWasChecked() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:03");
        // This is set before the page opens, so the page's first read gets 2, a value that has no
        // row.
        headset.doubleClick[0] = 2;
        ViewGroup left = open(headset.mac).get().findViewById(R.id.ll_double_click_left);
        // The wait is for row 4 to be present and enabled rather than for a check, since no row is
        // checked in this case.
        assertTrue(FakeHeadset.waitFor(() -> option(left, 4) != null && option(left, 4).isEnabled()));
        assertFalse(isChecked(left, 1));
        option(left, 4).performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[0] == 4 && isChecked(left, 4)));
        // A second tap, replacing 4 with 8, shows the page keeps sending after the first change.
        option(left, 8).performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[0] == 8 && isChecked(left, 8)));
        assertFalse(isChecked(left, 4));
        headset.disconnect();
    }
}
