package com.huawei.accessory.bluetooth.protocol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.huawei.accessory.bluetooth.profile.ProfileManager;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the earbuds (a device, not rebuilt). It is bonded and A2DP/HFP-connected through
 * Robolectric's Bluetooth shadows and sits behind the SPP socket they hand the app
 * (ShadowBluetoothSocket streams). It reads the app's link frames with the app's own LinkLayer,
 * answers queries from its state, applies set commands to it and answers unknown commands with the
 * protocol's error TLV (127). Its command ids are those the app's MbbProtocolCodec builds.
 * Tests change the public state and call {@link #notifyBattery()} to push a battery report.
 */
public final class FakeHeadset {
    /**
     * Error code of the answer to a command the headset does not know.
     */
    public static final int ERROR_UNSUPPORTED = ErrorCode.ERROR_OTA_PARAMS;

    private static final String BATTERY = key(MbbProtocolCodec.buildEmptyCommandM());

    private static final String SYNC = key(MbbProtocolCodec.buildSyncFrame());

    private static final String ANC_SET = key(MbbProtocolCodec.buildEmptyByteC((byte) 0));

    private static final String ANC_QUERY = key(MbbProtocolCodec.buildEmptyCommandV());

    private static final String FUNCTION_SET = key(MbbProtocolCodec.buildIntPairCommand22(0, 0));

    public final String mac;

    public volatile int batteryLeft = 80;

    public volatile int batteryRight = 70;

    public volatile int batteryCase = 50;

    public volatile boolean charging;

    public volatile String model = "T0001";

    public volatile String firmware = "1.0.0.100";

    public volatile String serial = "SN0123456789";

    /**
     * ANC switch/mode as the app sets it (0 off, 1 noise cancelling, 2 awareness).
     */
    public volatile int noiseMode;

    public volatile int noiseLevel;

    public volatile int wearLeft = 1;

    public volatile int wearRight = 1;

    /**
     * Touch function per earbud: key 1 left, 2 right.
     */
    public final Map<Integer, Integer> touchFunctions = new HashMap<>();

    /**
     * Every app data frame received, in order (service id, command id, TLVs).
     */
    public final ConcurrentLinkedQueue<byte[]> received = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<byte[]> outgoing = new ConcurrentLinkedQueue<>();

    private final LinkLayer linkLayer = new LinkLayer(new LinkLayer.LinkListener() {
        @Override
        public void onLinkData(ProtocolMessage message, String fromMac) {
            received.add(message.getAppData());
            send(answer(message.getAppData()));
        }
    });

    private InputStream fromApp;

    private OutputStream toApp;

    private volatile boolean running = true;

    private Thread thread;

    private FakeHeadset(String mac) {
        this.mac = mac;
    }

    /**
     * Bonds the headset, connects its A2DP and HFP profiles, hands the app the profile proxies (as
     * the system does when a headset connects) and starts answering on the SPP socket.
     */
    public static FakeHeadset connect(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        ProfileManager.getInstance().init(app);

        FakeHeadset fake = new FakeHeadset(mac);
        try {
            // Robolectric hands every RFCOMM socket request the same socket
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            fake.fromApp = shadow.getOutputStreamSink();
            fake.toApp = shadow.getInputStreamFeeder();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        fake.thread = new Thread(fake::run, "FakeHeadset-" + mac);
        fake.thread.setDaemon(true);
        fake.thread.start();
        return fake;
    }

    /**
     * Pushes a battery report (the same frame a battery query is answered with).
     */
    public void notifyBattery() {
        send(batteryAnswer());
    }

    /**
     * Ends the link: the headset's thread stops, and the app's next read fails (the shadow socket's
     * pipe breaks once its writing thread is gone) as when the headset goes away.
     */
    public void disconnect() {
        running = false;
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper (where the app's callbacks land) until the condition holds; false after
     * five seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private void send(byte[] appData) {
        outgoing.add(appData);
    }

    /**
     * All socket reads and writes happen on this one thread, which lives as long as the link (the
     * pipes of the shadow socket fail once a writing thread has ended).
     */
    private void run() {
        byte[] pending = new byte[0];
        try {
            while (running) {
                int available = fromApp.available();
                if (available > 0) {
                    byte[] chunk = new byte[available];
                    int read = fromApp.read(chunk);
                    pending = ByteUtils.concat(pending, Arrays.copyOf(chunk, read));
                    LinkLayer.LinkFrameParser parser = LinkLayer.parseLinkFrames(pending);
                    for (byte[] frame : parser.linkFrames) {
                        linkLayer.dealWithLinkData(frame, mac);
                    }
                    pending = parser.leftData == null ? new byte[0] : parser.leftData;
                }
                byte[] appData;
                while ((appData = outgoing.poll()) != null) {
                    for (byte[] frame : linkLayer.encodeFrames(appData, 1024, mac).getSendData()) {
                        toApp.write(frame);
                    }
                    toApp.flush();
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    private byte[] answer(byte[] request) {
        String key = key(request);
        if (BATTERY.equals(key)) {
            return batteryAnswer();
        }
        if (SYNC.equals(key)) {
            return frame(request, tlv(2, model.getBytes()));
        }
        if (ANC_SET.equals(key)) {
            byte[] value = tlvValue(request, 1);
            noiseMode = value[value.length - 1] & 0xFF;
            return frame(request, tlv(2, 0));
        }
        if (ANC_QUERY.equals(key)) {
            return frame(request, tlv(1, noiseMode));
        }
        if (FUNCTION_SET.equals(key)) {
            int earbud = tlvValue(request, 1)[0];
            touchFunctions.put(earbud, (int) tlvValue(request, 2)[0]);
            return frame(request, tlv(3, earbud == 2 ? 2 : 0));
        }
        return frame(request, tlv(ErrorCode.TYPE, ByteUtils.intToBytes(ERROR_UNSUPPORTED)));
    }

    private byte[] batteryAnswer() {
        int chargingValue = charging ? 1 : 0;
        return ByteUtils.concat(MbbProtocolCodec.buildEmptyCommandM(), ByteUtils.concat(
                tlv(1, Math.min(batteryLeft, batteryRight)),
                ByteUtils.concat(tlv(2, new byte[]{(byte) batteryLeft, (byte) batteryRight, (byte) batteryCase}),
                        tlv(3, new byte[]{(byte) chargingValue, (byte) chargingValue, (byte) chargingValue}))));
    }

    private static String key(byte[] appData) {
        return appData.length < 2 ? "" : ByteUtils.toHexString(new byte[]{appData[0], appData[1]});
    }

    private static byte[] frame(byte[] request, byte[] tlvs) {
        return ByteUtils.concat(new byte[]{request[0], request[1]}, tlvs);
    }

    private static byte[] tlv(int type, int value) {
        return tlv(type, new byte[]{(byte) value});
    }

    private static byte[] tlv(int type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] tlvValue(byte[] appData, int type) {
        final byte[][] found = {new byte[]{0}};
        ByteUtils.parseTlv(appData, 2, (t, length, value) -> {
            if (t == type) {
                found[0] = value;
            }
        });
        return found[0];
    }
}
