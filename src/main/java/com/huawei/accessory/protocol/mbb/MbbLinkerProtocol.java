package com.huawei.accessory.protocol.mbb;

import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;

import java.util.ArrayList;

/**
 * The link frame of the older protocol code, the same single frame the link in
 * accessory/bluetooth writes: 0x5A, two length bytes (control byte plus payload), control 0, the
 * payload (service id, command id, TLVs), then the CRC16 of every earlier byte, high byte first.
 */
public class MbbLinkerProtocol {
    private MbbLinkerProtocol() {
    }

    /**
     * Appends the frame of the payload to frame.
     */
    public static void packageLinkerData(ArrayList<Byte> frame, ArrayList<Byte> payload) {
        byte[] data = new byte[payload.size() + 6];
        data[0] = 0x5A;
        data[1] = (byte) ((payload.size() + 1) >> 8);
        data[2] = (byte) (payload.size() + 1);
        for (int i = 0; i < payload.size(); i++) {
            data[i + 4] = payload.get(i);
        }
        short crc16 = ByteUtils.crc16(data, data.length - 2);
        data[data.length - 2] = (byte) (crc16 >>> 8);
        data[data.length - 1] = (byte) crc16;
        for (byte b : data) {
            frame.add(b);
        }
    }

    /**
     * Appends the payload of a single frame to payload and returns its size: -4 when the frame
     * does not start with 0x5A, -3 for a frame of a split message, -2 when its length does not
     * match, -1 on a CRC error.
     */
    public static int parseLinkerData(ArrayList<Byte> payload, byte[] frame) {
        if (frame.length < 6) {
            return -2;
        }
        if (frame[0] != 0x5A) {
            return -4;
        }
        if (frame[3] != 0) {
            return -3;
        }
        if (ByteUtils.bytesToInt(frame[1], frame[2]) + 5 != frame.length) {
            return -2;
        }
        if (!ByteUtils.checkCrc(frame)) {
            return -1;
        }
        for (int i = 4; i < frame.length - 2; i++) {
            payload.add(frame[i]);
        }
        return payload.size();
    }
}
