/*
 * Drives the Mermaid touch settings screen and its press-and-hold detail screen against a
 * FakeHeadset whose arrays the test both seeds and reads back. open builds the settings activity
 * for a MAC, and leftHoldLabel and checked read the rows that the assertions poll through
 * FakeHeadset.waitFor. The single test goes from the tap tab to the hold tab, into the left
 * earbud's detail screen and back out. It then builds a fresh settings activity. Both controllers
 * are destroyed before that, so the label shown on reopening can only come from what the headset
 * kept.
 */
package com.huawei.mermaid.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.mermaid.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Mermaid touch settings against the headset stand-in. The tap and swipe tabs set nothing (their
 * gestures are fixed, they show how-tos); the press-and-hold tab opens the left earbud's page,
 * where the hold is set to the voice assistant and "off" is taken out of the noise modes it
 * cycles through. The headset holds both, and the tab shows the new function on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class MermaidTouchSettingActivityTest {
    /**
     * The screen reads productId, mac and an empty deviceId; setup() runs create, start and
     * resume, so the views exist when it returns.
     */
    private static ActivityController<MermaidTouchSettingActivity> open(String mac) {
        Intent intent = new Intent().putExtra("productId", "ZA07").putExtra("mac", mac).putExtra("deviceId", "");
        return Robolectric.buildActivity(MermaidTouchSettingActivity.class, intent).setup();
    }

    /**
     * Returns an empty string while the left hold row is not in the view tree (the hold tab's page
     * may not be built yet), so a polled comparison stays false instead of throwing.
     */
    private static String leftHoldLabel(Activity activity) {
        View row = activity.findViewById(R.id.ll_hold_left_headset);
        return row == null ? "" : ((TextView) row.findViewById(R.id.multi_view_right_secondarytext)).getText().toString();
    }

    /**
     * Casts without a null check, so the id must name a MultiLayerTextView that is already
     * inflated in that activity.
     */
    private static boolean checked(Activity activity, int id) {
        return ((MultiLayerTextView) activity.findViewById(id)).getCheckedState();
    }

    @Test
    public void setsTheHoldOfTheLeftEarbudAndShowsItAgain() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:41");
        // Seeds the left earbud's long-press slot before the screen opens; with this value the
        // hold row is expected to read "Switch noise control mode", and it must read 0 after the
        // voice assistant is chosen.
        headset.longPress[0] = 10;
        ActivityController<MermaidTouchSettingActivity> controller = open(headset.mac);
        MermaidTouchSettingActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals("Tap once", ((TextView) activity.findViewById(R.id.light_one)
                .findViewById(R.id.tv_subheader_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mermaid_slide_temp_image_layout).getVisibility());

        // Page 1 of the pager is the press-and-hold tab; its label arrives only after the headset
        // answers, hence the poll.
        pager.setCurrentItem(1);
        assertTrue(FakeHeadset.waitFor(() -> "Switch noise control mode".equals(leftHoldLabel(activity))));
        activity.findViewById(R.id.ll_hold_left_headset).performClick();
        // Robolectric only records the start, so the detail activity is built by hand from the
        // captured intent; "witchheadset" tells it which earbud to edit.
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("left", detailIntent.getStringExtra("witchheadset"));
        ActivityController<MermaidLongHoldDetailActivity> detailController =
                Robolectric.buildActivity(MermaidLongHoldDetailActivity.class, detailIntent).setup();
        MermaidLongHoldDetailActivity detail = detailController.get();
        // Mode 2 cycles through all three; unticking "off" asks for mode 3 (cancelling, awareness).
        assertTrue(FakeHeadset.waitFor(() -> checked(detail, R.id.right_noise_control)
                && checked(detail, R.id.mermaid_anc_close)));
        detail.findViewById(R.id.mermaid_anc_close).performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseControl[0] == 3 && !checked(detail, R.id.mermaid_anc_close)
                && checked(detail, R.id.mermaid_anc_passthrough)));
        detail.findViewById(R.id.right_voice_helper).performClick();
        // Picking the voice assistant both writes 0 to the left slot and hides the noise-mode
        // list, which only belongs to the noise-control choice.
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[0] == 0 && checked(detail, R.id.right_voice_helper)));
        assertEquals(View.GONE, detail.findViewById(R.id.mermaid_anc_detail_layout).getVisibility());
        // Teardown runs in reverse order of opening, the detail screen first and then the settings
        // screen.
        detailController.pause().stop().destroy();
        controller.pause().stop().destroy();

        // A new instance, so the label it shows on the hold tab has to be read again from the
        // headset.
        MermaidTouchSettingActivity reopened = open(headset.mac).get();
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(FakeHeadset.waitFor(() -> "Wake up voice assistant".equals(leftHoldLabel(reopened))));
        // The right earbud's slot is expected at 3, showing that the edits only touched index 0.
        assertEquals(3, headset.longPress[1]);
        headset.disconnect();
    }
}
