/*
 * Tests PluginRemoteSppConnService's bound battery interface and MbbProtocolApi's noise commands
 * against a FakeHeadset connected at a distinct address per test. Answers come back through
 * callbacks, so each test polls with FakeHeadset.waitFor until the expected number of answers has
 * arrived. Battery answers arrive as JSON and are parsed into BatteryPercent in the shared results
 * list; noise answers go to a per-test list through recorder.
 */
package com.huawei.accessory.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.plugin.battery.aidl.BatteryService;
import com.huawei.plugin.battery.aidl.IBatteryCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link end to end against the headset stand-in: the battery service for other apps, a set
 * command and a query through MbbProtocolApi, and the failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRemoteSppConnServiceTest {
    /**
     * A CopyOnWriteArrayList lets the callback add entries while waitFor reads the size, whichever
     * thread the callback runs on.
     */
    private final List<BatteryPercent> results = new CopyOnWriteArrayList<>();

    /**
     * The same callback is both registered for pushes and passed to getBattery, so a query's
     * answer and later change notices land in one list, in arrival order.
     */
    private final IBatteryCallback callback = new IBatteryCallback.Stub() {
        @Override
        public void onBatteryResult(String mac, String json) {
            results.add(new Gson().fromJson(json, BatteryPercent.class));
        }
    };

    private BatteryService bind() {
        // create() runs the service's onCreate before onBind, so the binder is taken from a fully
        // set-up service.
        PluginRemoteSppConnService service = Robolectric.buildService(PluginRemoteSppConnService.class).create().get();
        return BatteryService.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void boundClientGetsHeadsetBatteryAndItsChange() throws Exception {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:44:01");
        BatteryService service = bind();
        service.registerBatteryCallback(callback);
        service.getBattery(headset.mac, callback);
        assertTrue(FakeHeadset.waitFor(() -> results.size() == 1));
        // The array is left earbud, right earbud, case: the next step changes only batteryLeft and
        // sees index 0 follow it.
        assertEquals("[80, 70, 50]", java.util.Arrays.toString(results.get(0).getArrayBattery()));

        headset.batteryLeft = 35;
        headset.notifyBattery();
        assertTrue(FakeHeadset.waitFor(() -> results.size() == 2));
        assertEquals(35, results.get(1).getArrayBattery()[0]);
        headset.disconnect();
    }

    @Test
    public void setNoiseModeThenQueryReturnsIt() {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:44:02");
        // Connects through BluetoothDeviceManager directly, since no service binding takes part
        // here, and waits so the commands are not sent before the link is up.
        BluetoothDeviceManager.getInstance().connectDevice(headset.mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(headset.mac)));
        List<Integer> answers = new CopyOnWriteArrayList<>();
        MbbProtocolApi.getInstance().setAncState((byte) 2, recorder(answers), headset.mac);
        assertTrue(FakeHeadset.waitFor(() -> answers.size() == 1));
        MbbProtocolApi.getInstance().getAncState(recorder(answers), headset.mac);
        assertTrue(FakeHeadset.waitFor(() -> answers.size() == 2));
        // Index 0 is the set command's answer; index 1 is the query's, which must report the mode
        // just set.
        assertEquals(Integer.valueOf(2), answers.get(1));
        assertEquals(2, headset.noiseMode);
        headset.disconnect();
    }

    @Test
    public void batteryOfHeadsetNotConnectedEndsInFailureResult() throws Exception {
        FakeHeadset.connect("00:11:22:33:44:04");
        // Asks for an address no FakeHeadset holds; the service still answers through the
        // callback, with error code -1 rather than a thrown exception.
        bind().getBattery("00:11:22:33:44:05", callback);
        assertTrue(FakeHeadset.waitFor(() -> results.size() == 1));
        assertEquals(-1, results.get(0).getErrorCode());
    }

    /**
     * Generic in T so it fits any command's callback; a success whose result is not an Integer
     * throws ClassCastException in the cast.
     */
    private static <T> ResultCallback<T, Integer> recorder(List<Integer> answers) {
        return new ResultCallback<T, Integer>() {
            @Override
            public void onSuccess(T result) {
                answers.add((Integer) result);
            }

            @Override
            public void onFailure(Integer error) {
                // Failures are stored as -1000 minus the error, so error 1 becomes -1001 and
                // cannot be mistaken for a mode value.
                answers.add(-1000 - error);
            }
        };
    }
}
