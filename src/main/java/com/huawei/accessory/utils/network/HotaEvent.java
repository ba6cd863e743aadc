/*
 * Asks the HOTA server whether a newer OTA package exists for a device, by building a
 * HotaCheckRequest against the server URL plus the check action. checkUpdate passes the caller's
 * OkHttp Callback through, while sendEvent sends the same request with a CheckCallback that only
 * closes the response body and ignores failures. One shared instance is handed out through
 * getInstance.
 */
package com.huawei.accessory.utils.network;

import com.huawei.accessory.AccessoryApp;
import com.huawei.accessory.protocol.mbb.BtInformation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HotaEvent {
    /**
     * Read once during class initialization, so AccessoryApp.getInstance() must already return a
     * usable app the first time HotaEvent is touched.
     */
    private static final String url = AccessoryApp.getInstance().getHotaServerUrl();

    private static final String CHECKACTION = "check.action";

    private static final String UPDATEACTION = "UpdateReport.action";

    /**
     * The JVM initializes the holder class only on its first use in getInstance, so the instance
     * is created lazily and exactly once.
     */
    static class InstanceHolder {
        static HotaEvent instance = new HotaEvent();
    }

    public static HotaEvent getInstance() {
        return InstanceHolder.instance;
    }

    private HotaEvent() {
    }

    public void checkUpdate(String sn, String deviceVersion, String otaPackageName, Callback callback) {
        HotaCheckRequest.create().reqUrl(url + CHECKACTION)
        .deviceSn(sn).deviceVersion(deviceVersion)
        .otaPackageName(otaPackageName).req(callback).checkVersion();
    }

    /**
     * Fire-and-forget form of checkUpdate: the caller gets no result, because CheckCallback
     * discards the reply.
     */
    public void sendEvent(String sn, String deviceVersion, String otaPackageName) {
        HotaCheckRequest.create().reqUrl(url + CHECKACTION)
             .deviceSn(sn)
             .deviceVersion(deviceVersion)
             .otaPackageName(otaPackageName)
             .req(new CheckCallback(sn, deviceVersion, otaPackageName))
             .checkVersion();
    }

    public class CheckCallback implements Callback {
        String sn;

        String deviceVersion;

        String otaPackName;

        public BtInformation info;

        /**
         * CheckCallback
         *
         * @param sn sn
         * @param deviceVersion deviceVersion
         * @param otaPackName otaPackName
         */
        public CheckCallback(String sn, String deviceVersion, String otaPackName) {
            this.sn = sn;
            this.deviceVersion = deviceVersion;
            this.otaPackName = otaPackName;
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Closing the body hands the connection back to OkHttp even though the reply is never
            // read.
            response.body().close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
        }
    }
}
