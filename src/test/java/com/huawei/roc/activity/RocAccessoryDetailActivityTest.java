/*
 * Drives RocAccessoryDetailActivity through DetailPages and FakeHeadset in several scenarios. One
 * uses a connected headset whose battery, noise control and settings cards are exercised. Others
 * cover an A2DP codec status set through the Robolectric shadow before the page opens, a MAC with
 * no connected headset, and a HotaServer publishing firmware that brings up a dialog. The rest
 * cover a launch marked unregistered, observed through HostDeviceService, and the
 * find-my-headphone card. Started screens are read back as class names after each click, so the
 * checks follow the order of the clicks. setUp stores the country preference before every test.
 */
package com.huawei.roc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothCodecType;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.entity.HotaFirmwareInfo;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.storage.parser.FirmwareInfoFilter;
import com.huawei.accessory.stubs.HotaServer;
import com.huawei.accessory.ui.main.DetailPages;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.eqadjust.view.EQSettingCard;
import com.huawei.productfeature.dualconnect.ui.activity.PdlDeviceSettingActivity;
import com.huawei.roc.R;
import com.huawei.roc.ui.mine.RocTouchSettingActivity;
import com.huawei.roc.ui.setting.RocSettingsActivity;
import com.huawei.smartaudioplugin.host.HostDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The Roc page (ZA06) against the headset stand-in: battery, noise control, the cards that open
 * feature screens, the page of a headset that is not connected, the new-version dialog on connect,
 * registering a new headset with the host, and the find my headset card.
 */
@RunWith(RobolectricTestRunner.class)
public class RocAccessoryDetailActivityTest {
    /**
     * Relies on a launch having happened; a null intent or component throws here and fails the
     * test.
     */
    private static String started() {
        return DetailPages.nextStarted().getComponent().getClassName();
    }

