/*
 * Builder for a version-check request: create returns a fresh instance, chained setters record the
 * URL, device serial, version, package name and callback, and checkVersion builds a
 * HOTAVersionCheckRules object, wraps its JSON under a rules key and hands it to OkhttpUtils on a
 * ThreadUtils worker. checkVersion does nothing when no callback was set.
 */
package com.huawei.accessory.utils.network;

import com.huawei.accessory.utils.thread.ThreadUtils;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class HotaCheckRequest {

    private static final String TAG = HotaCheckRequest.class.getSimpleName();
    private static final String NEW_HOTAFIRM_PARAM = "smarthome";
    private static final String DEVICE_NAME = "Huawei";
    private static final String DEVICE_PACKAGE_NAME = "com.huawei.";
    private static final String PACKAGE_TYPE = "full";

    private Callback callback;
    private String deviceVersion;
    private String otaPackageName;
    private String reqUrl;
    private String deviceSn;

    public static HotaCheckRequest create() {
        return new HotaCheckRequest();
    }

    public void checkVersion() {
        if (callback == null) {
            return;
        }

        HOTAVersionCheckRules rules = new HOTAVersionCheckRules();
        // A null otaPackageName is concatenated as the text null into both the device name and the
        // package name.
        rules.setDeviceName(DEVICE_NAME + otaPackageName);
        rules.setPackageName(DEVICE_PACKAGE_NAME+ otaPackageName);

        rules.setDeviceId(deviceSn);
        rules.setPackageType(PACKAGE_TYPE);
        // The same version string fills both PackageVersionCode and FirmWare.
        rules.setPackageVersionCode(deviceVersion);
        rules.setFirmware(deviceVersion);
        rules.setOS(NEW_HOTAFIRM_PARAM);
        final JSONObject js = rules.toJson();
        final JSONObject body = new JSONObject();
        try {
            body.put("rules", js);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // reqUrl and callback are fields read when the task runs, so setters called after
        // checkVersion can still change what is sent.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtils.getInstance().sendHotaCheckVersionRequest(body, reqUrl, callback);
            }
        });
    }

    public HotaCheckRequest reqUrl(String url) {
        this.reqUrl = url;
        return this;
    }

    public HotaCheckRequest deviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public HotaCheckRequest deviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    public HotaCheckRequest otaPackageName(String otaPackageName) {
        this.otaPackageName = otaPackageName;
        return this;
    }

    public HotaCheckRequest req(Callback callback) {
        this.callback = callback;
        return this;
    }
}
