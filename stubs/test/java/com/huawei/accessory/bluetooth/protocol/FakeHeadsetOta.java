package com.huawei.accessory.bluetooth.protocol;

import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * The headset stand-in's firmware update side (service 9, the app's MbbProtocolCodec ids). 0901
 * (the check) names the new version and is refused (error 109002) when an earbud is below the
 * battery threshold; 0902 opens the transfer, after which the headset asks for the package window
 * by window (0903), takes the app's 0904 packets at their offsets, reports its progress (0905)
 * and, with the whole package, checks it and reports the result (0906): a package is valid when
 * it is in the headset's package format (see {@link #buildPackage}), its CRC-32 is right and it
 * holds the version the check named. The headset then runs that version. 0908 cancels; 0909 is
 * the app telling its update state.
 */
public final class FakeHeadsetOta {
    static final byte SERVICE = 9;

    public static final int BATTERY_THRESHOLD = 20;

    private static final byte[] MAGIC = "FWPK".getBytes(StandardCharsets.US_ASCII);

    private static final int HEADER = 9;

    private static final int WINDOW = 1024;

    private static final int UNIT = 256;

    private final FakeHeadset headset;

    private String announcedVersion;

    private byte[] image;

    private int total;

    private int windowStart;

    private int windowLength;

    private int windowReceived;

    private int received;

    /**
     * Result of the last package check: 1 valid, 0 not, -1 none yet.
     */
    public volatile int lastValidity = -1;

    /**
     * The update state the app last told the headset (0909), -1 none yet.
     */
    public volatile int appState = -1;

    FakeHeadsetOta(FakeHeadset headset) {
        this.headset = headset;
    }

    /**
     * A package in the headset's format: "FWPK", the total length (4 bytes), the version (length
     * byte and ASCII), the payload and the CRC-32 of all before it (4 bytes).
     */
    public static byte[] buildPackage(String version, byte[] payload) {
        byte[] name = version.getBytes(StandardCharsets.US_ASCII);
        int length = HEADER + name.length + payload.length + 4;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.put(MAGIC).putInt(length).put((byte) name.length).put(name).put(payload);
        CRC32 crc = new CRC32();
        crc.update(buffer.array(), 0, length - 4);
        buffer.putInt((int) crc.getValue());
        return buffer.array();
    }

    synchronized byte[] answer(byte[] request) {
        switch (request[1]) {
            case 1:
                return check(request);
            case 2:
                return start(request);
            case 4:
                takePacket(request);
                return null;
            case 8:
                image = null;
                return FakeHeadset.result(request, 0);
            case 9:
                appState = request[4];
                return null;
            default:
                // the app's acknowledgements (0906) get no answer
                return null;
        }
    }

    private byte[] check(byte[] request) {
        // TLV 1 holds the version; only the first TLV of that type counts
        int length = request[3] & 0xFF;
        announcedVersion = new String(request, 4, length, StandardCharsets.US_ASCII);
        if (Math.min(headset.batteryLeft, headset.batteryRight) < BATTERY_THRESHOLD) {
            return FakeHeadset.result(request, 109002);
        }
        byte[] reply = FakeHeadset.frame(request, FakeHeadset.tlv(4, new byte[]{BATTERY_THRESHOLD}));
        // a silent update (mode 2, the check's last TLV) waits for the headset: it says it is
        // ready (090a) right after the check
        if (request[request.length - 1] == 2) {
            headset.send(reply);
            headset.send(new byte[]{SERVICE, 10});
            return null;
        }
        return reply;
    }

    private byte[] start(byte[] request) {
        image = new byte[HEADER];
        total = 0;
        received = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(FakeHeadset.tlv(1, new byte[]{0, 10}));
        out.writeBytes(FakeHeadset.tlv(3, new byte[]{(byte) (UNIT >> 8), (byte) UNIT}));
        out.writeBytes(FakeHeadset.tlv(6, new byte[]{1}));
        byte[] reply = FakeHeadset.frame(request, out.toByteArray());
        headset.send(reply);
        askFor(0, HEADER);
        return null;
    }

    private void askFor(int offset, int length) {
        windowStart = offset;
        windowLength = length;
        windowReceived = 0;
        headset.send(ByteUtils.concat(new byte[]{SERVICE, 3},
                ByteUtils.concat(FakeHeadset.tlv(1, ByteUtils.intToBytes(offset)),
                        FakeHeadset.tlv(2, ByteUtils.intToBytes(length)))));
    }

    private void takePacket(byte[] request) {
        if (image == null || request.length < 7) {
            return;
        }
        int offset = ByteBuffer.wrap(request, 2, 4).getInt();
        int length = request.length - 7;
        if (offset < windowStart || offset + length > windowStart + windowLength) {
            return;
        }
        System.arraycopy(request, 7, image, offset, length);
        windowReceived += length;
        if (windowReceived < windowLength) {
            return;
        }
        received = windowStart + windowLength;
        if (total == 0) {
            total = Arrays.equals(Arrays.copyOf(image, 4), MAGIC) ? ByteBuffer.wrap(image, 4, 4).getInt() : HEADER;
            image = Arrays.copyOf(image, Math.max(total, HEADER));
        }
        headset.send(ByteUtils.concat(new byte[]{SERVICE, 5},
                ByteUtils.concat(FakeHeadset.tlv(1, ByteUtils.intToBytes(total)),
                        FakeHeadset.tlv(2, ByteUtils.intToBytes(received)))));
        if (received < total) {
            askFor(received, Math.min(WINDOW, total - received));
            return;
        }
        lastValidity = valid() ? 1 : 0;
        headset.send(ByteUtils.concat(new byte[]{SERVICE, 6}, FakeHeadset.tlv(1, new byte[]{(byte) lastValidity})));
        if (lastValidity == 1) {
            headset.firmware = announcedVersion;
        }
        image = null;
    }

    private boolean valid() {
        if (total < HEADER + 4 || !Arrays.equals(Arrays.copyOf(image, 4), MAGIC)) {
            return false;
        }
        CRC32 crc = new CRC32();
        crc.update(image, 0, total - 4);
        if ((int) crc.getValue() != ByteBuffer.wrap(image, total - 4, 4).getInt()) {
            return false;
        }
        int nameLength = image[8] & 0xFF;
        String version = new String(image, HEADER, nameLength, StandardCharsets.US_ASCII);
        return version.equals(announcedVersion);
    }
}
