package com.huawei.accessory.bluetooth.channel;

/**
 * Receives the byte chunks a BluetoothChannel read, for the protocol layer to frame.
 */
public interface ReceiveListener {
    void onReceive(byte[] data, String mac);
}
