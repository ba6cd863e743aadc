/*
 * Builds command payloads for an accessory and decodes its replies, leaving the outer frame to
 * MbbLinkerProtocol both ways. A package method writes a two-byte command pair (service byte such
 * as 0x01, 0x09, 0x0a, 0x0c or 0x2b, then a command byte), usually followed by tag-length-value
 * entries, passes it with the caller's navi_cmd to packageLinkerData and returns navi_cmd's size.
 * Most parse methods let parseLinkerData unwrap a frame into srcBuf, map its results -4 to -1 to
 * an error code, then read fixed offsets or walk tags, catching index errors. Only
 * uploadBigdataPackage keeps state: a batch flushed two seconds after the last package.
 */
package com.huawei.accessory.protocol.mbb;

import com.huawei.accessory.AccessoryApp;
import com.huawei.accessory.utils.BigDataUploader;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.VoiceRecInformation;
import com.huawei.accessory.utils.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, and apart from the batching fields used by uploadBigdataPackage no
 * method here keeps state between calls, so the package and parse methods need no particular call
 * order of their own.
 */
public class MbbProtocol {
    private static final String TAG = MbbProtocol.class.getSimpleName();
    /**
     * Batch of {"package": hex} maps gathered since the last flush; null means no batch is open,
     * and the next uploadBigdataPackage call creates it and stamps timeStap. It is only touched
     * while holding the MbbProtocol class lock, either inside the synchronized
     * uploadBigdataPackage or in the flush task's synchronized block, which takes the list and
     * resets this field to null.
     */
    private static List<Map<String, String>> mdeviceList = null;
    private static int transationCount = 0;
    /**
     * Created on the first uploadBigdataPackage call and reused afterwards; a java.util.Timer runs
     * all its tasks on one background thread, so two flushes never overlap.
     */
    private static Timer mBigDataTimer = null;
    /**
     * The flush scheduled by the latest uploadBigdataPackage call; each new call cancels it before
     * scheduling a fresh one.
     */
    private static TimerTask mTimerTask = null;
    /**
     * Wall-clock milliseconds at which the current batch was opened; the flush task subtracts it
     * from the time it runs to report how long the batch spanned, e.g. opened at t and flushed at
     * t + 5300 gives 5300.
     */
    private static long timeStap = 0;

