/*
 * Drives FittingDetectActivity, the ear-tip fit test, with a headset connected through
 * TouchTestSupport and passed in by its MAC extra. Each test clicks btn_continue to reach the
 * second layout and then reads readiness from view alpha, where 1.0 means enabled and 0.38 means
 * dimmed. Progress comes from FakeHeadset.waitFor, FakeHeadset.runTimersUntil, or idling the main
 * looper for a fixed time, which runs the page's wear polls and delayed steps. ShadowMediaPlayer
 * gives the tone a ten-second length so that its playback can complete. Every test ends by
 * disconnecting the headset.
 */
package com.huawei.productfeature.fittingdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.productfeature.R;
import com.huawei.touch.TouchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The ear-tip fit test opened as the Mermaid page opens it, with the headset as the app's device.
 * The page polls the headset's wear state and refuses start until both earbuds are worn; a test
 * started on the headset plays the test tone and then shows the fit the headset reported for each
 * earbud.
 */
@RunWith(RobolectricTestRunner.class)
public class FittingDetectActivityTest {
    @Test
    public void startIsRefusedUntilBothEarbudsAreReportedWorn() throws Exception {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:99:31");
        // 0 marks the left earbud as not worn; the right one keeps its default worn state.
        headset.wearLeft = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FittingDetectActivity.class)
                .putExtra("mac", headset.mac);
        FittingDetectActivity page = Robolectric.buildActivity(FittingDetectActivity.class, intent).setup().get();

        // Continue moves the page from the first layout to fitting_detect_layout2, where the ear
        // and start views live.
        page.findViewById(R.id.btn_continue).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fitting_detect_layout2).getVisibility());
        View right = page.findViewById(R.id.right_ear_layout);
        // Once the page's wear poll has run, the worn right ear shows at full alpha while the
        // unworn left stays dimmed.
        assertTrue(FakeHeadset.waitFor(() -> right.getAlpha() == 1.0f));
        assertEquals(0.38f, page.findViewById(R.id.left_ear_layout).getAlpha(), 0.001f);
        View start = page.findViewById(R.id.btn_start);
        // The dimmed start button still takes the click, but the page answers it with a toast
        // instead of starting the test.
        start.performClick();
        assertTrue(FakeHeadset.waitFor(() -> "Wear both earbuds first.".equals(ShadowToast.getTextOfLatestToast())));

        // the next poll finds both worn
        headset.wearLeft = 1;
        // Advances the main looper clock so that a delayed wear poll runs with wearLeft now 1,
        // after which start is no longer dimmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(FakeHeadset.waitFor(() -> start.getAlpha() == 1.0f));
        headset.disconnect();
    }

    @Test
    public void startedTestShowsTheFitEachEarbudReports() {
        // the test tone plays for ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:99:32");
        // Index 1 is the right earbud, so the right result should read not OK and the left one OK.
        headset.earTipFits[1] = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FittingDetectActivity.class)
                .putExtra("mac", headset.mac);
        FittingDetectActivity page = Robolectric.buildActivity(FittingDetectActivity.class, intent).setup().get();

        page.findViewById(R.id.btn_continue).performClick();
        View start = page.findViewById(R.id.btn_start);
        // Both earbuds are worn by default, so start becomes enabled after the first poll.
        assertTrue(FakeHeadset.waitFor(() -> start.getAlpha() == 1.0f));
        start.performClick();
        TextView left = page.findViewById(R.id.left_fitting_result);
        // Runs pending timers until the left result appears, which also carries the ten-second
        // tone through to its end.
        FakeHeadset.runTimersUntil(() -> left.getVisibility() == View.VISIBLE);
        // The expected texts come from the string resources, so the check does not depend on the
        // text of any one locale.
        assertEquals(page.getString(R.string.mermaid_fitting_detect_result_ok), left.getText().toString());
        assertEquals(page.getString(R.string.mermaid_fitting_detect_result_nok),
                ((TextView) page.findViewById(R.id.right_fitting_result)).getText().toString());
        headset.disconnect();
    }

    @Test
    public void exitOnTheContinuePromptAfterReturningClosesThePage() {
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:99:33");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FittingDetectActivity.class)
                .putExtra("mac", headset.mac);
        ActivityController<FittingDetectActivity> controller =
                Robolectric.buildActivity(FittingDetectActivity.class, intent).setup();
        FittingDetectActivity page = controller.get();

        // back on the page after leaving it, it asks whether to go on with the tutorial
        controller.pause().stop().restart().resume();
        // Clicks the dialog button whose text matches the exit string.
        DetailPages.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string.mermaid_exit));
        assertTrue(page.isFinishing());
        headset.disconnect();
    }

    @Test
    public void leavingBeforeTheToneStartsKeepsTheMusicVolume() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Sets a known starting volume of 4, which must still hold after the page is gone.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        FakeHeadset headset = TouchTestSupport.connectedHeadset("00:11:22:33:99:34");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FittingDetectActivity.class)
                .putExtra("mac", headset.mac);
        ActivityController<FittingDetectActivity> controller =
                Robolectric.buildActivity(FittingDetectActivity.class, intent).setup();
        FittingDetectActivity page = controller.get();

        page.findViewById(R.id.btn_continue).performClick();
        View start = page.findViewById(R.id.btn_start);
        assertTrue(FakeHeadset.waitFor(() -> start.getAlpha() == 1.0f));
        // Start is tapped so the delayed tone step is queued before the activity is destroyed.
        start.performClick();
        // the tone would start two seconds after the tap, at volume 10; the page is left before
        controller.pause().stop().destroy();
        // Moves the clock past the two seconds at which the tone would have started, so any step
        // still queued would run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The volume is still 4, so leaving the page cancelled the raise to 10.
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        headset.disconnect();
    }
}
