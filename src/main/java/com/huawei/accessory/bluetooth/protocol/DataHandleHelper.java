/*
 * Connects per-device Bluetooth channels to the link layer. registerChannel stores a channel under
 * its MAC and routes its incoming bytes here, and the first registration starts a worker pool that
 * unregisterChannel stops once no channel remains. Received bytes go from the receive listener to
 * the pool, then to handleReceivedData. That method keeps unfinished frames per MAC in partialData
 * and hands each complete 0x5A frame to LinkLayer for reassembly and delivery to the LinkListener.
 * Outgoing payloads are framed by encodeData and written by writeData in packet-size chunks, so a
 * MAC must be registered before it can send or receive.
 */
package com.huawei.accessory.bluetooth.protocol;

import android.bluetooth.BluetoothAdapter;

import com.huawei.accessory.bluetooth.channel.BluetoothChannel;
import com.huawei.accessory.bluetooth.channel.ReceiveListener;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.base.HearingModel;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataHandleHelper {

    /**
     * Open channels keyed by MAC address; every access to this map happens inside a synchronized
     * method of this helper, so the map needs no locking of its own.
     */
    private final Map<String, BluetoothChannel> channels = new HashMap<>();

    private LinkLayer linkLayer;

    /**
     * Runs received-data handling away from the channel's receive callback; it is null while no
     * channel is registered. With an unbounded queue the pool never grows past its one core
     * thread, so chunks are processed in the order they were queued.
     */
    private ExecutorService executor;

    DataHandleHelper(LinkLayer.LinkListener listener) {
        this.linkLayer = new LinkLayer(listener);
    }

    /**
     * A second registration for the same MAC is ignored, so the first channel and its listener
     * stay in place.
     */
    synchronized void registerChannel(String mac, BluetoothChannel channel) {
        if (channels.containsKey(mac)) {
            return;
        }
        channel.setReceiveListener(mReceiveDataListener);
        channels.put(mac, channel);
        // Created lazily on the first registration, and again after unregisterChannel has shut it
        // down.
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());
        }
    }

    /**
     * Closes and forgets the channel. When the last one goes, shutdownNow stops the pool and drops
     * receive tasks that were queued but not yet run.
     */
    synchronized void unregisterChannel(String mac) {
        BluetoothChannel channel = channels.get(mac);
        if (channel != null) {
            channel.close();
            channels.remove(mac);
        }
        if (channels.isEmpty() && executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Writes the buffers in list order and returns false at the first failed write; buffers before
     * it have already gone out.
     */
    synchronized boolean writeData(List<byte[]> data, String mac) {
        BluetoothChannel channel = channels.get(mac);
        if (channel == null) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeData null == mChannel");
            return false;
        }

        if (data == null || data.isEmpty()) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeData null == data or data.size == 0");
            return false;
        }

        LogUtils.logInfo("[Protocol]DataHandleHelper v1", " writeData ,  isSppConnected()=" + channel.isConnected() + " , mac =" + CommonUtils.convertMac(mac));

        if (channel.isConnected()) {
            for (int i = 0; i < data.size(); i++) {
                if (!writeDataInner(data.get(i), channel)) {
                    return false;
                }
            }
            return true;
        } else {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeData error! No device connected!");
            return false;
        }
    }

    private boolean writeDataInner(byte[] data, BluetoothChannel channel) {
        if (channel == null) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeDataInner null == channel");
            return false;
        }

        if (data == null) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeDataInner null == data");
            return false;
        }

        if (!channel.isConnected()) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeDataInner error! SPP not connected!");
            return false;
        }

        // Data larger than the channel's packet size is sent in consecutive chunks
        int len = 0;
        int sum = data.length;
        boolean ret = true;
        // Example: with a packet size of 100 and 250 bytes, the loop sends bytes 0–99 and 100–199,
        // then the final 50. A buffer exactly 100 bytes long takes the else branch and goes out
        // whole.
        if (channel.getPacketSize() < sum) {
            int actualLen = sum - len;
            while (actualLen > channel.getPacketSize()) {
                ret = channel.sendData(ByteUtils.subArray(data, len, channel.getPacketSize()));
                if (ret) {
                    len += channel.getPacketSize();
                } else {
                    return ret;
                }
                actualLen = sum - len;
            }
            if (actualLen > 0) {
                ret = channel.sendData(ByteUtils.subArray(data, len, actualLen));
            }
        } else {
            ret = channel.sendData(data);
        }
        return ret;
    }

    /**
     * Shared by every registered channel; the MAC passed with each chunk keeps the per-device
     * buffers apart.
     */
    private ReceiveListener mReceiveDataListener = new ReceiveListener() {

        @Override
        public void onReceive(byte[] data, String mac) {
            LogUtils.logInfo("[Protocol]DataHandleHelper v1", "mReceiveDataListener,   onReceive");
            dealWithData(data, mac);
        }
    };


    /**
     * Hands the chunk to the pool instead of parsing it on the receiving thread. Data that arrives
     * before any channel exists, or after the pool is shut down, is dropped.
     */
    private synchronized void dealWithData(final byte[] data, final String mac) {
        LogUtils.logInfo("[Protocol]DataHandleHelper v1", "dealWithData");
        if (executor == null || executor.isShutdown()) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "--- error!!!  dealWithData,   mChannel == null  ,which mac ="
                    + CommonUtils.convertMac(mac));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleReceivedData(data, true, mac);
            }
        });
    }

    /**
     * isFirstTimeDeal is true for a chunk just read from the device and false when this MAC's
     * buffered bytes are parsed again. Only the first case merges new data into the buffer, and
     * the second never calls back in, so the recursion is at most one level deep.
     */
    private synchronized void handleReceivedData(byte[] data, boolean isFirstTimeDeal,
            String mac) {
        BluetoothChannel channel = channels.get(mac);
        if (channel == null) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "writeDataInner null == channel");
            return;
        }

        LogUtils.logInfo("[Protocol]DataHandleHelper v1", "\n fromDevice=" + isFirstTimeDeal
                + "\n device mac=" + CommonUtils.convertMac(mac)
                + "\n receive data=" + ByteUtils.toHexString(data));

        // Empty input, or a MAC that Android does not accept as a valid address, is dropped
        // without touching the buffer.
        if (data == null || data.length == 0 || BluetoothAdapter.checkBluetoothAddress(mac) == false) {
            return;
        }

        // Bytes kept from earlier reads that did not yet form a complete link frame
        byte[] finalBytes = partialData.get(mac);

        if (isFirstTimeDeal) {
            // A chunk that starts with the frame marker is parsed on its own first. Example: a
            // 12-byte frame (length field 7) arriving as 8 bytes, then 4, is kept whole after the
            // first read. The second read does not start with 0x5A, so it is appended; the buffer
            // is then reparsed, delivered and cleared.
            if (data[0] == (byte) 0x5A) {
                LinkLayer.LinkFrameParser linkParser = LinkLayer.parseLinkFrames(data);
                dispatchLinkDataList(linkParser.linkFrames, mac);
                byte[] leftData = linkParser.leftData;
                if (null != leftData) {
                    // Identity tells the two cases apart. The parser returns the input array
                    // itself when nothing in it formed a frame, so those bytes continue an earlier
                    // fragment. It returns a fresh copy when the bytes are a tail after complete
                    // frames, and that tail starts a new buffer.
                    if (leftData == data) {
                        if (finalBytes != null) {
                            finalBytes = ByteUtils.concat(finalBytes, leftData);
                        } else {
                            finalBytes = leftData;
                        }
                    } else {
                        finalBytes = leftData;
                    }

                    if (finalBytes != null) {
                        partialData.put(mac, finalBytes);
                        // Reparsing the merged buffer delivers any frame the merge has completed.
                        handleReceivedData(partialData.get(mac), false, mac);
                    }
                } else {
                    partialData.remove(mac);
                }
            } else {
                // Bytes without the marker are accepted only as the continuation of a buffered
                // fragment; with nothing buffered they are logged and discarded.
                if (finalBytes != null) {
                    finalBytes = ByteUtils.concat(finalBytes, data);
                    partialData.put(mac, finalBytes);
                    handleReceivedData(partialData.get(mac), false, mac);
                } else {
                    LogUtils.logWarn("[Protocol]DataHandleHelper v1", "接收到未知指令--设备" + " " + ""
                            + " mac= " + CommonUtils.convertMac(mac));
                }
            }
        } else {
            if (data[0] == (byte) 0x5A) {
                LinkLayer.LinkFrameParser linkParser = LinkLayer.parseLinkFrames(data);
                dispatchLinkDataList(linkParser.linkFrames, mac);
                byte[] leftData = linkParser.leftData;
                // A tail cut off after complete frames replaces the buffer, and no leftover clears it.
                // When the parser keeps the whole input, the buffer already holds exactly those bytes.
                if (leftData == null) {
                    partialData.remove(mac);
                } else if (data != leftData) {
                    partialData.put(mac, leftData);
                }
            } else {
                LogUtils.logWarn("[Protocol]DataHandleHelper v1", "接收到未知指令--再处理" + "" + "  mac= " + CommonUtils.convertMac(mac));
            }
        }
    }

    /**
     * Per-MAC bytes of an unfinished link frame, read and written only inside handleReceivedData.
     */
    private Map<String, byte[]> partialData = new HashMap<>();


    /**
     * Returns null when the MAC has no channel; otherwise the channel's frame size decides whether
     * LinkLayer splits the payload into segments.
     */
    synchronized HearingModel encodeData(byte[] data, String mac) {
        if (channels.get(mac) == null) {
            LogUtils.logError("[Protocol]DataHandleHelper v1", "channel is null");
            return null;
        }
        return linkLayer.encodeFrames(data, channels.get(mac).getFrameSize(), mac);
    }


    /**
     * Frames are handed over in the order they appeared in the chunk.
     */
    private void dispatchLinkDataList(List<byte[]> linkDataList, String mac) {
        for (byte[] linkData : linkDataList) {
            dispatchLinkData(linkData, mac);
        }
    }

    private void dispatchLinkData(byte[] linkData, String mac) {
        this.linkLayer.dealWithLinkData(linkData, mac);
    }


    /**
     * Clears only LinkLayer's segment reassembly state for the MAC. It does not lock this helper;
     * LinkLayer.clearFrameBuffer locks the LinkLayer itself.
     */
    void reset(String mac) {
        this.linkLayer.clearFrameBuffer(mac);
    }
}
