/*
 * Robolectric tests that drive the help-center screens end to end: each screen is built from an
 * intent, its views are read or clicked, and its requests go to a HelpServer created for each test
 * and stopped after it. Tests that need earbuds first connect a FakeHeadset through
 * BluetoothDeviceManager. Replies and device answers arrive on other threads, so waitFor
 * alternates real sleeps with advancing the paused main looper until a condition holds. Follow-up
 * screens are built from the activity's next started intent, so each click is checked by where it
 * leads.
 */
package com.huawei.accessory.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.selfservice.common.PrivacyItemFactory;
import com.huawei.accessory.selfservice.ui.HelpActivity;
import com.huawei.accessory.selfservice.ui.IntroductionActivity;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.selfservice.ui.TopQuestionsActivity;
import com.huawei.accessory.selfservice.ui.WebViewActivity;
import com.huawei.accessory.selfservice.ui.detection.DetectActivity;
import com.huawei.accessory.selfservice.ui.remotedetection.DiagnosisTestActivity;
import com.huawei.accessory.selfservice.ui.remotedetection.InputVerifyActivity;
import com.huawei.accessory.selfservice.ui.remotedetection.UserPrivacyStatementActivity;
import com.huawei.accessory.stubs.HelpServer;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.productfeature.selfservicesearch.ui.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HelpCenterTest {
    private HelpServer server;

    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so its request log and uploaded results hold only this
        // test's traffic.
        server = new HelpServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, its clock with the real one, until the condition holds (replies arrive on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five seconds is the default deadline; the self-test and diagnosis tests pass longer
        // ones.
        waitFor(5000, condition);
    }

    private static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        // Each round costs 25 ms of real time and moves the looper clock by 25 ms, so both posted
        // and delayed main-thread work can run; 5000 ms allows about 200 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checked once more after the loop, so a deadline that passes with the condition still
        // false fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private FakeHeadset connectedHeadset(String mac) throws InterruptedException {
        // The fake headset is brought up before the manager connects to its address; device info
        // is set only after the wait confirms the connection.
        FakeHeadset headset = FakeHeadset.connect(mac);
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(mac));
        // what the detail page's presenter records of the connected earbud
        DeviceInfoManager.getInstance().setDeviceSn(mac);
        DeviceInfoManager.getInstance().setDeviceName(headset.serial);
        return headset;
    }

    /** Help from the detail page: the server's top questions follow the local grid; the connected earbud's warranty replaces the slogan. */
    @Test
    public void helpShowsTopQuestionsAndTheConnectedEarbudsWarranty() throws Exception {
        FakeHeadset headset = connectedHeadset("00:11:22:33:77:01");
        // The extras name the device and product the help screen is opened for.
        Intent intent = new Intent(app, HelpActivity.class).putExtra("deviceName", "HUAWEI FreeBuds Pro")
                .putExtra("subProdId", "01").putExtra("prodId", "ZA07");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // three titles, the introductions but 13, the experiences but 5, then the server's four questions
        waitFor(() -> list.getAdapter().getItemCount() == 3 + 3 + 4 + 4
                && activity.findViewById(R.id.ll_warranty).getVisibility() == View.VISIBLE);
        // The warranty row shows the device-SN label followed by the serial that connectedHeadset
        // stored as the device name.
        assertEquals(app.getString(R.string.help_device_sn) + headset.serial,
                ((TextView) activity.findViewById(R.id.tv_end_data)).getText().toString());
        // Once the warranty is shown, the slogan is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_slogan).getVisibility());
        // Ends the connection this test opened.
        headset.disconnect();
    }

    /** The search HelpActivity opens: the server's matching articles are listed and the query joins the history. */
    @Test
    public void searchListsMatchingArticlesAndKeepsTheQuery() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, searchIntent()).setup().get();
        EditText input = activity.findViewById(R.id.et_search);
        // The surrounding blanks are deliberate; the history check below expects only the word, in
        // quotes.
        input.setText("  noise ");
        // The keyboard's send action starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        RecyclerView list = activity.findViewById(R.id.rv_search_tag);
        // First waits for any result, then requires exactly one.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // only "Noise cancellation is weak" has the word
        assertEquals(1, list.getAdapter().getItemCount());
        // The history is stored under a key that ends in the product id given by searchIntent.
        assertTrue(SharedPreferenceUtils.get("service.historyListZA07", "").contains("\"noise\""));
    }

    /** A search of blanks is refused with the hint; nothing is asked of the server. */
    @Test
    public void blankSearchIsRefused() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, searchIntent()).setup().get();
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Running the main looper lets the refusal's toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter a search term", ShadowToast.getTextOfLatestToast());
        // An empty request log shows that the blank query never reached the server.
        assertTrue(server.getRequests().isEmpty());
    }

    private Intent searchIntent() {
        // The explicit class name makes the intent resolve to SearchActivity; the product id
        // selects the history key.
        return new Intent("com.huawei.productfeature.selfservicesearch.SearchActivity")
                .setClassName(app, SearchActivity.class.getName()).putExtra("prodId", "ZA07");
    }

    /** "More" on the help screen: the product's top questions from the server, then one article. */
    @Test
    public void topQuestionsListsTheServersArticlesAndOpensOne() throws Exception {
        Intent intent = new Intent(app, TopQuestionsActivity.class)
                .putExtra("prodId", "ZA07").putExtra("deviceName", "HUAWEI FreeBuds Pro");
        TopQuestionsActivity activity = Robolectric.buildActivity(TopQuestionsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // ZA07's category-3 articles, most viewed first; the update article is category 4.
        assertEquals(4, list.getAdapter().getItemCount());
        // Measuring and laying out at 1080 by 2000 pixels makes the RecyclerView bind rows;
        // without it getChildAt(0) has no child.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("How do I pair the earbuds with a new phone?", first.getText().toString());

        // The click is checked through the intent it starts, which then builds the article screen.
        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView webView = article.findViewById(R.id.webview);
        // The article URL is built on the running server's address.
        assertEquals(server.getAddress() + "kb/kb-pairing.html", shadowOf(webView).getLastLoadedUrl());
    }

    /** "More" beside the recommendations opens the introductions; one of them opens its knowledge page. */
    @Test
    public void introductionOpensItsKnowledgeArticle() throws Exception {
        Intent intent = new Intent(app, IntroductionActivity.class)
                .putExtra("deviceName", "HUAWEI FreeBuds Pro").putExtra("prodId", "ZA07");
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // No wait here: the introductions are present right after setup, unlike the lists filled
        // from the server.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Wearing your earbuds",
                ((TextView) list.getChildAt(0).findViewById(R.id.textView_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.linearLayout2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        KnowledgeViewActivity knowledge = Robolectric.buildActivity(KnowledgeViewActivity.class, next).setup().get();
        WebView text = knowledge.findViewById(R.id.wb_text);
        // The knowledge page loads its URL later, so the load is awaited before the comparison.
        waitFor(() -> shadowOf(text).getLastLoadedUrl() != null);
        assertEquals(server.getAddress() + "kb/kb-wearing.html", shadowOf(text).getLastLoadedUrl());
    }

    /**
     * Self-test from the introductions' menu: the hardware and sensors of the primary earbud, then
     * of the other once the headset switched them; the list shows the headset's results (a
     * hardware item failing on both earbuds, the sensors passing).
     */
    @Test
    public void selfTestListsTheHeadsetsResultsOfBothEarbuds() throws Exception {
        FakeHeadset headset = connectedHeadset("00:11:22:33:77:03");
        // Makes the fake headset report a hardware failure; the rows below expect it on both
        // earbuds.
        headset.hardwareFailed = 1;
        Intent intent = new Intent(app, IntroductionActivity.class).putExtra("prodId", "ZA07");
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        intro.onMenuItemClick(3);
        // The menu click must start the self-test with the connected headset's address as the mac
        // extra.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(headset.mac, next.getStringExtra("mac"));
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class, next).setup().get();
        detect.findViewById(R.id.btn_detect).performClick();
        // A twenty-second deadline, since the test runs on both earbuds in turn; the re-detect
        // button appears once it ends.
        waitFor(20000, () -> detect.findViewById(R.id.btn_re_detect).getVisibility() == View.VISIBLE);
        // The failure tip carries the count of failing items, here the hardware item of each
        // earbud.
        assertEquals(app.getString(R.string.detection_fail_tip, "2"),
                ((TextView) detect.findViewById(R.id.tv_result)).getText().toString());
        RecyclerView list = detect.findViewById(R.id.rv_detect_item);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // Rows are joined with '|' so that order and grouping are checked in one comparison: a
        // header row has no item name and adds its title, an item row adds its name and side.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_item_name);
            rows.append(name == null ? ((TextView) row.findViewById(R.id.tv_title)).getText()
                    : name.getText() + " " + ((TextView) row.findViewById(R.id.tv_item_side)).getText()).append('|');
        }
        assertEquals("Problems found|Hardware Left earbud|Hardware Right earbud|"
                + "Passed|Sensors Left earbud|Sensors Right earbud|", rows.toString());
        headset.disconnect();
    }

    /** The self-test opened before the earbuds connect: once they do, its start button takes taps. */
    @Test
    public void selfTestCanBeStartedOnceTheHeadsetConnects() throws Exception {
        String mac = "00:11:22:33:77:04";
        FakeHeadset headset = FakeHeadset.connect(mac);
        DeviceInfoManager.getInstance().setDeviceSn(mac);
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class,
                new Intent(app, DetectActivity.class).putExtra("mac", mac)).setup().get();
        View button = detect.findViewById(R.id.btn_detect);
        // Before the manager connects, the start button does not take clicks.
        assertFalse(button.isClickable());
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        // Waits for the connection and for the button to become fully opaque, which is when it
        // becomes clickable.
        waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(mac) && button.getAlpha() == 1.0f);
        assertTrue(button.isClickable());
        headset.disconnect();
    }

    /** Remote diagnosis from the introductions' menu: the service code fetches the task, consent starts the tests of both earbuds, the headset's results reach the server. */
    @Test
    public void diagnosisWithServiceCodeUploadsTheHeadsetsResults() throws Exception {
        FakeHeadset headset = connectedHeadset("00:11:22:33:77:02");
        InputVerifyActivity input = Robolectric.buildActivity(InputVerifyActivity.class,
                new Intent(app, InputVerifyActivity.class)).setup().get();
        ((EditText) input.findViewById(R.id.et_vertify)).setText("246810");
        // Entering the service code alone fetches the task; the consent dialog it opens is awaited
        // and then confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_message_positive_button).performClick();
        waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        // The task's transaction id from the server is passed on to the diagnosis screen.
        assertEquals("RD-20240611-0001", next.getStringExtra("transactionid"));
        // Confirming consent posts status 1 to the endpoint that records the fault check's status.
        assertEquals("1", server.getFaultChecks("/faultcheck/setFaultCheckSecretStatus").get(0).get("status"));
        // Building the diagnosis screen starts the tests; only the upload that follows is checked.
        Robolectric.buildActivity(DiagnosisTestActivity.class, next).setup();
        // the position sensor's answer of the second earbud (the right one, once switched)
        waitFor(20000, () -> !server.getUploadedResults().isEmpty());
        assertTrue(server.getUploadedResults().get(0).contains("rightEar=\"^5,3:OK\""));
        headset.disconnect();
    }

    /** The privacy statement link of the remote diagnosis screen shows the bundled statement. */
    @Test
    public void privacyStatementShowsTheBundledText() {
        Intent intent = PrivacyItemFactory.createPrivacyIntent(app, 3, "Privacy Statement");
        UserPrivacyStatementActivity activity =
                Robolectric.buildActivity(UserPrivacyStatementActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The statement is loaded as data with a base URL rather than from a URL, so the loaded
        // HTML text itself is searched.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Remote Diagnosis Privacy Statement"));
        assertEquals("Privacy Statement",
                ((TextView) activity.findViewById(R.id.hwappbarpattern_title)).getText().toString());
    }
}