    /**
     * Asks for the full device information block: command pair 01 07 followed by an empty entry
     * (tag, length 0) for every tag 0x01 to 0x15, so the payload is 2 + 21 × 2 = 44 bytes. Tags
     * 0x01 to 0x0f are the ones parseGetBTVersionResult decodes; the later ones are requested but
     * not read there.
     */
    public static int packageGetBTVersionCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = null;
        try {
            dataString = new ArrayList<Byte>();
            // Despite their names, these first two bytes are the command pair 01 07; the loop
            // below reuses both variables as the tag and the zero length of each entry.
            Byte type = 0x01;
            Byte length = 0x07;
            dataString.add(type);
            dataString.add(length);
            // Boxed Byte counter with an exclusive bound of 0x16, so tags 1 to 21 are written;
            // each gets length 0, which asks for that field without sending a value.
            for (type = 0x01; type < 0x16; type++) {
                length = 0x00;
                dataString.add(type);
                dataString.add(length);
            }
            MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        } catch (Exception e) {
            // Any failure, including one inside packageLinkerData, is only logged; the caller
            // still gets navi_cmd's current size and has to judge success from that.
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }
        return navi_cmd.size();
    }

    /**
     * Same layout as the version request but under command pair 2b 0a and only for tags 1 to 5: 2b
     * 0a 01 00 02 00 03 00 04 00 05 00, twelve bytes. parseGetDeviceModelResult skips the reply's
     * tag 1 and keeps tag 2 as the model string.
     */
    public static int packaGetDeviceModelCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = null;
        try {
            dataString = new ArrayList<Byte>();
            // 2b 0a is the command pair; from the loop on, type is the tag and length the zero
            // length of each entry.
            Byte type = 0x2b;
            Byte length = 0x0a;
            dataString.add(type);
            dataString.add(length);
            for (type = 0x01; type < 0x06; type++) {
                length = 0x00;
                dataString.add(type);
                dataString.add(length);
            }
            MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }
        return navi_cmd.size();
    }

    /**
     * Sends the four bytes 01 08 01 00: command pair 01 08 and a single empty entry for tag 0x01.
     * parseGetBatteryPercentResult reads tags 0x01 to 0x03 from the reply.
     */
    public static int packageGetBatteryPercentCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = null;
        try {
            dataString = new ArrayList<Byte>();
            Byte type = 0x01; // device info
            Byte subtype = 0x08; // Battery type
            dataString.add(type);
            dataString.add(subtype);

            // Despite the names, these two bytes form one entry: tag 0x01 with length 0.
            Byte first_length = 0x01;
            Byte second_length = 0x00;

            dataString.add(first_length);
            dataString.add(second_length);

            MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }
        return navi_cmd.size();
    }

    /**
     * Sets the double-click (count 2, command 01 1f) or triple-click (count 3, command 01 25)
     * function for each side; left goes in tag 0x01 and right in tag 0x02, each with length 1.
     * Example: left 3, right -1, count 2 gives 01 1f 01 01 03, with the right side left out.
     */
    public static int packageDoubleTripleClickSetCmd(final ArrayList<Byte> navi_cmd, int left, int right, int count) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte type = 0x01;
        dataString.add(type);
        // Only counts 2 and 3 are defined; the command byte chosen here is also what
        // parseDoubleTripleClickSetResult and packageResponsResult switch on.
        if (count == 2) {
            type = 0x1f;
            dataString.add(type);
        } else if (count == 3) {
            type = 0x25;
            dataString.add(type);
        } else {
            // Returns 0 instead of navi_cmd.size() and never calls packageLinkerData, so navi_cmd
            // is not touched and a caller checking for a positive size sees that nothing was
            // built.
            return 0;
        }

        // A negative side is omitted entirely, so only the side being changed is sent; passing
        // both negative sends just the command pair.
        if (left >= 0) {
            type = 0x01;
            dataString.add(type);
            type = 0x01;
            dataString.add(type);
            // The cast keeps only the low eight bits, so 256 would be sent as 0 and 255 as 0xff.
            type = (byte) left;
            dataString.add(type);

        }
        if (right >= 0) {
            type = 0x02;
            dataString.add(type);
            type = 0x01;
            dataString.add(type);
            type = (byte) right;
            dataString.add(type);
        }
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Asks for the current double-click (01 20) or triple-click (01 26) setting by sending empty
     * entries for tags 0x01 and 0x02; for count 2 the payload is 01 20 01 00 02 00. Any count
     * other than 2 or 3 returns 0 and builds nothing. parseDoubleTripleClickCheckResult decodes
     * the reply.
     */
    public static int packageDoubleTripleClickCheckCmd(final ArrayList<Byte> navi_cmd, int count) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte type = 0x01;
        dataString.add(type);
        if (count == 2) {
            type = 0x20;
            dataString.add(type);
        } else if (count == 3) {
            type = 0x26;
            dataString.add(type);
        } else {
            return 0;
        }

        // Two empty entries follow: tag 0x01 and tag 0x02, each with length 0.
        type = 0x01;
        dataString.add(type);

        type = 0x00;
        dataString.add(type);

        type = 0x02;
        dataString.add(type);

        type = 0x00;
        dataString.add(type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Double-click query like packageDoubleTripleClickCheckCmd with count 2, plus an empty tag
     * 0x03: 01 20 01 00 02 00 03 00. In the reply, tag 0x03 is the entry that
     * parseDoubleTripleClickCheckResult turns into the double-click function list.
     */
    public static int packageDoubleClickCheckWithListCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte type = 0x01;
        dataString.add(type);

        type = 0x20;
        dataString.add(type);

        type = 0x01;
        dataString.add(type);

        type = 0x00;
        dataString.add(type);

        type = 0x02;
        dataString.add(type);

        type = 0x00;
        dataString.add(type);

        type = 0x03;
        dataString.add(type);

        type = 0x00;
        dataString.add(type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Builds the upgrade check request 09 01 carrying the new version string in tag 0x01, a fixed
     * two-byte tag 0x02 and the transfer type in tag 0x03. The buffer is header (4) + version
     * bytes + trailer (7); for version "1.0" and file_transfertype 0 it is 09 01 01 03 31 2e 30 02
     * 02 32 00 03 01 00, fourteen bytes.
     */
    public static int packageCheckIsUpdateOTACmd(final ArrayList<Byte> navi_cmd, String newCloudVersion, int upgrade_mode,
                                                 int file_transfertype) {
        Logger.debug(TAG, "newCloudVersion" + newCloudVersion);

        // Encoded as US-ASCII, so each character becomes one byte and any non-ASCII character is
        // replaced by '?'; this byte count becomes the tag 0x01 length.
        byte[] newCloudRuningVersion = newCloudVersion.getBytes(Charset.forName("US-ASCII"));
        Logger.debug(TAG, Arrays.toString(newCloudRuningVersion));
        int cloudBuffLenth = newCloudRuningVersion.length;
        Logger.debug(TAG, "length:" + cloudBuffLenth);

        // Fixed two-byte value sent as tag 0x02 in every request.
        byte buildNumber[] = {0x32, 0x00};
        // Four header bytes, the version bytes, then seven trailer bytes (tag 0x02 with two value
        // bytes, tag 0x03 with one); e.g. a 5-byte version gives 16.
        byte[] dataString = new byte[cloudBuffLenth + 4 + 7];
        byte tag[] = null;
        // Command pair 09 01, tag 0x01 and the version length as one byte.
        byte cloudheadBuff[] = {0x09, 0x01, 0x01, (byte) cloudBuffLenth};

        // The last trailer byte equals the transfer type itself (0, 1 or 2). Any other value
        // leaves tag null, and the arraycopy below then throws a NullPointerException that this
        // method does not catch.
        if (file_transfertype == 0) {
            tag = new byte[]{0x02, 0x02, buildNumber[0], buildNumber[1], 0x03, 0x01, 0x00};
        } else if (file_transfertype == 2) {
            tag = new byte[]{0x02, 0x02, buildNumber[0], buildNumber[1], 0x03, 0x01, 0x02};
        } else if (file_transfertype == 1) {
            tag = new byte[]{0x02, 0x02, buildNumber[0], buildNumber[1], 0x03, 0x01, 0x01};
        }
        System.arraycopy(cloudheadBuff, 0, dataString, 0, cloudheadBuff.length);

        System.arraycopy(newCloudRuningVersion, 0, dataString, cloudheadBuff.length, newCloudRuningVersion.length);

        System.arraycopy(tag, 0, dataString, cloudheadBuff.length + newCloudRuningVersion.length, tag.length);

        Logger.debug(TAG, ByteUtils.bytesToHex(dataString));
        ArrayList<Byte> packageOtaData = new ArrayList<Byte>();
        // The counter is a Byte, which stops at 127, so the whole payload must stay under 128
        // bytes, i.e. a version of at most 116 ASCII bytes; a longer one makes the counter wrap to
        // -128 and the array read throws.
        for (Byte i = 0x00; i < dataString.length; i++) {
            packageOtaData.add(dataString[i]);
        }
        MbbLinkerProtocol.packageLinkerData(navi_cmd, packageOtaData);
        return navi_cmd.size();
    }

    /**
     * Decodes the reply to the cancel command 09 08. The error code starts at 0, becomes the link
     * error -4 to -1 when parseLinkerData reports one, the device's four-byte code when the
     * payload is 09 08 followed by tag 0x7f, and -1 for any other command pair or first tag.
     * Exceptions are swallowed without logging, so a payload too short to read keeps whatever code
     * was set before the failure.
     */
    public static ErrorCodeModel parseCancelOTA(byte[] messagesrc) {
        ErrorCodeModel ota = new ErrorCodeModel();
        ota.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        // parseLinkerData unwraps messagesrc into srcBuf; its return value picks the branch below,
        // and only a value outside -4 to -1 leads to reading srcBuf.
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                ota.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                ota.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                ota.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                ota.setErrorCode(-1);
                break;
            default:
                try {

                    // With fewer than two payload bytes these get calls throw and the empty catch
                    // leaves the error code at 0.
                    if (srcBuf.get(0) == 0x09 && srcBuf.get(1) == 0x08) {
                        // A bare 09 08 with no entries keeps error code 0; this break leaves the
                        // switch and skips the tag check.
                        if (srcBuf.size() < 3) {
                            break;
                        }
                        // Tag 0x7f sits at index 2 and its length at index 3; the four value bytes
                        // at indices 4 to 7 are combined by ByteUtils.bytesToInt, and the length
                        // byte itself is not checked.
                        if (srcBuf.get(2) == 0x7f) {
                            ota.setErrorCode(ByteUtils.bytesToInt(srcBuf.get(4), srcBuf.get(5), srcBuf.get(6), srcBuf.get(7)));
                        } else {
                            ota.setErrorCode(-1);
                        }
                    } else {
                        ota.setErrorCode(-1);
                    }
                } catch (Exception e) {
                }
                break;
        }
        return ota;
    }

    /**
     * Sends 09 02 01 00, the command pair with one empty entry for tag 0x01;
     * parseNegotiateParameterOTA decodes the reply from fixed offsets.
     */
    public static int packageNegotiateUpdateOTAParameterCmd(final ArrayList<Byte> navi_cmd) {

        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x09;
        dataString.add(Type);
        Type = 0x02;
        dataString.add(Type);

        Type = 0x01;
        dataString.add(Type);

        Type = 0x00;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sends 09 04, then ota_type, then every byte of ota_dataHead in order; no tag or length is
     * added here, so the head bytes appear in the payload exactly as the caller supplies them. A
     * 10-byte head gives a 13-byte payload.
     */
    public static int packageHeadDataCmd(final ArrayList<Byte> navi_cmd, byte ota_dataHead[], Byte ota_type) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x09;
        dataString.add(Type);

        Type = 0x04;
        dataString.add(Type);

        // ota_type is added as a boxed Byte directly after the command pair.
        dataString.add(ota_type);
        for (int i = 0; i < ota_dataHead.length; i++) {
            dataString.add(ota_dataHead[i]);
        }

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sends only the command pair 09 06; parseFileCheckResultNotifyOTA expects its reply under the
     * same pair.
     */
    public static int packageFileCheckResultNotifyOTACmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x09;
        dataString.add(Type);
        Type = 0x06;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sends only the command pair 09 08; parseCancelOTA expects the reply under 09 08 with an
     * error-code tag 0x7f.
     */
    public static int packageCancelOTACmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x09;
        dataString.add(Type);
        Type = 0x08;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sends 09 09 01 01 followed by result: tag 0x01, length 1, and the result byte as given.
     */
    public static int packageUpdateReadyCmd(final ArrayList<Byte> navi_cmd, byte result) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x09;
        dataString.add(Type);
        Type = 0x09;
        dataString.add(Type);

        Type = 0x01;
        dataString.add(Type);

        Type = 0x01;
        dataString.add(Type);
        dataString.add(result);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Commands under service 0x2b follow one pattern: a set command carries tag 0x01, length 1 and
     * the new value, and a query carries tag 0x01 with length 0. Here the payload is 2b 01 01 01
     * enable; parseVoiceRecogSetResult decodes the reply and expects tag 0x02 back.
     */
    public static int packageVoiceRecogSetCmd(final ArrayList<Byte> navi_cmd, int enable) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        // Only the low eight bits of enable are sent, so 1 goes out as 01 and 257 also as 01.
        Type = (byte) enable;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Query for the same setting under 2b 02: payload 2b 02 01 00. parseVoiceRecogCheckResult
     * reads the value from tag 0x01 of the reply.
     */
    public static int packageVoiceRecogCheckCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x02;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Set command 2b 04 01 01 with the low byte of enable; parseANCSetResult expects tag 0x02
     * back.
     */
    public static int packageANCSetCmd(final ArrayList<Byte> navi_cmd, int enable) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x04;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) enable;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Query 2b 05 01 00; parseANCCheckResult reads the value from tag 0x01 of the reply.
     */
    public static int packageANCCheckCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x05;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Set command 2b 06 01 01 with the low byte of mode; parseANCModeSetResult expects tag 0x02
     * back.
     */
    public static int packageANCModeSetCmd(final ArrayList<Byte> navi_cmd, int mode) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x06;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) mode;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Query 2b 07 01 00 asks only for tag 0x01, yet parseANCModeCheckResult accepts tags 0x01 to
     * 0x03 in the reply, filling mode, common index and plane index from whichever are present.
     */
    public static int packageANCModeCheckCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x07;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Set command 2b 08 01 01 with the low byte of index; parseANCIndexSetResult expects tag 0x02
     * back.
     */
    public static int packageANCIndexSetCmd(final ArrayList<Byte> navi_cmd, int index) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x08;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) index;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Set command 2b 12 01 01 with the low byte of enable; parseVoiceANCSetResult expects tag 0x02
     * back.
     */
    public static int packageVoiceANCSetCmd(final ArrayList<Byte> navi_cmd, int enable) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x12;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) enable;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Query 2b 13 01 00; parseVoiceANCCheckResult reads the value from tag 0x01 of the reply.
     */
    public static int packageVoiceANCCheckCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x13;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sets the language list and unit with command 0c 01: tag 0x01 holds the characters of
     * laguage_list and tag 0x02 a single unit byte. For "en" and unit 1 the payload is 0c 01 01 02
     * 65 6e 02 01 01, the same layout parseCellphoneLanguageCheckResult walks when decoding a
     * query reply.
     */
    public static int packageCellphoneLanguageSetCmd(final ArrayList<Byte> navi_cmd, String laguage_list,
                                                     int unit) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0c;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        // The length is the count of chars, which equals the byte count only because each char is
        // sent as one byte below; strings over 255 chars wrap this byte.
        Type = (byte) laguage_list.length();
        dataString.add(Type);
        // Each char is cast to byte, keeping its low eight bits, so only characters up to U+00FF
        // survive unchanged.
        for (int i = 0; i < laguage_list.length(); i++) {
            Type = (byte) laguage_list.charAt(i);
            dataString.add(Type);
        }
        // Tag 0x02 with length 1 and the low byte of unit.
        Type = 0x02;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) unit;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Builds the query 0c 02 with an empty entry for each positive flag: tag 0x01 for
     * laguage_list, 0x02 for unit and 0x03 for support_language_list. The int parameters only
     * choose which tags are asked for; their values are not sent. All three positive gives 0c 02
     * 01 00 02 00 03 00, and none positive sends just 0c 02.
     */
    public static int packageCellphoneLanguageCheckCmd(final ArrayList<Byte> navi_cmd, int laguage_list,
                                                       int unit, int support_language_list) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0c;
        dataString.add(Type);
        Type = 0x02;
        dataString.add(Type);
        // Zero or negative leaves the tag out; any positive value asks for it.
        if (laguage_list > 0) {
            Type = 0x01;
            dataString.add(Type);
            Type = 0x00;
            dataString.add(Type);
        }
        if (unit > 0) {
            Type = 0x02;
            dataString.add(Type);
            Type = 0x00;
            dataString.add(Type);
        }
        if (support_language_list > 0) {
            Type = 0x03;
            dataString.add(Type);
            Type = 0x00;
            dataString.add(Type);
        }
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Reads the device's error code from an eight-byte payload laid out as command pair, tag 0x7F,
     * length 0x04 and four value bytes, returning -1 when the tag, length or total size differ.
     * Its only caller passes exactly eight bytes, so its reads stay in range there.
     */
    private static int getErrCode(byte[] data) {
        try {
            // All three conditions must hold; 09 01 7f 04 followed by four bytes yields a code
            // from those four bytes, while length 0x02 or a nine-byte array returns -1.
            if (0x7F != data[2] || 0x04 != data[3] || data.length != 8) {
                Logger.error(TAG, "ErrorCode parse error! appData[2](type): " + data[2] + " appData[3](length): "
                        + data[3] + " data length: " + data.length);
                return -1;
            }
        } catch (Exception e) {
            // Only null or an array shorter than four bytes reaches this catch; execution then
            // continues to the return below.
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }
        return ByteUtils.bytesToInt(data[4], data[5], data[6], data[7]);
    }

    /**
     * Checks the reply to the time-setting command 01 05 straight from the raw frame, without
     * parseLinkerData and its checks: true when frame bytes 4 and 5 are 01 05 and byte 6 is tag
     * 0x7f. The value of the error code is not examined, and a null or too short frame throws
     * inside the try and yields false.
     */
    public static boolean parsesetTimeResult(byte[] messagesrc) {
        boolean status = false;
        try {
            // Offsets 4, 5 and 6 count from the start of the whole frame; packageResponsResult
            // reads the command pair at the same offsets 4 and 5.
            if (messagesrc[4] == 0x01 && messagesrc[5] == 0x05 && messagesrc[6] == 0x7f) {
                status = true;
                Logger.debug(TAG, "parseLogFileDataSetResult set time success");
            }
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());

        }
        return status;
    }

    /**
     * Copies the data part of a log transfer frame: everything from offset 7 up to, but not
     * including, the last two bytes. A 20-byte frame yields the 11 bytes at offsets 7 to 17; null
     * or a frame of 9 bytes or fewer returns null.
     */
    public static byte[] parseLogFileDataSetResult(byte[] messagesrc, String getFileNasmes) {
        byte[] logDatas = null;

        try {
            // Ten bytes is the shortest frame with any data, since 10 - 7 - 2 leaves one byte.
            if (messagesrc == null || messagesrc.length <= 9) {
                return logDatas;
            }
            // No link checks are made here; the caller gets the raw bytes between the first seven
            // and the last two.
            logDatas = new byte[messagesrc.length - 7 - 2];
            System.arraycopy(messagesrc, 7, logDatas, 0, messagesrc.length - 7 - 2);
            Logger.info(TAG, "parseLogFileDataSetResult:::: " + ByteUtils.bytesToHex(logDatas));

        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());

        }

        return logDatas;
    }

    /**
     * Unwraps the frame and logs the link failure, if any; nothing is returned, so logging is the
     * only effect callers see.
     */
    public static void parseApplyDataRecogSetResult(byte[] messagesrc) {
        DeviceLogFileInfo logFileInforemation = new DeviceLogFileInfo();
        logFileInforemation.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyDataRecogSetResult: not start Frame");
                logFileInforemation.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyDataRecogSetResult: frames");
                logFileInforemation.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyDataRecogSetResult: linkData size error");
                logFileInforemation.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyDataRecogSetResult: CRC Error");
                logFileInforemation.setErrorCode(-1);
                break;
            default:
                try {
                    // Reading index 2 only tests that the payload has a third byte; if it has not,
                    // the exception is logged.
                    srcBuf.get(2).byteValue();
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Decodes an error-code reply to the upgrade check and returns it as an int: -4 to -1 for link
     * errors, the device's code when the payload's index 2 is tag 0x7f, and -5 otherwise. The
     * command pair at indices 0 and 1 is not compared.
     */
    public static int parsecheckIsUpdateOTAResult(byte[] messagesrc) {
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        // -5 is the result whenever no link error occurs and no tag-0x7f code can be read,
        // including when the copy below throws.
        int status = -5;
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyDataRecogSetResult: not start Frame");
                status = -4;
                break;
            case -3:
                Logger.info(TAG, "parseApplyDataRecogSetResult: frames");
                status = -3;
                break;
            case -2:
                Logger.info(TAG, "parseApplyDataRecogSetResult: linkData size error");
                status = -2;
                break;
            case -1:
                Logger.info(TAG, "parseApplyDataRecogSetResult: CRC Error");
                status = -1;
                break;
            default:
                try {
                    if (srcBuf.get(2) == 0x7f) {
                        // The declared length at index 3 sizes the copy and the code is built from
                        // its first four bytes, so a length below 4, or a byte of 0x80 or more
                        // read as negative, throws; the catch logs it and -5 stays.
                        int Datalength = srcBuf.get(3);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + 2 + 2);
                        }
                        int intRet = (ByteUtils.bytesToInt(statusArray[0], statusArray[1], statusArray[2], statusArray[3]));
                        Logger.debug(TAG, "intFromBytes = " + intRet);
                        status = intRet;
                    } else {
                        status = -5;
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return status;
    }

    /**
     * Decodes file information from the reply: tag 0x02 gives the log size and tag 0x03 the
     * transfer type, each as a four-byte int. Tags are looked for in that order from index 2; a
     * missing one is set to -1 and the next tag is tried at the same index. Link errors -4 to -1
     * become the error code, which otherwise stays 0.
     */
    public static DeviceLogFileInfo parsecheckFileInfoRecogSetResult(byte[] messagesrc) {
        DeviceLogFileInfo logFileInforemation = new DeviceLogFileInfo();
        logFileInforemation.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        switch (retval) {
            case -4:
                Logger.info(TAG, "parsecheckFileInfoRecogSetResult: not start Frame");
                logFileInforemation.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parsecheckFileInfoRecogSetResult: frames");
                logFileInforemation.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parsecheckFileInfoRecogSetResult: linkData size error");
                logFileInforemation.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parsecheckFileInfoRecogSetResult: CRC Error");
                logFileInforemation.setErrorCode(-1);
                break;
            default:

                try {

                    int index = 2;
                    if (srcBuf.get(index) == 0x02) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        // Only the first four value bytes are used, whatever the declared length;
                        // a length below 4 throws, the catch logs it and the fields already set
                        // remain.
                        logFileInforemation.setLogInfoSize(ByteUtils.bytesToInt(statusArray[0], statusArray[1], statusArray[2],
                                statusArray[3]));
                        // Moves past this entry: for a four-byte value index goes from 2 to 8,
                        // where tag 0x03 is expected.
                        index += 2 + Datalength;
                    } else {
                        logFileInforemation.setLogInfoSize(-1);
                    }
                    // The size check avoids reading past the end when the reply stops after tag
                    // 0x02.
                    if (index < srcBuf.size() && srcBuf.get(index) == 0x03) {
                        int Datalength = srcBuf.get(index + 1);
                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        logFileInforemation.setFile_transfertype(ByteUtils.bytesToInt(statusArray[0], statusArray[1],
                                statusArray[2], statusArray[3]));
                    } else {
                        logFileInforemation.setFile_transfertype(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());

                }

                break;
        }
        return logFileInforemation;
    }

    /**
     * Decodes log transfer parameters from up to five tags expected in order 0x01 to 0x05:
     * protocol version string, bitmap flag, two-byte unit size, four-byte maximum request size and
     * two-byte timeout. A missing tag 0x01 gives null and missing 0x02 or 0x03 give -1, while
     * missing 0x04 or 0x05 leave those fields untouched. No tag check is bounded by srcBuf's size,
     * so a reply that ends early throws at the next read, which is logged, and only the fields
     * before it are set.
     */
    public static LogNegoParamResult parseGetFileNegoParamResult(byte[] messagesrc) {
        LogNegoParamResult lognegoparamresult = new LogNegoParamResult();
        lognegoparamresult.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                lognegoparamresult.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                lognegoparamresult.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                lognegoparamresult.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                lognegoparamresult.setErrorCode(-1);
                break;
            default:
                // index walks the entries: each found tag advances it by 2 plus its declared
                // length, and a missing tag leaves it in place so the next tag is tried at the
                // same position.
                int index = 2;
                try {
                    if (srcBuf.get(index) == 0x01) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        // new String uses the platform default charset to turn the value bytes
                        // into the version text.
                        String statusstring = new String(statusArray);
                        lognegoparamresult.setFile_protocal_version(statusstring);
                        index += (2 + Datalength);
                    } else {
                        lognegoparamresult.setFile_protocal_version(null);
                    }
                    if (srcBuf.get(index) == 0x02) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        // Only the first value byte is kept, read signed; copying all declared
                        // bytes first makes an entry shorter than its length throw before the
                        // field is set.
                        lognegoparamresult.setTransfer_bitmap_enable(srcBuf.get(index + 2));
                        index += (2 + Datalength);
                    } else {
                        lognegoparamresult.setTransfer_bitmap_enable(-1);
                    }
                    if (srcBuf.get(index) == 0x03) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        // The unit size is built from the first two value bytes with the
                        // two-argument ByteUtils.bytesToInt, even when the declared length is
                        // larger.
                        lognegoparamresult.setTransfer_unit_size(ByteUtils.bytesToInt(srcBuf.get(index + 2),
                                srcBuf.get(index + 2 + 1)));
                        index += (2 + Datalength);
                    } else {
                        lognegoparamresult.setTransfer_unit_size(-1);
                    }
                    // Unlike tags 0x02 and 0x03, a missing tag 0x04 sets no fallback value.
                    if (srcBuf.get(index) == 0x04) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }

                        lognegoparamresult.setMax_apply_data_size(ByteUtils.bytesToInt(statusArray[0], statusArray[1],
                                statusArray[2], statusArray[3]));
                        index += (2 + Datalength);
                    }
                    // Tag 0x05 is the last one read, so index is not advanced after it and any
                    // later bytes are ignored.
                    if (srcBuf.get(index) == 0x05) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        lognegoparamresult.setTimeout(ByteUtils.bytesToInt(srcBuf.get(index + 2), srcBuf.get(index + 2 + 1)));

                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return lognegoparamresult;
    }

    /**
     * Reads the device's log file names from tag 0x01, one string of names separated by ';', and
     * files each name under left, right or box by the substring it contains. Names matching none
     * of the three are dropped, and a later match replaces an earlier one for the same slot. Link
     * errors -4 to -1 become the error code.
     */
    public static DeviceLogFileList parseGetFileListResult(byte[] messagesrc) {
        DeviceLogFileList deviceLogFileList = new DeviceLogFileList();
        deviceLogFileList.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                deviceLogFileList.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                deviceLogFileList.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                deviceLogFileList.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                deviceLogFileList.setErrorCode(-1);
                break;
            default:

                try {

                    // Tag 0x01 must be the first entry; if it is not, the result keeps error code
                    // 0 and no names.
                    if (srcBuf.get(2) == 0x01) {
                        int Datalength = srcBuf.get(3);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + 2 + 2);
                        }
                        String ssidName = new String(statusArray);
                        Logger.error(TAG, "parseGetFileListResult: " + ssidName);
                        // Example: "a_left.log;a_right.log;box.log" fills all three slots; the
                        // checks run in order, so a name containing both "left" and "right" goes
                        // to left.
                        String[] str = ssidName.split(";");
                        if (str != null && str.length > 0) {
                            for (String string : str) {
                                if (string.contains("left")) {
                                    deviceLogFileList.setLeftFileName(string);
                                } else if (string.contains("right")) {
                                    deviceLogFileList.setRigthFileName(string);
                                } else if (string.contains("box")) {
                                    deviceLogFileList.setBoxFileName(string);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return deviceLogFileList;
    }

    /**
     * Decodes the device information reply by walking tags 0x01 to 0x0f in ascending order from
     * index 2. A tag is taken only when it is the byte at the current index; when absent its field
     * becomes null (-1 for numbers, an empty string for tag 0x0f) and the next tag is tried at the
     * same index, so one entry out of order stops every later tag from matching. Strings use the
     * platform default charset. An index or length error is logged, and fields not reached by then
     * stay as the new object had them.
     */
    public static BtInformation parseGetBTVersionResult(byte[] messagesrc) {
        BtInformation device_info = new BtInformation();
        device_info.setErrorCode(0);
        int index = 2;
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                device_info.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                device_info.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                device_info.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                device_info.setErrorCode(-1);
                break;
            default:
                try {

                    // No size check comes before this first read, so a payload of fewer than three
                    // bytes throws straight into the catch and no field is set.
                    if (srcBuf.get(index) == 0x01) {
                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setBT_version(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setBT_version(null);
                    }

                    // Each later tag check first tests index against srcBuf's size, so a reply
                    // that stops early leaves the remaining fields null or -1 instead of throwing.
                    if (index < srcBuf.size() && srcBuf.get(index) == 0x02) {
                        int Datalength = srcBuf.get(index + 1);
                        // The device type is an unsigned big-endian number of one to three bytes;
                        // e.g. 02 02 01 2c gives 0x012c = 300. For any other length neither the
                        // field nor index changes, so every later tag is compared with this 0x02
                        // byte and none matches.
                        if (Datalength == 1) {
                            device_info.setDevice_type((0x00ff) & (srcBuf.get(index + 2)));
                            index += 2 + Datalength;
                        } else if (Datalength == 2) {
                            device_info.setDevice_type((srcBuf.get(index + 2) << 8 & 0xff00)
                                    + (0x00ff & (srcBuf.get(index + 3))));
                            index += 2 + Datalength;
                        } else if (Datalength == 3) {
                            device_info.setDevice_type((srcBuf.get(index + 2) << 16 & 0xff0000)
                                    + (srcBuf.get(index + 3) << 8 & 0xff00) + (0x00ff & (srcBuf.get(index + 4))));
                            index += 2 + Datalength;
                        }

                    } else {
                        device_info.setDevice_type(-1);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x03) {
                        byte[] statusArray;
                        // Declared lengths are read signed, so a length byte of 0x80 or more makes
                        // the array size negative; the exception lands in the catch and every
                        // field from this tag on stays unset.
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_version(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_version(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x04) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_phone_number(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_phone_number(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x05) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_bt_mac(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_bt_mac(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x06) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_imei(ssidName);

                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_imei(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x07) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        // Only the software version is trimmed, which strips leading and trailing
                        // spaces and control bytes such as zero padding.
                        device_info.setDevice_soft_version(ssidName.trim());
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_soft_version(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x08) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_opensource_version(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_opensource_version(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x09) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_sn(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_sn(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x0a) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_model(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_model(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x0b) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_emmc_id(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_emmc_id(null);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x0c) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        device_info.setDevice_name(ssidName);
                        index += 2 + Datalength;
                    } else {
                        device_info.setDevice_name(null);
                    }

                    // Tags 0x0d and 0x0e are read as one unsigned byte at index + 2 without
                    // looking at the length byte, and index moves by exactly 3, so these entries
                    // must have length 1.
                    if (index < srcBuf.size() && srcBuf.get(index) == 0x0d) {
                        byte btstatus = 0x00;
                        btstatus = srcBuf.get(index + 2);
                        device_info.setDevice_support_healthapp((0x00ff) & btstatus);
                        index += 3;
                    } else {
                        device_info.setDevice_support_healthapp(-1);
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x0e) {
                        byte btstatus = 0x00;
                        btstatus = srcBuf.get(index + 2);
                        device_info.setDevice_id_to_server_type((0x00ff) & btstatus);
                        index += 3;
                    } else {
                        device_info.setDevice_id_to_server_type(-1);
                    }

                    // Tag 0x0f is the last one read, so index is not advanced after it.
                    if (index < srcBuf.size() && srcBuf.get(index) == 0x0f) {
                        byte[] statusArray;
                        int Datalength = srcBuf.get(index + 1);

                        statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);

                        device_info.setDevice_ota_packagename(ssidName);
                    } else {
                        // Unlike the other string fields, a missing tag 0x0f becomes an empty
                        // string rather than null.
                        device_info.setDevice_ota_packagename("");
                    }

                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return device_info;
    }

    /**
     * Decodes the battery reply: tag 0x01 is a single unsigned minimum level, tag 0x02 a list of
     * levels and tag 0x03 a list of charging states, read in that order from index 2. Example
     * payload 01 08 01 01 50 02 03 50 5a 64 03 03 00 01 00 gives minimum 80, levels [80, 90, 100]
     * and states [0, 1, 0]. Without tag 0x01 the minimum is -1; missing lists are simply not set.
     */
    public static BatteryPercent parseGetBatteryPercentResult(byte[] messagesrc) {
        BatteryPercent deviceBatteryPercent = new BatteryPercent();
        deviceBatteryPercent.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                deviceBatteryPercent.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                deviceBatteryPercent.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                deviceBatteryPercent.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                deviceBatteryPercent.setErrorCode(-1);
                break;
            default:
                try {
                    int index = 2;
                    // Tag 0x01 is taken as length 1: its value is read at index + 2 and index
                    // moves by 3 without looking at the length byte.
                    if (srcBuf.get(index) == 0x01) {
                        deviceBatteryPercent.setMinBattery(0x00ff & srcBuf.get(index + 2));
                        index += 3;
                    } else {
                        deviceBatteryPercent.setMinBattery(-1);
                    }
                    if (index < srcBuf.size() && srcBuf.get(index) == 0x02) {
                        int Datalength = srcBuf.get(index + 1);

                        int[] arrayBattery = new int[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            // List entries widen from signed bytes without masking, so a byte of
                            // 0x80 or more becomes a negative int, unlike the masked minimum
                            // above.
                            arrayBattery[i] = srcBuf.get(i + index + 2);
                        }
                        deviceBatteryPercent.setArrayBattery(arrayBattery);
                        index += 2 + Datalength;
                    }
                    // Tag 0x03 is the last entry read, so index is not advanced after it.
                    if (index < srcBuf.size() && srcBuf.get(index) == 0x03) {
                        int Datalength = srcBuf.get(index + 1);

                        int[] arrayState = new int[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            arrayState[i] = srcBuf.get(i + index + 2);
                        }
                        deviceBatteryPercent.setChargingState(arrayState);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }

                break;
        }
        return deviceBatteryPercent;
    }

    /**
     * Decodes the reply to a click-setting command. All six click fields are first set to -1; only
     * a set result is then filled, from the unsigned byte at index 4, when the reply is 01 1f
     * (double) or 01 25 (triple) with tag 0x03 at index 2. The component configs are not filled
     * here and stay -1.
     */
    public static BTClickInformation parseDoubleTripleClickSetResult(byte[] messagesrc) {
        BTClickInformation itemInfoData = new BTClickInformation();
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {

                    itemInfoData.setDoubleClick_set_result(-1);
                    itemInfoData.setDoubleClickright_component_config(-1);
                    itemInfoData.setDoubleClickleft_component_config(-1);
                    itemInfoData.setTripleClick_set_result(-1);
                    itemInfoData.setTripleClickright_component_config(-1);
                    itemInfoData.setTripleClickleft_component_config(-1);
                    // Any other service byte, command or tag leaves every field at -1 with error
                    // code 0, so the fields rather than the error code show an unexpected reply.
                    if (srcBuf.get(0) == 0x01) {
                        if (srcBuf.get(1) == 0x1f) {

                            if (srcBuf.get(2) == 0x03) {
                                itemInfoData.setDoubleClick_set_result(0xff & srcBuf.get(4));
                            }
                        } else if (srcBuf.get(1) == 0x25) {
                            if (srcBuf.get(2) == 0x03) {
                                itemInfoData.setTripleClick_set_result(0xff & srcBuf.get(4));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Decodes the reply to a click query. For 01 20 it reads the right (tag 0x02) and left (tag
     * 0x01) settings in either order as single unsigned bytes, then the double-click function list
     * from tag 0x03; for 01 26 it reads only the triple-click left setting from tag 0x01 at index
     * 2. Fields not found stay -1, and a reply ending before a checked position throws into the
     * catch, keeping what was set so far.
     */
    public static BTClickInformation parseDoubleTripleClickCheckResult(byte[] messagesrc) {
        BTClickInformation itemInfoData = new BTClickInformation();
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    itemInfoData.setDoubleClick_set_result(-1);
                    itemInfoData.setDoubleClickright_component_config(-1);
                    itemInfoData.setDoubleClickleft_component_config(-1);
                    itemInfoData.setTripleClick_set_result(-1);
                    itemInfoData.setTripleClickright_component_config(-1);
                    itemInfoData.setTripleClickleft_component_config(-1);
                    int btstatus = 0x00;
                    int index = 2;
                    if (srcBuf.get(0) == 0x01) {
                        if (srcBuf.get(1) == 0x20) {

                            // Tag 0x02 is checked before and after tag 0x01 so both orders work.
                            // Example: 01 20 01 01 04 02 01 05 03 02 07 08 fails this first check,
                            // sets left 4 with index moving to 5, right 5 with index moving to 8,
                            // then reads the list [7, 8] from tag 0x03.
                            if (srcBuf.get(index) == 0x02) {
                                btstatus = srcBuf.get(index + 2);
                                itemInfoData.setDoubleClickright_component_config((0x00ff) & btstatus);
                                index += 3;
                            }
                            if (srcBuf.get(index) == 0x01) {
                                btstatus = srcBuf.get(index + 2);
                                itemInfoData.setDoubleClickleft_component_config((0x00ff) & btstatus);
                                index += 3;

                            }
                            // Second chance for tag 0x02 when the left entry came first.
                            if (srcBuf.get(index) == 0x02) {
                                btstatus = srcBuf.get(index + 2);
                                itemInfoData.setDoubleClickright_component_config((0x00ff) & btstatus);
                                index += 3;
                            }

                            if (srcBuf.get(index) == 0x03) {
                                int tempindex = index + 1;
                                // The list length is masked unsigned, so up to 255 entries are
                                // read, each masked to 0..255.
                                int len = 0x00ff & srcBuf.get(tempindex);
                                tempindex = tempindex + 1;
                                List<Integer> list = new ArrayList<Integer>();
                                for (int i = 0; i < len; i++, tempindex++) {
                                    list.add(0x00ff & srcBuf.get(tempindex));
                                }
                                itemInfoData.setDoubleClick_function_list(list);
                            }
                        } else if (srcBuf.get(1) == 0x26) {

                            // Only the left triple-click setting is decoded; the triple-click
                            // right setting keeps -1.
                            if (srcBuf.get(2) == 0x01) {
                                itemInfoData.setTripleClickleft_component_config(0xff & srcBuf.get(4));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Decodes the reply to the upgrade check request. With no link error, the error code comes
     * from getErrCode on the first eight payload bytes, and the battery level from the unsigned
     * byte at index 10, or 20 when the payload has fewer than 11 bytes. No default error code is
     * set here, so paths that set none keep the value ResultUpdateOTA was created with.
     */
    public static ResultUpdateOTA parseCheckIsUpdateOTA(byte[] messagesrc) {
        ResultUpdateOTA deviceOTA = new ResultUpdateOTA();
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                deviceOTA.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                deviceOTA.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                deviceOTA.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                deviceOTA.setErrorCode(-1);
                break;
            default:
                try {

                    // Eight bytes is what getErrCode needs; this break leaves the switch without
                    // setting an error code or battery.
                    if (srcBuf.size() < 8) {
                        Logger.error(TAG, "parseCheckOTA type or length error!");
                        break;
                    }
                    byte[] messagesArray = new byte[srcBuf.size()];
                    for (int i = 0; i < srcBuf.size(); i++) {
                        messagesArray[i] = srcBuf.get(i);
                    }
                    // getErrCode returns -1 unless these eight bytes are command pair, tag 0x7F,
                    // length 0x04 and four code bytes; the battery below is set either way.
                    deviceOTA.setErrorCode(getErrCode(Arrays.copyOfRange(messagesArray, 0, 8)));
                    if (srcBuf.size() >= 11) {
                        deviceOTA.setBattery(0x00ff & messagesArray[10]);
                    } else {
                        // 20 is the value reported when the reply carries no battery byte.
                        deviceOTA.setBattery(20);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return deviceOTA;
    }

    /**
     * Decodes negotiated upgrade parameters from fixed positions in a payload longer than ten
     * bytes: two-byte values at indices 4-5 and 8-9 give the app wait and device restart timeouts,
     * then optional tags 0x03 (unit size), 0x04 (interval) and 0x05 (ack flag) follow in that
     * order from index 10. The bytes at indices 2, 3, 6 and 7 are not checked. Unit size, interval
     * and ack start at -1.
     */
    public static NegotiateParameterResult parseNegotiateParameterOTA(byte[] messagesrc)

    {

        NegotiateParameterResult otaResult = new NegotiateParameterResult();
        otaResult.setOta_unit_size(-1);
        otaResult.setInterval(-1);
        otaResult.setAck_enable(-1);
        otaResult.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                otaResult.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                otaResult.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                otaResult.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                otaResult.setErrorCode(-1);
                break;
            default:
                try {
                    byte[] messagesArray = new byte[srcBuf.size()];
                    int index = 10;
                    // messagesArray is only filled inside this branch; a payload of ten bytes or
                    // fewer reads nothing, leaves both timeouts unset and keeps the three optional
                    // fields at -1.
                    if (messagesArray.length > 10) {
                        for (int i = 0; i < srcBuf.size(); i++) {
                            messagesArray[i] = srcBuf.get(i);
                        }
                        otaResult.setApp_wait_Timeout(ByteUtils.bytesToInt(messagesArray[4], messagesArray[5]));
                        otaResult.setDevice_restart_Timeout(ByteUtils.bytesToInt(messagesArray[8], messagesArray[9]));
                        // Each optional tag takes two header bytes plus its two-byte value, so
                        // index goes 10 → 14 after tag 0x03 and on by 4 after tag 0x04; without
                        // tag 0x03, tag 0x04 is looked for at 10.
                        if (messagesArray[10] == 0x03) {
                            otaResult.setOta_unit_size(ByteUtils.bytesToInt(messagesArray[12], messagesArray[13]));
                            index = 14;
                        }
                        if (messagesArray[index] == 0x04) {
                            otaResult.setInterval(ByteUtils.bytesToInt(messagesArray[index + 2], messagesArray[index + 3]));
                            index = index + 4;
                        }
                        // The ack flag is the single value byte two positions past the tag, read
                        // signed.
                        if (messagesArray[index] == 0x05) {
                            index = index + 2;
                            otaResult.setAck_enable(messagesArray[index]);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }

                break;
        }
        return otaResult;
    }

    /**
     * Decodes the device's file-segment request 09 03: a four-byte file offset from payload
     * indices 4 to 7, a four-byte length from 10 to 13, and, when the payload is longer than 14
     * bytes, a bitmap whose length is at index 15 and whose bytes start at 16. Indices 2, 3, 8, 9
     * and 14 are not checked. Without the bitmap part the bitmap is set to null.
     */
    public static ApplyFileRsq parseApplyFileRsqFromDevice(byte[] messagesrc)

    {
        ApplyFileRsq deviceInfoData = new ApplyFileRsq();
        deviceInfoData.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                deviceInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                deviceInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                deviceInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                deviceInfoData.setErrorCode(-1);
                break;
            default:
                try {

                    // A wrong command pair sets error code -1, but decoding continues, so offset
                    // and length are still filled from the same positions.
                    if (srcBuf.get(0) != (byte) 0x09 || srcBuf.get(1) != (byte) 0x03) {
                        deviceInfoData.setErrorCode(-1);
                    }

                    byte[] messagesArray = new byte[4];
                    String messageText = " ";
                    int i;
                    for (i = 4; i < 8; i++) {
                        messagesArray[i - 4] = srcBuf.get(i);
                    }
                    // Logs every raw frame byte as a signed decimal followed by a space, so bytes
                    // 0x09 0xff appear as "9 -1".
                    for (i = 0; i < messagesrc.length; i++) {
                        messageText += messagesrc[i] + " ";
                    }
                    Logger.info(TAG, "dd: " + messageText);
                    deviceInfoData
                            .setFile_offset(ByteUtils.bytesToInt(messagesArray[0], messagesArray[1], messagesArray[2], messagesArray[3]));
                    for (i = 10; i < 14; i++) {
                        messagesArray[i - 10] = srcBuf.get(i);
                    }
                    deviceInfoData
                            .setFile_length(ByteUtils.bytesToInt(messagesArray[0], messagesArray[1], messagesArray[2], messagesArray[3]));
                    if (srcBuf.size() > 14) {
                        // The bitmap length is read signed, so a length byte of 0x80 or more gives
                        // a negative array size, the exception is logged and the bitmap stays
                        // unset.
                        byte[] file_apply_bitmap = new byte[srcBuf.get(15)];
                        for (i = 0; i < (byte) srcBuf.get(15); i++) {
                            file_apply_bitmap[i] = srcBuf.get(i + 16);
                        }
                        deviceInfoData.setFile_apply_bitmap(file_apply_bitmap);
                    } else {
                        deviceInfoData.setFile_apply_bitmap(null);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }

                break;
        }
        return deviceInfoData;
    }

    /**
     * Decodes the progress notice 09 05: tag 0x01 at index 2 gives the valid package size and the
     * next tag 0x02 the received size, both four-byte values, and tag 0x03 the progress ratio as
     * the decimal text of one unsigned byte. Missing sizes become -1 and a missing ratio an empty
     * string; any other command pair, or a payload of fewer than three bytes, sets error code -1.
     */
    public static FileSizeNotifyOTA parseFileSizeNotifyOTA(byte[] messagesrc)

    {
        FileSizeNotifyOTA fileSizeNotifyOTA = new FileSizeNotifyOTA();
        fileSizeNotifyOTA.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                fileSizeNotifyOTA.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                fileSizeNotifyOTA.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                fileSizeNotifyOTA.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                fileSizeNotifyOTA.setErrorCode(-1);
                break;
            default:
                try {

                    if (srcBuf.get(0) == 0x09 && srcBuf.get(1) == 0x05) {
                        // This break leaves the switch with error code -1 and no fields set.
                        if (srcBuf.size() < 3) {
                            fileSizeNotifyOTA.setErrorCode(-1);
                            break;
                        }
                        int index = 2;
                        if (srcBuf.get(index) == 0x01) {
                            fileSizeNotifyOTA.setPackage_valid_size(ByteUtils.bytesToInt(srcBuf.get(index + 2), srcBuf.get(index + 3),
                                    srcBuf.get(index + 4), srcBuf.get(index + 5)));
                            // index jumps to 8 because tag 0x01 is taken as tag, length and four
                            // value bytes; the declared length is not read. Without tag 0x01, tag
                            // 0x02 is looked for at index 2.
                            index = 8;
                        } else {
                            fileSizeNotifyOTA.setPackage_valid_size(-1);
                        }

                        if (srcBuf.get(index) == 0x02) { // type
                            fileSizeNotifyOTA.setReceived_file_size(ByteUtils.bytesToInt(srcBuf.get(index + 2), srcBuf.get(index + 3),
                                    srcBuf.get(index + 4), srcBuf.get(index + 5)));
                            index += 6;
                        } else {
                            fileSizeNotifyOTA.setReceived_file_size(-1);
                        }
                        // The ratio needs at least 16 payload bytes; with both sizes present tag
                        // 0x03 sits at index 14 and its value at 16. Example: a value byte 0x32
                        // gives "50".
                        if (srcBuf.size() >= 16 && srcBuf.get(index) == 0x03) {
                            int value = (byte) srcBuf.get(index + 2);
                            fileSizeNotifyOTA.setProgress_ratio(Integer.toString(0x00ff & value));
                        } else {
                            fileSizeNotifyOTA.setProgress_ratio("");
                        }
                    } else {
                        fileSizeNotifyOTA.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return fileSizeNotifyOTA;
    }

    /**
     * Decodes the check-result notice 09 06: tag 0x01 at index 2 gives the package validity as one
     * signed byte, and tag 0x02 the device restart time as the decimal text of one signed byte.
     * Example 09 06 01 01 01 02 01 0a gives validity 1 and restart time "10". A missing validity
     * is -1 and a missing restart time an empty string; any other command pair sets error code -1.
     */
    public static FileCheckResultNotifyOTA parseFileCheckResultNotifyOTA(byte[] messagesrc)

    {
        FileCheckResultNotifyOTA fileCheckResultNotifyOTA = new FileCheckResultNotifyOTA();
        fileCheckResultNotifyOTA.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                fileCheckResultNotifyOTA.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                fileCheckResultNotifyOTA.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                fileCheckResultNotifyOTA.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                fileCheckResultNotifyOTA.setErrorCode(-1);
                break;
            default:
                try {

                    if (srcBuf.get(0) == 0x09 && srcBuf.get(1) == 0x06) {

                        int index = 2;
                        // Tag 0x01 is taken as length 1: value at index + 2 and index moves by 3.
                        if (srcBuf.get(index) == 0x01) {
                            fileCheckResultNotifyOTA.setPackage_validity(srcBuf.get(index + 2));

                            index += 3;
                        } else {
                            fileCheckResultNotifyOTA.setPackage_validity(-1);
                        }

                        // At least eight payload bytes are required, exactly enough for tag 0x02
                        // at index 5 with its value at 7.
                        if (srcBuf.size() >= 8 && srcBuf.get(index) == 0x02) {
                            // The byte is not masked, so 0xff would give "-1".
                            fileCheckResultNotifyOTA.setDevice_restart_time(Integer.toString(srcBuf.get(index + 2)));
                        } else {
                            fileCheckResultNotifyOTA.setDevice_restart_time("");
                        }
                    } else {
                        fileCheckResultNotifyOTA.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());

                }
                break;
        }
        return fileCheckResultNotifyOTA;
    }

    /**
     * Decodes an upgrade state notice 09 07 whose first entry is tag 0x7f, returning the four-byte
     * code from indices 4 to 7; any other pair or first tag gives -1, and link errors -4 to -1 are
     * passed through.
     */
    public static ErrorCodeModel parseErrorCodeModel(byte[] messagesrc)

    {
        ErrorCodeModel updateStateNotifyOTA = new ErrorCodeModel();
        updateStateNotifyOTA.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                updateStateNotifyOTA.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                updateStateNotifyOTA.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                updateStateNotifyOTA.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                updateStateNotifyOTA.setErrorCode(-1);
                break;
            default:
                try {

                    if (srcBuf.get(0) == 0x09 && srcBuf.get(1) == 0x07) {

                        if (srcBuf.get(2) == 0x7f) {
                            updateStateNotifyOTA
                                    .setErrorCode(ByteUtils.bytesToInt(srcBuf.get(4), srcBuf.get(5), srcBuf.get(6), srcBuf.get(7)));
                        } else {
                            updateStateNotifyOTA.setErrorCode(-1);
                        }
                    } else {
                        updateStateNotifyOTA.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return updateStateNotifyOTA;
    }

    /**
     * Set and query replies under service 0x2b are decoded alike: result starts at -1 and error
     * code at 0, a different service or command byte sets error code -1, and when the tag at index
     * 2 is the expected one the result becomes the value byte at index 4. Here the reply must be
     * 2b 01 with tag 0x02; an unexpected tag leaves result -1 with error code 0.
     */
    public static VoiceRecInformation parseVoiceRecogSetResult(byte[] messagesrc) {
        VoiceRecInformation itemInfoData = new VoiceRecInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:

                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x01) {
                            if (srcBuf.get(2) == 0x02) {
                                // Index 3, the entry length, is not checked; the value is read
                                // signed, so 0xff becomes -1.
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Query reply for 2b 02: the value comes from tag 0x01 at index 2, otherwise decoded as in
     * parseVoiceRecogSetResult.
     */
    public static VoiceRecInformation parseVoiceRecogCheckResult(byte[] messagesrc) {
        VoiceRecInformation itemInfoData = new VoiceRecInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x02) {
                            if (srcBuf.get(2) == 0x01) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }

                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 04; result from tag 0x02 at index 2, otherwise as in parseVoiceRecogSetResult.
     */
    public static ANCInformation parseANCSetResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {

                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x04) {
                            if (srcBuf.get(2) == 0x02) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 05; result from tag 0x01 at index 2.
     */
    public static ANCInformation parseANCCheckResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x05) {
                            if (srcBuf.get(2) == 0x01) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 06; result from tag 0x02 at index 2.
     */
    public static ANCInformation parseANCModeSetResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x06) {
                            if (srcBuf.get(2) == 0x02) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Decodes the 2b 07 query reply by walking up to three single-byte entries at indices 2, 5 and
     * 8: tag 0x01 sets the mode, 0x02 the common index and 0x03 the plane index, each read signed.
     * Fields not present stay -1. Example 2b 07 01 01 02 02 01 05 03 01 06 gives mode 2, common
     * index 5 and plane index 6.
     */
    public static ANCInformation parseANCModeCheckResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setMode(-1);
        itemInfoData.setCommon_index(-1);
        itemInfoData.setPlane_index(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x07) {
                            int index = 2;
                            // The walk ends at index 11 or when the next tag byte is above 3; a
                            // tag of 0, or of 0x80 or more since it compares signed, is stepped
                            // over without setting anything, and a reply stopping at index 5 or 8
                            // throws into the catch with earlier entries already set.
                            do {
                                if (srcBuf.get(index) == 0x01) {
                                    itemInfoData.setMode(srcBuf.get(index + 2));
                                } else if (srcBuf.get(index) == 0x02) {
                                    itemInfoData.setCommon_index(srcBuf.get(index + 2));
                                } else if (srcBuf.get(index) == 0x03) {
                                    itemInfoData.setPlane_index(srcBuf.get(index + 2));
                                }

                                // Every entry is taken as tag, length 1 and value, so the length
                                // byte itself is never read.
                                index = index + 3;
                            } while (index < 11 && srcBuf.get(index) <= 3);

                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 03; result from tag 0x01 at index 2, otherwise as in parseVoiceRecogSetResult.
     */
    public static ANCInformation parseANCApplyCheckResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x03) {
                            if (srcBuf.get(2) == 0x01) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 08; result from tag 0x02 at index 2.
     */
    public static ANCInformation parseANCIndexSetResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x08) {
                            if (srcBuf.get(2) == 0x02) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 12; result from tag 0x02 at index 2.
     */
    public static ANCInformation parseVoiceANCSetResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x12) {
                            if (srcBuf.get(2) == 0x02) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Reply to 2b 13; result from tag 0x01 at index 2.
     */
    public static ANCInformation parseVoiceANCCheckResult(byte[] messagesrc) {
        ANCInformation itemInfoData = new ANCInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x2b) {
                        if (srcBuf.get(1) == 0x13) {
                            if (srcBuf.get(2) == 0x01) {
                                itemInfoData.setResult(srcBuf.get(4));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Decodes the reply to the language setting 0c 01: when tag 0x7f is at index 2 the error code
     * becomes the four-byte value at indices 4 to 7. The result stays -1 throughout; another first
     * tag leaves error code 0, and a wrong service or command byte sets -1.
     */
    public static LanguageInformation parseCellphoneLanguageSetResult(byte[] messagesrc) {
        LanguageInformation itemInfoData = new LanguageInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x0c) {
                        if (srcBuf.get(1) == 0x01) {
                            // Index 3, the length of the 0x7f entry, is not checked.
                            if (srcBuf.get(2) == 0x7f) {
                                itemInfoData
                                        .setErrorCode(ByteUtils.bytesToInt(srcBuf.get(4), srcBuf.get(5), srcBuf.get(6), srcBuf.get(7)));
                            }
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Decodes the 0c 02 query reply by walking every entry to the end: tags 0x01 and 0x03 give the
     * language list and the supported list, each built one char per byte, and tag 0x02 gives the
     * unit as one signed byte. Example 0c 02 01 02 65 6e 02 01 01 gives list "en" and unit 1. An
     * unknown tag returns at once with error code -1, keeping fields set before it.
     */
    public static LanguageInformation parseCellphoneLanguageCheckResult(byte[] messagesrc) {
        LanguageInformation itemInfoData = new LanguageInformation();
        itemInfoData.setResult(-1);
        itemInfoData.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                try {
                    if (srcBuf.get(0) == 0x0c) {
                        if (srcBuf.get(1) == 0x02) {
                            int index = 2;
                            String languages = new String();

                            // The loop needs at least one entry after the command pair; a bare 0c
                            // 02 throws on the first read and the catch leaves error code 0.
                            do {
                                // The length is read signed before the tag is known; tag 0x02
                                // ignores it and always steps by 3.
                                int len = srcBuf.get(index + 1);
                                switch (srcBuf.get(index)) {
                                    case 0x01:
                                        index = index + 2;
                                        languages = "";
                                        do {
                                            // Byte.hashCode is the signed byte value, so bytes up
                                            // to 0x7f map to the same char while 0x80 and above
                                            // become chars U+FF80 to U+FFFF; the do-while appends
                                            // at least one byte even when the length is 0.
                                            languages += (char) (srcBuf.get(index).hashCode());
                                            index++;
                                        } while (--len > 0);
                                        itemInfoData.setCellphone_language_list(languages);
                                        break;
                                    case 0x02:
                                        itemInfoData.setCellphone_unit(srcBuf.get(index + 2));
                                        index = index + 3;
                                        break;
                                    case 0x03:
                                        index = index + 2;
                                        languages = "";
                                        do {
                                            languages += (char) (srcBuf.get(index).hashCode());
                                            index++;
                                        } while (--len > 0);
                                        itemInfoData.setSupport_language_list(languages);
                                        break;
                                    // Returns straight away, skipping the rest of the walk.
                                    default:
                                        itemInfoData.setErrorCode(-1);
                                        return itemInfoData;
                                }
                            } while (index < srcBuf.size());
                        } else {
                            itemInfoData.setErrorCode(-1);
                        }
                    } else {
                        itemInfoData.setErrorCode(-1);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Builds an answer to a message the device sent, echoing its command pair and adding entries
     * chosen by that pair and by the byte at frame offset 8. It reads raw frame offsets 4, 5 and 8
     * directly, without parseLinkerData. Pairs not listed below add nothing, in which case no
     * answer is packaged and navi_cmd's size is returned as it was.
     */
    public static int packageResponsResult(final ArrayList<Byte> navi_cmd, byte[] messagesrc)

    {
        // Offset 8 must exist; null or shorter input builds nothing.
        if (messagesrc == null || messagesrc.length < 9) {
            return navi_cmd.size();
        }
        Byte type = messagesrc[4];
        Byte subtype = messagesrc[5];
        // Read as a signed Byte, so the "> 0" tests below count 0x01 to 0x7f as positive and treat
        // 0x00 and 0x80 to 0xff alike.
        Byte error_Code = messagesrc[8];
        ArrayList<Byte> dataString = new ArrayList<Byte>();

        dataString.add(type);
        dataString.add(subtype);

        // Holds just the echoed pair so the end of the method can tell whether any entry was
        // added.
        ArrayList<Byte> tempdataString = new ArrayList<Byte>();

        tempdataString.add(type);
        tempdataString.add(subtype);
        // Switching on the boxed Byte unboxes it; a case label such as 0x2b matches the signed
        // byte value.
        switch (type) {
            case 0x01:
                switch (subtype) {
                    // Click-setting pairs 01 1f and 01 25 are answered with tag 0x03, length 1 and
                    // 0x00 when error_Code is positive, else 0x02; e.g. 01 1f with 0x05 at offset
                    // 8 yields 01 1f 03 01 00.
                    case 0x1f:
                        dataString.add((byte) 0x03);
                        dataString.add((byte) 0x01);
                        if (error_Code > 0) {
                            dataString.add((byte) 0x00);
                        } else {
                            dataString.add((byte) 0x02);
                        }
                        break;
                    case 0x25:
                        dataString.add((byte) 0x03);
                        dataString.add((byte) 0x01);
                        if (error_Code > 0) {
                            dataString.add((byte) 0x00);
                        } else {
                            dataString.add((byte) 0x02);
                        }
                        break;
                    // Fixed answer for 01 20: tags 0x01 and 0x02 each with value 0x02, and tag
                    // 0x03 with the one-entry list 0x03.
                    case 0x20:
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x01);

                        dataString.add((byte) 0x02);
                        dataString.add((byte) 0x02);

                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x02);

                        dataString.add((byte) 0x03);
                        dataString.add((byte) 0x01);

                        dataString.add((byte) 0x03);
                        break;
                    // Fixed answer for 01 26: tag 0x01 = 0xff, tag 0x02 = 0x03, tag 0x03 = 0x01,
                    // each with length 1.
                    case 0x26:
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0xff);

                        dataString.add((byte) 0x02);
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x03);

                        dataString.add((byte) 0x03);
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x01);
                        break;
                    default:
                        break;
                }
                break;
            case 0x2b:
                switch (subtype) {

                    // Set commands under 0x2b are answered with tag 0x02, length 1 and value 0x00.
                    case 0x01:
                    case 0x04:
                    case 0x06:
                    case 0x08:
                        dataString.add((byte) 0x02);
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x00);
                        break;
                    // Queries 2b 02, 2b 03 and 2b 05 are answered with tag 0x01, length 1 and 0x01
                    // when error_Code is positive, else 0x00.
                    case 0x02:
                    case 0x03:
                    case 0x05:
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x01);
                        if (error_Code > 0) {
                            dataString.add((byte) 0x01);
                        } else {
                            dataString.add((byte) 0x00);
                        }
                        break;
                    // 2b 07 gets the same tag 0x01 answer plus fixed tags 0x02 and 0x03, the three
                    // entries parseANCModeCheckResult walks.
                    case 0x07:
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x01);
                        if (error_Code > 0) {
                            dataString.add((byte) 0x01);
                        } else {
                            dataString.add((byte) 0x00);
                        }
                        dataString.add((byte) 0x02);
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x38);
                        dataString.add((byte) 0x03);
                        dataString.add((byte) 0x01);
                        dataString.add((byte) 0x1c);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Unknown pairs leave dataString equal to the echoed pair alone; then nothing is passed to
        // packageLinkerData.
        if (!tempdataString.equals(dataString)) {
            MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        }
        return navi_cmd.size();
    }

    /********************************** Log File transfer command Package **********************************************/

    public static int packageGetDeviceFileListCmd(final ArrayList<Byte> navi_cmd) {
        // Sends only 0a 01; parseGetFileListResult decodes the name list that comes back.
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0a;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sets the device clock with 01 05: tag 0x01 holds the current time in whole seconds since the
     * Unix epoch as produced by ByteUtils.intToBytes, and tag 0x02 the fixed two bytes 08 00.
     * parsesetTimeResult checks the reply.
     */
    public static int packageSetDeviceTime(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x01;
        dataString.add(Type);
        Type = 0x05;
        dataString.add(Type);
        // Seconds are cast to int, which holds them only while they stay below 2^31.
        int date = (int) (System.currentTimeMillis() / 1000);
        byte[] dateTimeArray = ByteUtils.intToBytes(date);
        int length = dateTimeArray.length;
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) length;

        dataString.add(Type);

        for (byte i = 0; i < length; i++) {
            dataString.add(dateTimeArray[i]);
        }
        // Fixed tag 0x02 of length 2 with the value bytes 08 00.
        Type = 0x02;
        dataString.add(Type);
        Type = 0x02;
        dataString.add(Type);
        Type = 0x08;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sends only 0a 02; parseGetFileNegoParamResult decodes the parameter tags of the reply.
     */
    public static int packagenegotiationFileParamCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0a;
        dataString.add(Type);
        Type = 0x02;
        dataString.add(Type);

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Asks about one log file with 0a 03 and tag 0x01 holding the file name bytes;
     * parsecheckFileInfoRecogSetResult reads the size and transfer type from the reply.
     */
    public static int packagecheckFileInfoCmd(final ArrayList<Byte> navi_cmd, String fileName) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0a;
        dataString.add(Type);
        Type = 0x03;
        dataString.add(Type);
        // getBytes uses the platform default charset, so the length written below is a byte count
        // that can exceed the char count.
        byte[] fileNameBytes = fileName.getBytes();
        int length = fileNameBytes.length;
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) length;
        dataString.add(Type);

        // The byte counter stops at 127, so a name longer than 127 bytes makes it wrap negative
        // and the array read throws; the length byte above also wraps beyond 255.
        for (byte i = 0; i < length; i++) {
            dataString.add(fileNameBytes[i]);
        }

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Requests log data from a file with 0a 04: tag 0x01 with the file name bytes as in
     * packagecheckFileInfoCmd, then tag 0x03 with length 4 and the bytes of offset from
     * ByteUtils.intToBytes.
     */
    public static int packageapplyLogFileDataCmd(final ArrayList<Byte> navi_cmd, String fileName, int offset) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0a;
        dataString.add(Type);
        Type = 0x04;
        dataString.add(Type);
        byte[] fileNameBytes = fileName.getBytes();
        int length = fileNameBytes.length;
        Type = 0x01;
        dataString.add(Type);
        Type = (byte) length;
        dataString.add(Type);

        for (byte i = 0; i < length; i++) {
            dataString.add(fileNameBytes[i]);
        }

        byte[] offsets = ByteUtils.intToBytes(offset);

        Type = 0x03;
        dataString.add(Type);
        // The length byte is fixed at 4 rather than taken from offsets.length.
        Type = 0x04;
        dataString.add(Type);
        for (byte Lengthoffset : offsets) {
            dataString.add(Lengthoffset);
        }
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Decodes the 2b ff reply at fixed positions: tag 0x01 at index 2 with value at 4 gives the
     * left flag, tag 0x02 at index 5 with value at 7 the right flag. A value of 0 or 1 is copied
     * and any other value leaves the field as created; a wrong tag or length gives 3, and a wrong
     * service or command gives 4 for both sides.
     */
    public static SIDEResult parseSIDEStateResult(byte[] messagesrc) {

        SIDEResult itemInfoData = new SIDEResult();
        itemInfoData.setErrorCode(0); // default no errors
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();

        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                itemInfoData.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                itemInfoData.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                itemInfoData.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                itemInfoData.setErrorCode(-1);
                break;
            default:
                Logger.debug(TAG, "parseSIDEStateResult srcBuf :  " + srcBuf);
                try {
                    // -1 is the signed reading of command byte 0xff.
                    if (srcBuf.get(0) == 0x2b && srcBuf.get(1) == -1) {
                        Logger.debug(TAG, "parseSIDEStateResult srcBuf : 开始解析主副耳 ");
                        if (srcBuf.get(2) == 1 && srcBuf.get(3) == 1) {
                            if (srcBuf.get(4) == 0) {
                                itemInfoData.setIsLeftSIDE(0);
                            } else if (srcBuf.get(4) == 1) {
                                itemInfoData.setIsLeftSIDE(1);
                            }
                        } else {
                            itemInfoData.setIsLeftSIDE(3);
                        }
                        if (srcBuf.get(5) == 2 && srcBuf.get(6) == 1) {
                            if (srcBuf.get(7) == 0) {
                                itemInfoData.setIsRightSIDE(0);
                            } else if (srcBuf.get(7) == 1) {
                                itemInfoData.setIsRightSIDE(1);
                            }
                        } else {
                            itemInfoData.setIsRightSIDE(3);
                        }
                    } else {
                        itemInfoData.setIsRightSIDE(4);
                        itemInfoData.setIsLeftSIDE(4);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return itemInfoData;
    }

    /**
     * Sets the long-press function with 2b 16, using the same optional left (tag 0x01) and right
     * (tag 0x02) entries as the click-setting command: a negative side is left out and only the
     * low byte of each value is sent. left 2, right 5 gives 2b 16 01 01 02 02 01 05.
     */
    public static int packageLongPressSettingCmd(final ArrayList<Byte> navi_cmd, int left, int right) {

        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x16;

        dataString.add(Type);
        if (left >= 0) {
            Type = 0x01;
            dataString.add(Type);
            Type = 0x01;
            dataString.add(Type);
            Type = (byte) left;
            dataString.add(Type);
        }

        if (right >= 0) {
            Type = 0x02;
            dataString.add(Type);
            Type = 0x01;
            dataString.add(Type);
            Type = (byte) right;
            dataString.add(Type);
        }
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();

    }

    /**
     * Decodes the long-press setting reply 2b 16: with tag 0x03 at index 2, the set result becomes
     * the decimal text of the signed byte at index 4. A link error is stored as the error code but
     * decoding still goes on; a payload under four bytes, or any other service, command or tag,
     * sets -1.
     */
    public static BaseConfigResult parseLongPressResult(byte[] messagesrc) {
        BaseConfigResult mBaseConfigResult = new BaseConfigResult();
        mBaseConfigResult.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        // A negative link result is kept unless a check below replaces it with -1; a short or
        // empty srcBuf is caught by the size test next.
        if (retval < 0) {
            mBaseConfigResult.setErrorCode(retval);
        }
        if (srcBuf.size() < 4) {
            mBaseConfigResult.setErrorCode(-1);
            return mBaseConfigResult;
        }

        try {
            if (srcBuf.get(0) == 0x2b) {
                if (srcBuf.get(1) == 0x16) {

                    if (srcBuf.get(2) == 0x03) {
                        // intValue keeps the sign, so 0xff becomes "-1"; with exactly four payload
                        // bytes this read throws, the catch logs it and the result stays unset.
                        mBaseConfigResult.setSetResult(srcBuf.get(4).intValue() + "");
                    } else {
                        mBaseConfigResult.setErrorCode(-1);
                    }
                } else {
                    mBaseConfigResult.setErrorCode(-1);
                }
            } else {
                mBaseConfigResult.setErrorCode(-1);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }

        return mBaseConfigResult;
    }

    /**
     * Queries the long-press settings with 2b 17 and empty tags 0x01, 0x02 and 0x03, eight bytes
     * in all; parseLongPressSearch decodes the reply.
     */
    public static int packageLongPressSearch(final ArrayList<Byte> navi_cmd) {

        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = 0x17;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        Type = 0x02;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);
        Type = 0x03;
        dataString.add(Type);
        Type = 0x00;
        dataString.add(Type);

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Decodes the 2b 17 reply at fixed positions: left setting at 4 when index 2 is tag 0x01,
     * right setting at 7 when index 5 is tag 0x02, and a function list whose length is at 9 and
     * bytes from 10 when index 8 is tag 0x03. Settings are the decimal text of the unsigned byte.
     * Every link error becomes -1, as do a payload under two bytes and a wrong service or command.
     */
    public static LongPressSearchResult parseLongPressSearch(byte[] messagesrc) {
        LongPressSearchResult mLongPressSearchResult = new LongPressSearchResult();

        mLongPressSearchResult.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        if (retval < 0) {
            mLongPressSearchResult.setErrorCode(-1);
        }

        if (srcBuf.size() < 2) {
            mLongPressSearchResult.setErrorCode(-1);
            return mLongPressSearchResult;
        }

        try {
            if (srcBuf.get(0) == 0x2b) {
                if (srcBuf.get(1) == 0x17) {
                    if (srcBuf.size() > 2) {
                        // The size test only guards index 2; a payload of three or four bytes
                        // throws at index 4 and the catch stops decoding.
                        if (srcBuf.get(2) == 0x01) {
                            mLongPressSearchResult.setLeftComponentConfig((srcBuf.get(4) & 0xff) + "");

                        }
                    }

                    if (srcBuf.size() > 5) {
                        if (srcBuf.get(5) == 0x02) {
                            mLongPressSearchResult.setRigthComponentConfig((srcBuf.get(7) & 0xff) + "");
                        }
                    }

                    if (srcBuf.size() > 8) {
                        if (srcBuf.get(8) == 0x03) {
                            if (srcBuf.size() > 9) {
                                // The list length is read signed; a byte of 0x80 or more gives a
                                // negative array size and the list stays unset.
                                int len = srcBuf.get(9);
                                byte[] data = new byte[len];
                                for (int i = 0; i < len; i++) {
                                    data[i] = srcBuf.get(i + 10);
                                }
                                mLongPressSearchResult.setLongPressFunctionList(data);
                            }
                        }
                    }
                } else {
                    mLongPressSearchResult.setErrorCode(-1);
                }
            } else {
                mLongPressSearchResult.setErrorCode(-1);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }
        return mLongPressSearchResult;
    }

    /**
     * Builds a 2b command whose command byte comes from config: with a mode the payload is 2b id
     * 01 mode, without one (null) it is 2b id 00. parseConfig decodes replies for the same config.
     */
    public static int packageConfig(final ArrayList<Byte> navi_cmd, Byte mode, CommandConfigEnum config) {

        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x2b;
        dataString.add(Type);
        Type = config.getCommandId();
        dataString.add(Type);
        if (mode != null) {
            Type = 0x01;
            dataString.add(Type);
            dataString.add(mode);
        } else {
            Type = 0x00;
            dataString.add(Type);
        }
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Decodes a reply to a packageConfig command: when the service is 0x2b, the command byte
     * equals config's id and the tag at index 2 is 0x01 or 0x02, the set result becomes the
     * decimal text of the signed byte at index 4, e.g. 0x03 gives "3". A link error is stored and
     * decoding continues; a payload under two bytes, or a mismatching service or command, sets -1.
     */
    public static BaseConfigResult parseConfig(byte[] messagesrc, CommandConfigEnum config) {
        BaseConfigResult mBaseConfigResult = new BaseConfigResult();
        mBaseConfigResult.setErrorCode(0);
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        if (retval < 0) {
            mBaseConfigResult.setErrorCode(retval);
        }

        if (srcBuf.size() < 2) {
            mBaseConfigResult.setErrorCode(-1);
            return mBaseConfigResult;
        }

        try {
            if (srcBuf.get(0) == 0x2b) {
                if (srcBuf.get(1) == config.getCommandId()) {

                    if (srcBuf.size() > 2) {
                        // With only three or four payload bytes the read of index 4 throws, is
                        // logged, and the result stays unset.
                        if (srcBuf.get(2) == 0x02 || srcBuf.get(2) == 0x01) {
                            mBaseConfigResult.setSetResult(srcBuf.get(4) + "");

                        }
                    }
                } else {
                    mBaseConfigResult.setErrorCode(-1);
                }
            } else {
                mBaseConfigResult.setErrorCode(-1);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR = " + e.getMessage());
        }
        return mBaseConfigResult;
    }

    /**
     * Reads the device model from the reply to the 2b 0a request: skips a leading tag 0x01 by its
     * length and, when tag 0x02 follows, stores its text through
     * AccessoryApp.getInstance().setDeviceModel. The returned BtInformation carries only the error
     * code, 0 or a link error from -4 to -1.
     */
    public static BtInformation parseGetDeviceModelResult(byte[] messagesrc) {
        BtInformation device_info = new BtInformation();
        device_info.setErrorCode(0);
        int index = 2;
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: not start Frame");
                device_info.setErrorCode(-4);
                break;
            case -3:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: frames");
                device_info.setErrorCode(-3);
                break;
            case -2:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: linkData size error");
                device_info.setErrorCode(-2);
                break;
            case -1:
                Logger.info(TAG, "parseApplyFileRsqFromDevice: CRC Error");
                device_info.setErrorCode(-1);
                break;
            default:
                try {
                    // Skips tag 0x01 as 2 plus its declared length; e.g. 01 03 followed by three
                    // bytes puts index at 7 for tag 0x02.
                    if (srcBuf.get(2) == 0x01) {
                        index += srcBuf.get(3) + 2;
                    }

                    if (index < srcBuf.size() && srcBuf.get(index) == 0x02) {

                        int Datalength = srcBuf.get(index + 1);

                        byte[] statusArray = new byte[Datalength];
                        for (int i = 0; i < Datalength; i++) {
                            statusArray[i] = srcBuf.get(i + index + 2);
                        }
                        String ssidName = new String(statusArray);
                        // Side effect visible to the rest of the program: the application-wide
                        // device model is replaced each time a tag 0x02 is read.
                        AccessoryApp.getInstance().setDeviceModel(ssidName);
                        Logger.debug("parseGetBTVersionResult1", "parseGetDeviceModelResult Model = " + ssidName);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return device_info;
    }

    /**
     * Sends the fixed four bytes 01 2d 01 01.
     */
    public static int getTouchState(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x01;
        dataString.add(Type);
        Type = 0x2d;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sends 01 2c 01 01 followed by the state byte: 01 when disablestatus is 1, 00 when it is 0.
     * Any other value adds no state byte, so the payload ends after 01 2c 01 01.
     */
    public static int setTouchBoardState(final ArrayList<Byte> navi_cmd, int disablestatus) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x01;
        dataString.add(Type);
        Type = 0x2c;
        dataString.add(Type);

        Type = 0x01;
        dataString.add(Type);
        Type = 0x01;
        dataString.add(Type);

        if (disablestatus == 1) {
            Type = 0x01;
            dataString.add(Type);
        } else if (disablestatus == 0) {
            Type = 0x00;
            dataString.add(Type);
        }

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Sets the noise-control level with 2b 18 01 01 and the low byte of data; e.g. data 0x105 is
     * sent as 05. parseNoiseControlResult reads the reply.
     */
    public static int packageNoiseControlSetCmd(final ArrayList<Byte> navi_cmd, int data) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();

        byte Type = 0x2b;
        dataString.add(Type);

        Type = 0x18;
        dataString.add(Type);

        Type = (byte) (data & 0xff);
        dataString.add((byte) 0x01);
        dataString.add((byte) 0x01);
        dataString.add(Type);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Queries the noise-control level with 2b 19 and an empty tag 0x01.
     */
    public static int packageNoiseControlCheck(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();

        byte Type = 0x2b;
        dataString.add(Type);

        Type = 0x19;
        dataString.add(Type);

        dataString.add((byte) 0x01);
        dataString.add((byte) 0x00);
        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        return navi_cmd.size();
    }

    /**
     * Returns one int whose meaning depends on the case: -4 to -1 for link errors, the signed byte
     * at index 4 for a 2b 18 reply, and the byte at index 4 for a 2b 19 reply when it lies from 0
     * to 10. Any other reply, or a payload too short to read, also returns 0, the same value as
     * level 0.
     */
    public static int parseNoiseControlResult(byte[] messagesrc) {
        int status = 0;
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);
        switch (retval) {
            case -4:
                Logger.info(TAG, "parseNoiseControlResult: not start Frame");
                status = -4;
                break;
            case -3:
                Logger.info(TAG, "parseNoiseControlResult: frames");
                status = -3;
                break;
            case -2:
                Logger.info(TAG, "parseNoiseControlResult: linkData size error");
                status = -2;
                break;
            case -1:
                Logger.info(TAG, "parseNoiseControlResult: CRC Error");
                status = -1;
                break;
            default:

                try {
                    if (srcBuf.get(0) == 0x2b && srcBuf.get(1) == 0x18) {
                        status = srcBuf.get(4);
                    } else if (srcBuf.get(0) == 0x2b && srcBuf.get(1) == 0x19) {
                        byte level = srcBuf.get(4);
                        // Levels outside 0 to 10, including bytes of 0x80 and above which read
                        // negative, leave status at 0; e.g. 0x0b gives 0 and 0x07 gives 7.
                        if ((level >= 0x00) && (level <= 0x0a)) {
                            status = level;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        return status;
    }

    /**
     * Collects packages from the device into a batch and uploads the batch two seconds after the
     * last call. Each call cancels the pending flush, adds the 0a 0d payload after the command
     * pair as a lowercase hex string under key "package", and schedules a new flush, so calls
     * arriving within two seconds of each other keep pushing the upload back. A frame failing the
     * link checks, or carrying another pair, still adds an entry with an empty string.
     */
    public static synchronized void uploadBigdataPackage(byte[] messagesrc) {
        if (mBigDataTimer == null) {
            mBigDataTimer = new Timer();
        } else {
            // mTimerTask is set later in the same call that created the timer, so it exists here;
            // cancelling a task that already ran has no effect, and purge drops cancelled tasks
            // from the timer's queue.
            mTimerTask.cancel();
            mBigDataTimer.purge();
        }

        // A null list means the last flush took the batch, so a new batch starts and its start
        // time is recorded.
        if (mdeviceList == null) {
            mdeviceList = new ArrayList<Map<String, String>>();
            timeStap = System.currentTimeMillis();
        }

        Map<String, String> packagemap =
                new HashMap<String, String>();
        String strpac = "";
        ArrayList<Byte> srcBuf = new ArrayList<Byte>();
        int retval = MbbLinkerProtocol.parseLinkerData(srcBuf, messagesrc);

        switch (retval) {
            case -4:
                Logger.info(TAG, "parseNoiseControlResult: not start Frame");
                break;
            case -3:
                Logger.info(TAG, "parseNoiseControlResult: frames");
                break;
            case -2:
                Logger.info(TAG, "parseNoiseControlResult: linkData size error");
                break;
            case -1:
                Logger.info(TAG, "parseNoiseControlResult: CRC Error");
                break;
            default:

                try {
                    if (srcBuf.get(0) == 0x0a && srcBuf.get(1) == 0x0d) {
                        // The loop is bounded by both srcBuf and messagesrc lengths; each byte
                        // becomes two hex digits, e.g. a payload 0a 0d 01 ab 05 gives "01ab05".
                        for (int i = 2; i < srcBuf.size() && i < messagesrc.length; i++) {
                            String string = Integer.toHexString(srcBuf.get(i) & 0xFF);
                            if (string.length() == 1) {
                                string = "0" + string;
                            }
                            strpac += string;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "ERROR = " + e.getMessage());
                }
                break;
        }
        packagemap.put("package", strpac);
        mdeviceList.add(packagemap);

        // A fresh task is needed each time because a TimerTask cannot be scheduled again once it
        // has been scheduled or cancelled.
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                List<Map<String, String>> list;
                long executeTime;
                // Locks the same MbbProtocol.class monitor as the static synchronized method, so
                // the batch is taken and reset without racing a concurrent add; the upload runs
                // outside the lock so it does not hold up incoming packages.
                synchronized (MbbProtocol.class) {
                    executeTime = System.currentTimeMillis() - timeStap;
                    list = mdeviceList;
                    mdeviceList = null;
                }
                // executeTime is how long the batch spanned, from its first package to this flush.
                BigDataUploader.upload(list, executeTime);
            }
        };
        mBigDataTimer.schedule(mTimerTask, 2 * 1000);

        Logger.debug(TAG, "uploadBigdataPackage = " + strpac);
    }

    /**
     * Big-endian conversion of the first four bytes: {00, 00, 01, 02} gives 258 and {ff, ff, ff,
     * ff} gives -1. Arrays shorter than four bytes return 0, and bytes after the fourth are
     * ignored.
     */
    public static int bytesToInt(byte[] bs) {
        int size = bs.length;
        if (size < 4) {
            return 0;
        } else {
            return (bs[3] & 0xff) | (bs[2] & 0xff) << 8 | (bs[1] & 0xff) << 16 | (bs[0] & 0xff) << 24;
        }

    }

    /**
     * Sends 0a 0e 00, the command pair plus a single 0x00 byte.
     */
    public static int packageSupportCmd(final ArrayList<Byte> navi_cmd) {
        ArrayList<Byte> dataString = new ArrayList<Byte>();
        byte Type = 0x0A;
        dataString.add(Type);
        Type = 0x0e;
        dataString.add(Type);

        Type = 0x00;
        dataString.add(Type);

        MbbLinkerProtocol.packageLinkerData(navi_cmd, dataString);
        Logger.debug(TAG, "packagesupportcmdsupport");
        return navi_cmd.size();
    }
    
    /**
     * Unsigned value of a byte, 0 to 255; (byte) 0xff gives 255 where plain widening would give
     * -1.
     */
    public static int byteToInt(byte b) {
        return (b & 0xff);
    }
}
