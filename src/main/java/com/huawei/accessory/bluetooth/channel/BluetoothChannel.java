package com.huawei.accessory.bluetooth.channel;

/**
 * A byte link to one device as the protocol layer (DataHandleHelper) uses it.
 */
public interface BluetoothChannel {
    /**
     * Largest chunk one sendData call takes.
     */
    int getPacketSize();

    /**
     * Largest link frame; longer payloads are split into several frames.
     */
    int getFrameSize();

    boolean isConnected();

    boolean sendData(byte[] data);

    void setReceiveListener(ReceiveListener listener);

    /**
     * The protocol layer is done with this channel; it stops delivering data.
     */
    void close();
}
