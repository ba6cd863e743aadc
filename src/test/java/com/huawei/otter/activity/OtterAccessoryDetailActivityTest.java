/*
 * Opens the Otter detail page for product ZA08 and the Honor variant ZB05 through DetailPages,
 * against FakeHeadset and the HelpServer and NpsSurveyServer stubs. setUp writes the country code
 * before every test. The tests cover batteries and noise mode with the action buttons, and the
 * settings list built from the page's supported-functions extra. They also cover the Honor privacy
 * dialog, whose link and menu both lead to UserPrivacyStatementActivity, the not-connected page,
 * and the Honor survey card through NpsActivity's result.
 */
package com.huawei.otter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.stubs.HelpServer;
import com.huawei.accessory.stubs.NpsSurveyServer;
import com.huawei.accessory.selfservice.ui.remotedetection.UserPrivacyStatementActivity;
import com.huawei.accessory.ui.nps.NpsActivity;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.otter.R;
import com.huawei.otter.ui.mine.OtterTouchSettingActivity;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.healthalerts.HealthAlertsManager;
import com.huawei.productfeature.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Otter page (ZA08) against the headset stand-in: batteries, noise control, the buttons that
 * open feature screens, and the page of a headset that is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class OtterAccessoryDetailActivityTest {
    /**
     * Reads the component class of the next started intent, so each call must come right after the
     * click it checks.
     */
    private static String started() {
        return DetailPages.nextStarted().getComponent().getClassName();
    }

    /**
     * The host's country is China, where the page asks for health alerts. The app keeps the host's
     * country preferences it read first, so every test of the class sets it.
     */
    @Before
    public void setUp() {
        // commit() writes synchronously, so the value is stored before the page is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE).edit()
            .putString("country_code", "CN").commit();
    }

    @Test
    public void showsHeadsetSetsNoiseModeAndOpensScreens() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:11");
        OtterAccessoryDetailActivity page = DetailPages.open(OtterAccessoryDetailActivity.class, "ZA08",
            headset.mac, "dev-otter");
        TextView left = page.findViewById(R.id.tabLeft).findViewById(R.id.tvValue);
        TextView box = page.findViewById(R.id.tabBox).findViewById(R.id.tvValue);
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));
        // Read without waiting, so it relies on the box value being shown by the time the left
        // value is.
        assertEquals("50", box.getText().toString());

        AncFragment anc = (AncFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View cancelling = anc.getView().findViewById(R.id.btn_only_noise_control);
        // The noise buttons become clickable only once the card knows the link is up.
        assertTrue(FakeHeadset.waitFor(cancelling::isClickable));
        cancelling.performClick();
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseMode == 1));

        // Each click is followed at once by started(), so every recorded start is matched to its
        // button.
        page.findViewById(R.id.actionTouchSetting).performClick();
        assertEquals(OtterTouchSettingActivity.class.getName(), started());
        page.findViewById(R.id.actionSetting).performClick();
        assertEquals(SettingActivity.class.getName(), started());
        page.findViewById(R.id.actionUpdateCheck).performClick();
        assertEquals(AudioOtaCheckActivity.class.getName(), started());
        page.findViewById(R.id.actionHelp).performClick();
        // The FAQ activity lives outside this module, so its name is compared as a string.
        assertEquals("com.huawei.smarthome.local.faq.ui.FaqProxyActivity", started());
        DetailPages.showsFirmware(page, R.id.hwappbarpattern_menu_icon, R.id.tvDeviceSet, headset);
        headset.disconnect();
    }

    /**
     * The headset has wear detection and health alerts (on): once it reported them, the settings
     * button opens the list with both entries, the alerts switch on.
     */
    @Test
    public void settingsListHasTheHeadsetsWearDetectionAndHealthAlerts() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:15");
        OtterAccessoryDetailActivity page = DetailPages.open(OtterAccessoryDetailActivity.class, "ZA08",
            headset.mac, "dev-otter5");
        // Settings is opened only once HealthAlertsManager holds this headset's MAC, the sign that
        // the headset has reported its alerts state.
        assertTrue(FakeHeadset.waitFor(() -> headset.mac.equals(HealthAlertsManager.getInstance().getMac())));
        page.findViewById(R.id.actionSetting).performClick();
        Intent settings = DetailPages.nextStarted();
        // The page passes function ids 1 and 2; the list then builds one card for each.
        assertEquals(Arrays.asList(1, 2), settings.getIntegerArrayListExtra("Supported_Functions_List"));
        SettingActivity list = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        ViewGroup cards = list.findViewById(com.huawei.productfeature.R.id.ll_list);
        assertEquals(2, cards.getChildCount());
        // The second card is the health alerts one, and its switch reflects the headset's "on".
        assertTrue(((CompoundButton) cards.getChildAt(1).findViewById(R.id.check_item_switch)).isChecked());
        headset.disconnect();
    }

    /**
     * The text the statement screen of this intent shows: the page the help server serves at the
     * address its WebView loads.
     */
    private static String shownText(Intent statement) throws Exception {
        // Sets up the statement screen, takes the URL its WebView last loaded from the shadow, and
        // fetches that page; try-with-resources closes the stream.
        UserPrivacyStatementActivity screen = Robolectric.buildActivity(UserPrivacyStatementActivity.class,
            statement).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void honorPageAsksForPrivacyConsentFirst() throws Exception {
        HelpServer help = new HelpServer();
        String mac = "00:11:22:33:66:13";
        OtterAccessoryDetailActivity page = DetailPages.open(OtterAccessoryDetailActivity.class, "ZB05", mac,
            "dev-honor");
        // Advancing the main looper by a second lets the consent dialog appear; the content stays
        // GONE until consent is given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, page.findViewById(R.id.scroll_content).getVisibility());
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
            page.getString(R.string.otter_honor_privacy_statement), View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the statement string is the dialog's message, a
        // Spanned that holds the link.
        TextView message = (TextView) found.get(0);
        Spanned text = (Spanned) message.getText();
        // Clicking the first ClickableSpan of the message opens the statement screen, for which
        // the test expects textType 1.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent statement = DetailPages.nextStarted();
        assertEquals(UserPrivacyStatementActivity.class.getName(), statement.getComponent().getClassName());
        assertEquals(1, statement.getIntExtra("textType", 0));
        assertTrue(shownText(statement).contains("Honor Earphones Privacy Statement"));

        // Agreeing shows the content and stores the device id under the MAC plus
        // "privacy_statement_key".
        DetailPages.confirm(page.getString(R.string.otter_honor_privacy_statement_agree));
        assertEquals(View.VISIBLE, page.findViewById(R.id.scroll_content).getVisibility());
        assertEquals("dev-honor", SharedPreferenceUtils.get(mac + "privacy_statement_key", ""));
        // The user agreement opens from the app bar menu on the same statement screen, this time
        // with the agreement text.
        DetailPages.menuItem(page.findViewById(R.id.hwappbarpattern_menu_icon), R.id.accessoryUserAgreement);
        assertTrue(shownText(DetailPages.nextStarted()).contains("Honor Earphones User Agreement"));
        // The server is stopped so that its port and thread do not outlive the test.
        help.stop();
    }

    @Test
    public void headsetNotConnectedShowsReconnect() {
        OtterAccessoryDetailActivity page = DetailPages.open(OtterAccessoryDetailActivity.class, "ZA08",
            "00:11:22:33:66:12", "dev-otter2");
        // Without a link the power group is checked for the reconnect state.
        DetailPages.showsReconnect(page, R.id.powerGroup);
    }

    /**
     * The Honor page fetches the survey once the headset's info is in (16-character serial) and
     * shows the survey card; entering opens the survey with its questions, and a submitted survey
     * marks the headset as having taken part.
     */
    @Test
    public void honorSurveyCardOpensSurveyAndHidesWhenSubmitted() throws Exception {
        // The server is started before the page so that the survey fetch finds it.
        NpsSurveyServer server = new NpsSurveyServer();
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:14");
        headset.serial = "ABCDEF0123456787";
        // Consent is stored in advance, keyed by MAC, so no privacy dialog blocks the survey card.
        SharedPreferenceUtils.put(headset.mac + "privacy_statement_key", "dev-honor3");
        OtterAccessoryDetailActivity page = DetailPages.open(OtterAccessoryDetailActivity.class, "ZB05",
            headset.mac, "dev-honor3");
        TextView enter = page.findViewById(R.id.tv_enter);
        // The card counts only once its label is set and it is actually shown on screen.
        assertTrue(FakeHeadset.waitFor(() -> page.getString(R.string.accessory_nps_card_accept)
            .contentEquals(enter.getText()) && enter.isShown()));
        enter.performClick();
        // The survey is started for a result, with request code 30.
        ShadowActivity.IntentForResult survey = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NpsActivity.class.getName(), survey.intent.getComponent().getClassName());
        assertEquals(30, survey.requestCode);
        assertEquals("S26-3", survey.intent.getStringExtra("surveyid"));
        // The questions extra is a JSON array, and the test expects 4 entries in it.
        assertEquals(4, JsonParser.parseString(survey.intent.getStringExtra("questions")).getAsJsonArray().size());
        // The card hides as soon as the survey opens, before any answer comes back.
        assertEquals(View.GONE, page.findViewById(R.id.layout_message_card).getVisibility());

        // Delivers a result with submitted set to true; idling the main looper runs the handling
        // that the page posts.
        shadowOf(page).receiveResult(survey.intent, 30, new Intent().putExtra("submitted", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceInfoManager.getInstance().getNpsParticipated(headset.mac));
        assertEquals("Thank you for your answers", ShadowToast.getTextOfLatestToast());
        // After a submitted survey the card stays hidden and the headset is marked as having taken
        // part.
        assertEquals(View.GONE, page.findViewById(R.id.layout_message_card).getVisibility());
        headset.disconnect();
        server.stop();
    }
}
