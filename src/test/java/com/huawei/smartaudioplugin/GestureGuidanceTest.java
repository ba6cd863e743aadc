package com.huawei.smartaudioplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.bluetooth.protocol.ShadowSystemMediaSession;
import com.huawei.hero.ui.mine.HeroGestureGuidanceActivity;
import com.huawei.mermaid.ui.mine.MermaidGestureGuidanceActivity;
import com.huawei.productfeature.gestureguidance.service.GuidanceMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The gesture tutorials as the host's dialog starts them (GestureGuidanceEntryActivity with the
 * module id), against the headset stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemMediaSession.class)
public class GestureGuidanceTest {
    @Before
    public void setUp() {
        // the test music decodes as a one-minute track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // binding the music service reaches the real service, as the system does
        Application app = RuntimeEnvironment.getApplication();
        GuidanceMusicService service = Robolectric.buildService(GuidanceMusicService.class).create().get();
        Intent bind = new Intent(app, GuidanceMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    /**
     * The entry activity with the host dialog's extras; returns the tutorial intent it started.
     */
    private static Intent startFromDialog(String moduleId, String mac) {
        Intent dialog = new Intent().putExtra("DEVICE_MODULE_ID", moduleId).putExtra("DEVICE_ADDRESS", mac);
        Activity entry = Robolectric.buildActivity(GestureGuidanceEntryActivity.class, dialog).setup().get();
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * After the intro the page polls the wear state; the right earbud, out at first, is put in.
     * Once the headset reports both worn, Start asks it for its SCO state and its answer starts
     * the first step.
     */
    private static void startPractice(Activity activity, FakeHeadset headset, String firstStep) {
        activity.findViewById(com.huawei.mermaid.R.id.btn_token).performClick();
        View right = activity.findViewById(com.huawei.mermaid.R.id.layout_right_ear);
        assertTrue(FakeHeadset.waitFor(() -> right.getAlpha() < 1.0f));
        headset.wearRight = 1;
        FakeHeadset.runTimersUntil(() -> right.getAlpha() == 1.0f);
        activity.findViewById(com.huawei.mermaid.R.id.btn_start).performClick();
        assertTrue(FakeHeadset.waitFor(() -> firstStep.equals(text(activity, com.huawei.mermaid.R.id.tv_title))));
    }

    @Test
    public void mermaidModuleOpensMermaidTutorialAndTapMovesToNextStep() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:47:01");
        headset.wearRight = 0;
        Intent tutorial = startFromDialog("00003C", headset.mac);
        assertEquals(MermaidGestureGuidanceActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("ZA07", tutorial.getStringExtra("productId"));

        Activity activity = Robolectric.buildActivity(MermaidGestureGuidanceActivity.class, tutorial).setup().get();
        // the tutorial opens its own link and sets both holds to noise control while it runs
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[0] == 10 && headset.longPress[1] == 10));
        startPractice(activity, headset, "Pinch once to pause");

        assertTrue(headset.tap());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Well done", text(activity, com.huawei.mermaid.R.id.tv_success));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Pinch once again to resume", text(activity, com.huawei.mermaid.R.id.tv_title));
        headset.disconnect();
    }

    @Test
    public void heroModuleOpensHeroTutorialWhichLendsAndGivesBackTheTouchSettings() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:47:02");
        headset.wearRight = 0;
        headset.doubleClick[0] = 4;
        headset.doubleClick[1] = 4;
        headset.longPress[0] = 5;
        headset.longPress[1] = 5;
        Intent tutorial = startFromDialog("000129", headset.mac);
        assertEquals(HeroGestureGuidanceActivity.class.getName(), tutorial.getComponent().getClassName());

        ActivityController<HeroGestureGuidanceActivity> controller =
                Robolectric.buildActivity(HeroGestureGuidanceActivity.class, tutorial).setup();
        // double tap plays/pauses (1) and hold switches noise cancelling (3) during the practice
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[1] == 1 && headset.longPress[1] == 3));
        assertArrayEquals(new int[]{1, 1}, headset.doubleClick);
        startPractice(controller.get(), headset, "Double-tap to pause");
        assertTrue(headset.tap());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Good", text(controller.get(), com.huawei.hero.R.id.tv_success));

        // leaving the page gives the earbuds their own settings back
        controller.pause();
        assertTrue(FakeHeadset.waitFor(() -> headset.doubleClick[1] == 4 && headset.longPress[1] == 5));
        assertArrayEquals(new int[]{4, 4}, headset.doubleClick);
        assertArrayEquals(new int[]{5, 5}, headset.longPress);
        headset.disconnect();
    }

    /**
     * The Hero tutorial runs to its end on the headset's gestures: double-tap to pause and to
     * resume, swipe up and then down, press and hold to switch noise cancellation on and off.
     */
    @Test
    public void heroTutorialRunsToItsEndOnTheHeadsetsGestures() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:47:04");
        headset.wearRight = 0;
        Activity activity = Robolectric.buildActivity(HeroGestureGuidanceActivity.class,
                startFromDialog("000129", headset.mac)).setup().get();
        assertTrue(FakeHeadset.waitFor(() -> headset.longPress[1] == 3));
        startPractice(activity, headset, "Double-tap to pause");
        assertTrue(headset.tap());
        showsStep(activity, "Double-tap again to resume");
        assertTrue(headset.tap());
        showsStep(activity, "Swipe to change the volume");
        headset.swipe(true);
        showsStep(activity, "Swipe down to turn the volume down");
        headset.swipe(false);
        showsStep(activity, "Press and hold to switch noise cancellation");
        headset.hold();
        showsStep(activity, "Press and hold to turn noise cancellation off");
        headset.hold();
        FakeHeadset.runTimersUntil(() -> "You have completed the practice".equals(
                text(activity, com.huawei.hero.R.id.tv_done_title)));
        headset.disconnect();
    }

    private static void showsStep(Activity activity, String title) {
        FakeHeadset.runTimersUntil(() -> title.equals(text(activity, com.huawei.hero.R.id.tv_title))
                && activity.findViewById(com.huawei.hero.R.id.tv_title).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unknownModuleIdClosesTheEntryWithoutATutorial() {
        assertNull(startFromDialog("0000FF", "00:11:22:33:47:03"));
    }
}
