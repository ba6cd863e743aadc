/*
 * Builder for an update report: setters record version, URL, target version, operation type, error
 * text, duration, serial number and package name, and startHotaUpdateReport copies them into a
 * HOTAUpdateLog inside a HOTAUpdateReport and posts the resulting JSON through OkhttpUtils. Fields
 * copied straight across are omitted from the JSON when unset, since both beans skip nulls.
 */
package com.huawei.accessory.utils.network;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import okhttp3.Callback;

import org.json.JSONObject;

public class HotaReportRequest {
    private static final String TAG = HotaReportRequest.class.getSimpleName();
    private Callback callback;
    private String deviceVersion;//客户端安装的版本
    private String url;
    private String versionId;//目标版本
    private String opertateType;//操作类型
    private String descInfo;//错误信息
    private String totalTime;//总共用时
    private String sn;//sn号

    private String otaPackageName;

    public static HotaReportRequest create() {
        return new HotaReportRequest();
    }

    public HotaReportRequest reqCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public HotaReportRequest deviceVersion(String version) {
        this.deviceVersion = version;
        return this;
    }

    public HotaReportRequest reqUrl(String url) {
        this.url = url;
        return this;
    }

    public HotaReportRequest versionId(String versionId) {
        this.versionId = versionId;
        return this;
    }

    public HotaReportRequest opertateType(String opertate) {
        this.opertateType = opertate;
        return this;
    }

    public HotaReportRequest descInfo(String descInfo) {
        this.descInfo = descInfo;
        return this;
    }

    public HotaReportRequest totalTime(String totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    public HotaReportRequest sn(String sn) {
        this.sn = sn;
        return this;
    }

    public HotaReportRequest otaPackageName(String otaPackageName) {
        this.otaPackageName = otaPackageName;
        return this;
    }

    public void startHotaUpdateReport() {
        HOTAUpdateLog hotaUpdateLog = new HOTAUpdateLog();
        HOTAUpdateReport hotaUpdateReport = new HOTAUpdateReport();
        hotaUpdateReport.setOperateType(opertateType);
        hotaUpdateLog.setDeviceID("ABC01234567890DEF");//固定值
        // The serial number is passed through DeviceIdEncoder before being sent as udid; the raw
        // serial is not included in the report.
        hotaUpdateLog.setUDID(DeviceIdEncoder.encode(sn));
        hotaUpdateLog.setClientversion(deviceVersion);
        // Requires DeviceInfoManager to hold an application context; the report's appid is the
        // host app's package name.
        hotaUpdateLog.setAppid(DeviceInfoManager.getInstance().getAppContext().getPackageName());
        // Only the device name is derived from otaPackageName here; unlike HotaCheckRequest, no
        // package name is built from it.
        hotaUpdateLog.setDeviceName("Huawei" + otaPackageName);
        hotaUpdateLog.setTotalTime(totalTime);
        hotaUpdateLog.setVersionID(versionId);
        hotaUpdateLog.setDescinfo(descInfo);
        hotaUpdateReport.setUpdateLog(hotaUpdateLog);
        final JSONObject obj = hotaUpdateReport.toJson();
        // Called directly on the caller's thread, unlike HotaCheckRequest, which hands the same
        // OkhttpUtils call to ThreadUtils.
        OkhttpUtils.getInstance().sendHotaCheckVersionRequest(obj, url, callback);
    }
}
