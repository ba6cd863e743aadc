package com.huawei.accessory.ui.newota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.bluetooth.protocol.FakeHeadsetOta;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.db.DeviceIdResolver;
import com.huawei.accessory.db.dataObject.AccessoryVersionInfo;
import com.huawei.accessory.service.OtaService;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.stubs.HotaServer;
import com.huawei.accessory.ui.main.DetailPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The firmware update against the headset and update server stand-ins: the check screen (opened
 * as a detail page opens it) finds the new version or reports the headset up to date, and the
 * update screen it opens downloads the package, retrying a download that broke off, and installs
 * it on the headset; with automatic update on, OtaService does both in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final String NEW_VERSION = "1.0.0.200";

    private HotaServer server;

    private FakeHeadset headset;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the host's country (the update server serves China) and a Wi-Fi connection
        app.getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE).edit().putString("country_code", "CN").commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        server = new HotaServer();
        server.publish("ZA06", NEW_VERSION, "v200", FakeHeadsetOta.buildPackage(NEW_VERSION, new byte[3000]),
            Arrays.asList("Better sound"));
    }

    @After
    public void tearDown() {
        server.stop();
        if (headset != null) {
            headset.disconnect();
        }
    }

    @Test
    public void checkFindsNewVersionAndUpdateInstallsItAfterABrokenDownload() {
        Activity check = openCheckScreen("00:11:22:33:55:01").get();
        FakeHeadset.runTimersUntil(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
        Intent update = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(NEW_VERSION, update.getStringExtra("version"));

        server.failNextDownload();
        Activity updateScreen = Robolectric.buildActivity(AudioOtaUpdateActivity.class, update).setup().get();
        View button = updateScreen.findViewById(R.id.btn_update);
        assertTrue(FakeHeadset.waitFor(button::isEnabled));
        button.performClick();
        // the broken download is retried 2 s later
        assertTrue(FakeHeadset.waitFor(() -> server.getRequests().contains("/v200/firmware.bin")
            && "OTA_DOWNLOAD".equals(DeviceInfoManager.getInstance().getOtaType())));
        FakeHeadset.runTimersUntil(
            () -> server.getRequests().stream().filter("/v200/firmware.bin"::equals).count() == 2);
        assertTrue(FakeHeadset.waitFor(() -> NEW_VERSION.equals(headset.firmware)
            && "OTA_FINISH".equals(DeviceInfoManager.getInstance().getOtaType())));
        assertEquals(1, headset.ota.lastValidity);
        // the app told the headset it is ready for the transfer (0909)
        assertEquals(1, headset.ota.appState);
        assertEquals(getString(R.string.accessory_audio_ota_success),
            ((TextView) updateScreen.findViewById(R.id.tv_firmware_update_state)).getText().toString());
        // back on the check screen (left with result 2), the found version is shown again
        shadowOf(check).receiveResult(update, 2, null);
        assertEquals(getString(R.string.accessory_audio_ota_find_new_version), checkState(check));

    }

    @Test
    public void checkRefusedForLowBatteryShowsTheBatteryMessage() {
        Activity check = openCheckScreen("00:11:22:33:55:05").get();
        FakeHeadset.runTimersUntil(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
        headset.batteryLeft = 12;
        Activity updateScreen = Robolectric.buildActivity(AudioOtaUpdateActivity.class,
            shadowOf(check).getNextStartedActivityForResult().intent).setup().get();
        View button = updateScreen.findViewById(R.id.btn_update);
        assertTrue(FakeHeadset.waitFor(button::isEnabled));
        button.performClick();
        // the headset refuses the install's check (109002): the update ends with the battery message
        String message = getString(R.string.accessory_audio_ota_low_battery).replace("%s", "20%");
        FakeHeadset.runTimersUntil(() -> ShadowDialog.getLatestDialog() != null
            && DetailPages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
        assertEquals("OTA_NORMAL", DeviceInfoManager.getInstance().getOtaType());
        assertEquals("1.0.0.100", headset.firmware);
    }

    @Test
    public void otaServiceEndsItsSilentUpdateWhenTheHeadsetRefusesIt() {
        String mac = "00:11:22:33:55:06";
        Intent intent = checkWithAutomaticUpdate(mac);
        headset.batteryRight = 12;
        ServiceController<OtaService> service = Robolectric.buildService(OtaService.class, intent).create()
            .startCommand(0, 1);
        // the silent update started, was refused by the headset and is over
        FakeHeadset.runTimersUntil(() -> headset.received.stream().anyMatch(frame -> frame[0] == 9 && frame[1] == 1)
            && !BluetoothDeviceManager.getInstance().isSilentUpdating(mac));
        assertEquals("1.0.0.100", headset.firmware);
        // the service stopped itself after the intent, and Android destroys it
        service.destroy();
    }

    @Test
    public void checkOfHeadsetOnNewestVersionReportsUpToDate() {
        server.publish("ZA06", "1.0.0.100", "v100", new byte[10], Arrays.asList("Same"));
        Activity check = openCheckScreen("00:11:22:33:55:02").get();
        FakeHeadset.runTimersUntil(
            () -> getString(R.string.accessory_current_lasted_version).equals(checkState(check)));
        assertEquals(null, shadowOf(check).peekNextStartedActivityForResult());
    }

    @Test
    public void automaticUpdateIsDownloadedAndInstalledByOtaService() {
        Intent intent = checkWithAutomaticUpdate("00:11:22:33:55:04");
        assertEquals(10001, intent.getIntExtra("SERVICE_UPDATE_OTA", 0));

        List<Integer> results = new CopyOnWriteArrayList<>();
        EventBus.getInstance().register(message -> {
            if (message.getCode() == 28672) {
                results.add(((DeviceResult) message.getData()).getCode());
            }
        });
        ServiceController<OtaService> service = Robolectric.buildService(OtaService.class, intent).create()
            .startCommand(0, 1);
        // the headset runs the new version and the service posted the package check's result
        FakeHeadset.runTimersUntil(() -> NEW_VERSION.equals(headset.firmware) && results.contains(200));
        // the service stopped itself after the intent, and Android destroys it
        service.destroy();
    }

    /**
     * Automatic update turned on for the headset, in the row the detail page keeps; the check
     * screen then starts OtaService with this intent.
     */
    private Intent checkWithAutomaticUpdate(String mac) {
        new DbInsertOperator(RuntimeEnvironment.getApplication()).insert(AccessoryDbHelper.audioTableName,
            new String[]{AccessoryVersionInfo.DBColumn_MAC, AccessoryVersionInfo.DBColumn_isSilentUpdate},
            new String[]{DeviceIdResolver.getInstance().getDeviceId(mac), "1"});
        openCheckScreen(mac);
        FakeHeadset.runTimersUntil(
            () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * The headset connected and known to the app as a detail page leaves it, then the check screen
     * opened with the page's product.
     */
    private ActivityController<AudioOtaCheckActivity> openCheckScreen(String mac) {
        headset = FakeHeadset.connect(mac);
        BluetoothDeviceManager.getInstance().connectDevice(mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(mac)));
        DeviceInfoManager.getInstance().setDeviceSn(mac);
        DeviceInfoManager.getInstance().setDeviceAddress(mac);
        DeviceInfoManager.getInstance().setProductId("ZA06");
        DeviceInfoManager.getInstance().setFirmwareVersion(mac, headset.firmware);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioOtaCheckActivity.class)
            .putExtra("productId", "ZA06");
        return Robolectric.buildActivity(AudioOtaCheckActivity.class, intent).setup();
    }

    private static String checkState(Activity check) {
        return ((TextView) check.findViewById(R.id.tv_audio_ota_find_new_version_des)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
