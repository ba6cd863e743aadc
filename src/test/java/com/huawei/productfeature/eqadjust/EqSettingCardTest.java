/*
 * Tests the EQ card the way the detail pages' card grid builds it, with a FakeHeadset as the
 * connected device. openCard connects the headset through BluetoothDeviceManager and puts a single
 * EqSettingInfo into a CardAdapter-backed RecyclerView inside a bare Activity. It then forces a
 * layout so the card exists and tells the card it is visible. The tests then wait, through
 * FakeHeadset.waitFor, for the card's title to match the headset's preset, because these updates
 * arrive asynchronously. Each test destroys the card before disconnecting the headset.
 */
package com.huawei.productfeature.eqadjust;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.productfeature.cardlayout.adapter.CardAdapter;
import com.huawei.productfeature.cardlayout.model.EqSettingInfo;
import com.huawei.productfeature.eqadjust.view.EQSettingCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The EQ card as the detail pages' card grid builds it (CardAdapter, EqSettingInfo), told that the
 * link is up as the pages tell their cards.
 */
@RunWith(RobolectricTestRunner.class)
public class EqSettingCardTest {
    /**
     * Expects a headset already created by FakeHeadset.connect, and connects it at the manager
     * level, waiting until the manager reports the link up.
     */
    private static EQSettingCard openCard(FakeHeadset headset) {
        BluetoothDeviceManager.getInstance().connectDevice(headset.mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(headset.mac)));
        // Registers the headset's MAC with DeviceInfoManager before the adapter creates any card.
        DeviceInfoManager.getInstance().setDeviceSn(headset.mac);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(page);
        grid.setLayoutManager(new LinearLayoutManager(page));
        List<CardInfo> cards = new ArrayList<>();
        cards.add(new EqSettingInfo());
        grid.setAdapter(new CardAdapter(cards));
        page.setContentView(grid);
        // Nothing lays out the grid on its own here, so measuring and laying it out at a fixed
        // 1080x1000 binds position 0; without this, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1000);
        // Position 0 is the only card, and the cast relies on CardAdapter giving an EQSettingCard
        // as the item view for EqSettingInfo.
        EQSettingCard card = (EQSettingCard) grid.findViewHolderForAdapterPosition(0).itemView;
        card.onVisibilityChanged(true);
        return card;
    }

    @Test
    public void eqCardShowsThePresetTheHeadsetPlays() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:99:11");
        headset.eqPreset = 2;
        EQSettingCard card = openCard(headset);

        // the card's title line names the preset the headset reports (2: bass boost)
        TextView title = (TextView) card.getChildAt(1);
        // contentEquals compares text content, since getText may return a styled CharSequence
        // rather than a String.
        assertTrue(FakeHeadset.waitFor(() -> "Bass boost".contentEquals(title.getText())));
        assertTrue(card.isSelected());
        card.onDestroy();
        headset.disconnect();
    }

    @Test
    public void presetPickedOnTheCardIsSetOnTheHeadsetAndShown() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:99:12");
        EQSettingCard card = openCard(headset);
        TextView title = (TextView) card.getChildAt(1);
        // With no preset set on the headset, the card starts from the default title.
        assertTrue(FakeHeadset.waitFor(() -> "Default".contentEquals(title.getText())));

        // The click opens the preset choice, and DetailPages.confirm picks the option by its text.
        card.performClick();
        DetailPages.confirm("Treble boost");
        // Both the headset's stored preset and the title are checked in one wait, since either may
        // update first.
        assertTrue(FakeHeadset.waitFor(() -> headset.eqPreset == 3 && "Treble boost".contentEquals(title.getText())));
        card.onDestroy();
        headset.disconnect();
    }
}
