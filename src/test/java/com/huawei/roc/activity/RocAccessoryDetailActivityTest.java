package com.huawei.roc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.eqadjust.view.EQSettingCard;
import com.huawei.productfeature.dualconnect.ui.activity.PdlDeviceSettingActivity;
import com.huawei.roc.R;
import com.huawei.roc.ui.mine.RocTouchSettingActivity;
import com.huawei.roc.ui.setting.RocSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Roc page (ZA06) against the headset stand-in: battery, noise control, the cards that open
 * feature screens, and the page of a headset that is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class RocAccessoryDetailActivityTest {
    private static String started() {
        return DetailPages.nextStarted().getComponent().getClassName();
    }

    private static boolean hasEqCard(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EQSettingCard) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsHeadsetSetsNoiseModeAndOpensScreens() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:01");
        RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06",
            headset.mac, "dev-roc");
        TextView battery = page.findViewById(R.id.battery_percentage);
        assertTrue(FakeHeadset.waitFor(() -> "70".contentEquals(battery.getText())));
        assertEquals(View.VISIBLE, battery.getVisibility());

        AncFragment anc = (AncFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View cancelling = anc.getView().findViewById(R.id.btn_only_noise_control);
        assertTrue(FakeHeadset.waitFor(cancelling::isClickable));
        cancelling.performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseMode == 1));

        View cards = page.findViewById(R.id.recycler_more_settings);
        DetailPages.clickText(cards, page.getString(R.string.accessory_touch_setting));
        assertEquals(RocTouchSettingActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_setting));
        assertEquals(RocSettingsActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_check_upgrade));
        assertEquals(AudioOtaCheckActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_meun_help));
        assertEquals("com.huawei.smarthome.local.faq.ui.FaqProxyActivity", started());
        // the EQ card joins the grid once the headset reports EQ support
        RecyclerView grid = (RecyclerView) cards;
        assertTrue(FakeHeadset.waitFor(() -> hasEqCard(grid)));
        page.findViewById(R.id.layout_pdl_devices_title).performClick();
        assertEquals(PdlDeviceSettingActivity.class.getName(), started());
        DetailPages.showsFirmware(page, R.id.hwappbarpattern_menu_icon, R.id.tvDeviceSet, headset);
        headset.disconnect();
    }

    @Test
    public void headsetNotConnectedShowsReconnect() {
        RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06",
            "00:11:22:33:66:02", "dev-roc2");
        ConnectionLabel reconnect = page.findViewById(R.id.tvConnectionSetting);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals(page.getString(R.string.accessory_main_reconnect), reconnect.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.battery_percentage).getVisibility());
    }
}
