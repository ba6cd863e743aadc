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
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SleepTimeBean;
import com.huawei.accessory.utils.ConvertUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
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

    private static final String DEVICE_INFO = key(MbbProtocolCodec.buildEmptyCommandL());

    private static final String ANC_SET = key(MbbProtocolCodec.buildEmptyByteC((byte) 0));

    private static final String ANC_QUERY = key(MbbProtocolCodec.buildEmptyCommandV());

    /**
     * Service 43, command 42: the noise mode and level report, asked for by the mode query.
     */
    private static final String ANC_MODE_QUERY = key(MbbProtocolCodec.buildEmptyCommandU());

    /**
     * Service 43, command 72: the sleep time report, asked for by the sleep time query.
     */
    private static final String SLEEP_TIME_QUERY = key(MbbProtocolCodec.buildEmptyCommandH());

    /**
     * Service 43, command 37: the wear state of both earbuds.
     */
    private static final String WEAR_QUERY = key(MbbProtocolCodec.buildEmptyCommandR());

    private static final String LONG_PRESS_SET = key(MbbProtocolCodec.buildIntPairCommand22(0, 0));

    private static final String LONG_PRESS_QUERY = key(MbbProtocolCodec.buildFlagPairCommand(false));

    private static final String DOUBLE_CLICK_SET = key(MbbProtocolCodec.buildPrefix131Command((byte) 0, (byte) 0));

    private static final String DOUBLE_CLICK_QUERY = key(MbbProtocolCodec.buildFlagCommandA(false));

    private static final String NOISE_CONTROL_SET = key(MbbProtocolCodec.buildOptionalPairCommand2B18((byte) 0, (byte) 0));

    private static final String NOISE_CONTROL_QUERY = key(MbbProtocolCodec.buildEmptyCommandC());

    /** Slide and pinch sets (service 43, commands 30 and 32). */
    private static final String SLIDE_SET = key(MbbProtocolCodec.buildPrefix2B1EPair((byte) 0, (byte) 0));

    private static final String PINCH_SET = key(MbbProtocolCodec.buildPrefix2B20Pair((byte) 0, (byte) 0));

    private static final String PDL_QUERY = key(MbbProtocolCodec.buildEmptyCommandG());

    private static final String PDL_OPERATION = key(MbbProtocolCodec.buildStringCommandType1("00:00:00:00:00:00"));

    private static final String EQ_QUERY = key(MbbProtocolCodec.buildEmptyCommandI());

    private static final String SOUND_SET = key(MbbProtocolCodec.buildIntPairCommand(0, 0));

    /**
     * Service 43, command 94: the earbud sound state report (side, state) of find-my-earbuds.
     */
    private static final byte[] SOUND_REPORT = {(byte) 0x2b, (byte) 0x5e};

    /**
     * Service 43, command 54: the PDL list change report the app's PdlDeviceManager reads.
     */
    private static final byte[] PDL_REPORT = {(byte) 0x2b, (byte) 0x36};

    private static final String LOCAL_ADDRESS_QUERY = key(MbbProtocolCodec.buildEmptyCommandF());

    private static final String MULTI_DEVICE_ABILITY_QUERY = key(MbbProtocolCodec.buildEmptyCommandD());

    private static final String DUAL_CONNECT_QUERY = key(MbbProtocolCodec.buildEmptyCommandE());

    private static final String DUAL_CONNECT_SET = key(MbbProtocolCodec.buildDualConnectStateCommand(0));

    private static final String PRIMARY_SET = key(MbbProtocolCodec.buildMacCommand("00:00:00:00:00:00"));

    private static final String EQ_SET = key(MbbProtocolCodec.buildEmptyByteD((byte) 0));

    private static final String LOCAL_FIND_QUERY = key(MbbProtocolCodec.buildEmptyCommandM2());

    private static final String INNER_CONNECTION_QUERY = key(MbbProtocolCodec.buildEmptyCommandP());

    private static final String INNER_CONNECTION_START = key(MbbProtocolCodec.buildEmptyCommandO());

    /**
     * Service 43, command 95: the report of whether the earbuds are connected to each other.
     */
    private static final byte[] INNER_CONNECTION_REPORT = {(byte) 0x2b, (byte) 0x5f};

    /**
     * Service 43, command 75: the slide report the gesture tutorials read (operate type, then the
     * direction with the volume before and after).
     */
    private static final byte[] SLIDE_REPORT = {(byte) 0x2b, (byte) 0x4b};

    private static final String DEVICE_STATE_QUERY = key(MbbProtocolCodec.buildEmptyCommandB());

    /**
     * Ear-tip fit test: its start and exit (service 43, commands 0x80 and 0x81), and the report of
     * one earbud's fit (service 43, command 39) the fit test page listens for.
     */
    private static final String FIT_START = key(MbbProtocolCodec.buildEmptyCommandS());

    private static final String FIT_EXIT = key(MbbProtocolCodec.buildEmptyCommandT());

    private static final byte[] FIT_REPORT = {(byte) 0x2b, (byte) 0x27};

    /**
     * The noise card's intelligent mode (service 43, command 7), intelligent negotiation and scene
     * switch (commands 0x82 and 0x83) queries.
     */
    private static final String ANC_INTELLIGENT_QUERY = key(MbbProtocolCodec.buildEmptyCommandW());

    private static final String ANC_NEGOTIATION_QUERY = key(MbbProtocolCodec.buildEmptyCommandY());

    private static final String ANC_SCENE_SWITCH_QUERY = key(MbbProtocolCodec.buildEmptyCommandZ());

    private static final String DORA_QUERY = key(MbbProtocolCodec.buildJoinedEmptyCommand());

    private static final String SCO_QUERY = key(MbbProtocolCodec.buildEmptyCommandX2());

    private static final String SLIDE_QUERY = key(MbbProtocolCodec.buildFlagCommandB(false));

    private static final String PINCH_QUERY = key(MbbProtocolCodec.buildFlagCommandC(false));

    /**
     * The self-test's text commands: hardware test, primary earbud query and the switch of the
     * primary earbud (earms mode). The sensor query is the sensor type and a count, e.g. "1,3".
     */
    private static final String HARDWARE_TEST = MbbProtocolCodec.emptyValueS();

    private static final String EAR_SIDE_QUERY = MbbProtocolCodec.emptyValueU();

    private static final String EARMS_SET = MbbProtocolCodec.emptyValueT();

    /**
     * Items the hardware test checks (proximity, slide and pressure sensors, g-sensor, charging).
     */
    private static final int HARDWARE_ITEMS = 5;

    /**
     * Wear detection switch, health alerts, the ear-fit optimisation (AEM), the sleep time set,
     * and the sound pickup and HD call modes (service 43).
     */
    private static final String WEAR_DETECTION_SET = key(MbbProtocolCodec.buildEmptyFlagCommand(false));

    private static final String WEAR_DETECTION_QUERY = key(MbbProtocolCodec.buildEmptyCommandQ());

    private static final String HEALTH_ALERTS_QUERY = key(MbbProtocolCodec.buildEmptyCommandQ2());

    private static final String AEM_SUPPORT_QUERY = key(MbbProtocolCodec.buildEmptyCommandV2());

    private static final String AEM_START = key(MbbProtocolCodec.buildEmptyByteG((byte) 0));

    private static final String AEM_QUERY = key(MbbProtocolCodec.buildEmptyCommandW2());

    private static final String SLEEP_TIME_SET = key(MbbProtocolCodec.buildSleepTimeCommand(new SleepTimeBean()));

    private static final String PICKUP_QUERY = key(MbbProtocolCodec.buildEmptyCommandK());

    private static final String PICKUP_SET = key(MbbProtocolCodec.buildEmptyByteE((byte) 0));

    private static final String HD_CALL_QUERY = key(MbbProtocolCodec.buildEmptyCommandL2());

    private static final String HD_CALL_SET = key(MbbProtocolCodec.buildEmptyByteF((byte) 0));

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

    /**
     * Voice switch of awareness (the second value of mode 2): 1 on, 0 off.
     */
    public volatile int voiceSwitch;

    /**
     * Auto shutdown: whether the headset has it, and after how many minutes.
     */
    public volatile boolean sleepTimeSupported = true;

    public volatile int sleepTime = 120;

    /**
     * Whether each earbud is worn: 1 worn, 0 not.
     */
    public volatile int wearLeft = 1;

    public volatile int wearRight = 1;

    /**
     * Touch functions per earbud, [0] left and [1] right, as the set commands leave them; the
     * lists are the functions a query with the list flag reports (TLV 3).
     */
    public final int[] doubleClick = {1, 1};

    public volatile byte[] doubleClickList = {1, 4, 8, 0, (byte) 255};

    public final int[] longPress = {3, 3};

    /** Slide and pinch functions per earbud, [0] left and [1] right, as their set commands leave them. */
    public final int[] slide = {0, 0};

    public final int[] pinch = {0, 0};

    public volatile byte[] longPressList = {3, 5, 6, 9, (byte) 255};

    /**
     * Noise modes a press-and-hold cycles through, per earbud ([0] left, [1] right), as the
     * noise-control set leaves them (the app's codes, e.g. 1 to 4 or a mode mask).
     */
    public final int[] noiseControl = {2, 2};

    /**
     * Function values the headset refuses to set: the set is answered with the side's failure
     * code (1 left, 3 right) and the state stays.
     */
    public final Set<Integer> refused = ConcurrentHashMap.newKeySet();

    /**
     * Phones and computers the headset knows (its PDL list), slot by slot: connection state,
     * preferred (primary) device and auto-reconnect permission. The app's PDL commands (connect,
     * disconnect, unpair, allow or forbid auto-reconnect) apply to it.
     */
    public final List<KnownDevice> knownDevices = new CopyOnWriteArrayList<>();

    /**
     * Result the headset gives the PDL commands: 0 carries them out, any other value refuses them
     * and the list stays.
     */
    public volatile int pdlResult = 0;

    /**
     * EQ: whether presets are supported and the one playing (1 default, 2 bass, 3 treble boost).
     */
    public volatile boolean eqSupported = true;

    public volatile int eqPreset = 1;

    /**
     * Find-my-earbuds: whether each earbud plays its finding sound, [0] left and [1] right.
     */
    public final boolean[] ringing = {false, false};

    /**
     * Hearing assistance (service 43, commands 58 to 63 of the app's SppCommands): main switch
     * (0 off, 1 on), effect in use (0 standard, 1 custom, 2 none set yet), environment flags
     * (bit 0 environment, 1 call, 2 reading enhancement), and the last effect data received in full
     * (command 61 packages, zero padding included) with the effect type it came with.
     */
    public volatile int hearingSwitch = 0;

    public volatile int hearingEffect = 2;

    public volatile int hearingEnvironment = 7;

    public volatile byte[] hearingData;

    public volatile int hearingDataType = -1;

    /** Whether to ask once for the last effect data package again, as after a bad CRC. */
    public volatile boolean hearingAskAgainForLast;

    private final java.util.Map<Integer, byte[]> hearingPackages = new ConcurrentHashMap<>();

    /**
     * Multi-device: the address the headset knows this phone by, its multi-device ability (2: the
     * app shows its connection card) and the dual-connection switch (1 on, 0 off).
     */
    public volatile String phoneAddress = "02:00:00:00:00:01";

    public volatile int multiDeviceAbility = 2;

    public volatile int dualConnect = 1;

    /**
     * Find-my-earbuds: whether the headset finds its earbuds itself (local find), whether the
     * earbuds are connected to each other, and the earbud the phone's link goes through (0 left,
     * 1 right).
     */
    public volatile boolean localFindSupported = true;

    public volatile boolean innerConnected = true;

    public volatile int phoneSide = 0;

    /**
     * The device state the Hero touch settings ask for: 1 when a hold can play music.
     */
    public volatile int deviceState = 1;

    /**
     * The media volume the earbuds' slide changes, 0 to 15.
     */
    public volatile int volume = 8;

    /**
     * Ear-tip fit test: whether each ear tip seals, [0] left and [1] right. The test is refused
     * while an earbud is out.
     */
    public final boolean[] earTipFits = {true, true};

    /**
     * Intelligent noise cancelling: negotiated with the phone (1; the noise card then offers its
     * about page), its scene recognition switch (1 on), the scene it recognises (5 subway, 6
     * railway, 7 plane) and the level it chose (0 balance, 1 comfortable, 2 deep).
     */
    public volatile int ancNegotiation;

    public volatile int sceneSwitch = 1;

    public volatile int ancScene;

    public volatile int ancIntelligentLevel;

    /**
     * Whether the headset has the dora (scenario) functions.
     */
    public volatile boolean doraSupported = true;

    /**
     * The SCO state the gesture tutorials ask for before practice (AudioManager's
     * SCO_AUDIO_STATE values: 1 connected, 0 disconnected, -1 error).
     */
    public volatile int scoState = 1;

    /**
     * Functions a slide or pinch query with the list flag reports (TLV 3).
     */
    public volatile byte[] slideList = {0, 1, (byte) 0xE1};

    public volatile byte[] pinchList = {0, 1, (byte) 0xE1};

    /**
     * Self-test: the primary earbud (1 left, 2 right; the earms command switches it), how many
     * hardware items fail, and the sensor types whose check fails.
     */
    public volatile int primaryEar = 1;

    public volatile int hardwareFailed;

    public final Set<Integer> failedSensors = ConcurrentHashMap.newKeySet();

    /**
     * Wear detection switch (1 on, 0 off) and the health alerts (wear time reminder) switch.
     */
    public volatile int wearDetection = 1;

    public volatile boolean healthAlerts = true;

    /**
     * Ear-fit optimisation: whether the headset has it, and the level each earbud ([0] left,
     * [1] right) is at; a check answers the levels the earbuds are at then.
     */
    public volatile boolean aemSupported = true;

    public final int[] aemLevels = {6, 5};

    /**
     * Sound pickup mode (1 clear voice, 0 real scene) and HD call mode (1 clear, 0 HD).
     */
    public volatile int pickupMode = 1;

    public volatile int hdCallMode = 0;

    /**
     * Every app data frame received, in order (service id, command id, TLVs).
     */
    public final ConcurrentLinkedQueue<byte[]> received = new ConcurrentLinkedQueue<>();

    private final ConcurrentLinkedQueue<byte[]> outgoing = new ConcurrentLinkedQueue<>();

    private final LinkLayer linkLayer = new LinkLayer(new LinkLayer.LinkListener() {
        @Override
        public void onLinkData(ProtocolMessage message, String fromMac) {
            received.add(message.getAppData());
            byte[] reply = message.getAppData().length < 2 ? null
                    : message.getAppData()[0] == FakeHeadsetOta.SERVICE ? ota.answer(message.getAppData())
                    : answer(message.getAppData());
            if (reply != null) {
                send(reply);
            }
        }
    });

    /**
     * The firmware update side (service 9): takes a package and runs the new version after it.
     */
    public final FakeHeadsetOta ota = new FakeHeadsetOta(this);

    private InputStream fromApp;

    private OutputStream toApp;

    private volatile boolean running = true;

    private Thread thread;

    private BluetoothA2dp a2dpProfile;

    private BluetoothHeadset hfpProfile;

    /**
     * A headset went away (goAway) and the app closed the link's socket: the next connect serves
     * a new one.
     */
    private static volatile boolean socketClosed;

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
        fake.a2dpProfile = a2dp;
        fake.hfpProfile = headset;
        if (socketClosed) {
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            socketClosed = false;
        }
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
     * Pushes the noise mode and level report (service 43, command 42), as the headset does when its
     * mode changes on the earbuds.
     */
    public void notifyNoiseMode() {
        send(noiseModeReport(MbbProtocolCodec.buildEmptyCommandU()));
    }

    /**
     * Reports an earbud's sound state (0 left, 1 right) as the headset does when it changes, e.g.
     * an earbud started ringing from another phone.
     */
    public void reportRinging(int side, boolean isRinging) {
        ringing[side] = isRinging;
        send(soundReport(side));
    }

    /**
     * Reports whether the earbuds are connected to each other, as the headset does when that
     * changes (service 43, command 95: 0 connected, 1 not).
     */
    public void reportInnerConnection(boolean connected) {
        innerConnected = connected;
        send(innerConnectionReport());
    }

    /**
     * A tap on an earbud: the headset sends the play/pause key over AVRCP, which the system hands
     * to the app's active media session (tests run with ShadowSystemMediaSession as shadow).
     */
    public boolean tap() {
        return ShadowSystemMediaSession.pressKey(android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * A hold on an earbud with the noise control function: noise cancelling switches on (1) or
     * off (0) and the headset reports its new mode (service 43, command 42).
     */
    public void hold() {
        noiseMode = noiseMode == 1 ? 0 : 1;
        notifyNoiseMode();
    }

    /**
     * A slide on an earbud: the volume goes one step up or down and the headset reports the slide
     * (operate type 0, direction 0 up or 1 down).
     */
    public void swipe(boolean up) {
        int before = volume;
        volume = Math.max(0, Math.min(15, before + (up ? 1 : -1)));
        send(ByteUtils.concat(SLIDE_REPORT, ByteUtils.concat(tlv(1, 0),
                tlv(2, new byte[]{(byte) (up ? 0 : 1), (byte) before, (byte) volume}))));
    }

    /**
     * One phone or computer the headset knows.
     */
    public static final class KnownDevice {
        public final String mac;

        public final String name;

        /**
         * 1 phone, 2 watch, 3 pad, 4 computer, 5 screen.
         */
        public final int type;

        public volatile int connected;

        public volatile int primary;

        public volatile int autoReconnect = 1;

        public KnownDevice(String mac, String name, int type, int connected) {
            this.mac = mac;
            this.name = name;
            this.type = type;
            this.connected = connected;
        }
    }

    /**
     * @return the known device with this address, or null
     */
    public KnownDevice knownDevice(String deviceMac) {
        for (KnownDevice device : knownDevices) {
            if (device.mac.equalsIgnoreCase(deviceMac)) {
                return device;
            }
        }
        return null;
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
     * The headset goes away entirely (switched off or out of range): the SPP link ends as in
     * disconnect() and its A2DP and HFP links drop too, so the app stops retrying. connect(mac)
     * brings it back.
     */
    public void goAway() {
        disconnect();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dpProfile)).removeDevice(device);
        ((ShadowBluetoothHeadset) Shadow.extract(hfpProfile)).removeDevice(device);
        socketClosed = true;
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

    /**
     * Lets the app's timers run (the main looper's clock moves half a second a step) until the
     * condition holds; fails the test after ten seconds.
     */
    public static void runTimersUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void send(byte[] appData) {
        if (appData != null) {
            outgoing.add(appData);
        }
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
        if (request.length >= 2 && request[0] == 0x2b && request[1] >= 0x3A && request[1] <= 0x3F) {
            return hearingAnswer(request);
        }
        if (BATTERY.equals(key)) {
            return batteryAnswer();
        }
        if (SYNC.equals(key)) {
            return frame(request, tlv(2, model.getBytes()));
        }
        if (DEVICE_INFO.equals(key)) {
            // the firmware (software version, id 7), serial (9), model (10) and the address the
            // app keeps from id 15
            return frame(request, ByteUtils.concat(ByteUtils.concat(tlv(7, firmware.getBytes()), tlv(9, serial.getBytes())),
                    ByteUtils.concat(tlv(10, model.getBytes()), tlv(15, mac.getBytes()))));
        }
        if (ANC_SET.equals(key)) {
            byte[] value = tlvValue(request, 1);
            noiseMode = value[value.length - 1] & 0xFF;
            // mode and level: the first byte is the level (the voice switch in awareness), 255 keeps it
            if (value.length == 2 && value[0] != (byte) 0xFF) {
                if (noiseMode == 2) {
                    voiceSwitch = value[0];
                } else {
                    noiseLevel = value[0];
                }
            }
            return frame(request, tlv(2, 0));
        }
        if (ANC_MODE_QUERY.equals(key)) {
            return noiseModeReport(request);
        }
        if (WEAR_QUERY.equals(key)) {
            return frame(request, ByteUtils.concat(tlv(1, wearLeft), tlv(2, wearRight)));
        }
        if (SLEEP_TIME_QUERY.equals(key)) {
            return frame(request, ByteUtils.concat(ByteUtils.concat(tlv(1, sleepTimeSupported ? 1 : 0), tlv(2, 1)),
                    tlv(3, ConvertUtils.intToBytes(sleepTime))));
        }
        if (ANC_QUERY.equals(key)) {
            return frame(request, tlv(1, noiseMode));
        }
        if (SLIDE_SET.equals(key)) {
            return frame(request, tlv(3, setPair(slide, request)));
        }
        if (PINCH_SET.equals(key)) {
            return frame(request, tlv(3, setPair(pinch, request)));
        }
        if (LONG_PRESS_SET.equals(key)) {
            return frame(request, tlv(3, setPair(longPress, request)));
        }
        if (LONG_PRESS_QUERY.equals(key)) {
            return queryAnswer(request, longPress, longPressList);
        }
        if (DOUBLE_CLICK_SET.equals(key)) {
            return frame(request, tlv(3, setPair(doubleClick, request)));
        }
        if (DOUBLE_CLICK_QUERY.equals(key)) {
            return queryAnswer(request, doubleClick, doubleClickList);
        }
        if (NOISE_CONTROL_SET.equals(key)) {
            return frame(request, tlv(3, setPair(noiseControl, request)));
        }
        if (NOISE_CONTROL_QUERY.equals(key)) {
            return frame(request, ByteUtils.concat(tlv(1, noiseControl[0]), tlv(2, noiseControl[1])));
        }
        if (PDL_QUERY.equals(key)) {
            return pdlDevicesAnswer(request);
        }
        if (PDL_OPERATION.equals(key)) {
            return pdlOperationAnswer(request);
        }
        if (SOUND_SET.equals(key)) {
            return soundSetAnswer(request);
        }
        if (EQ_QUERY.equals(key)) {
            return frame(request, ByteUtils.concat(tlv(1, eqSupported ? 1 : 0), tlv(2, eqPreset)));
        }
        if (LOCAL_ADDRESS_QUERY.equals(key)) {
            return frame(request, tlv(4, macBytes(phoneAddress)));
        }
        if (MULTI_DEVICE_ABILITY_QUERY.equals(key)) {
            return frame(request, tlv(1, multiDeviceAbility));
        }
        if (DUAL_CONNECT_QUERY.equals(key)) {
            return frame(request, tlv(1, dualConnect));
        }
        if (DUAL_CONNECT_SET.equals(key)) {
            dualConnect = tlvValue(request, 1)[0];
            return result(request, ErrorCode.SUCCESS);
        }
        if (PRIMARY_SET.equals(key)) {
            return primarySetAnswer(request);
        }
        if (EQ_SET.equals(key)) {
            int preset = tlvValue(request, 1)[0];
            if (!eqSupported || preset < 1 || preset > 3) {
                return result(request, ErrorCode.ERROR_OTA_PARAMS);
            }
            eqPreset = preset;
            return result(request, ErrorCode.SUCCESS);
        }
        if (LOCAL_FIND_QUERY.equals(key)) {
            return frame(request, tlv(1, localFindSupported ? 1 : 0));
        }
        if (INNER_CONNECTION_QUERY.equals(key)) {
            return frame(request, tlv(1, phoneSide));
        }
        if (INNER_CONNECTION_START.equals(key)) {
            // the earbuds connect to each other: the start is answered (0), then the report follows
            innerConnected = true;
            send(frame(request, tlv(1, 0)));
            return innerConnectionReport();
        }
        if (DEVICE_STATE_QUERY.equals(key)) {
            return frame(request, tlv(2, deviceState));
        }
        if (FIT_START.equals(key)) {
            return fitStartAnswer(request);
        }
        if (FIT_EXIT.equals(key)) {
            return result(request, ErrorCode.SUCCESS);
        }
        if (ANC_INTELLIGENT_QUERY.equals(key)) {
            // mode, level, the scene with the voice switch (bits 0-1) and level (bits 2-5), and
            // the level the intelligent mode chose
            byte[] tlvs = ByteUtils.concat(tlv(1, noiseMode), tlv(2, noiseLevel));
            tlvs = ByteUtils.concat(tlvs, tlv(5, new byte[]{(byte) ancScene, (byte) ((noiseLevel << 2) | voiceSwitch)}));
            return frame(request, ByteUtils.concat(tlvs, tlv(6, ancIntelligentLevel)));
        }
        if (ANC_NEGOTIATION_QUERY.equals(key)) {
            return frame(request, tlv(3, ancNegotiation));
        }
        if (ANC_SCENE_SWITCH_QUERY.equals(key)) {
            return frame(request, tlv(1, sceneSwitch));
        }
        if (DORA_QUERY.equals(key)) {
            return frame(request, tlv(1, doraSupported ? 1 : 0));
        }
        if (SCO_QUERY.equals(key)) {
            return frame(request, tlv(1, scoState));
        }
        if (SLIDE_QUERY.equals(key)) {
            return queryAnswer(request, slide, slideList);
        }
        if (PINCH_QUERY.equals(key)) {
            return queryAnswer(request, pinch, pinchList);
        }
        if (WEAR_DETECTION_SET.equals(key)) {
            wearDetection = tlvValue(request, 1)[0];
            return result(request, ErrorCode.SUCCESS);
        }
        if (WEAR_DETECTION_QUERY.equals(key)) {
            return frame(request, tlv(1, wearDetection));
        }
        if (HEALTH_ALERTS_QUERY.equals(key)) {
            return frame(request, tlv(1, healthAlerts ? 1 : 0));
        }
        if (AEM_SUPPORT_QUERY.equals(key)) {
            return frame(request, tlv(1, aemSupported ? 1 : 0));
        }
        if (AEM_START.equals(key) && wearLeft == 0 && wearRight == 0) {
            // nothing to measure with both earbuds out
            return result(request, ERROR_UNSUPPORTED);
        }
        if (AEM_START.equals(key) || AEM_QUERY.equals(key)) {
            return frame(request, tlv(3, new byte[]{(byte) aemLevels[0], (byte) aemLevels[1]}));
        }
        if (SLEEP_TIME_SET.equals(key)) {
            if (!sleepTimeSupported) {
                return result(request, ERROR_UNSUPPORTED);
            }
            sleepTime = ConvertUtils.bytesToInt(tlvValue(request, 3));
            return result(request, ErrorCode.SUCCESS);
        }
        if (PICKUP_QUERY.equals(key)) {
            return frame(request, tlv(1, pickupMode));
        }
        if (PICKUP_SET.equals(key)) {
            pickupMode = tlvValue(request, 1)[0];
            return result(request, ErrorCode.SUCCESS);
        }
        if (HD_CALL_QUERY.equals(key)) {
            return frame(request, tlv(1, hdCallMode));
        }
        if (HD_CALL_SET.equals(key)) {
            hdCallMode = tlvValue(request, 1)[0];
            return result(request, ErrorCode.SUCCESS);
        }
        byte[] textReply = textAnswer(new String(request, java.nio.charset.StandardCharsets.UTF_8));
        if (textReply != null) {
            return textReply;
        }
        return result(request, ERROR_UNSUPPORTED);
    }

    /**
     * The preferred device set (TLV 1 the address): that known device becomes the primary one, or
     * none for the automatic choice (all zeros); an unknown address is refused.
     */
    private byte[] primarySetAnswer(byte[] request) {
        String address = ConvertUtils.bytesToMac(tlvValue(request, 1, new byte[6]));
        KnownDevice chosen = knownDevice(address);
        if (chosen == null && !"00:00:00:00:00:00".equals(address)) {
            return result(request, ErrorCode.ERROR_OTA_PARAMS);
        }
        for (KnownDevice device : knownDevices) {
            device.primary = device == chosen ? 1 : 0;
        }
        return result(request, ErrorCode.SUCCESS);
    }

    private byte[] innerConnectionReport() {
        return ByteUtils.concat(INNER_CONNECTION_REPORT, tlv(1, innerConnected ? 0 : 1));
    }

    /**
     * One device report per known device (or only the slot of TLV 3 when asked for one): count,
     * slot, address, connection state, type, primary flag, auto-reconnect flag, name. All but the
     * last go out at once; the last is the answer.
     */
    private byte[] pdlDevicesAnswer(byte[] request) {
        byte[] slot = tlvValue(request, 3, null);
        byte[] last = frame(request, tlv(2, knownDevices.size()));
        for (int index = 0; index < knownDevices.size(); index++) {
            if (slot != null && slot[0] != index) {
                continue;
            }
            KnownDevice device = knownDevices.get(index);
            byte[] tlvs = ByteUtils.concat(tlv(2, knownDevices.size()), tlv(3, index));
            tlvs = ByteUtils.concat(tlvs, tlv(4, macBytes(device.mac)));
            tlvs = ByteUtils.concat(tlvs, tlv(5, device.connected));
            tlvs = ByteUtils.concat(tlvs, tlv(6, device.type));
            tlvs = ByteUtils.concat(tlvs, tlv(7, device.primary));
            tlvs = ByteUtils.concat(tlvs, tlv(8, device.autoReconnect));
            tlvs = ByteUtils.concat(tlvs, tlv(9, device.name.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            if (index > 0 && slot == null) {
                send(last);
            }
            last = frame(request, tlvs);
        }
        return last;
    }

    /**
     * A PDL command (TLV type 1 connect, 2 disconnect, 3 unpair, 4 allow and 5 forbid
     * auto-reconnect, value the device address) is answered with its operation (TLV 30) and
     * pdlResult (TLV 31); done, a connection change is also reported (report type 5).
     */
    private byte[] pdlOperationAnswer(byte[] request) {
        int operation = request.length > 2 ? request[2] : 0;
        byte[] address = tlvValue(request, operation, new byte[6]);
        KnownDevice device = knownDevice(ConvertUtils.bytesToMac(address));
        int result = device == null ? 1 : pdlResult;
        byte[] answer = frame(request, ByteUtils.concat(tlv(30, operation), tlv(31, result)));
        if (result != 0) {
            return answer;
        }
        if (operation == 3) {
            knownDevices.remove(device);
        } else if (operation == 4 || operation == 5) {
            device.autoReconnect = operation == 4 ? 1 : 0;
        } else if (operation == 1 || operation == 2) {
            device.connected = operation == 1 ? 1 : 0;
            send(answer);
            return ByteUtils.concat(PDL_REPORT, tlv(5, ByteUtils.concat(address, new byte[]{(byte) device.connected})));
        }
        return answer;
    }

    /**
     * Headset sound set: TLV 1 the side (0 left, 1 right, 2 both), TLV 2 the state (0 play the
     * finding sound, 1 stop it); without TLV 2 one side is made to play, or both to stop. The
     * answer is (side, result 0); each side that changed is then reported.
     */
    private byte[] soundSetAnswer(byte[] request) {
        int side = tlvValue(request, 1)[0];
        byte[] state = tlvValue(request, 2, null);
        byte[] answer = frame(request, tlv(2, new byte[]{(byte) side, 0}));
        for (int each = 0; each < 2; each++) {
            boolean ring = state != null ? state[0] == 0 : side != 2;
            if ((side == each || side == 2) && ringing[each] != ring) {
                ringing[each] = ring;
                send(answer);
                answer = soundReport(each);
            }
        }
        return answer;
    }

    private byte[] soundReport(int side) {
        return ByteUtils.concat(SOUND_REPORT, tlv(2, new byte[]{(byte) side, (byte) (ringing[side] ? 0 : 1)}));
    }

    private static byte[] macBytes(String deviceMac) {
        return ConvertUtils.hexToBytes(deviceMac.replace(":", ""));
    }

    /**
     * Applies a touch set (TLV 1 left, TLV 2 right, a side left out stays) and returns the
     * protocol's result code: 0 left set, 1 left refused, 2 right set, 3 right refused.
     */
    private int setPair(int[] state, byte[] request) {
        int code = -1;
        for (int side = 0; side < 2; side++) {
            byte[] value = tlvValue(request, side + 1, null);
            if (value == null || value.length != 1) {
                continue;
            }
            int function = value[0] & 0xFF;
            if (refused.contains(function)) {
                code = side * 2 + 1;
            } else {
                state[side] = function;
                code = side * 2;
            }
        }
        return code;
    }

    /**
     * Answers a touch query: TLV 1 left, TLV 2 right, and the supported list when TLV 3 was asked
     * for.
     */
    private byte[] queryAnswer(byte[] request, int[] state, byte[] list) {
        byte[] tlvs = ByteUtils.concat(tlv(1, state[0]), tlv(2, state[1]));
        if (tlvValue(request, 3, null) != null) {
            tlvs = ByteUtils.concat(tlvs, tlv(3, list));
        }
        return frame(request, tlvs);
    }

    /**
     * Hearing commands; null where the headset stays silent (a data package of an unfinished
     * transfer).
     */
    private byte[] hearingAnswer(byte[] request) {
        switch (request[1]) {
            case 0x3A:
                return frame(request, tlv(1, hearingSwitch));
            case 0x3B:
                hearingSwitch = tlvValue(request, 1)[0];
                return frame(request, tlv(1, hearingSwitch));
            case 0x3C:
                return frame(request, tlv(1, hearingEffect));
            case 0x3E:
                return frame(request, tlv(1, hearingEnvironment));
            case 0x3F:
                hearingEnvironment = tlvValue(request, 1)[0] & 0xFF;
                return frame(request, tlv(1, 1));
            default:
                return hearingPackage(request);
        }
    }

    /**
     * One package of effect data: 0x01, two length bytes, effect type, package count, 1-based
     * index, CRC16 of the data, the data. A bad CRC asks for the package again (TLV 2); the last
     * package stores the data, switches to that effect and reports success (TLV 3 = 0).
     */
    private byte[] hearingPackage(byte[] request) {
        int type = request[5];
        int count = request[6] & 0xFF;
        int index = request[7] & 0xFF;
        byte[] data = Arrays.copyOfRange(request, 10, request.length);
        short crc = (short) (((request[8] & 0xFF) << 8) | (request[9] & 0xFF));
        if (ByteUtils.crc16(data, data.length) != crc || (hearingAskAgainForLast && index == count)) {
            hearingAskAgainForLast = false;
            return frame(request, tlv(2, index));
        }
        hearingPackages.put(index, data);
        if (hearingPackages.size() < count) {
            return null;
        }
        byte[] all = new byte[0];
        for (int i = 1; i <= count; i++) {
            all = ByteUtils.concat(all, hearingPackages.get(i));
        }
        hearingPackages.clear();
        hearingData = all;
        hearingDataType = type;
        hearingEffect = type;
        return frame(request, tlv(3, 0));
    }

    /**
     * Starts the ear-tip fit test: refused with the error code (TLV 127) while an earbud is out;
     * started (TLV 2 = 0), the answer goes out and each earbud's fit follows as its report (TLV 1:
     * 0 or 1 the left fits or not, 2 or 3 the right).
     */
    private byte[] fitStartAnswer(byte[] request) {
        if (wearLeft != 1 || wearRight != 1) {
            return result(request, ErrorCode.ERROR_OTA_DEVICE_REFUSE);
        }
        send(frame(request, tlv(2, 0)));
        send(ByteUtils.concat(FIT_REPORT, tlv(1, earTipFits[0] ? 0 : 1)));
        return ByteUtils.concat(FIT_REPORT, tlv(1, earTipFits[1] ? 2 : 3));
    }

    /**
     * The self-test's text commands, answered "\r\n^<command>:<value>" as the app matches text
     * replies: the hardware test (items, passed, failed, verdict), the primary earbud (it, then the
     * other), the earbud switch (the new primary) and a sensor ("<type>,<count>": its verdict);
     * null for any other text.
     */
    private byte[] textAnswer(String command) {
        String value;
        if (HARDWARE_TEST.equals(command)) {
            value = HARDWARE_ITEMS + "," + (HARDWARE_ITEMS - hardwareFailed) + "," + hardwareFailed + ","
                    + (hardwareFailed == 0 ? "OK" : "NG");
        } else if (EAR_SIDE_QUERY.equals(command)) {
            value = primaryEar + "," + (3 - primaryEar);
        } else if (EARMS_SET.equals(command)) {
            primaryEar = 3 - primaryEar;
            value = String.valueOf(primaryEar);
        } else if (command.matches("\\d+,\\d+")) {
            value = failedSensors.contains(Integer.valueOf(command.split(",")[0])) ? "NG" : "OK";
        } else {
            return null;
        }
        return ("\r\n^" + command + ":" + value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * TLV 1: the level (the voice switch in awareness), then the mode.
     */
    private byte[] noiseModeReport(byte[] request) {
        int second = noiseMode == 2 ? voiceSwitch : noiseLevel;
        return frame(request, tlv(1, new byte[]{(byte) second, (byte) noiseMode}));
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

    static byte[] frame(byte[] request, byte[] tlvs) {
        return ByteUtils.concat(new byte[]{request[0], request[1]}, tlvs);
    }

    /**
     * The answer carrying the protocol's result code (TLV 127): ErrorCode.SUCCESS, or the error of a
     * refusal.
     */
    static byte[] result(byte[] request, int code) {
        return frame(request, tlv(ErrorCode.TYPE, ByteUtils.intToBytes(code)));
    }

    private static byte[] tlv(int type, int value) {
        return tlv(type, new byte[]{(byte) value});
    }

    static byte[] tlv(int type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] tlvValue(byte[] appData, int type) {
        return tlvValue(appData, type, new byte[]{0});
    }

    private static byte[] tlvValue(byte[] appData, int type, byte[] absent) {
        final byte[][] found = {absent};
        ByteUtils.parseTlv(appData, 2, (t, length, value) -> {
            if (t == type) {
                found[0] = value;
            }
        });
        return found[0];
    }
}
