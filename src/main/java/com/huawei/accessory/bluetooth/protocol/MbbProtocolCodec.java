/*
 * Turns app requests into raw byte arrays, and the headset's reply bytes back into entity objects;
 * every method is static and nothing is kept between calls. Builders start with two id bytes and
 * append TLVs (type, one length byte, value), either through ByteUtils.concat or as a literal
 * array; a TLV with length 0 asks for a value without giving one. Parsers hand the reply to
 * ByteUtils.parseTlv from offset 2, past the two id bytes, and a callback fills a freshly created
 * result once per TLV, so a later TLV of the same type overwrites an earlier one. Most parsers
 * skip a TLV whose length is not the one expected, and several first preset -1 as the result or
 * error code, so an absent or malformed TLV stays visible to the caller. The OTA builders and
 * parsers (ids 0x09 0x01 to 0x09 0x09) each encode or decode one message; the order of the
 * exchange is left to the caller.
 */
package com.huawei.accessory.bluetooth.protocol;

import androidx.annotation.NonNull;

import com.huawei.accessory.bluetooth.protocol.entity.bigdata.HeadphonesBigDataInfo;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.tlv.TlvCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCAmbientSound;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCMode2DInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCModeAndLevelInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCSwitchInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCSwitchStatusInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.AemLevelsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.AncIntelligentInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoraSuportResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EarplugFitCheckSettingsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FitDetectResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.HeadsetSoundResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.MbbTypeOperateResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PdlDeviceListReportResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PinchFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.RocTouchBoardGetBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.RocTouchBoardSetBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SleepTimeBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.StringResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.VoiceRecInformation;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.VolumeAdjustmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearTimeNotifyQueryResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTADeviceApplyData;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAFileSizeNotify;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAPackageValidityResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAParams;
import com.huawei.accessory.utils.ConvertUtils;
import com.huawei.accessory.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the app's MBB commands (service id, command id, then the values as TLVs) and parses the
 * headset's answers. Where the source lacks a command's service and command ids, the ids written
 * here are chosen in this project because the source lacks them: one pair per command, none shared
 * with an id the app already sends, parses or listens for, in the service of the same feature's
 * neighbouring commands.
 */
public class MbbProtocolCodec {

