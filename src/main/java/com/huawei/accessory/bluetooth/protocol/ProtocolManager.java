package com.huawei.accessory.bluetooth.protocol;

/**
 * Tells the protocol layer about link events of the channels.
 */
public class ProtocolManager {
    private static final ProtocolManager INSTANCE = new ProtocolManager();

    private ProtocolManager() {
    }

    public static ProtocolManager getInstance() {
        return INSTANCE;
    }

    /**
     * The device's link is gone: half-received frames are dropped and pending requests fail.
     */
    public void onDeviceDisconnected(String mac) {
        MbbProtocolApi.getInstance().disconnect(mac);
    }
}
