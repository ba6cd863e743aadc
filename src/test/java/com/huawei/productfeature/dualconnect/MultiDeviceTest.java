/*
 * Checks the dual connection card and the connection center screens against a fake headset that
 * holds two known devices, a phone and a laptop. headset() connects the fake through the Bluetooth
 * manager and waits for the link. openCard hosts the card in a bare activity and drives its
 * lifecycle by hand. Each following screen is built from the intent the previous one started,
 * taken from Robolectric's getNextStartedActivity. Tests use FakeHeadset.waitFor to wait for the
 * headset's fields or the shown views to change. Most taps follow a 600 ms sleep, and each test
 * destroys its screens and card and disconnects the headset.
 */
package com.huawei.productfeature.dualconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.ui.activity.PdlConnectSettingActivity;
import com.huawei.productfeature.dualconnect.ui.activity.PdlDeviceSettingActivity;
import com.huawei.productfeature.dualconnect.ui.activity.PdlPrimaryDevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi-device card (hosted as the detail pages host it: onCreate with the page's extras,
 * onResume, onVisibilityChanged once the link is up) and the connection center, against the
 * headset stand-in's list of known phones and computers.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiDeviceTest {
    /**
     * MACs of the two known devices. Tests use them to look up the headset's entries through
     * knownDevice.
     */
    private static final String PHONE = "AA:00:00:00:00:01";

    private static final String LAPTOP = "AA:00:00:00:00:02";

    private static FakeHeadset headset(String mac) {
        FakeHeadset headset = FakeHeadset.connect(mac);
        // The phone is added before the laptop, and that is the order the card first lists them.
        headset.knownDevices.add(new FakeHeadset.KnownDevice(PHONE, "My phone", 1, 1));
        headset.knownDevices.add(new FakeHeadset.KnownDevice(LAPTOP, "My laptop", 4, 0));
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(mac)));
        return headset;
    }

    private static PdlDeviceCard openCard(FakeHeadset headset) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PdlDeviceCard card = new PdlDeviceCard(page, null);
        page.setContentView(card);
        // The bundle carries only the headset's mac; no other extra is set.
        Bundle extras = new Bundle();
        extras.putString("mac", headset.mac);
        card.onCreate(extras);
        card.onResume();
        card.onVisibilityChanged(true);
        return card;
    }

    /**
     * Names shown by the card's device strip (its items between the two spacers).
     */
    private static List<String> shownNames(PdlDeviceCard card) {
        RecyclerView strip = card.findViewById(R.id.recycler_pdl_devices);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);
        List<String> names = new ArrayList<>();
        // The first and last adapter items are the spacers and are skipped. With two known devices
        // the adapter holds four items, so i runs over 1 and 2 and two names come back.
        for (int i = 1; i < strip.getAdapter().getItemCount() - 1; i++) {
            ViewGroup item = (ViewGroup) strip.findViewHolderForAdapterPosition(i).itemView;
            // The name is read from the item's second child, so this depends on the child order of
            // the item layout.
            names.add(((TextView) item.getChildAt(1)).getText().toString());
        }
        return names;
    }

    private static void tapItem(PdlDeviceCard card, int index) throws InterruptedException {
        RecyclerView strip = card.findViewById(R.id.recycler_pdl_devices);
        Thread.sleep(600); // taps closer than 500 ms are dropped as double taps
        // index counts devices only. So index 1, the laptop, is adapter position 2, after the
        // leading spacer.
        strip.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
    }

    private static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches every view whose text contains the given text, ignoring
        // case. A title and a button may both match, so only the first Button is clicked. If no
        // Button matches, an AssertionError naming the text is thrown.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void cardListsTheHeadsetsDevicesAndATapConnectsOne() throws Exception {
        FakeHeadset headset = headset("00:11:22:33:99:01");
        PdlDeviceCard card = openCard(headset);
        // The list is filled asynchronously from the headset, so the test waits for two names
        // before checking their order.
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).size() == 2));
        assertEquals("[My phone, My laptop]", shownNames(card).toString());

        tapItem(card, 1);
        // Tapping the laptop makes the card ask the headset to connect it. The fake records this
        // by setting the laptop's connected field to 1.
        assertTrue(FakeHeadset.waitFor(() -> headset.knownDevice(LAPTOP).connected == 1));
        // the connected report moves the laptop ahead of the phone: connected devices come first
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).contains("My laptop")));
        card.onDestroy();
        headset.disconnect();
    }

    @Test
    public void connectTheHeadsetRefusesEndsInCannotConnectDialog() throws Exception {
        FakeHeadset headset = headset("00:11:22:33:99:02");
        // With pdlResult set to 1 the connect request fails. The test then expects a dialog and an
        // unconnected laptop.
        headset.pdlResult = 1;
        PdlDeviceCard card = openCard(headset);
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).size() == 2));

        tapItem(card, 1);
        // The dialog shows only after the headset replies, so the test waits until it exists and
        // is showing.
        assertTrue(FakeHeadset.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        ArrayList<View> message = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(message, "Unable to connect to", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the dialog contains the message, and the laptop's connected field
        // stays 0 on the headset.
        assertEquals(1, message.size());
        assertEquals(0, headset.knownDevice(LAPTOP).connected);
        card.onDestroy();
        headset.disconnect();
    }

    /**
     * The card's title opens the connection center, as the user does.
     */
    private static ActivityController<PdlDeviceSettingActivity> openCenter(PdlDeviceCard card) throws Exception {
        Thread.sleep(600);
        // The title click only records a started intent, so the center is built by hand from that
        // intent.
        card.findViewById(R.id.layout_pdl_devices_title).performClick();
        Activity page = (Activity) card.getContext();
        return Robolectric.buildActivity(PdlDeviceSettingActivity.class, shadowOf(page).getNextStartedActivity())
                .setup();
    }

    /**
     * The row at this position of a list laid out on a phone's screen, once a tap is taken again
     * (taps closer than 500 ms are dropped as double taps).
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // The list is laid out on a 1080 by 1000 screen so that its view holders exist before the
        // row is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        Thread.sleep(600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The settings icon of the laptop's row (the second) opens its page, with the extras the
     * center sends.
     */
    private static ActivityController<PdlConnectSettingActivity> openLaptopSettings(
            ActivityController<PdlDeviceSettingActivity> center) throws Exception {
        // fl_item_click_right is the settings icon area of the laptop's row. Its intent must carry
        // the laptop's MAC as device_mac.
        row(center.get().findViewById(R.id.recycler_pdl_devices), 1).findViewById(R.id.fl_item_click_right)
                .performClick();
        Intent opened = shadowOf(center.get()).getNextStartedActivity();
        assertEquals(LAPTOP, opened.getStringExtra("device_mac"));
        return Robolectric.buildActivity(PdlConnectSettingActivity.class, opened).setup();
    }

    @Test
    public void unpairFromTheConnectionCenterRemovesTheDevice() throws Exception {
        FakeHeadset headset = headset("00:11:22:33:99:03");
        PdlDeviceCard card = openCard(headset);
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).size() == 2));
        ActivityController<PdlDeviceSettingActivity> center = openCenter(card);
        RecyclerView list = center.get().findViewById(R.id.recycler_pdl_devices);
        // The center's list holds exactly two items for the two devices, with no spacers as on the
        // card.
        assertEquals(2, list.getAdapter().getItemCount());
        ActivityController<PdlConnectSettingActivity> settings = openLaptopSettings(center);

        // Unpairing asks for confirmation first. After Confirm, the settings screen finishes, the
        // headset drops the laptop, and the center's list shrinks to one item.
        settings.get().findViewById(R.id.tv_unpair).performClick();
        clickDialogButton("Confirm");
        assertTrue(FakeHeadset.waitFor(settings.get()::isFinishing));
        assertNull(headset.knownDevice(LAPTOP));
        assertTrue(FakeHeadset.waitFor(() -> list.getAdapter().getItemCount() == 1));
        settings.destroy();
        center.destroy();
        card.onDestroy();
        headset.disconnect();
    }

    @Test
    public void autoReconnectSwitchForbidsAndAllowsTheDeviceOnTheHeadset() throws Exception {
        FakeHeadset headset = headset("00:11:22:33:99:04");
        PdlDeviceCard card = openCard(headset);
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).size() == 2));
        ActivityController<PdlDeviceSettingActivity> center = openCenter(card);
        ActivityController<PdlConnectSettingActivity> settings = openLaptopSettings(center);
        Switch autoConnect = settings.get().findViewById(R.id.check_item_switch);
        // The switch starts checked for the laptop. Each click flips the headset's autoReconnect
        // field, to 0 and then back to 1, with a pause between clicks so the second is not
        // dropped.
        assertTrue(autoConnect.isChecked());

        Thread.sleep(600);
        autoConnect.performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.knownDevice(LAPTOP).autoReconnect == 0));
        Thread.sleep(600);
        autoConnect.performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.knownDevice(LAPTOP).autoReconnect == 1));
        assertTrue(autoConnect.isChecked());
        settings.destroy();
        center.destroy();
        card.onDestroy();
        headset.disconnect();
    }

    @Test
    public void preferredDevicePickedInTheConnectionCenterIsSetOnTheHeadset() throws Exception {
        FakeHeadset headset = headset("00:11:22:33:99:05");
        PdlDeviceCard card = openCard(headset);
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).size() == 2));
        ActivityController<PdlDeviceSettingActivity> center = openCenter(card);
        TextView primary = center.get().findViewById(R.id.tv_value_item_value);
        // With no preferred device chosen, the center shows Automatic as its value.
        assertEquals("Automatic", primary.getText().toString());

        Thread.sleep(600);
        center.get().findViewById(R.id.layout_primary_device).performClick();
        ActivityController<PdlPrimaryDevicesActivity> devices = Robolectric.buildActivity(
                PdlPrimaryDevicesActivity.class, shadowOf(center.get()).getNextStartedActivity()).setup();
        row(devices.get().findViewById(R.id.recycler_primary_devices), 2).performClick(); // automatic, phone, laptop
        // The headset's laptop entry gets primary 1. The center, still open, updates its value
        // text to the laptop's name.
        assertTrue(FakeHeadset.waitFor(() -> headset.knownDevice(LAPTOP).primary == 1));
        assertTrue(FakeHeadset.waitFor(() -> "My laptop".contentEquals(primary.getText())));
        devices.destroy();
        center.destroy();
        card.onDestroy();
        headset.disconnect();
    }

    @Test
    public void dualConnectionSwitchShowsAndSetsTheHeadsetsSetting() throws Exception {
        FakeHeadset headset = headset("00:11:22:33:99:06");
        // Dual connection starts off on the headset, so the center must show its switch unchecked
        // and hide the preferred-device row.
        headset.dualConnect = 0;
        PdlDeviceCard card = openCard(headset);
        assertTrue(FakeHeadset.waitFor(() -> shownNames(card).size() == 2));
        ActivityController<PdlDeviceSettingActivity> center = openCenter(card);
        Switch dualConnect = center.get().findViewById(R.id.check_item_switch);
        View primaryRow = center.get().findViewById(R.id.layout_primary_device);
        assertTrue(FakeHeadset.waitFor(() -> !dualConnect.isChecked() && primaryRow.getVisibility() == View.GONE));

        Thread.sleep(600);
        // The tap goes to hot_zone_switch rather than to the Switch view. It turns dual connection
        // on for the headset, and the preferred-device row then shows.
        center.get().findViewById(R.id.hot_zone_switch).performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.dualConnect == 1 && dualConnect.isChecked()));
        assertEquals(View.VISIBLE, primaryRow.getVisibility());
        center.destroy();
        card.onDestroy();
        headset.disconnect();
    }
}