    /**
     * getChildCount only counts the views the RecyclerView has attached, so a card outside the
     * laid-out area is not seen.
     */
    private static boolean hasEqCard(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EQSettingCard) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host's country is China (the update server serves China). The app keeps the host's
     * country preferences it read first, so every test of the class sets it.
     */
    @Before
    public void setUp() {
        // commit writes the value synchronously, before the test body opens any page.
        RuntimeEnvironment.getApplication().getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE).edit()
            .putString("country_code", "CN").commit();
    }

    @Test
    public void showsHeadsetSetsNoiseModeAndOpensScreens() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:01");
        RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06",
            headset.mac, "dev-roc");
        TextView battery = page.findViewById(R.id.battery_percentage);
        // 70 is the level the page shows first for this headset, and the label must also be
        // visible, not merely filled.
        assertTrue(FakeHeadset.waitFor(() -> "70".contentEquals(battery.getText())));
        assertEquals(View.VISIBLE, battery.getVisibility());

        // The noise control sits in an AncFragment in the page's fragment container, so its
        // buttons are found through the fragment's own view.
        AncFragment anc = (AncFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View cancelling = anc.getView().findViewById(R.id.btn_only_noise_control);
        // Waiting on isClickable keeps the click from happening before the button is enabled.
        assertTrue(FakeHeadset.waitFor(cancelling::isClickable));
        cancelling.performClick();
        // Choosing the noise-control-only button is expected to leave noiseMode at 1 on the
        // headset.
        assertTrue(FakeHeadset.waitFor(() -> headset.noiseMode == 1));

        View cards = page.findViewById(R.id.recycler_more_settings);
        // Cards are found by their label text, so these string resources must match what the grid
        // shows. Each click is checked against the next started activity before the next click.
        DetailPages.clickText(cards, page.getString(R.string.accessory_touch_setting));
        assertEquals(RocTouchSettingActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_setting));
        assertEquals(RocSettingsActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_check_upgrade));
        assertEquals(AudioOtaCheckActivity.class.getName(), started());
        DetailPages.clickText(cards, page.getString(R.string.accessory_meun_help));
        // The help card opens a class from another package, compared here by its full name as a
        // string.
        assertEquals("com.huawei.smarthome.local.faq.ui.FaqProxyActivity", started());
        // the EQ card joins the grid once the headset reports EQ support
        RecyclerView grid = (RecyclerView) cards;
        assertTrue(FakeHeadset.waitFor(() -> hasEqCard(grid)));
        // The PDL devices title is a separate view on the page, not one of the cards in the grid.
        page.findViewById(R.id.layout_pdl_devices_title).performClick();
        assertEquals(PdlDeviceSettingActivity.class.getName(), started());
        // showsFirmware is given the app bar menu icon and the tvDeviceSet view, and it runs
        // before the headset is disconnected.
        DetailPages.showsFirmware(page, R.id.hwappbarpattern_menu_icon, R.id.tvDeviceSet, headset);
        headset.disconnect();
    }

    @Test
    public void selectableHdCodecOffersSmartQuality() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:09");
        // The listener receives the A2DP proxy, and the proxy's shadow is given a codec status for
        // this headset's remote device. The page can then read that status when it opens.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // the system reports the HD codec (type 8) selectable, in a List as from Android 13 on
        adapter.getProfileProxy(RuntimeEnvironment.getApplication(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                ((ShadowBluetoothA2dp) Shadow.extract(proxy)).setCodecStatus(adapter.getRemoteDevice(headset.mac),
                    new BluetoothCodecStatus.Builder().setCodecsSelectableCapabilities(
                        Arrays.asList(new BluetoothCodecConfig(new BluetoothCodecType(8, 8, "HD"), 0, 0, 0, 0, 0, 0, 0, 0))).build());
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.A2DP);
        RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06", headset.mac,
            "dev-roc9");
        View cards = page.findViewById(R.id.recycler_more_settings);
        // The smart quality card may appear after the first layout, so the check waits until a
        // view with its title exists.
        assertTrue(FakeHeadset.waitFor(
            () -> DetailPages.find(cards, page.getString(R.string.roc_smart_quality_title)) != null));
        headset.disconnect();
    }

    @Test
    public void headsetNotConnectedShowsReconnect() {
        // No FakeHeadset is connected for this MAC, so the page opens for an absent device.
        RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06",
            "00:11:22:33:66:02", "dev-roc2");
        DetailPages.showsReconnect(page, R.id.battery_percentage);
    }

    @Test
    public void newVersionDialogOnConnectOpensUpdateWithAutoUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a Wi-Fi connection
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // The server publishes one firmware for the product: a version string, a version id, a
        // 100-byte package and one text line. The final query reads that version back from the
        // database.
        HotaServer server = new HotaServer();
        server.publish("ZA06", "1.0.0.200", "v200", new byte[100], Arrays.asList("Better sound"));
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:03");
        // The finally block stops the server and disconnects the headset even when an assertion
        // fails.
        try {
            // automatic update off so far: the dialog offers it, ticked
            SharedPreferenceUtils.put(headset.mac + "is_silent_key", Boolean.FALSE);
            RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06",
                headset.mac, "dev-roc3");
            // The dialog is not showing right after the page opens, so timers are run until one is
            // up.
            FakeHeadset.runTimersUntil(
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The checkbox is located by type, not by id, anywhere in the dialog's decor view.
            assertTrue(((CheckBox) DetailPages.find(dialog, CheckBox.class::isInstance)).isChecked());
            // The dialog button is chosen by its label string.
            DetailPages.confirm(page.getString(R.string.accessory_update_download_android_update));

            Intent update = DetailPages.nextStarted();
            assertEquals(AudioOtaUpdateActivity.class.getName(), update.getComponent().getClassName());
            assertEquals("1.0.0.200", update.getStringExtra("version"));
            assertEquals("ZA06", update.getStringExtra("productId"));
            // Confirming with the box ticked turns silent update on in two places: in the intent's
            // extra and in the stored device row, which reads back as 1.
            assertTrue(update.getBooleanExtra("need_download", false));
            assertTrue(update.getBooleanExtra("isSilentUpdateOpen", false));
            assertEquals(1, storedSilentUpdate(headset.mac));
            // the found firmware is kept under its version id and version
            assertEquals(1, new QueryBuilder<>(app).query(AccessoryDbHelper.TABLE_NAME_HOTA, new FirmwareInfoFilter(),
                new String[]{HotaFirmwareInfo.COLUMN_DEVICE_CODE, HotaFirmwareInfo.COLUMN_PRODUCT_CODE},
                new String[]{"v200", "1.0.0.200"}).size());
        } finally {
            server.stop();
            headset.disconnect();
        }
    }

    @Test
    public void newHeadsetIsRegisteredWithTheHost() {
        // The host is installed before anything opens, so its devices map holds only what this
        // page registers.
        HostDeviceService host = HostDeviceService.install();
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:66:04");
        // the host opens the page of a headset it does not keep yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RocAccessoryDetailActivity.class)
            .putExtra("productId", "ZA06").putExtra("mac", headset.mac)
            .putExtra("registered", false).putExtra("TEST", false);
        // setup runs create, start and resume. The result is not kept, because the checks go
        // through the host and DeviceInfoManager.
        Robolectric.buildActivity(RocAccessoryDetailActivity.class, intent).setup();
        // the id is asked for 2 s after the device was registered
        FakeHeadset.runTimersUntil(() -> DeviceInfoManager.getInstance().getHardwareVersion() != null);
        // The host keeps one device as an array holding the MAC first and the product id second,
        // under a generated id. DeviceInfoManager's hardware version must then equal that id.
        assertEquals(1, host.devices.size());
        String deviceId = host.devices.keySet().iterator().next();
        assertEquals(headset.mac, host.devices.get(deviceId)[0]);
        assertEquals("ZA06", host.devices.get(deviceId)[1]);
        assertEquals(deviceId, DeviceInfoManager.getInstance().getHardwareVersion());
        headset.disconnect();
    }

    @Test
    public void findMyHeadsetCardOpensFindMyPhone() {
        // The find-my-phone app is set up before the page opens. startedFindMyPhone then checks
        // the launch that the card caused.
        DetailPages.installFindMyPhone();

        RocAccessoryDetailActivity page = DetailPages.open(RocAccessoryDetailActivity.class, "ZA06",
            "00:11:22:33:66:05", "dev-roc5");
        // No FakeHeadset is connected for this MAC, so the card is clicked on the page of an
        // absent headset.
        DetailPages.clickText(page.findViewById(R.id.recycler_more_settings), page.getString(R.string.roc_findmyheadphone));
        DetailPages.startedFindMyPhone();
    }

    /**
     * Reads the silent-update flag from the first device row whose mac column matches. The lookup
     * value is CacheManager.getAesKey of the MAC, not the MAC itself. get(0) fails the test when
     * no row matches.
     */
    private static int storedSilentUpdate(String mac) {
        List rows = new QueryBuilder<>(RuntimeEnvironment.getApplication()).query(AccessoryDbHelper.TABLE_NAME,
            new DeviceInfoFilter(), "mac", CacheManager.getInstance().getAesKey(mac));
        return ((AccessoryDeviceInfo) rows.get(0)).getIsSilentUpdate();
    }
}
