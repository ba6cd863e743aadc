/*
 * Frames outgoing payloads and reassembles incoming ones for the link protocol. A frame holds, in
 * order: the 0x5A marker; two length bytes holding the frame size minus five; a control byte (0
 * single, 1 first, 2 middle, 3 last segment); a segment number on segmented frames; the payload;
 * and a CRC16 over everything before it. encodeFrames builds such frames into a HearingModel. On
 * the receive side, parseLinkFrames cuts a byte stream into frames, and dealWithLinkData checks
 * each one, collects segments per MAC in frameBuffers and passes finished payloads to the
 * LinkListener.
 */
package com.huawei.accessory.bluetooth.protocol;

import com.huawei.accessory.bluetooth.protocol.entity.link.FrameBuffer;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.base.HearingModel;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkLayer {

    /**
     * Receives every reassembled message; when it is null, messages are dropped.
     */
    private LinkListener listener;

    LinkLayer(LinkListener l){
        this.listener = l;
    }


    /**
     * Needs at least two bytes, recorded as service id and command id. frameSize must exceed 7 for
     * a segment to carry any payload.
     */
    HearingModel encodeFrames(byte[] dataFrame, int frameSize, String mac) {
        if (dataFrame == null || dataFrame.length < 2) {
            LogUtils.logError("[Protocol]MbbLinkLayer", "send data is null or too short");
            return null;
        }

        HearingModel hearingModel = new HearingModel(mac);
        byte sof = (byte) 0x5A;
        hearingModel.setSOF(sof);
        hearingModel.setServiceID(dataFrame[0]);
        hearingModel.setCommandID(dataFrame[1]);

        int controlLength = 5;
        byte controlPos = 3;
        int validFrameSize = dataFrame.length;
        // A single frame adds six bytes: marker, two length bytes, control and CRC. Example: 10
        // payload bytes with frameSize 20 give one 16-byte frame whose length field is 11.
        if (validFrameSize + controlLength + 1 <= frameSize) {
            int singleFrameLength = dataFrame.length + 6;
            byte[] singleFrame = new byte[singleFrameLength];
            singleFrame[0] = sof;
            byte[] twoBytes = ByteUtils.hexToBytes(ByteUtils.toHexString(singleFrameLength - 5));
            // When the conversion yields fewer than two bytes, the length field is written as
            // zero.
            if (twoBytes != null && twoBytes.length > 1) {
                singleFrame[1] = twoBytes[0];
                singleFrame[2] = twoBytes[1];
            } else {
                singleFrame[1] = 0;
                singleFrame[2] = 0;
            }
            byte control = 0;
            singleFrame[3] = control;
            System.arraycopy(dataFrame, 0, singleFrame, 4, validFrameSize);
            // The CRC covers the marker through the payload and is stored high byte first.
            short crc16 = ByteUtils.crc16(singleFrame, singleFrame.length - 2);
            singleFrame[singleFrame.length - 2] = (byte) (crc16 >>> 8);
            singleFrame[singleFrame.length - 1] = (byte) (crc16);
            hearingModel.addFrame(singleFrame);

        } else {
            // Segments add a sequence byte, so each carries frameSize − 7 payload bytes. This
            // branch is only reached when the payload exceeds frameSize − 6, so there are at least
            // two segments: the first with control 1 and the last with control 3. Example: 30
            // bytes at frameSize 20 give 13 bytes per segment, that is two 20-byte segments and a
            // last of 4 + 7 = 11 bytes, with indices 0, 1 and 2.
            int pureFrameLength = frameSize - 6 - 1;
            int quotient = validFrameSize / pureFrameLength;
            int reminder = validFrameSize % pureFrameLength;
            int segmentNumber = quotient + (reminder > 0 ? 1 : 0);
            for (int index = 0; index < segmentNumber; index++) {
                byte[] segmentFrame;
                if (index == segmentNumber - 1) {
                    segmentFrame = new byte[(reminder > 0 ? reminder : pureFrameLength) + 1 + 6];
                    controlPos = 3;
                } else {
                    segmentFrame = new byte[frameSize];
                    controlPos = index == 0 ? 1 : (byte) 0x02;
                }
                segmentFrame[0] = sof;
                byte[] twoBytes = ByteUtils.hexToBytes(ByteUtils.toHexString(segmentFrame.length - 5));
                if (twoBytes != null && twoBytes.length > 1) {
                    segmentFrame[1] = twoBytes[0];
                    segmentFrame[2] = twoBytes[1];
                } else {
                    segmentFrame[1] = 0;
                    segmentFrame[2] = 0;
                }

                segmentFrame[3] = controlPos;
                // The index is cut to one byte, which matches the receiver's comparison against
                // frameCount & 0xFF.
                segmentFrame[4] = (byte) index;
                // Copies the segment length minus seven bytes, which is pureFrameLength for full
                // segments and the remainder for the last one.
                System.arraycopy(dataFrame, pureFrameLength * index, segmentFrame, 5, segmentFrame.length - 1 - 5 - 1);
                short crc16 = ByteUtils.crc16(segmentFrame, segmentFrame.length - 2);
                segmentFrame[segmentFrame.length - 2] = (byte) (crc16 >>> 8);
                segmentFrame[segmentFrame.length - 1] = (byte) (crc16);
                hearingModel.addFrame(segmentFrame);
            }
        }

        return hearingModel;
    }


    /**
     * Frames from LinkFrameParser carry only control values 0 to 3, because the parser leaves any
     * other control value as unparsed bytes.
     */
    synchronized void dealWithLinkData(byte[] linkData, String mac) {
        LogUtils.logInfo("[Protocol]MbbLinkLayer", "dealWithLinkData ,which mac = " + CommonUtils.convertMac(mac));
        // Six bytes is the smallest frame: marker, length, control and CRC with no payload.
        if(linkData.length < 5 + 1){
            LogUtils.logError("[Protocol]MbbLinkLayer", "linkData size error: " + ByteUtils.toHexString(linkData));
            return;
        }

        // An unsegmented frame is delivered at once, with the payload taken from byte 4 up to the
        // CRC. It also discards any half-collected segmented message for this MAC.
        if(linkData[3] == 0x00 ){
            if(ByteUtils.checkCrc(linkData) == false){
                LogUtils.logError("[Protocol]MbbLinkLayer", "CRC check error: " + ByteUtils.toHexString(linkData));
                return;
            }
            byte[] data = Arrays.copyOfRange(linkData, 4, linkData.length - 2);
            ProtocolMessage protocolMessage = new ProtocolMessage((byte) 0x5A, data, mac);
            if(listener != null){
                listener.onLinkData(protocolMessage, mac);
            }

            clearFrameBuffer(mac);

        } else {
            // A bad segment makes the whole collected message unusable, so the buffer is dropped
            // as well.
            if(ByteUtils.checkCrc(linkData) == false){
                LogUtils.logError("[Protocol]MbbLinkLayer", "CRC check error: " + ByteUtils.toHexString(linkData));
                clearFrameBuffer(mac);
                return;
            }

            FrameBuffer frameBuffer = frameBuffers.get(mac);
            byte control = linkData[3];
            // A first segment starts a new message and its segment number is not checked. An
            // existing buffer whose hasEndFrame() is false is cleared first.
            if(control == 0x01 ){
                if(frameBuffer != null){
                    if(frameBuffer.hasEndFrame() == false){
                        LogUtils.logError("[Protocol]MbbLinkLayer", "last command has not receive the end frame!");
                        frameBuffer.clear();
                    }
                } else {
                    frameBuffer = new FrameBuffer();
                    frameBuffers.put(mac, frameBuffer);
                }

                frameBuffer.setComplete(false);
                // Segment payload starts at byte 5, after the segment number.
                frameBuffer.addFrame(Arrays.copyOfRange(linkData, 5, linkData.length - 2));

            } else {
                // Middle and last segments need a message started by a first segment; stray ones
                // are ignored without clearing anything.
                if(frameBuffer == null || frameBuffer.isComplete()){
                    LogUtils.logWarn("[Protocol]MbbLinkLayer", "receive error frame, ignore this frame!");
                    return;
                }

                // Segment numbers start at 0 on the first segment, so the next expected number
                // equals the count collected so far. Example: after segments 0 and 1 only number 2
                // is accepted, and a gap drops the message.
                int FNS = linkData[4] & 0xFF;
                if(FNS != (frameBuffer.getFrameCount() & 0xFF)){
                    LogUtils.logError("[Protocol]MbbLinkLayer", "Receive FSN error! FSN: " + FNS + " received size: " + frameBuffer.getFrameCount());
                    clearFrameBuffer(mac);
                    return;
                }
                frameBuffer.addFrame(Arrays.copyOfRange(linkData, 5, linkData.length - 2));

                // The last segment triggers joining all collected payloads, in order, into one
                // message. Null or empty fragments are skipped in both the sizing pass and the
                // copying pass.
                if(control == 0x03 ){

                    int totalLinkDataLength = 0;
                    for(int i = 0; i < frameBuffer.getFrameCount(); i++){
                        byte[] linkDataFragment = frameBuffer.getFrame(i);
                        if(linkDataFragment == null || linkDataFragment.length <= 0){
                            continue;
                        }
                        totalLinkDataLength += linkDataFragment.length;
                    }

                    byte[] data = new byte[totalLinkDataLength];
                    int offset = 0;
                    for(int i = 0; i < frameBuffer.getFrameCount(); i++){
                        byte[] linkDataFragment = frameBuffer.getFrame(i);
                        if(linkDataFragment == null || linkDataFragment.length <= 0){
                            continue;
                        }
                        System.arraycopy(linkDataFragment, 0, data, offset, linkDataFragment.length);
                        offset += linkDataFragment.length;
                    }
                    ProtocolMessage protocolMessage = new ProtocolMessage((byte) 0x5A, data, mac);
                    if(listener != null){
                        listener.onLinkData(protocolMessage, mac);
                    }

                    clearFrameBuffer(mac);

                }

            }

        }

    }


    /**
     * Splits received bytes into whole link frames. Whatever cannot be parsed yet stays in
     * leftData, which is null when every byte belonged to a frame.
     */
    public static class LinkFrameParser {
        List<byte[]> linkFrames;
        byte[] leftData;
        byte[] rawData;

        LinkFrameParser(byte[] rawData) {
            linkFrames = new ArrayList<>();
            this.rawData = rawData;
            this.splitFrames(rawData);
        }

        /**
         * Works front to back, recursing on the bytes after each complete frame. It stops at the
         * first position that does not start with the marker, is under six bytes, has a control
         * byte outside 0 to 3, or holds less than the declared length. leftData is then the input
         * array itself at the top level, or a copy of the tail after earlier frames. Example: 10
         * bytes whose first frame has length field 2 yield one 7-byte frame and a 3-byte leftData.
         */
        private void splitFrames(byte[] rawData) {
            if (rawData[0] == 0x5A) {
                if (rawData.length < 6) {
                    LogUtils.logError("LinkData", "接收Link数据短于最小长度，留待后续处理");
                    leftData = rawData;
                    return;
                }

                int frameLength = ByteUtils.bytesToInt(rawData[1], rawData[2]);
                byte controlBit = rawData[3];
                if (!(controlBit == 0 || controlBit == 1 || controlBit == 2 || controlBit == 3)) {
                    LogUtils.logError("LinkData", "接收Link数据Control非链路层定义，留待后续处理");
                    leftData = rawData;
                    return;
                }

                frameLength += 5;
                // An exact fit adds the array itself, without copying.
                if (frameLength == rawData.length) {
                    linkFrames.add(rawData);
                } else {
                    if (rawData.length > frameLength)
                    {
                        linkFrames.add(Arrays.copyOfRange(rawData, 0, frameLength));
                        this.splitFrames(Arrays.copyOfRange(rawData, frameLength, rawData.length));
                    } else
                    {
                        leftData = rawData;
                    }
                }

            } else {
                leftData = rawData;
            }
        }

        @Override
        public String toString() {
            String result = "\n-----------------------MBB链路层解析结果-----------------------";
            result += "\nRawData：" + ByteUtils.toHexString(rawData);
            for (byte[] frame : linkFrames) {
                result += "\nLinkData：" + ByteUtils.toHexString(frame);
            }
            result += "\nLeftData：" + ByteUtils.toHexString(leftData);
            result += "\n--------------------------------------------------------------";
            return result;
        }
    }


    public interface LinkListener {
        void onLinkData(ProtocolMessage message, String mac);
    }


    /**
     * Parsing is eager: all splitting happens in the constructor.
     */
    static LinkFrameParser parseLinkFrames(byte[] rawData) {
        return new LinkFrameParser(rawData);
    }



    /**
     * Segment collection per MAC. Entries are created by a first segment and emptied, never
     * removed, by clearFrameBuffer.
     */
    private Map<String, FrameBuffer> frameBuffers = new HashMap<>();

    /**
     * Does nothing for a MAC that has not yet started a segmented message.
     */
    synchronized void clearFrameBuffer(String mac) {
        if (frameBuffers.containsKey(mac) && frameBuffers.get(mac) != null) {
            frameBuffers.get(mac).clear();
        }
    }

}
