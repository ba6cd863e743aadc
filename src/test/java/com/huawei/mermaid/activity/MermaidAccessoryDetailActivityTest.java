package com.huawei.mermaid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.mermaid.R;
import com.huawei.mermaid.ui.mine.MermaidTouchSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Mermaid page (ZA07) against the headset stand-in: battery, noise control, the buttons that
 * open feature screens, and the page of a headset that is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class MermaidAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetSetsNoiseModeAndOpensScreens() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:77:01");
        MermaidAccessoryDetailActivity page = DetailPages.open(MermaidAccessoryDetailActivity.class, "ZA07",
            headset.mac, "dev-mermaid");
        DetailPages.setsNoiseCancelling(page, headset);
        DetailPages.opensScreens(page, MermaidTouchSettingActivity.class);
        DetailPages.showsFirmware(page, R.id.hwappbarpattern_menu_icon, R.id.tvDeviceSet, headset);
        headset.disconnect();
    }

    /**
     * The gesture tutorial closes the link and reopens the page with its flag: the page shows the
     * reconnect label and the tip that the tutorial is on the page.
     */
    @Test
    public void reopenedFromTutorialNotConnectedShowsReconnectAndTip() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MermaidAccessoryDetailActivity.class)
            .putExtra("productId", "ZA07").putExtra("mac", "00:11:22:33:77:02")
            .putExtra("MERMAID_GESTURE_IS_START_FROM_DIALOG", true);
        MermaidAccessoryDetailActivity page = Robolectric.buildActivity(MermaidAccessoryDetailActivity.class, intent)
            .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvConnectionSetting).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_three_battery).getVisibility());
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(page.getString(R.string.accessory_menu_guidance_tip),
            ((TextView) tip.getContentView()).getText().toString());
    }

    /**
     * On EMUI 11 with the find my phone app installed, the page shows the search-headset button,
     * which starts that app.
     */
    @Test
    public void findMyHeadsetButtonOpensFindMyPhone() {
        DetailPages.installFindMyPhone();

        MermaidAccessoryDetailActivity page = DetailPages.open(MermaidAccessoryDetailActivity.class, "ZA07",
            "00:11:22:33:77:03", "dev-mermaid3");
        View search = page.findViewById(R.id.actionSearchHeadset);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        DetailPages.startedFindMyPhone();
    }
}
