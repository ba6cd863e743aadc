/*
 * Drives the morning greeting, short audio and quick reminder screens under Robolectric. It checks
 * what reaches the host's scenario service, and what each screen shows after it is destroyed and
 * opened again. Before each test, setUp installs a fresh scenario service and host device service.
 * Each test registers its headset with addDevice before calling open, because open only sets the
 * hardware version and passes productId, mac and deviceId as extras. open, clickRow and
 * clickDialogButton each end by draining the main looper, so the assertions see posted work
 * already run. One test opens the Hero detail page against fake installed packages instead.
 */
package com.huawei.productfeature.dora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.hero.activity.HeroAccessoryDetailActivity;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.scenario.HostScenarioService;
import com.huawei.smartaudioplugin.host.HostDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Hero page's Dora screens against the host's scenario service stand-in: what the user sets is
 * stored there and shown again on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class DoraScenarioTest {
    /**
     * Replaced in setUp before every test, so scenarios and textToSpeech start empty for each
     * test. The tests read this service directly to see what the screens stored.
     */
    private HostScenarioService scenarioService;

    /**
     * Device registry that the tests fill with addDevice(deviceId, mac, productId) before opening
     * a screen, so the screen can match the headset to its id.
     */
    private HostDeviceService host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        scenarioService = HostScenarioService.install(app);
        host = HostDeviceService.install();
    }

    /** Opens the screen as the Hero detail page does, once the host knows the headset's id. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, String mac, String deviceId) {
        // The device id is also set as the hardware version before the activity is built, so it is
        // already in place when onCreate runs.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
            .putExtra("productId", "ZA09").putExtra("mac", mac).putExtra("deviceId", deviceId);
        // setup() runs the activity through create, start and resume. The idle that follows lets
        // work posted during start-up finish before the test touches the views.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /**
     * Drains the main looper a fixed five times, because work run in one pass can post more work.
     * Five is a set bound, not a check that the queue ended empty.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void clickRow(RecyclerView list, int position) {
        // A RecyclerView that has not been measured and laid out has no child views, so
        // findViewHolderForAdapterPosition would return null and the click would throw. The list
        // is given a 1080 by 1920 screen first. Only rows that fit on that screen get view
        // holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void clickDialogButton(String text) {
        // Acts only on the most recently shown dialog, looking up the button by the given text
        // inside its decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = DetailPages.find(dialog.getWindow().getDecorView(), text);
        button.performClick();
        idle();
    }


    /**
     * Reads the secondary text on the right of a settings row. That is where these screens show
     * the current choice, such as the picked district or the audio name.
     */
    private static String rightText(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.multi_view_right_secondarytext))
            .getText().toString();
    }

    @Test
    public void morningGreetingWithCityAndAudioIsStoredAndReadBack() {
        String mac = "00:11:22:33:44:B1";
        String deviceId = "dev-greeting";
        // The host must know this device before the screen opens. Each test also uses its own MAC
        // and device id.
        host.addDevice(deviceId, mac, "ZA09");
        ActivityController<MorningGreetingsActivity> first = open(MorningGreetingsActivity.class, mac, deviceId);
        MorningGreetingsActivity page = first.get();
        // First use: a default greeting is created and turned on.
        assertTrue(scenarioService.scenario(deviceId, "morningHello").get("enable").getAsBoolean());

        // Opening the weather row and typing in the search field fills the search tag list. Its
        // first result is then picked.
        page.findViewById(R.id.hello_morning_content_weather).performClick();
        ((EditText) page.findViewById(R.id.et_search)).setText("深圳");
        idle();
        clickRow(page.findViewById(R.id.rv_search_tag), 0);
        // Row 0 and then row 1 of the same audio list are clicked. The stored JSON then holds an
        // item named night.
        page.findViewById(R.id.hello_morning_content_audio).performClick();
        idle();
        RecyclerView sources = page.findViewById(R.id.recyclerView_audio);
        clickRow(sources, 0);
        clickRow(sources, 1);

        // The scenario is checked as serialized JSON text, so the assertion depends on Gson's key
        // and quoting format. The message argument prints the whole JSON when the check fails.
        JsonObject stored = scenarioService.scenario(deviceId, "morningHello");
        String json = stored.toString();
        assertTrue(json, json.contains("\"district\":\"南山区\"") && json.contains("\"name\":\"night\""));
        // The first screen is fully torn down. The reopened one can then only get its switch and
        // row texts back from what the scenario service stored.
        first.pause().stop().destroy();

        MorningGreetingsActivity reopened = open(MorningGreetingsActivity.class, mac, deviceId).get();
        assertTrue(((MultiLayerTextView) reopened.findViewById(R.id.hello_morning_switch)).getCheckedState());
        assertEquals("南山区", rightText(reopened, R.id.hello_morning_content_weather));
        assertEquals("Huawei Music-Night songs", rightText(reopened, R.id.hello_morning_content_audio));
    }

    @Test
    public void shortAudioItemIsStoredOnHeadsetAndServiceAndReadBack() {
        String mac = "00:11:22:33:44:B2";
        // The short audio choice is also written to the headset. So the fake headset is connected
        // through the Bluetooth manager, and the test waits for the link before the screen opens.
        FakeHeadset headset = FakeHeadset.connect(mac);
        // the earbuds offer self-listening (15) among their hold functions
        headset.longPressList = new byte[] {3, 5, 6, 9, 15, (byte) 255};
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(mac)));
        String deviceId = "dev-short-audio";
        host.addDevice(deviceId, mac, "ZA09");
        ActivityController<ShortAudioActivity> first = open(ShortAudioActivity.class, mac, deviceId);
        ShortAudioActivity page = first.get();

        // The click goes to the inner layout of the switch row. Turning the feature on raises a
        // confirmation dialog that must be accepted with Enable before the audio can be picked.
        page.findViewById(R.id.personalized_listening_switch).findViewById(R.id.checkoutTextView_RelativeLayout).performClick();
        idle();
        clickDialogButton("Enable");
        page.findViewById(R.id.personalized_listening_content_music).performClick();
        idle();
        RecyclerView sources = page.findViewById(R.id.recyclerView_audio);
        clickRow(sources, 0);
        clickRow(sources, 1);
        // Picking the audio makes the screen write the hold function to the headset. The first
        // long-press slot must become 15, one of the values the fake offered in longPressList.
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[0] == 15));
        // The selfListen scenario must record the feature as enabled, the item named night, and a
        // defaultValue of a one-element array holding "1".
        String json = scenarioService.scenario(deviceId, "selfListen").toString();
        assertTrue(json, json.contains("\"enable\":true") && json.contains("\"name\":\"night\"")
            && json.contains("\"defaultValue\":[\"1\"]"));
        first.pause().stop().destroy();

        ShortAudioActivity reopened = open(ShortAudioActivity.class, mac, deviceId).get();
        // After reopening, the left hold row is read back as checked, alongside the picked audio
        // name.
        assertTrue(((MultiLayerTextView) reopened.findViewById(R.id.personalized_listening_hold_left)).getCheckedState());
        assertEquals("Huawei Music-Night songs", rightText(reopened, R.id.personalized_listening_content_music));
    }

    @Test
    public void audioPickerClosesWithItsBackButtonOnTheSourceList() {
        String mac = "00:11:22:33:44:B6";
        String deviceId = "dev-greeting-back";
        host.addDevice(deviceId, mac, "ZA09");
        MorningGreetingsActivity page = open(MorningGreetingsActivity.class, mac, deviceId).get();
        // content_view serves as the picker's mask: it is VISIBLE while the audio picker is open
        // and GONE once it closes.
        View mask = page.findViewById(R.id.content_view);

        page.findViewById(R.id.hello_morning_content_audio).performClick();
        idle();
        assertEquals(View.VISIBLE, mask.getVisibility());
        // bottom_back closes the picker while it is still on the source list.
        page.findViewById(R.id.bottom_back).performClick();
        idle();
        assertEquals(View.GONE, mask.getVisibility());

        // after an item is picked the picker opens on the source list again, and back closes it
        page.findViewById(R.id.hello_morning_content_audio).performClick();
        idle();
        RecyclerView sources = page.findViewById(R.id.recyclerView_audio);
        clickRow(sources, 0);
        clickRow(sources, 1);
        // Picking an item closes the picker by itself, with no back press.
        assertEquals(View.GONE, mask.getVisibility());
        page.findViewById(R.id.hello_morning_content_audio).performClick();
        idle();
        assertEquals(View.VISIBLE, mask.getVisibility());
        page.findViewById(R.id.bottom_back).performClick();
        idle();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void quickReminderSwitchIsStoredAndReadBack() {
        String mac = "00:11:22:33:44:B3";
        String deviceId = "dev-reminder";
        host.addDevice(deviceId, mac, "ZA09");
        ActivityController<QuickReminderActivity> first = open(QuickReminderActivity.class, mac, deviceId);
        // Before any click the flag is already FALSE, not null, so opening the screen wrote the
        // off state to the service.
        assertEquals(Boolean.FALSE, scenarioService.textToSpeech);
        // Unlike the short audio switch, toggling this one raises no dialog, and the service flag
        // turns TRUE right after the idle.
        first.get().findViewById(R.id.quick_remind_switch).findViewById(R.id.checkoutTextView_RelativeLayout).performClick();
        idle();
        assertEquals(Boolean.TRUE, scenarioService.textToSpeech);
        first.pause().stop().destroy();

        QuickReminderActivity reopened = open(QuickReminderActivity.class, mac, deviceId).get();
        assertTrue(((MultiLayerTextView) reopened.findViewById(R.id.quick_remind_switch)).getCheckedState());
    }

    /**
     * The Hero page asks the headset for its dora ability; with the host's scenario apps declaring
     * their dora support, the morning greeting, short audio and quick reminder buttons show.
     */
    @Test
    public void heroPageShowsDoraButtonsWhenTheHeadsetHasDora() {
        // Each entry pairs a package name with the metadata key that is set to true on it. The
        // first package uses a different key from the other two.
        String[][] hostApps = {{"com.huawei.hiai", "tws_hilink_event"},
            {"com.huawei.hilink.framework", "is_support_custom_event"},
            {"com.huawei.audioaccessorymanager", "is_support_custom_event"}};
        for (String[] hostApp : hostApps) {
            PackageInfo info = new PackageInfo();
            info.packageName = hostApp[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = hostApp[0];
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putBoolean(hostApp[1], true);
            // The packages go into Robolectric's package manager, where the page's package and
            // metadata lookups are answered.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:44:B5");
        HeroAccessoryDetailActivity page = DetailPages.open(HeroAccessoryDetailActivity.class, "ZA09",
            headset.mac, "dev-dora");
        View greeting = page.findViewById(R.id.hero_dora_hello_morning);
        // The greeting button's visibility is waited for, because it changes only after the
        // headset answers. The other two buttons are then checked directly.
        assertTrue(FakeHeadset.waitFor(() -> greeting.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, page.findViewById(R.id.hero_dora_self_listen).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.hero_dora_self_remind).getVisibility());
        headset.disconnect();
    }

    @Test
    public void headsetUnknownToHostStoresNoGreeting() {
        String mac = "00:11:22:33:44:B4";
        // With an empty device id the screen creates no default greeting. So, unlike the first
        // test, no scenario exists at all.
        open(MorningGreetingsActivity.class, mac, "");
        assertNull(scenarioService.scenario("", "morningHello"));
        assertTrue(scenarioService.scenarios.isEmpty());
    }
}
