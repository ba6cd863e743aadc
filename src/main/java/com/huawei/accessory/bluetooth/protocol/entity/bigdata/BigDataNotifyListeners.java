/*
 * Two shared listeners that only log what a headset reports. One writes the raw capability payload
 * as hex; the other parses the statistics through MbbProtocolCodec into a HeadphonesBigDataInfo
 * and logs its toString. Neither keeps any state, so one instance can serve every channel it is
 * registered on.
 */
package com.huawei.accessory.bluetooth.protocol.entity.bigdata;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.utils.LogUtils;

/**
 * The two listeners MbbProtocolApi registers on every channel for the headset's usage
 * statistics: one records the capability report, the other the statistic values.
 */
public final class BigDataNotifyListeners {
    private static final String TAG = "BigDataNotifyListeners";

    public static final MessageListener CAPABILITY_LISTENER = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage message) {
            LogUtils.logDebug(TAG, "capability report from " + message + ": "
                    + ByteUtils.toHexString(message.getAppData()));
        }
    };

    public static final MessageListener VALUE_LISTENER = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage message) {
            // Passes the whole app data, service and command ids included, because the codec's
            // parsers skip those two bytes themselves.
            HeadphonesBigDataInfo info = MbbProtocolCodec.parseHeadphonesBigData(message.getAppData());
            LogUtils.logDebug(TAG, "statistics of " + message + ": " + info);
        }
    };

    private BigDataNotifyListeners() {
    }
}
