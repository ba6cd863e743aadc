/*
 * Exercises HeroAccessoryDetailActivity and HeroSoundQualityActivity against FakeHeadset instances
 * at separate MACs and device ids. Most page checks go through shared DetailPages helpers for
 * noise mode, screen launching, firmware, reconnect and delete. The sound quality tests build the
 * screen directly with mac and productId extras. Settings live either in the Bluetooth device's
 * metadata under key 10011 or in FakeHeadset fields, and reopening a screen checks that it reads
 * them back. The cleaning tip test seeds a stored timestamp before the page opens.
 */
package com.huawei.hero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.hero.R;
import com.huawei.hero.ui.mine.HeroSoundQualityActivity;
import com.huawei.hero.ui.mine.HeroTouchSettingActivity;
import com.huawei.productfeature.findmydevice.ui.activity.FindMyDeviceActivity;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Hero page (ZA09, ZAA4) against the headset stand-in: battery, noise control, the buttons
 * that open feature screens, and the page of a headset that is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetSetsNoiseModeAndOpensScreens() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:88:01");
        HeroAccessoryDetailActivity page = DetailPages.open(HeroAccessoryDetailActivity.class, "ZA09",
            headset.mac, "dev-hero");
        DetailPages.setsNoiseCancelling(page, headset);
        DetailPages.opens(page, R.id.sound_quality_capsule, HeroSoundQualityActivity.class);
        DetailPages.opensScreens(page, HeroTouchSettingActivity.class);
        DetailPages.showsFirmware(page, R.id.hwappbarpattern_menu_icon, R.id.tvDeviceSet, headset);
        headset.disconnect();
    }

    @Test
    public void headsetNotConnectedShowsReconnect() {
        // No FakeHeadset is connected at this MAC, so the ZAA4 page opens in its disconnected
        // state.
        HeroAccessoryDetailActivity page = DetailPages.open(HeroAccessoryDetailActivity.class, "ZAA4",
            "00:11:22:33:88:02", "dev-hero2");
        DetailPages.showsReconnect(page, R.id.powerGroup);
    }

    @Test
    public void soundQualityTogglesHdRecordingOfTheHeadset() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:88:03");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headset.mac);
        // Seeding metadata key 10011 with 0 makes the switch start unchecked. The click must flip
        // the switch and write 1 back to the same key.
        device.setMetadata(10011, new byte[]{0});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeroSoundQualityActivity.class)
            .putExtra("mac", headset.mac).putExtra("productId", "ZA09");
        HeroSoundQualityActivity screen = Robolectric.buildActivity(HeroSoundQualityActivity.class, intent)
            .setup().get();
        View record = screen.findViewById(R.id.hero_hd_record_layout_switch);
        CompoundButton recordSwitch = record.findViewById(R.id.check_text_switch);
        assertFalse(recordSwitch.isChecked());
        // The click goes to the hot zone view, not to the switch itself, so the hot zone is what
        // must forward the toggle.
        record.findViewById(R.id.check_text_hot_zone).performClick();
        assertTrue(recordSwitch.isChecked());
        assertEquals(1, device.getMetadata(10011)[0]);
        headset.disconnect();
    }

    /**
     * The screen shows the headset's pickup mode (clear voice) and HD call mode (off); real scene
     * and HD call picked there are set on the headset and show when the screen opens again.
     */
    @Test
    public void soundQualitySetsPickupModeAndHdCallOfTheHeadset() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:88:06");
        // Here key 10011 is seeded with 1 instead of the previous test's 0.
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headset.mac).setMetadata(10011, new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeroSoundQualityActivity.class)
            .putExtra("mac", headset.mac).putExtra("productId", "ZA09");
        HeroSoundQualityActivity screen = Robolectric.buildActivity(HeroSoundQualityActivity.class, intent)
            .setup().get();
        TextView pickup = screen.findViewById(R.id.hwlistpattern_text_right);
        // Clear voice is the pickup mode shown before anything is changed.
        assertTrue(FakeHeadset.waitFor(() -> screen.getString(R.string.clear_voice).contentEquals(pickup.getText())));

        String realScene = screen.getString(R.string.hero_sound_pickup_dialog_item_hd);
        screen.findViewById(R.id.hero_sound_quality_rl).performClick();
        // Opening the pickup row shows a dialog, and clickText picks the real-scene line in it.
        DetailPages.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), realScene);
        screen.findViewById(R.id.hot_zone_switch).performClick();
        // Real scene is stored as pickupMode 0, and switching HD call on is stored as hdCallMode
        // 1.
        assertTrue(FakeHeadset.waitFor(() -> headset.pickupMode == 0 && headset.hdCallMode == 1));

        // A second screen built from the same intent has no state of its own, so it must read both
        // values back from the headset.
        HeroSoundQualityActivity again = Robolectric.buildActivity(HeroSoundQualityActivity.class, intent)
            .setup().get();
        TextView shown = again.findViewById(R.id.hwlistpattern_text_right);
        CompoundButton hdCall = again.findViewById(R.id.hero_hd_call_layout_switch).findViewById(R.id.check_item_switch);
        assertTrue(FakeHeadset.waitFor(() -> realScene.contentEquals(shown.getText()) && hdCall.isChecked()));
        headset.disconnect();
    }

    /**
     * More than 30 days after the first visit the page offers the cleaning tip: "how to clean"
     * opens the cleaning article and starts the 30 days again.
     */
    @Test
    public void cleaningTipAfterThirtyDaysOpensHowToClean() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:88:04");
        long before = System.currentTimeMillis();
        // The key is the device id followed by FIRST_ENTER_TIME. 31L × 24 × 60 × 60 × 1000 =
        // 2,678,400,000 ms, which is past the int range, so the long literal keeps the product
        // from overflowing.
        SharedPreferenceUtils.put("dev-hero4FIRST_ENTER_TIME", before - 31L * 24 * 60 * 60 * 1000);
        HeroAccessoryDetailActivity page = DetailPages.open(HeroAccessoryDetailActivity.class, "ZA09",
            headset.mac, "dev-hero4");
        TextView enter = page.findViewById(R.id.tv_enter);
        assertTrue(FakeHeadset.waitFor(() -> page.getString(R.string.how_to_clean_text)
            .contentEquals(enter.getText()) && enter.isShown()));
        enter.performClick();
        Intent article = DetailPages.nextStarted();
        assertEquals(KnowledgeViewActivity.class.getName(), article.getComponent().getClassName());
        // The article intent must carry FunctionSource 1. The default of -1 makes a missing extra
        // fail.
        assertEquals(1, article.getIntExtra("FunctionSource", -1));
        // The stored time is at least the time read before the page opened, so clicking restarted
        // the 30 days.
        assertTrue(SharedPreferenceUtils.get("dev-hero4FIRST_ENTER_TIME", 0L) >= before);
        headset.disconnect();
    }

    /**
     * A headset that finds its earbuds itself: the page shows the search button, which opens find
     * my earbuds; opened again with the headset away, the page knows local find from that answer.
     */
    @Test
    public void searchButtonOpensFindMyEarbudsOfAHeadsetWithLocalFind() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:88:07");
        HeroAccessoryDetailActivity page = DetailPages.open(HeroAccessoryDetailActivity.class, "ZA09",
            headset.mac, "dev-hero6");
        // The method reference on the found view serves as the condition that waitFor polls.
        assertTrue(FakeHeadset.waitFor(page.findViewById(R.id.actionSearchHeadset)::isShown));
        DetailPages.opens(page, R.id.actionSearchHeadset, FindMyDeviceActivity.class);
        headset.goAway();
        // The headset has gone away, so this second page can only show the search button from what
        // it kept from the first page's answer.
        HeroAccessoryDetailActivity again = DetailPages.open(HeroAccessoryDetailActivity.class, "ZA09",
            headset.mac, "dev-hero6");
        assertTrue(FakeHeadset.waitFor(again.findViewById(R.id.actionSearchHeadset)::isShown));
    }

    @Test
    public void showsHeadsetAndDeletesDevice() {
        // The whole show-and-delete flow for ZA09 lives in the shared DetailPages helper.
        DetailPages.showsHeadsetAndDeletesDevice(HeroAccessoryDetailActivity.class, "ZA09", "00:11:22:33:88:05");
    }
}
