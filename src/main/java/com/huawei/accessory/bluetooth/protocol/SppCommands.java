/*
 * Builds the hearing-related request payloads, each beginning with 0x2b and a command byte, and
 * parses the TLVs of responses into result objects. It also runs a paced, multi-package transfer
 * of a data blob. startSending splits the data into 542-byte packages held in static state and
 * sends them through a DataSender on a Handler, 30 ms apart. parseWriteResponse schedules resends
 * of requested packages and calls reset when the device reports the end. Because packages,
 * resendCounts, serviceId and sender are static, one transfer runs at a time, and a finished
 * transfer must be reset before startSending accepts new data.
 */
package com.huawei.accessory.bluetooth.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.tlv.TlvCallback;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnhanceEffectResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EffectSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.HearingSwitchResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.SwitchSetResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.bean.UnsignedByte;

import java.util.ArrayList;
import java.util.Arrays;

public class SppCommands extends MbbProtocolCodec {
    private static final String TAG = "b";

    public static byte[] buildQueryRequest() {
        return ByteUtils.concat(new byte[]{Byte.valueOf((byte) 0x2b), Byte.valueOf((byte) 0x3A)},
                new byte[]{(byte) 0x01, (byte) 0x01});
    }

    /**
     * TLVs are read from byte 2, past the first two bytes. A first value byte of 0 or 1 is copied
     * into the result, anything else leaves it unchanged, and if the callback receives several
     * TLVs the last matching one wins.
     */
    public static HearingSwitchResult parseVoiceRecResult(byte[] data) {
        final HearingSwitchResult result = new HearingSwitchResult();
        ByteUtils.parseTlv(data, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (value[0]) {
                    case (byte) 0x00:
                        result.setValue(0);
                        break;
                    case (byte) 0x01:
                        result.setValue(1);
                        break;
                    default:
                        break;

                }
            }
        });

        return result;
    }

    /**
     * Same header as the query request, with the option byte appended as the fifth byte.
     */
    public static byte[] buildSetParamRequest(Byte option) {
        return ByteUtils.concat(new byte[]{Byte.valueOf((byte) 0x2b), Byte.valueOf((byte) 0x3B)},
                new byte[]{(byte) 0x01, (byte) 0x01, option.byteValue()});
    }

    /**
     * Reads the TLVs the same way as parseVoiceRecResult, into a SwitchSetResult.
     */
    public static SwitchSetResult parseFunctionSetResultCore(byte[] data){
        final SwitchSetResult result = new SwitchSetResult();
        ByteUtils.parseTlv(data, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (value[0]) {
                    case (byte) 0x00:
                        result.setValue(0);
                        break;
                    case (byte) 0x01:
                        result.setValue(1);
                        break;
                    default:
                        break;

                }
            }
        });
        return result;
    }



    /**
     * Layout: 0x2b, 0x3D, 0x01, a two-byte length with the high byte first, serviceId,
     * packetNumber, index, the CRC16 of datas, then datas. The length counts everything after it
     * (serviceId, packetNumber, index, two CRC bytes and the data), so a 542-byte package gives
     * 547, written as 0x02 0x23. The header puts packetNumber before index, the reverse of the
     * parameter order.
     */
    public static byte[] buildDataFrame(byte serviceId, byte index, byte packetNumber, byte[] datas) {
        int length = 5 + datas.length;
        byte[] head = ByteUtils.concat(new byte[]{Byte.valueOf((byte) 0x2b), Byte.valueOf((byte) 0x3D)},
                new byte[]{
                        (byte) 0x01,
                        UnsignedByte.toByte(UnsignedByte.toUnsignedByte((byte) (length >> 8))),
                        UnsignedByte.toByte(UnsignedByte.toUnsignedByte((byte) (length & 0xff))),
                        serviceId, packetNumber, index
                }
        );
        // The CRC covers only the data, not the header, and is placed high byte first.
        short crc = ByteUtils.crc16(datas, datas.length);
        LogUtils.logDebug( "CRC16=" + crc);

        byte[] crcByte = new byte[]{
                UnsignedByte.toByte(UnsignedByte.toUnsignedByte((byte) (crc >> 8))),
                UnsignedByte.toByte(UnsignedByte.toUnsignedByte((byte) (crc & 0xff)))};

        byte[] head_crc = ByteUtils.concat(head, crcByte);
        final byte[] result = ByteUtils.concat(head_crc, datas);

        return result;
    }

    /**
     * Created during class initialization with the no-argument constructor, so it runs on the
     * Looper of the thread that first uses SppCommands. what 0 sends the package at index and
     * chains a message for the next one 30 ms later until the last is sent. what 1 sends a single
     * package again after 30 ms, without chaining.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            final int index = data.getInt("index");

            switch (msg.what) {
                case 0:
                    if (sender != null) {
                        LogUtils.logDebug(TAG, "send index = " + index);
                        if (index < 0 || index >= packages.size()) {
                            return;
                        }
                        // Frames carry a 1-based index and the package count, both cut to one
                        // byte.
                        byte[] frame = buildDataFrame((byte) serviceId, (byte) (index + 1), (byte) packages.size(), packages.get(index));
                        sender.send(frame);
                        if (index < packages.size() - 1) {
                            LogUtils.logDebug(TAG, "handleMessage: 还有");
                            Message message = Message.obtain(handler);
                            Bundle resend = new Bundle();
                            resend.putInt("index", index + 1);
                            message.what = 0;
                            message.setData(resend);
                            handler.sendMessageDelayed(message, 30);
                        }

                    }
                    break;

                case 1:
                    if (sender != null) {
                        LogUtils.logDebug(TAG, "reSend index = " + index);
                        if (index < 0 || index >= packages.size()) {
                            return;
                        }
                        final byte[] frame = buildDataFrame((byte) serviceId, (byte) (index + 1), (byte) packages.size(), packages.get(index));
                        // postDelayed is this Handler's own method, so the resend also runs on its
                        // Looper.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sender.send(frame);
                            }
                        }, 30);
                    }
                    break;
            }
        }
    };

    /**
     * Packages of the current transfer. While the list is non-empty, whether mid-transfer or not
     * yet reset, startSending returns early.
     */
    private static ArrayList<byte[]> packages = new ArrayList<>();
    /**
     * Resend counts indexed by the device's 1-based frame number; frames numbered 20 or above are
     * not resent.
     */
    private static int[] resendCounts = new int[20];
    /**
     * Service id of the current transfer, written into every frame; it is -1 until the first
     * transfer.
     */
    private static int serviceId = -1;
    private static DataSender sender;

    /**
     * The sender is stored before the busy check. A call that returns early therefore still
     * changes where later sends and resends of the running transfer go.
     */
    public static void startSending(byte serviceId, byte[] data, DataSender dataSender) {
        sender = dataSender;

        if (!packages.isEmpty()) {
            return;
        }
        SppCommands.serviceId = serviceId;

        // The payload is split into packages of 542 bytes
        int packageNumber = (int) Math.ceil(data.length / 542f);
        LogUtils.logInfo(TAG, "packageNumber->" + packageNumber);

        // Each package is a full 542-byte array, so the last one is padded with zeros. Example:
        // 1200 bytes give three packages, the last holding bytes 1084–1199 followed by 426 zeros.
        // Empty data gives no packages, and nothing is sent.
        for (int i = 0; i < packageNumber; i++) {
            byte[] d = new byte[542];
            for (int j = 0; j < d.length; j++) {
                int pos = j + i * 542;
                if (pos >= data.length) {
                    break;
                }
                d[j] = data[pos];
            }
            packages.add(d);
        }

        Message message = Message.obtain(handler);
        Bundle data1 = new Bundle();
        data1.putInt("index", 0);
        message.what = 0;
        message.setData(data1);
        // handleMessage is called directly, so the first frame goes out at once on the caller's
        // thread; only the frames after it pass through the Looper.
        handler.handleMessage(message);
    }

    /**
     * A type 2 TLV asks for a package again and yields 2. A type 3 TLV ends the transfer, clears
     * all transfer state through reset, and yields 0 or 1 from its first value byte.
     */
    public static EffectSetResult parseWriteResponse(byte[] data) {
        LogUtils.logDebug(TAG, "写入成功解析回调=====" + Arrays.toString(data));
        final EffectSetResult result = new EffectSetResult();
        ByteUtils.parseTlv(data, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == (byte) 0x02) {
                    byte seq = value[0];

                    // The device asked again for the package its frame numbered seq (position + 1);
                    // resend it at most three times
                    if (seq >= 0 && seq < resendCounts.length && resendCounts[seq] < 3) {
                        LogUtils.logDebug(TAG, "reSend WDRC");
                        Message message = Message.obtain(handler);
                        message.what = 1;
                        Bundle data = new Bundle();
                        data.putInt("index", seq - 1);
                        message.setData(data);
                        handler.sendMessage(message);

                        resendCounts[seq]++;
                    }

                    result.setValue(2);
                }
                if (type == (byte) 0x03) {
                    // Resetting here also cancels any chained sends or resends still queued on the
                    // handler.
                    SppCommands.reset();
                    switch (value[0]) {
                        case (byte) 0x00:
                            result.setValue(0);
                            break;

                        case (byte) 0x01:
                            result.setValue(1);
                            break;
                    }
                }
            }
        });
        return result;
    }

    /**
     * Before a new hearing effect is written: drops what is left of an earlier transfer, which
     * would otherwise keep startSending from queuing the new data.
     */
    public static void prepareHearingEffectCommand() {
        reset();
    }

    /**
     * Receives each finished frame on the handler's thread, except the first frame of a transfer,
     * which arrives on the thread that called startSending.
     */
    public interface DataSender {
        void send(byte[] data);
    }

    /**
     * Clears the handler's queue, the packages and the resend counts; serviceId and sender are
     * kept.
     */
    public static void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (packages != null) {
            packages.clear();
        }
        resendCounts = new int[20];
    }

    public static byte[] buildCancelRequest(){
        return ByteUtils.concat(new byte[]{Byte.valueOf((byte) 0x2b), Byte.valueOf((byte) 0x3C)},
                new byte[]{(byte) 0x01, (byte) 0x01});
    }

    /**
     * Reads the TLVs like the other parsers but also accepts 2; any other value leaves the result
     * unchanged.
     */
    public static EnhanceEffectResult parseThreeStateResponse(byte[] data) {
        final EnhanceEffectResult result = new EnhanceEffectResult();
        ByteUtils.parseTlv(data, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (value[0]) {
                    case (byte) 0x00:
                        result.setValue(0);
                        break;
                    case (byte) 0x01:
                        result.setValue(1);
                        break;
                    case (byte) 0x02:
                        result.setValue(2);
                        break;

                }
            }
        });
        return result;
    }

    public static byte[] buildConfirmRequest(){
        return ByteUtils.concat(new byte[]{Byte.valueOf((byte) 0x2b), Byte.valueOf((byte) 0x3E)},
                new byte[]{(byte) 0x01, (byte) 0x01});
    }

    /**
     * Copies the first value byte of every TLV the callback receives without checking it, so the
     * last one decides the result.
     */
    public static EnvironmentResult parseValueResponse(byte[] data){
        final EnvironmentResult result = new EnvironmentResult();
        ByteUtils.parseTlv(data, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                result.setValue(value[0]);
            }
        });
        return result;
    }

    /**
     * Same form as buildSetParamRequest, with command byte 0x3F.
     */
    public static byte[] buildSetOptionRequest(Byte option){
        return ByteUtils.concat(new byte[]{Byte.valueOf((byte) 0x2b), Byte.valueOf((byte) 0x3F)},
                new byte[]{(byte) 0x01, (byte) 0x01, option.byteValue()});
    }

    /**
     * Accepts only 0 or 1; other values leave the result unchanged.
     */
    public static EnvironmentSetResult parseModeResponse(byte[] data){
        final EnvironmentSetResult result = new EnvironmentSetResult();
        ByteUtils.parseTlv(data, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (value[0]) {
                    case (byte) 0x00:
                        result.setValue(0);
                        break;
                    case (byte) 0x01:
                        result.setValue(1);
                        break;

                }

            }
        });
        return result;
    }

    /**
     * The headset's report on the hearing effect data (command 61), read as parseWriteResponse
     * reads it (with its resend and reset handling): 0 or 1 once the transfer ends, 2 when a
     * package is asked for again.
     */
    public static com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingAidEnhanceEffectStatus parseHearingAidEnhanceEffect(byte[] data) {
        com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingAidEnhanceEffectStatus status =
                new com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingAidEnhanceEffectStatus();
        status.setValue(parseWriteResponse(data).getValue());
        return status;
    }
}
