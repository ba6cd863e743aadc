package com.huawei.accessory.bluetooth.channel;

/**
 * A device data channel (SPP socket) in its own terms: payload and packet sizes, write, one data
 * listener. Seen as a BluetoothChannel, its frame size is the payload size (MFS), its packet size
 * the packet size (MTU), sendData is write and close drops the listener.
 */
public interface DataChannel extends BluetoothChannel {
    int getMaxPayloadSize();

    int getMaxPacketSize();

    boolean write(byte[] data);

    void setListener(DataListener listener);

    void clearListener();

    @Override
    boolean isConnected();

    default int getMfs() {
        return getMaxPayloadSize();
    }

    default int getMtu() {
        return getMaxPacketSize();
    }

    default boolean isSppConnected() {
        return isConnected();
    }

    @Override
    default int getPacketSize() {
        return getMaxPacketSize();
    }

    @Override
    default int getFrameSize() {
        return getMaxPayloadSize();
    }

    @Override
    default boolean sendData(byte[] data) {
        return write(data);
    }

    @Override
    default void setReceiveListener(final ReceiveListener listener) {
        if (listener == null) {
            clearListener();
            return;
        }
        setListener(listener::onReceive);
    }

    @Override
    default void close() {
        clearListener();
    }
}