    /**
     * Always returns the same 12 bytes: 0x2b 0x0a, then types 1 to 5, each followed by a zero
     * length byte (2b 0a 01 00 02 00 03 00 04 00 05 00). That asks for five TLVs without sending
     * any value.
     */
    public static byte[] buildSyncFrame() {
        ArrayList<Byte> list = new ArrayList<>();
        // 大包类型
        list.add((byte) 0x2b);
        // 子数据类型
        list.add((byte) 0x0a);
        // The counter is a byte, so each increment is cast back to byte; the bound 6 keeps it
        // between 1 and 5, well away from wrapping.
        for (byte i = 1; i < 6; i = (byte) (i + 1)) {
            list.add(i);
            list.add((byte) 0);
        }
        // An ArrayList<Byte> holds boxed values and cannot be handed out as a byte[] directly, so
        // each element is unboxed into a new array of the same size.
        byte[] arr = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    /**
     * Returns 44 bytes: the two id bytes, then 21 two-byte TLV headers, each with a zero length
     * and no value.
     */
    public static byte[] buildEmptyCommandL() {
        // 设备信息查询: service 1, command 7 (Command.COMMAND_ID_GET_DEVICE_VERSION), each of the
        // ids 1 to 21 asked with no value, as the older MbbProtocol.packageGetBTVersionCmd asks them
        byte[] frame = new byte[2 + 2 * 21];
        frame[0] = 0x01;
        frame[1] = 0x07;
        // Each type byte goes to index 2 * type, and the length byte after it keeps the array's
        // default zero. Type 1 lands at index 2 with its length at 3; type 21 lands at index 42
        // with its length at 43, the last slot.
        for (int type = 1; type <= 21; type++) {
            frame[2 * type] = (byte) type;
        }
        return frame;
    }

    /**
     * Fills a new DeviceInfo from the device-info reply. Text fields are decoded as UTF-8, and
     * types with no case are skipped, so a field the reply does not carry keeps DeviceInfo's
     * default.
     */
    public static DeviceInfo parseDeviceInfo(byte[] content) {
        DeviceInfo result = new DeviceInfo();

        // The offset 2 passes over the two id bytes; every parser in this class uses the same
        // offset. The callback runs once per TLV in frame order.
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        result.setBtVersion(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 2:
                        // The device type may be 1 to 4 bytes long and is combined most
                        // significant byte first. For example, value {0x01, 0x02} gives 0x0102 =
                        // 258, and {0x00, 0x01, 0x00} gives 256.
                        if (1 == length) {
                            result.setDeviceType(value[0] & 0xFF);
                        } else if (2 == length) {
                            // Each byte is masked after it is shifted, because Java bytes are
                            // signed: without the mask, value[0] = 0xFF would sign-extend into the
                            // upper bits instead of giving 0xFF00.
                            result.setDeviceType(
                                ((value[0] << 8) & 0xFF00) + (value[1] & 0xFF));
                        } else if (3 == length) {
                            result.setDeviceType(
                                ((value[0] << 16) & 0xFF0000)
                                    + ((value[1] << 8) & 0xFF00)
                                    + (value[2] & 0xFF));
                        } else if (4 == length) {
                            result.setDeviceType(
                                ((value[0] << 24) & 0xFF000000)
                                    + ((value[1] << 16) & 0xFF0000)
                                    + ((value[2] << 8) & 0xFF00)
                                    + (value[3] & 0xFF));
                        } else {
                            // Any other length, zero included, is only logged, and the device type
                            // keeps its default.
                            LogUtils.logInfo("[Protocol]MbbAppLayer", "parseGetDeviceInfo: " +
                                "unsupport length->" + length);
                        }
                        break;
                    case 3:
                        result.setDeviceVersion(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 4:
                        result.setDevicePhoneNumber(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 5:
                        result.setDeviceBtMac(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 6:
                        result.setDeviceImei(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 7:
                        result.setDeviceSoftVersion(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 8:
                        result.setDeviceOpensourceVersion(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 9:
                        result.setDeviceSn(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 10:
                        result.setDeviceModel(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 11:
                        result.setDeviceEmmcId(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 12:
                        result.setDeviceName(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    // A switch matches by value, so listing case 17 before case 15 changes
                    // nothing.
                    case 17:
                        result.setDeviceNetModel(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 15:
                        result.setDeviceOtaPackagename(
                            new String(value, StandardCharsets.UTF_8));
                        break;
                    case 25:
                        // The sub-product id is the first value byte, read as unsigned (0..255).
                        result.setDeviceSubProductid(value[0] & 0xFF);
                        break;
                    // Types with no case here, such as 13, 14, 16 and 18 to 21 of those
                    // buildEmptyCommandL asks for, are dropped without a log.
                    default:
                        break;
                }
            }
        });

        return result;
    }

    /**
     * Only the two id bytes are sent; no TLV follows them.
     */
    public static byte[] buildEmptyCommandM() {
        // 电量查询: service 1, command 39, the ids the battery report carries
        return new byte[]{(byte) 0x01, (byte) 0x27};
    }

    /**
     * TLV 1 is one unsigned byte, the minimum battery. TLVs 2 and 3 are arrays with one unsigned
     * entry per byte, so value {0x50, 0x64} becomes [80, 100]. A TLV 1 of another length, or an
     * empty TLV 2 or 3, leaves that field untouched.
     */
    public static BatteryPercent parseBatteryPercent(byte[] content) {
        BatteryPercent result = new BatteryPercent();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            int battery = value[0] & 0xFF;
                            result.setMinBattery(battery);
                        }
                        break;
                    case 2:
                        // A zero-length TLV stores nothing at all, rather than an empty array.
                        if (length > 0) {
                            int[] arrayElectric = new int[length];
                            for (int i = 0; i < length; i++) {
                                arrayElectric[i] = value[i] & 0xFF;
                            }
                            result.setArrayBattery(arrayElectric);
                        }
                        break;
                    case 3:
                        if (length > 0) {
                            int[] chargingState = new int[length];
                            for (int i = 0; i < length; i++) {
                                chargingState[i] = value[i] & 0xFF;
                            }
                            result.setChargingState(chargingState);
                        }
                    default:
                        break;
                }
            }
        });
        return result;
    }

    public static byte[] buildEmptyByteA(byte value) {
        return new byte[]{};
    }

    /**
     * Types 1 to 3 each take the first value byte as unsigned, and type 4 is turned into text by
     * ConvertUtils.bytesToString; the filled record is logged before it is returned.
     */
    public static HeadphonesBigDataInfo parseHeadphonesBigData(byte[] content) {
        HeadphonesBigDataInfo result = new HeadphonesBigDataInfo();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                // TLVs without value bytes are dropped before the switch, which is what keeps
                // every value[0] read below within bounds.
                if (length <= 0) {
                    return;
                }

                switch (type) {
                    case 1:
                        result.setBluetoothState(value[0] & 0xFF);
                        break;
                    case 2:
                        result.setAncState(value[0] & 0xFF);
                        break;
                    case 3:
                        result.setAncIntelligentState(value[0] & 0xFF);
                        break;
                    case 4:
                        result.setEqPreset(ConvertUtils.bytesToString(value));
                        break;
                    default:
                        break;
                }
            }
        });
        // The logged text comes from the result's own toString.
        LogUtils.logInfo("[Protocol]MbbAppLayer", "---headphonesBigDateInfo---" + result);
        return result;
    }

    /*
    适用于两个字节参数命令（前两个字节固定为1 31）
     */
    public static byte[] buildPrefix131Command(Byte level, Byte type) {
        // Each non-null argument adds a three-byte TLV (type, length 1, value): level as TLV 1,
        // then type as TLV 2. level 2 with type null gives 01 1f 01 01 02; with both null only 01
        // 1f remains.
        byte[] header = new byte[]{
            (byte) 0x01,
            (byte) 0x1f,
        };
        if (level != null) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x01, (byte) 0x01, level});
        }
        if (type != null) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x02, (byte) 0x01, type});
        }
        return header;
    }

    /**
     * Delegates to parseFunctionSetResultCore, so only a one-byte TLV 3 is kept; the Alt, Alt2 and
     * Alt3 variants do exactly the same.
     */
    public static FunctionSetResult parseFunctionSetResult(byte[] content) {
        return parseFunctionSetResultCore(content);
    }

    /**
     * Double-click function query (service 0x01, command 0x20, as the older MbbProtocol stack's
     * packageDoubleTripleClickCheckCmd builds it); flag also asks for the supported list (TLV 3).
     */
    public static byte[] buildFlagCommandA(boolean flag) {
        // TLVs 1 and 2 are asked with length 0, meaning a value is wanted for each without one
        // being supplied.
        byte[] header = new byte[]{
            (byte) 0x01, (byte) 0x20, (byte) 0x01, (byte) 0x00, (byte) 0x02, (byte) 0x00
        };
        // flag false gives the six bytes 01 20 01 00 02 00; flag true appends 03 00, making eight.
        if (flag) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x03, (byte) 0x00});
        }
        return header;
    }

    /**
     * The left and right values come from one-byte TLVs 1 and 2 and are stored unsigned in the
     * public fields. Any non-empty TLV 3 is handed whole to setList. A TLV 1 or 2 of another
     * length leaves that field at its default.
     */
    public static DoubleClickFunction parseDoubleClickFunction(byte[] content) {
        DoubleClickFunction result = new DoubleClickFunction();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:

                        if (1 == length) {
                            result.left = value[0] & 0xFF;
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.right = value[0] & 0xFF;
                        }
                        break;
                    case 3:
                        if (0 != length) {
                            result.setList(value);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /*
    适用于两个字节参数命令（第一个字节固定为43 0x2B）
     */
    public static byte[] buildPrefix2B1EPair(Byte level, Byte type) {
        // Same layout as buildPrefix131Command, but opening with 0x2b 0x1e: level 1 with type 3
        // gives 2b 1e 01 01 01 02 01 03.
        byte[] header = new byte[]{
            (byte) 0x2b,
            (byte) 0x1e,
        };
        if (level != null) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x01, (byte) 0x01, level});
        }
        if (type != null) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x02, (byte) 0x01, type});
        }
        return header;
    }



    /**
     * Same result as parseFunctionSetResult: only a one-byte TLV 3 lands in the result.
     */
    public static FunctionSetResult parseFunctionSetResultAlt(byte[] content) {
        return parseFunctionSetResultCore(content);
    }

    /**
     * Slide function query (service 0x2B, command 0x86); flag also asks for the supported list
     * (TLV 3).
     */
    public static byte[] buildFlagCommandB(boolean flag) {
        // Built exactly like buildFlagCommandA on the ids 0x2b 0x86: six bytes, or eight with flag
        // set.
        byte[] header = new byte[]{
            (byte) 0x2b, (byte) 0x86, (byte) 0x01, (byte) 0x00, (byte) 0x02, (byte) 0x00
        };
        if (flag) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x03, (byte) 0x00});
        }
        return header;
    }



    /*
    适用于两个字节参数命令（第一个字节固定为43 0x2B）
     */
    public static byte[] buildPrefix2B20Pair(Byte level, Byte type) {
        // Same layout as buildPrefix131Command with the ids 2b 20. A null argument omits its TLV,
        // and with both null the command is just the two id bytes.
        byte[] header = new byte[]{
            (byte) 0x2b,
            (byte) 0x20,
        };
        if (level != null) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x01, (byte) 0x01, level});
        }
        if (type != null) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x02, (byte) 0x01, type});
        }
        return header;
    }

    /**
     * Pinch function query (service 0x2B, command 0x87); flag also asks for the supported list
     * (TLV 3).
     */
    public static byte[] buildFlagCommandC(boolean flag) {
        // Built exactly like buildFlagCommandA on the ids 0x2b 0x87.
        byte[] header = new byte[]{
            (byte) 0x2b, (byte) 0x87, (byte) 0x01, (byte) 0x00, (byte) 0x02, (byte) 0x00
        };
        if (flag) {
            header = ByteUtils.concat(header,
                new byte[]{(byte) 0x03, (byte) 0x00});
        }
        return header;
    }

    /**
     * Same delegation as parseFunctionSetResult.
     */
    public static FunctionSetResult parseFunctionSetResultAlt2(byte[] content) {
        return parseFunctionSetResultCore(content);
    }

    /**
     * Same rules as parseDoubleClickFunction: one-byte TLVs 1 and 2 for left and right, and any
     * non-empty TLV 3 as the list.
     */
    public static SlideFunction parseSlideFunction(byte[] content) {
        SlideFunction result = new SlideFunction();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:

                        if (1 == length) {
                            result.left = value[0] & 0xFF;
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.right = value[0] & 0xFF;
                        }
                        break;
                    case 3:
                        if (0 != length) {
                            result.setList(value);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Same rules as parseDoubleClickFunction, filling a PinchFunction.
     */
    public static PinchFunction parsePinchFunction(byte[] content) {
        PinchFunction result = new PinchFunction();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:

                        if (1 == length) {
                            result.left = value[0] & 0xFF;
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.right = value[0] & 0xFF;
                        }
                        break;
                    case 3:
                        if (0 != length) {
                            result.setList(value);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * TLV 1 carries the address, with its length byte taken from the array: six address bytes give
     * 01 06 followed by the six bytes. TLV 3 carries major as a single byte. bthMac must not be
     * null, because its length is read directly.
     */
    public static byte[] buildDataTransferCommand(
        byte[] bthMac, byte[] SN, byte major) {
        // The OTA check, 0901 (the OTA session logs it as "send 0901").
        byte[] header = new byte[]{
            (byte) 0x09, (byte) 0x01
        };
        // The length is cast to a byte, so it is only correct for arrays of up to 255 bytes; a
        // 256-byte array would record 0.
        header = ByteUtils.concat(header,
            new byte[]{
                (byte) 0x01,
                (byte) bthMac.length,
            });
        header = ByteUtils.concat(header, bthMac);
        header = ByteUtils.concat(header,
            new byte[]{

            });
        header = ByteUtils.concat(header, SN);
        header = ByteUtils.concat(header,
            new byte[]{
                (byte) 0x03,
                (byte) 0x01,
                major
            });
        return header;
    }




    /**
     * Keeps the battery threshold from a one-byte TLV 4, read unsigned, and the error code from a
     * four-byte TLV 127 through ByteUtils.bytesToInt. Every other TLV, and any other length, is
     * ignored.
     */
    public static OTACheckResult parseOtaCheckResult(byte[] content) {
        OTACheckResult result = new OTACheckResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 4:
                        if (1 == length) {
                            result.setBatteryThreshold(value[0] & 0xFF);
                        }
                        break;
                    case 127:
                        if (4 == length) {
                            result.setErrorCode(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildOtaStartCommand() {
        return new byte[]{
            (byte) 0x09, (byte) 0x02
        };
    }

    /**
     * TLVs 1 and 2 are two-byte values multiplied by 1000, so a raw 30 is stored as 30000. TLVs 3
     * and 4 are stored as read. TLV 5 keeps the raw byte. TLV 6 is true only when its byte is
     * exactly 1, so a 2 reads as false.
     */
    public static OTAParams parseOtaParams(byte[] content) {
        OTAParams result = new OTAParams();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        // Every case checks the exact length, so a malformed TLV leaves that
                        // parameter at OTAParams' default.
                        if (2 == length) {
                            result.setAppWaitTimeout(
                                ByteUtils.twoBytesToInt(value[0], value[1]) * 1000);
                        }
                        break;

                    case 2:
                        if (2 == length) {
                            result.setDeviceRestartTimeout(
                                ByteUtils.twoBytesToInt(value[0], value[1]) * 1000);
                        }
                        break;
                    case 3:
                        if (2 == length) {
                            result.setOtaUnitSize(
                                ByteUtils.twoBytesToInt(value[0], value[1]));
                        }
                        break;

                    case 4:
                        if (2 == length) {
                            result.setInterval(
                                ByteUtils.twoBytesToInt(value[0], value[1]));
                        }
                        break;
                    case 5:
                        if (1 == length) {
                            result.setAckEnable(
                                value[0]);
                        }
                        break;
                    case 6:
                        if (1 == length) {
                            result.setOffsetEnable(
                                (value[0] == 0x01));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * 解析设备响应的OTA申请结果数据.
     */
    public static OTADeviceApplyData parseOtaDeviceApplyData(byte[] content) {
        // Reads the file offset and the file length from four-byte TLVs 1 and 2, and expands TLV 3
        // from packed bytes into a bitmap with one entry per bit.
        OTADeviceApplyData otaDeviceApplyData = new OTADeviceApplyData();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (length == 4) {
                            otaDeviceApplyData.setFileOffset(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;
                    case 2:
                        if (length == 4) {
                            otaDeviceApplyData.setFileLength(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;
                    case 3:
                        if (length >= 1) {
                            // Each bitmap byte becomes Byte.SIZE (8) entries, so a two-byte TLV
                            // gives 16 entries. The output of ByteUtils.byteToBits is copied to
                            // position tempBytes.length * i, so the bit order within each group of
                            // eight is whatever byteToBits produces.
                            byte[] bytes = new byte[length * Byte.SIZE];
                            Arrays.fill(bytes, (byte) 0x00);

                            for (int i = 0; i < length; i++) {
                                byte[] tempBytes = ByteUtils.byteToBits(value[i]);
                                System.arraycopy(tempBytes, 0, bytes, tempBytes.length * i, tempBytes.length);
                            }
                            otaDeviceApplyData.setFileApplyBitmap(bytes);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return otaDeviceApplyData;
    }

    /**
     * Returns null for null or empty data, so the caller has to handle null. With device control
     * the layout is 09 04, the offset bytes from ByteUtils.intToBytes, one sequence byte, then the
     * data; without it, 09 04, the sequence byte, then the data. For example, 100 data bytes
     * without control give 103 bytes.
     */
    public static byte[] buildOtaDataPacket(
        byte[] packetData, int packageSequence, int fileOffset, boolean isDeviceCtrlEnable) {
        if (packetData == null || packetData.length == 0) {
            return null;
        }

        byte[] basicPacket;
        byte[] head = {(byte) 0x09, (byte) 0x04};
        if (isDeviceCtrlEnable) {
            byte[] tempPacket = ByteUtils.concat(head, ByteUtils.intToBytes(fileOffset));
            // Only the low 8 bits of the sequence number survive the byte cast: 256 is sent as 0,
            // and 300 as 44.
            basicPacket = ByteUtils.concat(tempPacket, new byte[] {(byte) packageSequence});
        } else {
            basicPacket = ByteUtils.concat(head, new byte[] {(byte) packageSequence});
        }
        // The result is sized to the header plus the data, and both are copied in with
        // System.arraycopy.
        byte[] result = new byte[basicPacket.length + packetData.length];
        System.arraycopy(basicPacket, 0, result, 0, basicPacket.length);
        System.arraycopy(packetData, 0, result, basicPacket.length, packetData.length);

        return result;
    }

    /**
     * TLVs 1 and 2 are four-byte sizes read with ByteUtils.bytesToInt. TLV 3 becomes the decimal
     * text of one unsigned byte, so 0x32 gives "50" and 0xFF gives "255".
     */
    public static OTAFileSizeNotify parseOtaFileSizeNotify(byte[] content) {
        OTAFileSizeNotify otaFileSizeNotify = new OTAFileSizeNotify();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (length == 4) {
                            otaFileSizeNotify.setPackageValidSize(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;
                    case 2:
                        if (length == 4) {
                            otaFileSizeNotify.setReceivedFileSize(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;
                    case 3:
                        if (length == 1) {
                            otaFileSizeNotify.setProgressRatio(Integer.toString(value[0] & 0xFF));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return otaFileSizeNotify;
    }

    /**
     * TLV 1 keeps one raw byte as the validity. TLV 2 turns its first byte into text as the
     * restart time. Any other type is only logged.
     */
    public static OTAPackageValidityResult parseOtaPackageValidity(byte[] content) {
        OTAPackageValidityResult otaPackageValidityResult = new OTAPackageValidityResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1) {
                    if (length == 1) {
                        otaPackageValidityResult.setPackageValidity(value[0]);
                    }
                } else if (type == 2) {
                    otaPackageValidityResult.setDeviceRestartTime(Integer.toString(value[0]));
                } else {
                    LogUtils.logInfo("[Protocol]MbbAppLayer", " not support type =" + type);
                }
            }
        });
        return otaPackageValidityResult;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildOtaVerifyCommand() {
        return new byte[]{
            (byte) 0x09, (byte) 0x06
        };
    }

    /**
     * Delegates to parseErrorCodeModel, so only a four-byte TLV 127 is read.
     */
    public static ErrorCodeModel parseErrorCode(byte[] content) {
        return parseErrorCodeModel(content);
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildOtaApplyCommand() {
        return new byte[]{
            (byte) 0x09, (byte) 0x08
        };
    }

    /**
     * Same delegation as parseErrorCode.
     */
    public static ErrorCodeModel parseErrorCodeAlt(byte[] content) {
        return parseErrorCodeModel(content);
    }


    /**
     * The state goes in as a one-byte TLV 1, so state 2 gives 09 09 01 01 02.
     */
    public static byte[] buildEmptyByteB(byte type) {
        // OTA升级状态通知: 0909 (Command.COMMAND_ID_OTA_APP_STATE), as packageUpdateReadyCmd sends it
        return new byte[]{(byte) 0x09, (byte) 0x09, (byte) 0x01, (byte) 0x01, type};
    }

    /**
     * Only a TLV 127 of exactly four bytes sets the error code. Unlike parseErrorCodeDefault,
     * nothing is preset, so a reply without that TLV leaves ErrorCodeModel's own default;
     * parseErrorCode, parseErrorCodeAlt, parseErrorCodeAlt2 and parseErrorCodeAlt3 all share this
     * body.
     */
    public static ErrorCodeModel parseErrorCodeModel(byte[] content) {
        ErrorCodeModel result = new ErrorCodeModel();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 127:
                        if (4 == length) {
                            result.setErrorCode(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * true gives 2b 64 01 01 01, and false gives 2b 64 01 01 00.
     */
    public static byte[] buildEmptyFlagCommand(boolean flag) {
        // 佩戴检测开关设置: service 43, command 100, the switch as TLV 1 (1 on, 0 off)
        return new byte[]{(byte) 0x2b, (byte) 0x64, (byte) 0x01, (byte) 0x01, (byte) (flag ? 1 : 0)};
    }

    /**
     * The error code is preset to -1, so a reply without a four-byte TLV 127 reads as -1; when
     * that TLV is present, its value replaces the -1.
     */
    public static ErrorCodeModel parseErrorCodeDefault(byte[] content) {
        ErrorCodeModel result = new ErrorCodeModel();
        result.setErrorCode(-1);
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 127:
                        if (4 == length) {
                            result.setErrorCode(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandQ() {
        // 佩戴检测开关查询: service 43, command 101
        return new byte[]{(byte) 0x2b, (byte) 0x65};
    }

    /**
     * Delegates to parseVoiceRecResult, which starts from -1 and keeps a one-byte TLV 1.
     */
    public static VoiceRecInformation parseVoiceRecInfo(byte[] content) {
        return parseVoiceRecResult(content);
    }

    public static byte[] buildEmptyCommandR() {
        // 佩戴状态查询: service 43, command 37, the command id HearingCustomSettingsModel passes it with
        return new byte[]{(byte) 0x2b, (byte) 0x25};
    }

    /**
     * Two id bytes only. The fit results arrive separately, so this builder returns nothing but
     * the start request.
     */
    public static byte[] buildEmptyCommandS() {
        // 耳塞贴合度检测开始: service 43, command 0x80; the headset then reports each earbud's fit
        // on service 43, command 39, which the fit test page's notify listener reads
        return new byte[]{(byte) 0x2b, (byte) 0x80};
    }

    public static byte[] buildEmptyCommandT() {
        // 耳塞贴合度检测退出: service 43, command 0x81
        return new byte[]{(byte) 0x2b, (byte) 0x81};
    }

    /**
     * Two id bytes with no TLV, the same shape as the other bare queries in this class.
     */
    public static byte[] buildEmptyCommandU() {
        // 降噪模式查询: its untracked reply is the ANC mode and level report (service 43,
        // command 42) that the noise control page's notify listener reads
        return new byte[]{(byte) 0x2b, (byte) 0x2a};
    }

    /**
     * TLV 1 keeps one raw byte as the operate type. A TLV 2 of exactly three bytes is split into
     * sliding type, value before and value after, all raw signed bytes: {1, 5, 7} gives type 1, 5
     * before and 7 after.
     */
    public static VolumeAdjustmentResult parseVolumeAdjustment(byte[] content) {
        VolumeAdjustmentResult result = new VolumeAdjustmentResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.setOperateType(value[0]);
                        }
                        break;
                    case 2:
                        if (3 == length) {
                            result.setSlidingType(value[0]);
                            result.setPreSliding(value[1]);
                            result.setAfterSliding(value[2]);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return result;
    }

    /**
     * TLVs 1 and 2 each give one raw byte, for the left and the right side; a wrong length is
     * skipped silently, and an unknown type is logged.
     */
    public static WearDetectionStatus parseWearDetectionStatus(byte[] content) {
        WearDetectionStatus result = new WearDetectionStatus();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1) {
                    if (length == 1) {
                        result.setLeftState(value[0]);
                    }
                } else if (type == 2) {
                    if (length == 1) {
                        result.setRightState(value[0]);
                    }
                } else {
                    LogUtils.logInfo("[Protocol]MbbAppLayer", " not support type =" + type);
                }
            }
        });

        return result;
    }

    public static EarplugFitCheckSettingsResult parseEarplugFitCheckSettings(
        byte[] content) {
        // Only a one-byte TLV 2 counts. Every other TLV is ignored without a log, so an empty
        // reply leaves the result at its default.
        EarplugFitCheckSettingsResult result = new EarplugFitCheckSettingsResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 2) {
                    if (length == 1) {
                        result.setResult(value[0]);
                    }
                }
            }
        });

        return result;
    }

    /**
     * Only a one-byte TLV 1 counts; everything else is ignored.
     */
    public static FitDetectResult parseFitDetectResult(byte[] content) {
        FitDetectResult result = new FitDetectResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1) {
                    if (length == 1) {
                        result.setFittingDetectStateResult(value[0]);
                    }
                }
            }
        });

        return result;
    }

    /**
     * A TLV 1 of exactly two bytes is read with the mode taken from the second byte, and the
     * intensity array holds the second byte, then the first. For example, {0x03, 0x02} gives mode
     * 2 and intensity [2, 3].
     */
    public static ANCMode2DInfo parseAncMode2DInfo(byte[] content) {
        ANCMode2DInfo result = new ANCMode2DInfo();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1) {
                    if (length == 2) {
                        result.setANCModeInfo(value[1] & 0xFF);

                        int[] intensity = new int[2];
                        intensity[0] = (value[1] & 0xFF);
                        intensity[1] = (value[0] & 0xFF);
                        result.setANCMode2DInfo(intensity);
                    }
                }
            }
        });

        return result;
    }

    public static AncIntelligentInfo parseAncIntelligentInfo(
        byte[] content) {
        // TLV 2 must be two bytes. The first byte is the scene. In the second byte, the low two
        // bits give voice enhance, and bits 2 to 5 are masked but not shifted to give the ANC
        // level, so 0x16 gives voice 2 and level 0x14 = 20. TLV 3 is a one-byte negotiation
        // result.
        AncIntelligentInfo result = new AncIntelligentInfo();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 2:
                        if (2 == length && length == 2) {
                            result.setSence(value[0] & 0xFF);
                            // tvalue is the signed byte widened to an int, but both masks drop the
                            // sign-extended bits, so 0x96 still gives voice 2 and level 0x14.
                            int tvalue = value[1];
                            result.setVoiceEnhance(tvalue & 0x03);
                            result.setAncLevel(tvalue & 0x3C);
                        }
                        break;
                    case 3:
                        if (1 == length) {
                            result.setNegotiationResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return result;
    }

    /**
     * Only a one-byte TLV 1 counts; it is stored unsigned as the mode.
     */
    public static ANCAmbientSound parseAncAmbientSound(byte[] content) {
        ANCAmbientSound result = new ANCAmbientSound();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1) {
                    if (length == 1) {
                        result.setMode(value[0] & 0xFF);
                    }
                }
            }
        });

        return result;
    }

    /**
     * The result starts at -1 and changes only when a one-byte TLV 1 arrives, whose raw signed
     * byte replaces it.
     */
    private static VoiceRecInformation parseVoiceRecResult(byte[] content) {
        VoiceRecInformation result = new VoiceRecInformation();
        result.setResult(-1);

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1) {
                    if (length == 1) {
                        result.setResult(value[0]);
                    }
                }
            }
        });

        return result;
    }

    /**
     * TLVs 1 to 5 are one unsigned byte each. TLV 6 is two bytes, with the scene in the second
     * byte and the voice and noise bits in the first. That is the reverse of TLV 5 in
     * parseAncModeAndLevelInfo, and the noise bits here are masked without a shift: {0x16, 0x01}
     * gives scene 1, voice 2 and noise 20.
     */
    public static ANCSwitchStatusInfo parseAncSwitchStatusInfo(byte[] content) {
        ANCSwitchStatusInfo result = new ANCSwitchStatusInfo();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (length == 1) {
                            result.setAncInitiativeState(value[0] & 0xFF);
                        }
                        break;
                    case 2:
                        if (length == 1) {
                            result.setFlyMode(value[0] & 0xFF);
                        }
                        break;
                    case 3:
                        if (length == 1) {
                            result.setIntelligentMode(value[0] & 0xFF);
                        }
                        break;
                    case 4:
                        if (length == 1) {
                            result.setSmartBrainSwitch(value[0] & 0xFF);
                        }
                        break;
                    case 5:
                        if (length == 1) {
                            result.setAncCsResult(value[0] & 0xFF);
                        }
                        break;
                    case 6:
                        if (2 == length) {
                            result.setModeScene(value[1] & 0xFF);
                            int tvalue = value[0];
                            result.setModeVoice(tvalue & 0x03);
                            result.setModeNoise(tvalue & 0x3C);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return result;
    }

    /**
     * The same ids as buildTwoByteParamCommand, but with a one-byte TLV 1: type 1 gives 2b 04 01
     * 01 01.
     */
    public static byte[] buildEmptyByteC(byte type) {
        // ANC开关设置: the command of buildTwoByteParamCommand with a one-byte value
        return new byte[]{(byte) 0x2b, (byte) 0x04, (byte) 0x01, (byte) 0x01, type};
    }

    /*
    适用于两个字节参数命令（第一个字节固定为0x2b 43）
     */
    public static byte[] buildTwoByteParamCommand(byte firstParam, byte secondParam) {
        // Six bytes: 2b 04, then a TLV 1 of length 2 holding both values in argument order, so (1,
        // 3) gives 2b 04 01 02 01 03.
        return new byte[]{
            (byte) 0x2b,
            (byte) 0x04,
            (byte) 0x01,
            // 参数长度
            (byte) 0x02,
            firstParam,
            secondParam
        };
    }

    /**
     * Starts at -1, and only a one-byte TLV 2, read unsigned, replaces it.
     */
    public static ANCSwitchInfo parseAncSwitchInfo(byte[] content) {
        ANCSwitchInfo result = new ANCSwitchInfo();
        result.setResult(-1);
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 2:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandV() {
        // ANC开关查询: the command whose report parseGetAncState reads
        return new byte[]{(byte) 0x2b, (byte) 0x03};
    }

    /**
     * Logs the whole input as hex before parsing. A non-empty TLV 1 gives its first byte,
     * unsigned, to both result and mode, and any further bytes are ignored. Without such a TLV,
     * result stays -1.
     */
    public static ANCSwitchInfo parseGetAncState(byte[] content) {
        LogUtils.logInfo("[Protocol]MbbAppLayer",
            "parseGetANCState: 处理数据:" + ByteUtils.bytesToHex(content));
        ANCSwitchInfo result = new ANCSwitchInfo();
        result.setResult(-1);
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (length > 0) {
                            result.setResult(value[0] & 0xFF);
                            result.setMode(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandW() {
        // ANC模式和级别查询: service 43, command 7 (Command.COMMAND_ID_ANC_MODE_INDEX_CHECK, one of
        // the ANC commands whose switch query 3 and switch set 4 the codec sends on service 43)
        return new byte[]{(byte) 0x2b, (byte) 0x07};
    }

    public static byte[] buildEmptyCommandX() {
        return new byte[]{};
    }

    /**
     * TLVs 1 to 4, 6 and 7 are one unsigned byte each. TLV 5 is two bytes: the scene comes from
     * the first, and the second holds the voice bits (0 and 1) and the noise bits (2 to 5).
     */
    public static ANCModeAndLevelInfo parseAncModeAndLevelInfo(byte[] content) {
        ANCModeAndLevelInfo result = new ANCModeAndLevelInfo();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.setMode(value[0] & 0xFF);
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.setCommonIndex(value[0] & 0xFF);
                        }
                        break;
                    case 3:
                        if (1 == length) {
                            result.setPlaneIndex(value[0] & 0xFF);
                        }
                        break;
                    case 4:
                        if (1 == length) {
                            result.setFlyMode(value[0] & 0xFF);
                        }
                        break;
                    case 5:
                        if (2 == length) {
                            result.setModeScene(value[0] & 0xFF);
                            int tvalue = value[1];
                            result.setModeVoice(tvalue & 0x03);
                            // The noise bits are shifted down, so they range from 0 to 15: 0x16
                            // gives voice 0x16 & 0x03 = 2 and noise (0x16 & 0x3C) >> 2 = 5.
                            result.setModeNoise((tvalue & 0X3C) >> 2);
                        }
                        break;
                    case 6:
                        if (1 == length) {
                            result.setCsResult(value[0] & 0xFF);
                        }
                        break;
                    case 7:
                        if (1 == length) {
                            result.setMcuMode(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    public static byte[] buildEmptyIntA(int level) {
        return new byte[]{};
    }

    /**
     * Only a one-byte TLV 2 counts, stored unsigned as the result; the mode and level fields are
     * not filled here.
     */
    public static ANCModeAndLevelInfo parseAncModeAndLevelResult(byte[] content) {
        ANCModeAndLevelInfo result = new ANCModeAndLevelInfo();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 2:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandY() {
        // 智能降噪协商查询: service 43, command 0x82
        return new byte[]{(byte) 0x2b, (byte) 0x82};
    }

    /**
     * Only a one-byte TLV 3 counts, read unsigned. Nothing is preset, so without it the result
     * stays at IntegerResult's default.
     */
    public static IntegerResult parseIntegerResultType3(byte[] content) {
        IntegerResult result = new IntegerResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 3:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }


    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandZ() {
        // 场景识别开关查询: service 43, command 0x83
        return new byte[]{(byte) 0x2b, (byte) 0x83};
    }

    /**
     * Only a one-byte TLV 1 counts, read unsigned, with no preset.
     */
    public static IntegerResult parseIntegerResultType1(byte[] content) {
        IntegerResult result = new IntegerResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    public static byte[] buildEmptyIntB(int level) {
        return new byte[]{};
    }

    /**
     * A negative argument leaves its TLV out, so passing -1 skips that field. A non-negative value
     * keeps only its low 8 bits, so 300 is sent as 44. For example, (2, -1) gives 2b 16 01 01 02.
     */
    public static byte[] buildIntPairCommand22(int firstInt, int secondInt) {
        byte perfix = 0x2B;// 大包识别
        byte surfix = 0x16;// 小包识别
        byte[] header = new byte[]{
            perfix, surfix};
        if (firstInt >= 0) {
            header = ByteUtils.concat(header, new byte[]{(byte) 0x01, (byte) 0x01, (byte) firstInt});
        }
        if (secondInt >= 0) {
            header = ByteUtils.concat(header, new byte[]{(byte) 0x02, (byte) 0x01, (byte) secondInt});
        }
        return header;
    }

    /**
     * Same delegation as parseFunctionSetResult.
     */
    public static FunctionSetResult parseFunctionSetResultAlt3(byte[] content) {
        return parseFunctionSetResultCore(content);
    }

    /**
     * The shared body behind all four FunctionSetResult parsers. Only a TLV 3 of exactly one byte
     * is stored, read unsigned; anything else leaves FunctionSetResult at its default.
     */
    private static FunctionSetResult parseFunctionSetResultCore(byte[] content) {
        FunctionSetResult result = new FunctionSetResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 3:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Long-press function query (service 0x2B, command 0x17, as the older MbbProtocol stack's
     * packageLongPressSearch builds it); flag also asks for the supported list (TLV 3).
     */
    public static byte[] buildFlagPairCommand(boolean flag) {
        // Same shape as buildFlagCommandA on 2b 17: six bytes that ask for TLVs 1 and 2, plus 03
        // 00 for the list when flag is true.
        byte[] commandBytes = new byte[]{(byte) 0x2b, (byte) 0x17, (byte) 0x01, (byte) 0x00, (byte) 0x02, (byte) 0x00};
        if (flag) {
            commandBytes = ByteUtils.concat(commandBytes,
                new byte[]{(byte) 0x03, (byte) 0x00});
        }
        return commandBytes;
    }

    /**
     * Same rules as parseDoubleClickFunction, filling a LongPressFunction.
     */
    public static LongPressFunction parseLongPressFunction(byte[] content) {
        LongPressFunction result = new LongPressFunction();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.left = value[0] & 0xFF;
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.right = value[0] & 0xFF;
                        }
                        break;
                    case 3:
                        if (0 != length) {
                            result.setList(value);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    public static byte[] buildJoinedEmptyCommand() {
        // Dora能力查询: service 43, command 0x84, the ability (TLV 1) asked with no value
        byte[] data = {(byte) 0x2b, (byte) 0x84};
        // The finished command is 2b 84 01 00, TLV 1 with a zero length.
        data = ByteUtils.concat(data, new byte[]{(byte) 0x01, (byte) 0x00});
        return data;
    }

    /**
     * Only a one-byte TLV 1 counts, stored unsigned, with no preset.
     */
    public static DoraSuportResult parseDoraSupportResult(byte[] content) {
        DoraSuportResult result = new DoraSuportResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Starts at -1. A TLV 2 whose value array holds one byte replaces that with the byte read
     * unsigned; other types fall through the switch untouched.
     */
    public static IntegerResult parseIntegerResultByte2(byte[] content) {
        IntegerResult result = new IntegerResult();
        result.setResult(-1);
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 2:
                        if (1 == value.length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandB() {
        // 设备状态查询: service 43, command 121, the state parseIntegerResultByte2 reads (TLV 2)
        return new byte[]{(byte) 0x2b, (byte) 0x79};
    }

    /**
     * A null or negative argument omits its TLV. Because byte is signed, 0x80 to 0xFF are
     * negative, so only 0 to 127 can actually be sent. For example, (5, null) gives 2b 18 01 01
     * 05.
     */
    public static byte[] buildOptionalPairCommand2B18(Byte firstByte, Byte secondByte) {
        byte perfix = 0x2B;// 大包识别
        byte surfix = 0x18;// 小包识别
        byte[] header = new byte[]{
            perfix, surfix};
        if ((firstByte != null) && (firstByte >= 0)) {
            header = ByteUtils.concat(header, new byte[]{(byte) 0x01, (byte) 0x01, firstByte});
        }
        if ((secondByte != null) && (secondByte >= 0)) {
            header = ByteUtils.concat(header, new byte[]{(byte) 0x02, (byte) 0x01, secondByte});
        }
        return header;
    }

    /**
     * Only a one-byte TLV 3 counts, read unsigned. parseAncControlInfoAlt reads the same TLV and
     * also the per-side TLVs 1 and 2.
     */
    public static ANCControlInfo parseAncControlInfo(byte[] content) {
        ANCControlInfo result = new ANCControlInfo();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 3:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Noise-control cycle query (service 0x2B, command 0x19, as the older MbbProtocol stack's
     * packageNoiseControlCheck builds it).
     */
    public static byte[] buildEmptyCommandC() {
        // TLV 1 is asked with zero length, so the command is four bytes: 2b 19 01 00.
        return new byte[]{(byte) 0x2b, (byte) 0x19, (byte) 0x01, (byte) 0x00};
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandD() {
        // 多设备连接能力查询: service 43, command 113
        return new byte[]{(byte) 0x2b, (byte) 0x71};
    }

    /**
     * The error code starts at -1. A one-byte TLV 1 stores its raw signed byte as the result and
     * sets the error code to 0. The caller can therefore tell a missing answer (-1) from a real
     * result, whatever that result is; parseIntegerResultOnType1, parseIntegerResultOk and
     * parseIntegerResultOkAlt do the same.
     */
    public static IntegerResult parseIntegerResultChecked(byte[] content) {
        IntegerResult result = new IntegerResult();
        result.setErrorCode(-1);

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == value.length) {
                            result.setResult(value[0]);
                            result.setErrorCode(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandE() {
        // 双连接开关查询: service 43, command 114
        return new byte[]{(byte) 0x2b, (byte) 0x72};
    }

    /**
     * The error code starts at -1 and becomes 0 only together with a one-byte TLV 1, whose raw
     * byte becomes the result.
     */
    public static IntegerResult parseIntegerResultOnType1(byte[] content) {
        IntegerResult result = new IntegerResult();
        result.setErrorCode(-1);

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == value.length) {
                            result.setResult(value[0]);
                            result.setErrorCode(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    public static IntegerResult parseIntegerResultOnType1Alt(byte[] content) {
        // Delegates unchanged.
        return parseIntegerResultOnType1(content);
    }

    public static byte[] buildEmptyIntC(int type) {
        return new byte[]{};
    }

    /**
     * The colons are removed and the remaining hex text is passed to ConvertUtils.hexToBytes. The
     * length byte is fixed at 6 rather than taken from the converted array, so the text must give
     * exactly six bytes for the length byte to match ("AA:BB:CC:DD:EE:FF" does).
     */
    public static byte[] buildMacCommand(String mac) {
        // 主设备设置: service 43, command 116, the device address as TLV 1
        byte[] macCommand = new byte[]{(byte) 0x2b, (byte) 0x74, (byte) 0x01, (byte) 0x06};
        macCommand =
            ByteUtils.concat(macCommand, ConvertUtils.hexToBytes(mac.replaceAll(":", "")));
        return macCommand;
    }

    public static byte[] buildStringCommandType1(String mac) {
        // Passes 1 as the TLV type; the Type2 to Type5 methods below differ only in passing 2 to
        // 5.
        return buildStringCommand(mac, 0x01);
    }

    public static byte[] buildStringCommandType2(String mac) {
        return buildStringCommand(mac, 0x02);
    }

    public static byte[] buildStringCommandType3(String mac) {
        return buildStringCommand(mac, 0x03);
    }

    public static byte[] buildStringCommandType4(String mac) {
        return buildStringCommand(mac, 0x04);
    }

    public static byte[] buildStringCommandType5(String mac) {
        return buildStringCommand(mac, 0x05);
    }

    /**
     * type becomes the TLV type byte under the ids 2b 33. As in buildMacCommand, the length byte
     * is fixed at 6, so the address text must convert to six bytes.
     */
    private static byte[] buildStringCommand(String mac, int type) {
        byte[] macCommand = new byte[]{
            (byte) 0x2b, (byte) 0x33, (byte) type, (byte) 0x06,
        };
        macCommand =
            ByteUtils.concat(macCommand, ConvertUtils.hexToBytes(mac.replaceAll(":", "")));
        return macCommand;
    }

    /**
     * TLV 30 gives the operate type and TLV 31 the result, each as one raw byte. A wrong length is
     * skipped silently, but any other type is logged as an error.
     */
    public static MbbTypeOperateResult parseMbbTypeOperateResult(byte[] content) {
        MbbTypeOperateResult result = new MbbTypeOperateResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 30:
                        if (value.length == 1) {
                            result.setOperateType(value[0]);
                        }
                        break;
                    case 31:
                        if (value.length == 1) {
                            result.setResult(value[0]);
                        }
                        break;
                    default:
                        LogUtils.logError("[Protocol]MbbAppLayer",
                            "parseSingleDeviceSettingResult, not support the type:" + type);
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandF() {
        // 本机地址查询: service 43, command 112, the address parseStringResult reads (TLV 4)
        return new byte[]{(byte) 0x2b, (byte) 0x70};
    }

    /**
     * The error code starts at -1. Only a TLV 4 of exactly six bytes is turned into address text
     * by ConvertUtils.bytesToMac, which also sets the error code to 0; any other length keeps -1.
     */
    public static StringResult parseStringResult(byte[] content) {
        StringResult result = new StringResult();
        result.setErrorCode(-1);

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 4:
                        if (value.length == 6) {
                            result.setResult(ConvertUtils.bytesToMac(value));
                            result.setErrorCode(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * 双连接开关设置: service 43, command 115, the switch value as TLV 1.
     */
    public static byte[] buildDualConnectStateCommand(int state) {
        // Only the low 8 bits of state are sent, so state 1 gives 2b 73 01 01 01.
        byte[] command = new byte[]{(byte) 0x2b, (byte) 0x73};
        return ByteUtils.concat(command, new byte[]{(byte) 0x01, (byte) 0x01, (byte) state});
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandG() {
        // PDL设备查询: service 43, command 49, the ids of the device reports parsePdlDeviceInfo
        // reads (one report per device)
        return new byte[]{(byte) 0x2b, (byte) 0x31};
    }

    /**
     * Only the low byte of type is kept, so 2 gives 2b 31 03 01 02.
     */
    public static byte[] buildEmptyIntD(int type) {
        // The same query for the device in one slot, the slot given as the report's index TLV (3)
        return new byte[]{(byte) 0x2b, (byte) 0x31, (byte) 0x03, (byte) 0x01, (byte) type};
    }

    public static PDLDeviceInfo parsePdlDeviceInfo(byte[] content) {
        // The raw input is logged as signed decimals by Arrays.toString, so 0xFF appears as -1.
        LogUtils.logInfo("[Protocol]MbbAppLayer", "parseDevicesBondedResult =" + Arrays.toString(content));

        PDLDeviceInfo pdlDeviceInfo = new PDLDeviceInfo();
        // TLVs 2, 3, 6, 7 and 8 each keep one raw byte. A six-byte TLV 4 becomes address text. Any
        // non-empty TLV 9 becomes the device name through ConvertUtils.bytesToString.
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 2:
                        if (value.length == 1) {
                            pdlDeviceInfo.setPdlNumber(value[0]);
                        }
                        break;
                    case 3:
                        if (value.length == 1) {
                            pdlDeviceInfo.setPdlDeviceIndex(value[0]);
                        }
                        break;
                    case 4:
                        if (value.length == 6) {
                            pdlDeviceInfo.setPdlDeviceAddr(ConvertUtils.bytesToMac(value));
                        }
                        break;
                    case 5:
                        if (value.length == 1) {
                            // Bit 0 of the status byte is the connection state, and bits 1 to 3
                            // are the business state, which counts as in business only above 1.
                            // 0x05 gives connected and business 2, so in business; 0x03 gives
                            // connected and business 1, so not in business.
                            pdlDeviceInfo.setPdlDeviceConnState(value[0] & 0x01);
                            int businessState = (value[0] & 0x0e) >> 1;
                            LogUtils.logInfo("[Protocol]MbbAppLayer", "businessState->" + businessState);
                            pdlDeviceInfo.setInBusiness(businessState > 1);
                        }
                        break;
                    case 6:
                        if (value.length == 1) {
                            pdlDeviceInfo.setPdlDeviceType(value[0]);
                        }
                        break;
                    case 7:
                        if (value.length == 1) {
                            pdlDeviceInfo.setPdlDevicePri(value[0]);
                        }
                        break;
                    case 8:
                        if (value.length == 1) {
                            pdlDeviceInfo.setPdlDeviceBackConnPermit(value[0]);
                        }
                        break;
                    case 9:
                        if (value.length > 0) {
                            pdlDeviceInfo.setPdlDeviceName(ConvertUtils.bytesToString(value));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return pdlDeviceInfo;
    }

    /**
     * Logs the raw input, then folds each TLV into a single report.
     */
    public static PdlDeviceListReportResult parsePdlDeviceListReport(byte[] content) {
        LogUtils.logInfo("[Protocol]MbbAppLayer", "parseDeviceReportResult =" + Arrays.toString(content));

        PdlDeviceListReportResult pdlResult = new PdlDeviceListReportResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                // The report type is overwritten by every TLV, and the default branch resets it to
                // 0, so only the last TLV's type survives: an unknown last type leaves 0.
                pdlResult.setReportType(type);
                switch (type) {
                    case 1:
                        if (value.length > 0) {
                            ArrayList<Integer> list = new ArrayList<>();
                            // The list is built from the last value byte back to the first,
                            // skipping 0xFF entries, so {0x03, 0xFF, 0x01} becomes [1, 3].
                            for (int i = value.length - 1; i >= 0; i--) {
                                int data = value[i] & 0xFF;
                                if (data != 0xFF) {
                                    list.add(data);
                                }
                            }
                            pdlResult.setReportList(list);
                        }
                        break;
                    case 2:
                        if (value.length == 6) {
                            pdlResult.setDeviceMac(ConvertUtils.bytesToMac(value));
                        }
                        break;
                    case 3:
                        if (value.length == 1) {
                            pdlResult.setUpdateAllList(1 == value[0]);
                        }
                        break;
                    case 4:
                        if (value.length == 6) {
                            // TLV 4 keeps the raw six bytes, whereas TLVs 2, 5, 6 and 7 store
                            // formatted address text.
                            pdlResult.setDeviceMacUpdate(value);
                        }
                        break;
                    case 5:
                        // A seven-byte TLV 5 holds a six-byte address followed by a status byte,
                        // decoded as in parsePdlDeviceInfo: 0x05 gives connected and in business.
                        if (value.length == 7) {
                            byte[] data = Arrays.copyOf(value, 6);
                            pdlResult.setDeviceMac(ConvertUtils.bytesToMac(data));
                            pdlResult.setConnectState(value[6] & 0x01);
                            int businessState = (value[6] & 0x0e) >> 1;
                            pdlResult.setInBusiness(businessState > 1);
                        }
                        break;
                    case 6:
                        // TLV 6 has the same seven-byte shape, but the last byte is stored raw as
                        // the back-connect state.
                        if (value.length == 7) {
                            byte[] data = Arrays.copyOf(value, 6);
                            pdlResult.setDeviceMac(ConvertUtils.bytesToMac(data));
                            pdlResult.setBackConnState(value[6]);
                        }
                        break;
                    case 7:
                        if (value.length == 6) {
                            pdlResult.setDeviceMac(ConvertUtils.bytesToMac(value));
                        }
                        break;
                    default:
                        pdlResult.setReportType(0);
                        break;
                }
            }
        });

        return pdlResult;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandH() {
        // 睡眠时间查询: its untracked reply is the sleep time report (service 43, command 72) that
        // the sleep time card's notify listener reads
        return new byte[]{(byte) 0x2b, (byte) 0x48};
    }

    /**
     * bean must not be null, since its value is read at once. The length byte is fixed at 4, so
     * ConvertUtils.intToBytes has to give four bytes for the command to match what parseSleepTime
     * reads back with ConvertUtils.bytesToInt.
     */
    public static byte[] buildSleepTimeCommand(@NonNull SleepTimeBean bean) {
        // 睡眠时间设置: service 43, command 106, the value as TLV 3 (four bytes, as the report has it)
        byte[] commandBytes = new byte[]{(byte) 0x2b, (byte) 0x6a, (byte) 0x03, (byte) 0x04};
        commandBytes = ByteUtils.concat(commandBytes,
            ConvertUtils.intToBytes(bean.getSettingValue()));
        return commandBytes;
    }


    /**
     * TLV 1 is true only for the byte 1. TLV 2 keeps one raw byte as the setting type. TLV 3 must
     * be exactly four bytes to set the value.
     */
    public static SleepTimeBean parseSleepTime(byte[] content) {
        LogUtils.logInfo("[Protocol]MbbAppLayer", "parseSleepTimeResult =" + Arrays.toString(content));

        SleepTimeBean bean = new SleepTimeBean();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (value.length == 1) {
                            bean.setSupport(value[0] == 1);
                        }
                        break;
                    case 2:
                        if (value.length == 1) {
                            bean.setSettingType(value[0]);
                        }
                        break;
                    case 3:
                        if (value.length == 4) {
                            bean.setSettingValue(ConvertUtils.bytesToInt(value));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return bean;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandI() {
        // 均衡调节查询: service 43, command 74, the ids of the EQ report parseEqAdjustQuery reads
        return new byte[]{(byte) 0x2b, (byte) 0x4a};
    }

    /**
     * The preset goes in as a one-byte TLV 1: flag 3 gives 2b 75 01 01 03.
     */
    public static byte[] buildEmptyByteD(byte flag) {
        // 均衡调节设置: service 43, command 117, the preset as TLV 1
        return new byte[]{(byte) 0x2b, (byte) 0x75, (byte) 0x01, (byte) 0x01, flag};
    }

    public static EqAdjustQueryResult parseEqAdjustQuery(byte[] content) {
        EqAdjustQueryResult result = new EqAdjustQueryResult();

        // querySuccess turns true on the first TLV of any type or length, so it means the reply
        // carried at least one TLV, not that the support flag or the mode were actually read.
        result.setQuerySuccess(false);
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                result.setQuerySuccess(true);
                switch (type) {
                    case 1:
                        if (1 == length) {
                            // Support is true only for the byte 1; any other value, 2 included,
                            // reads as false.
                            result.setSupport(value[0] == 1);
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.setEqMode(value[0]);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return result;
    }

    /**
     * TLVs 1 and 2 give the left and right values, and TLV 3 the overall result; each must be one
     * byte and is read unsigned.
     */
    public static ANCControlInfo parseAncControlInfoAlt(byte[] content) {
        ANCControlInfo result = new ANCControlInfo();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.setLeftAncControl(value[0] & 0xFF);
                        }
                        break;
                    case 2:
                        if (1 == length) {
                            result.setRightAncControl(value[0] & 0xFF);
                        }
                        break;
                    case 3:
                        if (1 == length) {
                            result.setResult(value[0] & 0xFF);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /*
    适用于单字节参数命令
     */
    public static byte[] buildSingleByteCommand(Byte level) {
        // Just a one-byte TLV 1, with no id bytes in front: level 4 gives 01 01 04. level must not
        // be null, because it is unboxed into the array.
        byte[] header = new byte[]{};
        header = ByteUtils.concat(header, new byte[]{(byte) 0x01,
            (byte) 0x01, level});

        return header;
    }

    public static byte[] buildJoinedEmptyCommandAlt() {
        byte[] data = {};
        data = ByteUtils.concat(data, new byte[]{});
        return data;
    }

    /**
     * Switches on the first value byte of every TLV, whatever its type. Only 0 and 1 are recorded,
     * so another value leaves the result as it was, and the last TLV holding 0 or 1 wins.
     */
    public static RocTouchBoardSetBean parseRocTouchBoardSet(byte[] content) {
        RocTouchBoardSetBean result = new RocTouchBoardSetBean();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (value[0]) {
                    case 0:
                        result.setResult(0);
                        break;
                    case 1:
                        result.setResult(1);
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Same approach as parseRocTouchBoardSet: the first value byte of each TLV, if 0 or 1, becomes
     * the open state.
     */
    public static RocTouchBoardGetBean parseRocTouchBoardGet(byte[] content) {
        RocTouchBoardGetBean result = new RocTouchBoardGetBean();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (value[0]) {
                    case 0:
                        result.setOpenState(0);
                        break;
                    case 1:
                        result.setOpenState(1);
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Same rules as parseIntegerResultChecked: the error code goes from -1 to 0 only when a
     * one-byte TLV 1 supplies the result.
     */
    public static IntegerResult parseIntegerResultOk(byte[] content) {
        IntegerResult result = new IntegerResult();
        result.setErrorCode(-1);

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == value.length) {
                            result.setResult(value[0]);
                            result.setErrorCode(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Identical body to parseIntegerResultOk.
     */
    public static IntegerResult parseIntegerResultOkAlt(byte[] content) {
        IntegerResult result = new IntegerResult();
        result.setErrorCode(-1);

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == value.length) {
                            result.setResult(value[0]);
                            result.setErrorCode(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return result;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandK() {
        // 拾音模式查询: service 43, command 66, the ids of the pickup mode report the sound quality
        // page reads
        return new byte[]{(byte) 0x2b, (byte) 0x42};
    }

    /**
     * The mode goes in as a one-byte TLV 1, so flag 2 gives 2b 6b 01 01 02.
     */
    public static byte[] buildEmptyByteE(byte flag) {
        // 拾音模式设置: service 43, command 107, the mode as TLV 1
        return new byte[]{(byte) 0x2b, (byte) 0x6b, (byte) 0x01, (byte) 0x01, flag};
    }

    /**
     * Same shape as buildEmptyByteE, on 2b 6c.
     */
    public static byte[] buildEmptyByteF(byte flag) {
        // 高清通话模式设置: service 43, command 108, the mode as TLV 1
        return new byte[]{(byte) 0x2b, (byte) 0x6c, (byte) 0x01, (byte) 0x01, flag};
    }

    /**
     * Same delegation to parseErrorCodeModel.
     */
    public static ErrorCodeModel parseErrorCodeAlt2(byte[] content) {
        return parseErrorCodeModel(content);
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandL2() {
        // 高清通话模式查询: service 43, command 70, the ids of the HD call mode report the sound
        // quality page reads
        return new byte[]{(byte) 0x2b, (byte) 0x46};
    }

    /**
     * The gear goes in as a one-byte TLV 1 on 2b 68.
     */
    public static byte[] buildEmptyByteG(byte flag) {
        // AEM优化开始: service 43, command 104, the gear as TLV 1
        return new byte[]{(byte) 0x2b, (byte) 0x68, (byte) 0x01, (byte) 0x01, flag};
    }

    /**
     * Same delegation to parseErrorCodeModel.
     */
    public static ErrorCodeModel parseErrorCodeAlt3(byte[] content) {
        return parseErrorCodeModel(content);
    }

    public static byte[] buildEmptyCommandM2() {
        // 本地查找能力查询: service 43, command 118
        return new byte[]{(byte) 0x2b, (byte) 0x76};
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandN() {
        // 设备模式查询: service 43, command 122; find my earbuds sends it untracked when the earbuds
        // connect again, and no listener reads its reply
        return new byte[]{(byte) 0x2b, (byte) 0x7a};
    }

    public static byte[] buildEmptyCommandO() {
        // 耳机内部连接发起: service 43, command 120
        return new byte[]{(byte) 0x2b, (byte) 0x78};
    }

    public static byte[] buildEmptyCommandP() {
        // 耳机内部连接状态查询: service 43, command 119
        return new byte[]{(byte) 0x2b, (byte) 0x77};
    }

    public static byte[] buildEmptyIntE(int interval) {
        return new byte[]{};
    }

    /**
     * Only the low byte of value is sent, so 1 gives 2b 5d 01 01 01.
     */
    public static byte[] buildIntValueCommand(int value) {
        // service 43, command 93: headset sound set (its result comes back on the same ids)
        byte[] command = new byte[]{(byte) 0x2b, (byte) 0x5d};
        return ByteUtils.concat(command, new byte[]{(byte) 0x01, (byte) 0x01, (byte) value});
    }

    /**
     * firstInt goes in as TLV 1 and secondInt as TLV 2, each reduced to its low byte, so (1, 0)
     * gives 2b 5d 01 01 01 02 01 00.
     */
    public static byte[] buildIntPairCommand(int firstInt, int secondInt) {
        // The same headset sound set (service 43, command 93) with the side and its sound state
        byte[] command = new byte[]{(byte) 0x2b, (byte) 0x5d};
        command = ByteUtils.concat(command, new byte[]{(byte) 0x01, (byte) 0x01, (byte) firstInt});
        return ByteUtils.concat(command, new byte[]{(byte) 0x02, (byte) 0x01, (byte) secondInt});
    }

    // 四字节数据，前两字节分别取两个参数的低字节
    public static byte[] buildLowBytePairCommand(int firstInt, int secondInt) {
        // No id bytes and no TLV header: four bytes, where the first two are the low bytes of the
        // arguments and the last two stay zero, so (0x1234, 0x56) gives 34 56 00 00.
        byte[] command = new byte[]{};
        byte[] data = new byte[4];
        data[0] = (byte) (firstInt & 0xFF);
        data[1] = (byte) (secondInt & 0xFF);
        return ByteUtils.concat(command, data);
    }

    /**
     * Every TLV is logged and its first value byte is stored, whatever its type, so with several
     * TLVs the last one decides the result.
     */
    public static IntegerResult parseLocalFindDeviceCap(byte[] content) {
        IntegerResult localFindDeviceCapResult = new IntegerResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer", "parseGetLocalFindDeviceCapResult type = "
                    + type + " length = " + length + " value = " + Arrays.toString(value));
                localFindDeviceCapResult.setResult(value[0]);
            }
        });

        return localFindDeviceCapResult;
    }

    /**
     * Same approach as parseLocalFindDeviceCap: the first value byte of the last TLV becomes the
     * result.
     */
    public static IntegerResult parseHeadsetsInnerConnState(byte[] content) {
        IntegerResult getHeadsetsInnerConnStateResult = new IntegerResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer",
                    "parseGetHeadsetsInnerConnStateResult type = "
                        + type + " length = " + length + " value = " + Arrays.toString(value));
                getHeadsetsInnerConnStateResult.setResult(value[0]);
            }
        });

        return getHeadsetsInnerConnStateResult;
    }

    /**
     * Same approach again: each TLV is logged and its first byte overwrites the result.
     */
    public static IntegerResult parseHeadsetInnerConnStart(byte[] content) {
        IntegerResult headsetInnerConnStateResult = new IntegerResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer",
                    "parseHeadsetInnerConnStartResult type = "
                        + type + " length = " + length + " value = " + Arrays.toString(value));
                headsetInnerConnStateResult.setResult(value[0]);
            }
        });

        return headsetInnerConnStateResult;
    }

    /**
     * Every TLV sets the result: a one-byte TLV 1 gives its raw byte, and anything else gives -1.
     * The outcome therefore depends on the last TLV, so a frame with TLV 1 followed by TLV 2 ends
     * at -1.
     */
    public static IntegerResult parseInnerConnStateChangeCallback(byte[] content) {
        IntegerResult innerConnStateChangeCallbackResult = new IntegerResult();

        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer",
                    "parseInnerConnStateChangeCallbackResult type = "
                        + type + " length = " + length + " value = " + Arrays.toString(value));
                if (type == 1 && length == 1) {
                    innerConnStateChangeCallbackResult.setResult(value[0]);
                } else {
                    innerConnStateChangeCallbackResult.setResult(-1);
                }
            }
        });

        return innerConnStateChangeCallbackResult;
    }

    /**
     * Only a TLV 2 of exactly two bytes is used, with the side from the first byte and the state
     * from the second; other TLVs are only logged.
     */
    public static HeadsetSoundResult parseHeadsetsSoundState(byte[] content) {
        HeadsetSoundResult headsetSoundStateResult = new HeadsetSoundResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils
                    .logInfo("[Protocol]MbbAppLayer",
                        "parseHeadsetsSoundStateResult type = "
                            + type + " length = " + length + " value = " + Arrays.toString(value));
                if (type == 2 && length == 2) {
                    headsetSoundStateResult.setHeadsetSide(value[0]);
                    headsetSoundStateResult.setResult(value[1]);
                } else {
                    LogUtils.logInfo("[Protocol]MbbAppLayer", " not parse this data");
                }
            }
        });
        return headsetSoundStateResult;
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandQ2() {
        // 佩戴时长提醒查询: service 43, command 102
        return new byte[]{(byte) 0x2b, (byte) 0x66};
    }

    public static byte[] buildEmptyCommandR2() {
        return new byte[]{};
    }

    /**
     * TLV 1 is true only for the byte 1. An eight-byte TLV 2 is split into two four-byte ints,
     * threshold then valid interval. TLV 3 keeps one raw byte as the notify state.
     */
    public static WearTimeNotifyQueryResult parseWearTimeNotifyQuery(byte[] content) {
        WearTimeNotifyQueryResult result = new WearTimeNotifyQueryResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                switch (type) {
                    case 1:
                        if (1 == length) {
                            result.setOpen(value[0] == 1);
                        }
                        break;
                    case 2:
                        if (8 == length) {
                            result.setThreshold(
                                ByteUtils.bytesToInt(value[0], value[1], value[2], value[3]));
                            result.setValidInterval(
                                ByteUtils.bytesToInt(value[4], value[5], value[6], value[7]));
                        }
                        break;
                    case 3:
                        if (1 == length) {
                            result.setNotifyState(value[0]);
                        }
                        break;
                    default:
                        break;
                }
                // This is set after the switch, so every TLV, unknown types included, replaces the
                // report type, and the last TLV's type is kept.
                result.setReportType(type);
            }
        });
        return result;
    }

    public static byte[] buildEmptyIntF(int length) {
        return new byte[]{};
    }

    /**
     * 适用于两个int参数的命令
     */
    public static byte[] buildIntPairCommand60(int firstInt, int secondInt) {
        // TLV 2 has length 8 and holds secondInt's four bytes first, then firstInt's, each as
        // ByteUtils.intToBytes lays them out.
        byte[] secondBytes = ByteUtils.intToBytes(secondInt);
        byte[] firstBytes = ByteUtils.intToBytes(firstInt);
        return new byte[]{(byte) 0x2B, (byte) 0x60, (byte) 0x02, (byte) 0x08,
            secondBytes[0], secondBytes[1], secondBytes[2], secondBytes[3],
            firstBytes[0], firstBytes[1], firstBytes[2], firstBytes[3]};
    }

    /**
     * Appending "" gives the same text back; a null argument comes back as the string "null".
     */
    public static String toPlainString(String value) {
        return value + "";
    }

    /**
     * Same as toPlainString, null becoming "null" as well.
     */
    public static String toPlainStringAlt(String value) {
        return value + "";
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandV2() {
        // AEM支持查询: service 43, command 103
        return new byte[]{(byte) 0x2b, (byte) 0x67};
    }

    public static byte[] buildEmptyByteG2(byte type) {
        return new byte[]{};
    }

    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandW2() {
        // AEM等级查询: service 43, command 105
        return new byte[]{(byte) 0x2b, (byte) 0x69};
    }


    /**
     * Each TLV sets the result: a one-byte TLV 1 gives its raw byte, and anything else gives -1,
     * so the last TLV decides.
     */
    public static IntegerResult parseSupportAem(byte[] content) {
        IntegerResult result = new IntegerResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer", "parseSupportAemResult type = "
                    + type + " length = " + length + " value = " + Arrays.toString(value));
                if (type == 1 && value.length == 1) {
                    result.setResult(value[0]);
                } else {
                    result.setResult(-1);
                }
            }
        });
        return result;
    }


    /**
     * A two-byte TLV 3 gives the left level, then the right, as raw bytes. Any other TLV sets both
     * to -1, so a trailing TLV of another kind cancels an earlier valid pair.
     */
    public static AemLevelsResult parseStartAem(byte[] content) {
        AemLevelsResult result = new AemLevelsResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer", "parseStartAemResult type = "
                    + type + " length = " + length + " value = " + Arrays.toString(value));
                if (type == 3 && value.length == 2) {
                    result.setLeftLevels(value[0]);
                    result.setRightLevels(value[1]);
                } else {
                    result.setLeftLevels(-1);
                    result.setRightLevels(-1);
                }
            }
        });
        return result;
    }


    /**
     * Same body as parseStartAem: two-byte TLV 3 for the left and right levels, with -1 for both
     * on any other TLV.
     */
    public static AemLevelsResult parseGetAem(byte[] content) {
        AemLevelsResult result = new AemLevelsResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                LogUtils.logInfo("[Protocol]MbbAppLayer", "parseGetAemResult type = "
                    + type + " length = " + length + " value = " + Arrays.toString(value));
                if (type == 3 && value.length == 2) {
                    result.setLeftLevels(value[0]);
                    result.setRightLevels(value[1]);
                } else {
                    result.setLeftLevels(-1);
                    result.setRightLevels(-1);
                }
            }
        });
        return result;
    }


    /**
     * Two id bytes only; no TLV is sent.
     */
    public static byte[] buildEmptyCommandX2() {
        // SCO状态查询: service 43, command 0x85
        return new byte[]{(byte) 0x2b, (byte) 0x85};
    }


    /**
     * A one-byte TLV 1 gives its raw byte, and any other TLV sets -1; the last TLV in the frame
     * decides the result.
     */
    public static IntegerResult parseIntegerResultType1Len1(byte[] content) {
        IntegerResult result = new IntegerResult();
        ByteUtils.parseTlv(content, 2, new TlvCallback() {
            @Override
            public void onTlv(byte type, int length, byte[] value) {
                if (type == 1 && value.length == 1) {
                    result.setResult(value[0]);
                } else {
                    result.setResult(-1);
                }
            }
        });
        return result;
    }

    /**
     * 硬件自检: the text command whose reply ("^TSELF:") DetectPresenter.parseHardwareResult reads.
     * A text command's reply is matched by its text up to the ':', so the command is that name
     * alone.
     */
    public static String emptyValueS() {
        return "TSELF";
    }

    /**
     * 主副耳切换 (earms mode), a text command as emptyValueS.
     */
    public static String emptyValueT() {
        return "EARMS";
    }

    /**
     * 主耳查询, a text command as emptyValueS; its reply holds the primary earbud after the ':'.
     */
    public static String emptyValueU() {
        return "EARSIDE";
    }
}
