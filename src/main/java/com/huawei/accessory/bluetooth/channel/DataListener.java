package com.huawei.accessory.bluetooth.channel;

/**
 * Receives the bytes a data channel read from its device.
 */
public interface DataListener {
    void onDataReceived(byte[] data, String mac);
}
