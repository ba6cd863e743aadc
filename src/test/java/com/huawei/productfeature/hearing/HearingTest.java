package com.huawei.productfeature.hearing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.hearing.network.HearingModel;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbOperator;
import com.huawei.accessory.storage.bean.HearingInfoColumns;
import com.huawei.accessory.stubs.ResourceServer;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.cache.HearingCacheStore;
import com.huawei.productfeature.hearing.base.data.HearingDataManager;
import com.huawei.productfeature.hearing.base.download.HearingJsonDownloader;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;
import com.huawei.productfeature.hearing.customsettings.HearingCustomErrorFragment;
import com.huawei.productfeature.hearing.customsettings.HearingCustomSettingsActivity;
import com.pelvifen.hearingaid.audio.ShadowLyraudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hearing assistance against the headset stand-in: the settings screen, and the custom hearing
 * test from its start page to the profile the headset receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLyraudio.class)
public class HearingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private FakeHeadset connect(String mac) {
        FakeHeadset headset = FakeHeadset.connect(mac);
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        assertTrue(await(() -> BluetoothDeviceManager.getInstance().isConnected(mac)));
        return headset;
    }

    @Test
    public void settingsShowHeadsetStateAndSwitchTurnsHearingOff() {
        FakeHeadset headset = connect("00:11:22:33:55:01");
        headset.hearingSwitch = 1;
        headset.hearingEnvironment = 2;
        // the standard effect in use: with none set yet (2) the page sets one and enables every
        // environment, so the report below would show only until that transfer ends
        headset.hearingEffect = 0;
        // as the Mermaid detail page opens it, here with a stale switch state
        Intent intent = new Intent(app, HearingBaseSettingsActivity.class).putExtra("HEARING_MODEL", 0)
                .putExtra("productId", "ZA07").putExtra("mac", headset.mac).putExtra("modelId", "00003C");
        HearingBaseSettingsActivity activity = Robolectric.buildActivity(HearingBaseSettingsActivity.class, intent)
                .setup().get();
        MultiLayerTextView switchView = activity.findViewById(R.id.mlt_switch);
        MultiLayerTextView callView = activity.findViewById(R.id.mlt_call_enhance);
        MultiLayerTextView environmentView = activity.findViewById(R.id.mlt_environment_enhance);
        // the headset's report (call on, environment off) replaces the cached state shown first
        assertTrue(await(() -> switchView.getCheckedState() && callView.getCheckedState()
                && !environmentView.getCheckedState()));

        switchView.findViewById(R.id.checkoutTextView_RelativeLayout).performClick();
        assertTrue(await(() -> headset.hearingSwitch == 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hearing_switch).getVisibility());
        headset.disconnect();
    }

    @Test
    public void standardEffectReachesTheHeadsetThatAsksForItsLastPackageAgain() {
        FakeHeadset headset = connect("00:11:22:33:55:05");
        // no effect set yet (2): the page sends the standard one
        headset.hearingAskAgainForLast = true;
        Intent intent = new Intent(app, HearingBaseSettingsActivity.class).putExtra("HEARING_MODEL", 0)
                .putExtra("productId", "ZA07").putExtra("mac", headset.mac).putExtra("modelId", "00003C");
        Robolectric.buildActivity(HearingBaseSettingsActivity.class, intent).setup();
        assertTrue(await(() -> headset.hearingDataType == 0));
        assertFalse(headset.hearingAskAgainForLast);
        headset.disconnect();
    }

    @Test
    public void customTestStoresAndSendsTheProfileOfTheAnswers() throws Exception {
        ResourceServer resources = new ResourceServer();
        FakeHeadset headset = connect("00:11:22:33:55:02");
        headset.hearingEffect = 0;
        // the settings page, which starts the test, downloads the hearing json of the earbud models
        Robolectric.buildActivity(HearingBaseSettingsActivity.class, new Intent(app, HearingBaseSettingsActivity.class)
                .putExtra("productId", "ZA07").putExtra("mac", headset.mac).putExtra("modelId", "00003C")).setup();
        assertTrue(await(() -> HearingDataManager.getInstance().getModelData() != null));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.appraise), new ShadowMediaPlayer.MediaInfo(1000, 0));
        HearingCustomSettingsActivity activity = startCustomTest(headset).get();

        passReadyPage(activity, headset);
        assertTrue(await(() -> visible(activity, "HearingCustomAppraiseFragment")));

        // a listener who hears 40 dB and up: from 60 (left 500 Hz, right 500 Hz) and from 40 after
        String first = "yyynny";
        String next = "ynny";
        for (String answers : new String[]{first, next, next, next, first, next, next, next}) {
            for (char answer : answers.toCharArray()) {
                click(activity, answer == 'y' ? R.id.bt_can_listen : R.id.bt_cannot_listen);
            }
        }
        assertTrue(await(() -> visible(activity, "HearingCustomFinishWithApplyFragment")));
        assertEquals(1, headset.hearingDataType);
        byte[] left = Arrays.copyOfRange(headset.hearingData, 0, ShadowLyraudio.CONFIG_SIZE);
        byte[] right = Arrays.copyOfRange(headset.hearingData, ShadowLyraudio.CONFIG_SIZE, 2 * ShadowLyraudio.CONFIG_SIZE);
        assertArrayEquals(new byte[]{0, 16, 40, 40, 40, 40}, Arrays.copyOf(left, 6));
        assertArrayEquals(new byte[]{1, 16, 40, 40, 40, 40}, Arrays.copyOf(right, 6));
        // the speaker MPO of model 00003C in the served hearing json: left from 100, right from 101
        assertEquals(100, left[6]);
        assertEquals(101, right[6]);
        byte[] stored = HearingCacheStore.getInstance().getByMac(headset.mac).getData();
        assertArrayEquals(Arrays.copyOf(stored, 2 * ShadowLyraudio.CONFIG_SIZE),
                Arrays.copyOf(headset.hearingData, 2 * ShadowLyraudio.CONFIG_SIZE));
        headset.disconnect();
        resources.stop();
    }

    @Test
    public void otherAudioPlayingWhenTheToneTestStartsEndsOnTheErrorPage() throws Exception {
        FakeHeadset headset = connect("00:11:22:33:55:03");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HearingCustomSettingsActivity> controller = startCustomTest(headset);
        HearingCustomSettingsActivity activity = controller.get();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setActivePlaybackConfigurationsFor(Collections.singletonList(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()), true);
        passReadyPage(activity, headset);
        assertTrue(await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_tag_error") instanceof HearingCustomErrorFragment
                && visible(activity, "fragment_tag_error")));
        // the playback monitor is a process-wide singleton: end the other playback for later tests
        shadowOf(audioManager).setActivePlaybackConfigurationsFor(Collections.emptyList(), true);
        // and leave the page, which releases the tone engine (it keeps its earbud model until then)
        controller.pause().stop().destroy();
        headset.disconnect();
    }

    @Test
    public void databaseUpgradedFromVersion7StoresTheHearingProfile() {
        // a version 7 file has neither the device, version, hearing info nor PDL table yet
        SQLiteDatabase db = SQLiteDatabase.create(null);
        AccessoryDbHelper.getInstance(app, DbOperator.DB_NAME).onUpgrade(db, 7, 10);
        ContentValues values = new ContentValues();
        values.put(HearingInfoColumns.macColumn, "00:11:22:33:55:04");
        values.put(HearingInfoColumns.infoColumn, new byte[]{1, 2, 3});
        values.put(HearingInfoColumns.timeColumn, 1L);
        assertTrue(db.insertOrThrow(AccessoryDbHelper.hearingInfoTableName, null, values) > 0);
        db.close();
    }

    /**
     * An error answer to the hearing json download is reported as a failure and leaves the saved
     * hearing json as it was.
     */
    @Test
    public void hearingJsonErrorAnswerKeepsTheSavedFile() throws Exception {
        ResourceServer resources = new ResourceServer();
        try {
            File saved = HearingJsonDownloader.getJsonFile(app);
            saved.getParentFile().mkdirs();
            Files.write(saved.toPath(), "{\"00003C\":{}}".getBytes(StandardCharsets.UTF_8));
            List<String> results = new CopyOnWriteArrayList<>();
            OkhttpUtils.getInstance().downloadFile(resources.getAddress() + "hearing/missing.json", saved.getParent(),
                    saved.getName(), new HearingModel() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onSuccess(String folderPath, String fileName) {
                            results.add("saved");
                        }

                        @Override
                        public void onError(String errorCode, String msg) {
                            results.add(errorCode);
                        }
                    });
            assertTrue(await(() -> !results.isEmpty()));
            assertEquals(Collections.singletonList("20020"), results);
            assertEquals("{\"00003C\":{}}", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            resources.stop();
        }
    }

    /**
     * Start, then the ready page, whose wear poll finds both earbuds of the headset worn.
     */
    private static void passReadyPage(HearingCustomSettingsActivity activity, FakeHeadset headset) throws Exception {
        click(activity, R.id.bt_start);
        assertTrue(await(() -> visible(activity, "HearingCustomReadyFragment")));
        assertTrue(await(() -> headset.hearingEnvironment == 4 && headset.hearingSwitch == 0));
        assertTrue(await(() -> activity.findViewById(R.id.bt_continue).getAlpha() == 1.0f));
        click(activity, R.id.bt_continue);
    }

    private ActivityController<HearingCustomSettingsActivity> startCustomTest(FakeHeadset headset) {
        // the test page's circles animate without end: frames come only as await moves the clock,
        // or idling the main looper would never end
        ShadowChoreographer.setPaused(true);
        // as HearingBaseSettingsActivity starts it
        Intent intent = new Intent(app, HearingCustomSettingsActivity.class).putExtra("mac", headset.mac)
                .putExtra("hearing_environment", 7).putExtra("productId", "ZA07").putExtra("modelId", "00003C");
        ActivityController<HearingCustomSettingsActivity> controller =
                Robolectric.buildActivity(HearingCustomSettingsActivity.class, intent).setup();
        assertTrue(await(() -> visible(controller.get(), "HearingCustomStartFragment")));
        return controller;
    }

    /**
     * Runs the main looper frame by frame (the clock moves 16 ms a step, so frames, traversals and
     * delayed messages come as on a device) until the condition holds; false after five seconds.
     */
    private static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean visible(FragmentActivity activity, String tag) {
        Fragment fragment = fragment(activity, tag);
        return fragment != null && fragment.isVisible();
    }

    private static void click(FragmentActivity activity, int id) {
        assertTrue(await(() -> activity.findViewById(id) != null));
        activity.findViewById(id).performClick();
        await(() -> true);
    }
}
