/*
 * Opens the Nile detail page through DetailPages, once for a connected FakeHeadset and once for a
 * MAC with no headset. The connected test waits for the battery value and drives the AncFragment
 * in fragment_container to set noise mode 1. It then clicks the action cards by their text and
 * checks, through started(), which activity each click launched. The second test checks the
 * not-connected layout: reconnect label shown, battery row gone, touch and update cards disabled,
 * help still enabled.
 */
package com.huawei.nile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.nile.R;
import com.huawei.productfeature.anc.AncFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Nile page (ZA04) against the headset stand-in: its one battery, noise control, the cards
 * that open feature screens, and the page of a headset that is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class NileAccessoryDetailActivityTest {
    /**
     * Reads the component class of the next started intent that DetailPages reports, so each call
     * is paired with the click just before it.
     */
    private static String started() {
        return DetailPages.nextStarted().getComponent().getClassName();
    }

    @Test
    public void showsBatterySetsNoiseModeAndOpensScreens() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:04:01");
        NileAccessoryDetailActivity page = DetailPages.open(NileAccessoryDetailActivity.class, "ZA04",
            headset.mac, "dev-nile");
        TextView battery = page.findViewById(R.id.tvChargeValue);
        // The battery text arrives asynchronously; contentEquals compares the CharSequence
        // directly, without building a String.
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(battery.getText())));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_one_battery).getVisibility());

        AncFragment anc = (AncFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View cancelling = anc.getView().findViewById(R.id.btn_only_noise_control);
        // The noise buttons become clickable only once the card knows the link is up, so the click
        // waits for that.
        assertTrue(FakeHeadset.waitFor(cancelling::isClickable));
        cancelling.performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseMode == 1));

        View cards = page.findViewById(R.id.actionLayoutParent);
        DetailPages.clickText(cards, page.getString(R.string.accessory_touch_setting));
        assertEquals(NileTouchSettingActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_check_upgrade));
        assertEquals(AudioOtaCheckActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_help));
        // The help card targets a FAQ activity from outside this module, so its name is compared
        // as a plain string rather than through a class reference.
        assertEquals("com.huawei.smarthome.local.faq.ui.FaqProxyActivity", started());
        DetailPages.showsFirmware(page, R.id.hwappbarpattern_menu_icon, R.id.tvDeviceSet, headset);
        headset.disconnect();
    }

    @Test
    public void headsetNotConnectedShowsReconnectAndDisablesCards() {
        // No headset is connected for this MAC, so the page builds its not-connected state.
        NileAccessoryDetailActivity page = DetailPages.open(NileAccessoryDetailActivity.class, "ZA04",
            "00:11:22:33:04:02", "dev-nile2");
        TextView reconnect = page.findViewById(R.id.tvConnectionSetting);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_one_battery).getVisibility());
        assertFalse(page.findViewById(R.id.actionShortCourt).isEnabled());
        assertFalse(page.findViewById(R.id.actionUpdateCheck).isEnabled());
        // Help stays usable without a link, unlike the touch and update cards above.
        assertTrue(page.findViewById(R.id.actionHelp).isEnabled());
    }
}
