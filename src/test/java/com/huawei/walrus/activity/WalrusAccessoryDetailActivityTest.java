/*
 * Each test connects a FakeHeadset on its own MAC address, which no other test here uses. It then
 * opens the page through DetailPages, or builds the page directly from an intent, and drives its
 * views. Checks are either on what the page shows or on the intent it starts, read with
 * DetailPages.nextStarted. The headset is disconnected at the end, in a finally block where a
 * server also has to be stopped.
 */
package com.huawei.walrus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.stubs.NpsSurveyServer;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.nps.NpsActivity;
import com.huawei.walrus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Walrus page (ZA02) against the headset stand-in: each earbud's and the case's battery, a
 * battery report, update check and delete; the forum link, the survey card, back to the host's home
 * and a rename in the host's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WalrusAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        // DetailPages holds the shared routine; this test only supplies the page class, the
        // product ZA02 and an unused MAC.
        DetailPages.showsHeadsetAndDeletesDevice(WalrusAccessoryDetailActivity.class, "ZA02", "00:11:22:33:55:21");
    }

    @Test
    public void showsReconnectWhenHeadsetGoneAndReconnects() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:22");
        WalrusAccessoryDetailActivity page = DetailPages.open(WalrusAccessoryDetailActivity.class, "ZA02",
            headset.mac, "dev-walrus2");
        TextView left = page.findViewById(R.id.tabLeft).findViewById(R.id.tvValue);
        TextView reconnect = page.findViewById(R.id.tvConnectionSetting);
        // The left tab showing 80 proves the page has read the headset, so the change that follows
        // goAway is something the page must react to.
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));

        headset.goAway();
        // Visibility and text must both hold in the same poll before the wait ends.
        assertTrue(FakeHeadset.waitFor(() -> reconnect.getVisibility() == View.VISIBLE
            && page.getString(R.string.accessory_main_reconnect).contentEquals(reconnect.getText())));
        // With the headset gone, the value falls back to the placeholder "--" rather than keeping
        // the last reading.
        assertEquals("--", left.getText().toString());
        TextView state = page.findViewById(R.id.tvConnectionState);
        assertEquals(page.getString(R.string.accessory_not_connected), state.getText().toString());

        // A new connection on the same MAC is made before the click, so the reconnect the click
        // starts finds a headset to talk to.
        headset = FakeHeadset.connect(headset.mac);
        reconnect.performClick();
        assertTrue(FakeHeadset.waitFor(() -> "80".contentEquals(left.getText())));
        // Once connected again, the reconnect entry is removed from the layout (GONE, not
        // INVISIBLE) and the state text turns back to connected.
        assertEquals(View.GONE, reconnect.getVisibility());
        assertEquals(page.getString(R.string.accessory_connected), state.getText().toString());
        // headset now refers to the second connection, and that is the one closed here.
        headset.disconnect();
    }

    @Test
    public void forumItemOpensTheForumOfTheHostDomain() {
        // The forum domain comes from the ailife_domains preferences. commit writes the value
        // synchronously, so it is in place before the page opens and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ailife_domains", Context.MODE_PRIVATE).edit()
            .putString("domain_ailife_forum_logout", "https://club.example.test").commit();
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:23");
        WalrusAccessoryDetailActivity page = DetailPages.open(WalrusAccessoryDetailActivity.class, "ZA02",
            headset.mac, "dev-walrus3");

        // menuItem is given the app bar's menu icon and the tvClub item id. The next started
        // intent is the one this click caused.
        DetailPages.menuItem(page.findViewById(R.id.hwappbarpattern_menu_icon), R.id.tvClub);
        Intent forum = DetailPages.nextStarted();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        // The expected address is the stored domain with the page's forum path appended, so
        // changing the preference value above means changing this string too.
        assertEquals("https://club.example.test/forum-3719-1.html", forum.getDataString());
        headset.disconnect();
    }

    @Test
    public void surveyIconShowsTheCardAndEnterOpensTheSurvey() throws Exception {
        // The server is created before the page opens and is stopped in finally, so a failed
        // assertion still shuts it down along with the headset.
        NpsSurveyServer server = new NpsSurveyServer();
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:24");
        // the survey is kept per serial number, which must have 16 characters
        headset.serial = "ABCDEF0123456787";
        try {
            WalrusAccessoryDetailActivity page = DetailPages.open(WalrusAccessoryDetailActivity.class, "ZA02",
                headset.mac, "dev-walrus4");
            View icon = page.findViewById(R.id.hwappbarpattern_third_icon);
            // the page pops the card up on a new survey; "not now" closes it
            assertTrue(FakeHeadset.waitFor(() -> icon.getVisibility() == View.VISIBLE && surveyCard(page) != null));
            surveyCard(page).findViewById(R.id.nps_reject).performClick();
            // After reject, the lookup finds no card for this page. The card checked next
            // therefore comes from the icon click.
            assertNull(surveyCard(page));

            icon.performClick();
            View card = surveyCard(page);
            assertEquals("How do you like your earbuds?",
                ((TextView) card.findViewById(R.id.nps_bubble_title)).getText().toString());
            card.findViewById(R.id.nps_enter).performClick();
            Intent survey = DetailPages.nextStarted();
            assertEquals(NpsActivity.class.getName(), survey.getComponent().getClassName());
            // The questions reach NpsActivity as a string extra named questions. Only a substring
            // of that text is checked.
            assertTrue(survey.getStringExtra("questions").contains("How likely are you to recommend the earbuds?"));
        } finally {
            server.stop();
            headset.disconnect();
        }
    }

    @Test
    public void backGoesToTheHostHomeOfTheRegion() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:25");
        // Each pair holds a region value and the class name of the host home activity that the
        // back key must lead to for that region.
        String[][] homes = {{"domestic", "com.huawei.smarthome.activity.MainActivity"},
            {"oversea", "com.huawei.smarthome.commoversea.ui.OverseaMainActivity"}};
        for (String[] home : homes) {
            // This is built by hand rather than through DetailPages.open so the region extra can
            // be set, with registered true and TEST false passed alongside it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalrusAccessoryDetailActivity.class)
                .putExtra("productId", "ZA02").putExtra("mac", headset.mac).putExtra("deviceId", "dev-walrus5")
                .putExtra("registered", true).putExtra("TEST", false).putExtra("region", home[0]);
            WalrusAccessoryDetailActivity page = Robolectric.buildActivity(WalrusAccessoryDetailActivity.class,
                intent).setup().get();
            // Only a key-down is dispatched, and the page acts on it without a matching key-up.
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(home[1], DetailPages.nextStarted().getComponent().getClassName());
            // Besides starting the home, the page finishes, so each pass of the loop builds a
            // fresh page.
            assertTrue(page.isFinishing());
        }
        headset.disconnect();
    }

    @Test
    public void renameInHostSettingsShowsTheNewName() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:55:26");
        WalrusAccessoryDetailActivity page = DetailPages.open(WalrusAccessoryDetailActivity.class, "ZA02",
            headset.mac, "dev-walrus6");
        DetailPages.menuItem(page.findViewById(R.id.hwappbarpattern_menu_icon), R.id.tvDeviceSet);
        Intent settings = DetailPages.nextStarted();

        // receiveResult delivers RESULT_OK with device_name as if the settings activity had
        // returned. The page then puts that name in its app bar title.
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK,
            new Intent().putExtra("device_name", "My Walrus"));
        TextView title = page.findViewById(R.id.hwappbarpattern_title);
        assertEquals("My Walrus", title.getText().toString());
        headset.disconnect();
    }

    /**
     * The survey card that this page shows now (one of the page's popup windows), or null. Looked up
     * by page: pages of earlier tests in this JVM still listen and pop up cards of their own.
     */
    private static View surveyCard(Activity page) {
        // Walks every window WindowManagerGlobal knows, popups included. It returns the first
        // window whose context is this page and that holds the survey's enter button.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getContext() == page && window.findViewById(R.id.nps_enter) != null) {
                return window;
            }
        }
        // null when no window matches, which callers use both to wait for the card and to confirm
        // it closed.
        return null;
    }
}
