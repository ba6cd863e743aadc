/*
 * Robolectric tests that bind MainService with a list of device ids and check which stored data
 * survives. storeDevice writes one device as the app stores it: in three database tables, on disk
 * and in preferences. After a bind, only the devices named in the list keep their rows, files and
 * preference, and an empty list removes all of them. The clean-up completes after the bind call
 * returns, so each check first polls with await until a sign of completion appears.
 */
package com.huawei.accessory.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.storage.filter.OtaDeviceInfoFilter;
import com.huawei.accessory.storage.filter.VersionInfoFilter;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.ui.newota.bean.VersionInfo;
import com.huawei.accessory.ui.newota.manager.OtaManager;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.crypto.StringCodec;
import com.huawei.accessory.utils.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host binds MainService with the ids of the devices the user still has; the data of the
 * others goes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindKeepsListedDevicesAndAnEmptyListRemovesAll() throws Exception {
        File fileA = storeDevice("AA:00:00:00:00:01", "device-a");
        File fileB = storeDevice("AA:00:00:00:00:02", "device-b");
        // An upgrade file that belongs to no device; even the first bind, which keeps a device,
        // must remove it.
        File upgrade = write(new File(com.huawei.accessory.update.file.FileUtils.getUpgradeDir(), "part.bin"));

        bind(new ArrayList<>(Arrays.asList("device-a")));
        // The removal of device B's preference and of the upgrade file marks the end of the
        // clean-up.
        await(() -> !SharedPreferenceUtils.contains(prefKey("AA:00:00:00:00:02")) && !upgrade.exists());

        List<AccessoryDeviceInfo> audio = new QueryBuilder<AccessoryDeviceInfo>(app)
                .query(AccessoryDbHelper.audioTableName, new DeviceInfoFilter());
        assertEquals(1, audio.size());
        assertEquals("AA:00:00:00:00:01", audio.get(0).getAddress());
        List<DeviceInfo2> devices = new QueryBuilder<DeviceInfo2>(app)
                .query(AccessoryDbHelper.deviceInfoTableName, new OtaDeviceInfoFilter());
        assertEquals(1, devices.size());
        // Device rows hold the encoded id, so the expected value is encoded the same way.
        assertEquals(DeviceIdEncoder.encode("device-a"), devices.get(0).getDeviceId());
        List<VersionInfo> versions = new QueryBuilder<VersionInfo>(app)
                .query(AccessoryDbHelper.versionInfoTableName, new VersionInfoFilter());
        assertEquals(1, versions.size());
        assertEquals("v-device-a", versions.get(0).getVersionId());
        // Device A keeps both its firmware and its version's package, while both of device B's are
        // gone.
        assertTrue(fileA.exists() && packageFile("v-device-a").exists());
        assertFalse(fileB.exists() || packageFile("v-device-b").exists());
        assertTrue(SharedPreferenceUtils.contains(prefKey("AA:00:00:00:00:01")));

        // then the user has no device left: an empty list wipes the app's data
        storeDevice("AA:00:00:00:00:02", "device-b");
        CacheManager.from(app).put("nps", "answer".getBytes("UTF-8"));
        bind(new ArrayList<>());
        await(() -> !SharedPreferenceUtils.contains(prefKey("AA:00:00:00:00:01")));

        for (String table : new String[]{AccessoryDbHelper.audioTableName,
                AccessoryDbHelper.deviceInfoTableName, AccessoryDbHelper.versionInfoTableName}) {
            // Counts rows with a reader that collects every cursor position, so one check serves
            // all three tables.
            assertEquals(table, 0, new QueryBuilder<Object>(app).query(table, c -> {
                ArrayList<Object> rows = new ArrayList<>();
                while (c.moveToNext()) {
                    rows.add(c.getPosition());
                }
                return rows;
            }).size());
        }
        assertFalse(fileA.exists());
        // Both private directories must be left with no entries.
        assertEquals(0, app.getDir("NewOtaFiles", Context.MODE_PRIVATE).list().length);
        assertEquals(0, app.getDir("accessory", Context.MODE_PRIVATE).list().length);
        assertFalse(SharedPreferenceUtils.contains(prefKey("AA:00:00:00:00:02")));
    }

    @Test
    public void bindKeepsTheUpdateRowOfAKeptDevice() throws Exception {
        // the update rows as OtaManager writes them for two devices the host knows
        for (String deviceId : new String[]{"device-c", "device-d"}) {
            // The address ends in the id's character at index 7; for example, device-c gives
            // AA:00:00:00:00:0c.
            DeviceInfoManager.getInstance().setDeviceSn("AA:00:00:00:00:0" + deviceId.charAt(7));
            // The hardware version carries the id; the assertion below finds encode("device-c") as
            // the kept row's device id.
            DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
            DeviceInfoManager.getInstance().setDeviceName("SN-" + deviceId);
            // Counted before the load, so the wait below passes only once this device's new row
            // exists.
            int before = otaRows().size();
            OtaManager.getInstance().loadDeviceInfo();
            await(() -> otaRows().size() > before);
        }

        bind(new ArrayList<>(Arrays.asList("device-c")));
        // Polls until one of the two rows is removed, then checks that exactly the listed one is
        // left.
        await(() -> otaRows().size() < 2);
        assertEquals(1, otaRows().size());
        assertEquals(DeviceIdEncoder.encode("device-c"), otaRows().get(0).getDeviceId());
    }

    private List<DeviceInfo2> otaRows() {
        return new QueryBuilder<DeviceInfo2>(app).query(AccessoryDbHelper.deviceInfoTableName, new OtaDeviceInfoFilter());
    }

    private void bind(ArrayList<String> deviceIds) {
        Intent intent = new Intent(app, MainService.class).putStringArrayListExtra("deviceIds", deviceIds);
        // Creating and binding the service hands it the intent with the id list.
        Robolectric.buildService(MainService.class, intent).create().bind();
    }

    /**
     * Stores a device as the app does: its audio row with the downloaded firmware, its OTA row
     * linked to a version row and that version's package, and a preference under its key.
     */
    private File storeDevice(String mac, String deviceId) throws IOException {
        // The firmware goes under the directory for this address and model M1, the same model
        // written into the audio row.
        String dir = com.huawei.accessory.update.file.FileUtils.getFirmwareDir(mac, "M1");
        File firmware = write(new File(dir, "2.0.bin"));
        // Values follow the order of AccessoryDeviceInfo.COLUMNS; the address, serial and device
        // id are stored encoded, and the version id and firmware path tie the row to the files.
        new DbInsertOperator(app).insert(AccessoryDbHelper.audioTableName, AccessoryDeviceInfo.COLUMNS,
                new String[]{StringCodec.encode(mac), StringCodec.encode("SN" + deviceId), "0", "1.0", "1", "2.0",
                    "v-" + deviceId, firmware.getPath(), "", "0", "", "0", "pkg", StringCodec.encode(deviceId),
                    "P1", "0", "M1", "0"});
        // The version row is inserted first so that its row id can be stored in the device row,
        // linking the two.
        long versionItemId = new DbInsertOperator(app).insert(AccessoryDbHelper.versionInfoTableName,
                new String[]{VersionInfo.versionIdColumn, VersionInfo.zipNameColumn, VersionInfo.downloadTimeColumn},
                new String[]{"v-" + deviceId, "pkg.zip", "" + System.currentTimeMillis()});
        new DbInsertOperator(app).insert(AccessoryDbHelper.deviceInfoTableName,
                new String[]{DeviceInfo2.macColumn, DeviceInfo2.deviceIdColumn, DeviceInfo2.newVerItemIdColumn},
                new String[]{StringCodec.encode(mac), DeviceIdEncoder.encode(deviceId), "" + versionItemId});
        write(packageFile("v-" + deviceId));
        SharedPreferenceUtils.put(prefKey(mac), "settings");
        return firmware;
    }

    private static File packageFile(String versionId) {
        // Fully qualified because two FileUtils classes are used: one for update files and one for
        // OTA paths.
        return new File(com.huawei.accessory.ota.path.FileUtils.getPackageFilePath(versionId), "pkg.zip");
    }

    private static String prefKey(String mac) {
        // The key is derived from the encoded address, so the test can build it for any address.
        return DeviceIdEncoder.shaWithSalt(DeviceIdEncoder.encode(mac));
    }

    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A single byte, so the file exists on disk.
            out.write(1);
        }
        return file;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s of real time; unlike waitFor, this only sleeps and
        // never steps the looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("clean-up did not finish", done.getAsBoolean());
    }
}
