/*
 * Builds each shared feature screen directly, with the extras a detail page would send, and checks
 * it against a FakeHeadset, Robolectric's Bluetooth shadows or device metadata. hostAnc places an
 * AncFragment in a bare FragmentActivity and calls initANCFragment before
 * onConnectionStateChanged. shows searches a view tree for text, and logged reads the
 * PluginLogUtils log tag. codec and status build the A2DP codec objects that the smart quality
 * test feeds to ShadowBluetoothA2dp. Most assertions poll through FakeHeadset.waitFor because
 * screens change only after the headset answers, and every test disconnects its headset at the
 * end.
 */
package com.huawei.productfeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothCodecType;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.widget.ImageTextButton;
import com.huawei.productfeature.aem.AemCheckActivity;
import com.huawei.productfeature.anc.AncAboutActivity;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.hdrecording.HDRecordingActivity;
import com.huawei.productfeature.qualitymode.SmartQualityActivity;
import com.huawei.productfeature.setting.SettingActivity;
import com.huawei.roc.ui.setting.RocSettingsActivity;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The feature screens opened with the extras their detail pages send, against the headset stand-in
 * and the Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureScreensTest {
    /**
     * The metadata key the HD recording screen reads and writes on the BluetoothDevice.
     */
    private static final int HD_RECORDING_KEY = 10011;

    /**
     * An explicit intent bound to the application context, so the component is set for
     * buildActivity.
     */
    private static Intent withMac(Class<?> page, String mac) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("mac", mac);
    }

    /**
     * The noise control card as the Roc page hosts it: added to the page, told the headset and then
     * the link state.
     */
    private static ActivityController<FragmentActivity> hostAnc(String mac, boolean connected, AncFragment anc) {
        // commitNow attaches the fragment synchronously, so its view exists before initANCFragment
        // runs; the connection state is given only after the MAC.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        container.setId(View.generateViewId());
        host.get().setContentView(container);
        host.get().getSupportFragmentManager().beginTransaction().add(container.getId(), anc).commitNow();
        anc.initANCFragment(host.get(), mac);
        anc.onConnectionStateChanged(connected);
        return host;
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case, so a partial
     * label also counts.
     */
    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void ancCardShowsTheHeadsetsModeAndSetsTheTappedOne() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:03");
        // With noise mode 2 the card first presses awareness; level 2 is read back later as the
        // deep level.
        headset.noiseMode = 2;
        headset.noiseLevel = 2;
        AncFragment anc = AncFragment.newInstance("ZA06");
        ActivityController<FragmentActivity> host = hostAnc(headset.mac, true, anc);
        ImageTextButton cancelling = anc.getView().findViewById(R.id.btn_only_noise_control);
        ImageTextButton awareness = anc.getView().findViewById(R.id.btn_only_pass_through);
        assertTrue(FakeHeadset.waitFor(awareness::isButtonPressed));

        cancelling.performClick();
        // The tapped button is pressed only after the headset confirms, and the mode is then 1.
        assertTrue(FakeHeadset.waitFor(cancelling::isButtonPressed));
        assertEquals(1, headset.noiseMode);
        assertFalse(awareness.isButtonPressed());
        // read back on the next resume: noise cancelling at the headset's level (2, deep)
        host.pause().resume();
        TextView level = anc.getView().findViewById(R.id.tv_anc_sub_content);
        assertTrue(FakeHeadset.waitFor(() -> anc.getString(R.string.deeply_nosie_control).contentEquals(level.getText())));
        headset.disconnect();
    }

    @Test
    public void ancCardOfHeadsetNotConnectedIsDimmedAndAsksNothing() {
        // The headset is connected but the card is told the link is down, so it must send nothing
        // at all.
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:04");
        AncFragment anc = AncFragment.newInstance("ZA06");
        hostAnc(headset.mac, false, anc);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A not-connected card is dimmed to alpha 0.38 and its buttons stop taking clicks.
        assertEquals(0.38f, anc.getView().findViewById(R.id.cardView).getAlpha(), 0.001f);
        assertFalse(anc.getView().findViewById(R.id.btn_only_noise_control).isClickable());
        assertFalse(((ImageTextButton) anc.getView().findViewById(R.id.btn_none)).isButtonPressed());
        // An empty received list proves that the card sent the headset no query.
        assertTrue(headset.received.isEmpty());
        headset.disconnect();
    }

    /**
     * At the intelligent level the card asks the headset which level its intelligent mode chose,
     * whether it negotiated intelligent noise cancelling and whether its scene recognition is on:
     * the level row shows the chosen level, the level dialog's about icon (offered after
     * negotiation 1) opens the about page, which leaves out the scene part while it is off.
     */
    @Test
    public void ancIntelligentLevelShowsTheHeadsetsChoiceAndTheAboutPage() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:09");
        // Seeds mode 1, level 3, intelligent choice 2, negotiation 1 and scene switch off, which
        // the card reads on load.
        headset.noiseMode = 1;
        headset.noiseLevel = 3;
        headset.ancIntelligentLevel = 2;
        headset.ancNegotiation = 1;
        headset.sceneSwitch = 0;
        AncFragment anc = AncFragment.newInstance("ZA06");
        ActivityController<FragmentActivity> host = hostAnc(headset.mac, true, anc);
        TextView levelText = anc.getView().findViewById(R.id.tv_anc_sub_content);
        // The expected row text is the AI control label followed by the deep level label in
        // parentheses.
        String dynamicUltra = anc.getString(R.string.mermaid_ai_control) + " ("
                + anc.getString(R.string.deeply_nosie_control) + ")";
        assertTrue(FakeHeadset.waitFor(() -> dynamicUltra.contentEquals(levelText.getText())));

        View level = anc.getView().findViewById(R.id.rl_anc_sub);
        level.performClick();
        ArrayList<View> title = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(title, anc.getString(R.string.anc_dialog_title), View.FIND_VIEWS_WITH_TEXT);
        ((ViewGroup) title.get(0).getParent()).getChildAt(1).performClick();
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AncAboutActivity.class.getName(), opened.getComponent().getClassName());

        AncAboutActivity about = Robolectric.buildActivity(AncAboutActivity.class, opened).setup().get();
        assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.anc_about_content)));
        // With the scene switch at 0, the scene section of the about page stays GONE.
        assertEquals(View.GONE, about.findViewById(R.id.tv_anc_about_scene).getVisibility());
        headset.disconnect();
    }

    @Test
    public void earFitCheckWaitsForNoiseCancellingThenFollowsTheHeadsetsReport() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:05");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AemCheckActivity.class)
                .putExtra("isConnection", true).putExtra("isAnc", false).putExtra("isWear", true);
        AemCheckActivity page = Robolectric.buildActivity(AemCheckActivity.class, intent).setup().get();
        View check = page.findViewById(R.id.aem_btn_check);
        check.performClick();
        assertTrue(FakeHeadset.waitFor(() -> page.getString(R.string.aem_optimization_turn)
                .equals(ShadowToast.getTextOfLatestToast())));

        headset.noiseMode = 1;
        // Pushes the new mode to the page, which then starts optimizing without another tap.
        headset.notifyNoiseMode();
        TextView status = page.findViewById(R.id.aem_tv_title);
        assertTrue(FakeHeadset.waitFor(() -> page.getString(R.string.aem_optimizing).contentEquals(status.getText())));
        // The check button stays disabled while the optimization runs.
        assertFalse(check.isEnabled());
        headset.disconnect();
    }

    /**
     * Worn with noise cancelling on, the check page reads the headset's levels (9: gear 3) and, as
     * the wear report comes in, starts a new check at gear 1, whose answer has the levels reached.
     */
    @Test
    public void earFitCheckFollowsTheHeadsetsLevels() {
        // Verbose logging for this tag makes the plugin's log lines land in ShadowLog, where
        // logged searches them.
        ShadowLog.setLoggable("PluginLogUtils", Log.VERBOSE);
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:0A");
        headset.aemLevels[0] = 9;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AemCheckActivity.class)
                .putExtra("isConnection", true).putExtra("isAnc", true).putExtra("isWear", true);
        AemCheckActivity page = Robolectric.buildActivity(AemCheckActivity.class, intent).setup().get();
        // Both the start-check result and the levels result are logged with gear 3, derived from
        // the seeded level.
        assertTrue(FakeHeadset.waitFor(() -> logged("onAemStartCheckResult", "3")));
        assertTrue(logged("onAemGetLevelsResult", "3"));
        // The new check asks for gear 1: among the frames the headset received is the one built
        // for byte 1.
        assertTrue(headset.received.stream().anyMatch(frame -> Arrays.equals(frame, MbbProtocolCodec.buildEmptyByteG((byte) 1))));
        TextView status = page.findViewById(R.id.aem_tv_title);
        assertEquals(page.getString(R.string.aem_optimizing), status.getText().toString());
        // The page shows optimizing and keeps the check button disabled.
        assertFalse(page.findViewById(R.id.aem_btn_check).isEnabled());
        headset.disconnect();
    }

    /**
     * A match is a message that contains the given result name and ends with the gear digit.
     */
    private static boolean logged(String start, String gear) {
        return ShadowLog.getLogsForTag("PluginLogUtils").stream()
                .anyMatch(log -> log.msg.contains(start) && log.msg.endsWith(gear));
    }

    /**
     * The card shows the headset's switch (on); a tap switches wear detection off on the headset,
     * and the settings opened again show it off.
     */
    @Test
    public void rocSettingsSwitchWearDetectionOffOnTheHeadset() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:06");
        RocSettingsActivity page = Robolectric.buildActivity(RocSettingsActivity.class,
                withMac(RocSettingsActivity.class, headset.mac)).setup().get();
        View card = page.findViewById(com.huawei.roc.R.id.card_wear_detection);
        Switch wear = card.findViewById(R.id.check_item_switch);
        // The switch first reflects the headset's "on".
        assertTrue(FakeHeadset.waitFor(wear::isChecked));

        // the card writes the state it shows back to the headset and drops taps until that is done
        assertTrue(FakeHeadset.waitFor(() -> {
            if (wear.isChecked()) {
                card.findViewById(R.id.hot_zone_switch).performClick();
            }
            return headset.wearDetection == 0 && !wear.isChecked();
        }));
        // The frame the card sends to turn wear detection off; the first screen has already sent
        // it once, so the count must exceed 1.
        byte[] off = MbbProtocolCodec.buildEmptyFlagCommand(false);
        RocSettingsActivity again = Robolectric.buildActivity(RocSettingsActivity.class,
                withMac(RocSettingsActivity.class, headset.mac)).setup().get();
        Switch shown = again.findViewById(com.huawei.roc.R.id.card_wear_detection).findViewById(R.id.check_item_switch);
        // answered once the new card writes back what it shows
        assertTrue(FakeHeadset.waitFor(() -> headset.received.stream().filter(frame -> Arrays.equals(frame, off)).count() > 1));
        // The reopened card shows the headset's off state.
        assertFalse(shown.isChecked());
        headset.disconnect();
    }

    @Test
    public void settingsListsTheDetailPagesFunctionsWithItsHealthAlertsState() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:07");
        // Passes health alerts on and function ids 1 and 2, as the detail page does.
        Intent intent = withMac(SettingActivity.class, headset.mac).putExtra("HealthAlerts_Status", true)
                .putIntegerArrayListExtra("Supported_Functions_List", new ArrayList<>(Arrays.asList(1, 2)));
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        LinearLayout list = page.findViewById(R.id.ll_list);
        assertEquals(2, list.getChildCount());
        assertTrue(shows(list.getChildAt(0), page.getString(R.string.accessory_smart_wear_detection)));
        // the alerts switch shows the state the detail page read (and the card reads again on resume)
        Switch alerts = list.getChildAt(1).findViewById(R.id.check_item_switch);
        assertTrue(alerts.isChecked());
        // The alerts switch only shows the state here; it does not take clicks itself.
        assertFalse(alerts.isClickable());
        headset.disconnect();
    }

    /**
     * The sleep time query and set are answered from the headset's state: the time picked is
     * stored on the headset and the card shows it.
     */
    @Test
    public void rocSettingsShowTheHeadsetsSleepTimeAndSetAnother() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:55:08");
        RocSettingsActivity page = Robolectric.buildActivity(RocSettingsActivity.class,
                withMac(RocSettingsActivity.class, headset.mac)).setup().get();
        View card = page.findViewById(com.huawei.roc.R.id.card_sleep_time);
        // The text for 2 hours, formatted from the headset's current sleep time.
        String twoHours = page.getString(R.string.a_few_hours, 2);
        assertTrue(FakeHeadset.waitFor(() -> shows(card, twoHours)));

        card.findViewById(R.id.list_sleep_time).performClick();
        ArrayList<View> option = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(option, page.getString(R.string.a_few_hours, 3), View.FIND_VIEWS_WITH_TEXT);
        ((View) option.get(0).getParent().getParent()).performClick();
        // Picking 3 hours stores 180 on the headset (3 × 60 minutes), and the card then shows 3
        // hours.
        assertTrue(FakeHeadset.waitFor(() -> headset.sleepTime == 180
                && shows(card, page.getString(R.string.a_few_hours, 3))));
        headset.disconnect();
    }

    @Test
    public void hdRecordingSwitchWritesTheDeviceMetadataAndReadsItBack() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:01");
        // The metadata is set before the screen opens, so the switch starts checked.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headset.mac);
        device.setMetadata(HD_RECORDING_KEY, new byte[]{1});
        ActivityController<HDRecordingActivity> page =
                Robolectric.buildActivity(HDRecordingActivity.class, withMac(HDRecordingActivity.class, headset.mac))
                        .setup();
        Switch hdSwitch = page.get().findViewById(R.id.check_item_switch);
        assertTrue(hdSwitch.isChecked());

        hdSwitch.performClick();
        // Switching off writes byte 0 under the same key, synchronously within the click.
        assertEquals(0, device.getMetadata(HD_RECORDING_KEY)[0]);
        device.setMetadata(HD_RECORDING_KEY, new byte[]{1});
        // Resuming reads the metadata again, so the byte 1 just restored checks the switch once
        // more.
        page.pause().resume();
        assertTrue(hdSwitch.isChecked());
        headset.disconnect();
    }

    @Test
    public void smartQualityAsksForTheHdCodecAndFollowsTheSystemsChange() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:02");
        // Codec calls need the BLUETOOTH permission, which is granted to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        DeviceInfoManager.getInstance().setDeviceSn(headset.mac);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headset.mac);
        // A one-element array lets the anonymous listener hand the proxy out; a2dp[0] is read
        // right after this call, relying on the shadow connecting before getProfileProxy returns.
        BluetoothA2dp[] a2dp = new BluetoothA2dp[1];
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(RuntimeEnvironment.getApplication(),
                new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        a2dp[0] = (BluetoothA2dp) proxy;
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                }, BluetoothProfile.A2DP);
        ShadowBluetoothA2dp shadowA2dp = Shadow.extract(a2dp[0]);
        // The current codec is type 8 with specific1 set to 1, for which the switch is expected
        // off.
        shadowA2dp.setCodecStatus(device, status(codec(8, 1)));

        SmartQualityActivity page = Robolectric.buildActivity(SmartQualityActivity.class,
                withMac(SmartQualityActivity.class, headset.mac)).setup().get();
        Switch qualitySwitch = page.findViewById(R.id.check_item_switch);
        assertFalse(qualitySwitch.isChecked());

        qualitySwitch.performClick();
        BluetoothCodecConfig asked = shadowA2dp.getCodecConfigPreference(device);
        // The preference the screen asked for: sample rate 8 and specific1 0.
        assertEquals(8, asked.getSampleRate());
        assertEquals(0, asked.getCodecSpecific1());

        // the system applies the preference (the headset's HD codec, type 8) and says so
        shadowA2dp.setCodecStatus(device, status(codec(8, asked.getCodecSpecific1())));
        // Unchecking first means that only the broadcast's handling can check the switch again.
        qualitySwitch.setChecked(false);
        page.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(FakeHeadset.waitFor(qualitySwitch::isChecked));
        headset.disconnect();
    }

    /**
     * Android 15 keeps only the standard codec types behind setCodecType (type 8 becomes invalid);
     * a vendor codec comes with its own BluetoothCodecType, as the system lists it.
     */
    private static BluetoothCodecConfig codec(int type, long specific1) {
        // Wraps the numeric type in a BluetoothCodecType with a fixed id and the name "HD".
        return new BluetoothCodecConfig.Builder().setExtendedCodecType(new BluetoothCodecType(type, 0xff0008L, "HD"))
                .setCodecSpecific1(specific1).build();
    }

    private static BluetoothCodecStatus status(BluetoothCodecConfig config) {
        // The status carries only the current config, with empty local and selectable capability
        // lists.
        return new BluetoothCodecStatus(config, new ArrayList<>(), Collections.emptyList());
    }
}
