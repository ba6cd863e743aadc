/*
 * Collects analytics events about the connected accessory and sends them through a HiAnalytics
 * instance, plus one direct HTTP report for update results. init must run first: it builds the
 * shared analytics instance, captures the app context and sets up a per-day event counter in
 * preferences. Until then, onEvent and onReport do nothing. The report methods read device data
 * from DeviceInfoManager and mask serial numbers with maskDeviceId. Each fills a bean and sends it
 * either as JSON inside a 'param' field or as a flat map through reportBigdata, which adds common
 * phone and session fields and enforces the daily cap. Events are dropped when DeviceInfoManager
 * reports notifications disabled, because onEvent and onReport check it; reportHotaUpdate skips
 * that check and posts with OkHttp on a worker thread.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.bean.BaseOtaDot;
import com.huawei.accessory.base.bean.DeviceBigdataBean;
import com.huawei.accessory.base.bean.DeviceBigdateCommonInfoBean;
import com.huawei.accessory.base.bean.DeviceStatisticBean;
import com.huawei.accessory.base.bean.MgtEcologicaldevRstBean;
import com.huawei.accessory.base.bean.UploadFirmwareInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.network.HOTAUpdateLog;
import com.huawei.accessory.utils.network.HOTAUpdateReport;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.hianalytics.HiAnalyticsConfig;
import com.huawei.hianalytics.HiAnalyticsInstance;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class HiAnalyticsUtils {
    private static final String TAG = "HiAnalyticsUtils";
    /**
     * Null until init succeeds; onEvent and onReport skip their calls while it is null.
     */
    private static HiAnalyticsInstance analytics;
    private static Boolean isEnable = true;
    /**
     * Set only after the analytics instance is built, so a call to init that returns early at the
     * context or area check can be retried later.
     */
    private static Boolean isInit = false;
    private static HOTAUpdateReport mHOTAUpdateReport;
    private static HOTAUpdateLog mHOTAUpdateLog;
    /**
     * Captured by init; maskDeviceId, reportFirmwareInfo and reportOtaDot read it, so they rely on
     * init having run.
     */
    private static Context appContext;
    /**
     * Shared Gson, created lazily by the three methods that parse the device JSON.
     */
    private static Gson gson;
    /**
     * Set through setVersionId and copied into each update report by reportHotaUpdate; stays null
     * until set.
     */
    private static String versionId;
    private static SharedPreferences sharedPreferences;
    /**
     * Loaded by init from the 'device_sn' preference, split at commas.
     */
    private static ArrayList deviceSnList = new ArrayList<>();

    public static void setVersionId(String versionID) {
        HiAnalyticsUtils.versionId = versionID;
    }

    /**
     * Sets up analytics once, using operation as the collection URL for both the operation and
     * maintenance configs. The checks run in order: enabled flag, app context present, area code
     * 'zh' or 'FOREIGNCLOUD', then the one-time guard.
     */
    public static void init(String operation) {
        if (!isEnable) {
            LogUtils.logDebug(TAG, "UnEnable");
            return;
        }

        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug(TAG, "context is null");
            return;
        }
        appContext = DeviceInfoManager.getInstance().getAppContext();

        String areaCode = CommonUtils.getCountryCode(appContext);
        //只有国内、国外用户才上报
        if (!"zh".equalsIgnoreCase(areaCode) && !"FOREIGNCLOUD".equalsIgnoreCase(areaCode)) {
            LogUtils.logInfo(TAG, "  !isNeedAreas  " + areaCode);
            return;
        }
        // A second call returns here, so the preference loading and daily limit setup below run
        // only on the first successful init.
        if (isInit) {
            LogUtils.logDebug(TAG, "has init");
            return;
        } else {
            HiAnalyticsConfig config = new HiAnalyticsConfig.Builder()
                    .setCollectUrl(operation)
                    .build();

            HiAnalyticsConfig configBack= new HiAnalyticsConfig.Builder()
                    .setCollectUrl(operation)
                    .build();

            analytics = new HiAnalyticsInstance.Builder(appContext)
                    .setOperConf(config).setMaintConf(configBack)
                    .create("smarthome_plugin");
            analytics.setAppid("com.huawei.smarthome");

            isInit = true;
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String sn = sharedPreferences.getString("device_sn", "");
        deviceSnList = parseSnList(sn);
        initDailyLimit();
        LogUtils.logInfo(TAG, "init");
    }

    /**
     * 初始化当天上报计数及每日上报上限
     */
    private static void initDailyLimit(){
        checkBiDate();
        SharedPreferenceUtils.put("bi_max_count", 10000);
    }


    /**
     * Passes the event straight to the analytics instance. reportBigdata uses flag 0 and the
     * param-style reports use flag 1. Returns quietly when notifications are off or init has not
     * built the instance.
     */
    public static void onEvent(int flag, final @NonNull String eventID, LinkedHashMap<String, String> linkedHashMap) {

        if (!isEnable) {
            LogUtils.logDebug(TAG, "UnEnable");
            return;
        }
        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }
        LogUtils.logDebug(TAG, "onEvent");
        if (analytics != null) {
            analytics.onEvent(flag, eventID, linkedHashMap);

        }

    }

    /**
     * Triggers the analytics instance's report for the given type; callers use it right after
     * onEvent when an event must go out at once.
     */
    public static void onReport(int eventId) {

        if (!isEnable) {
            LogUtils.logDebug(TAG, "UnEnable");
            return;
        }
        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }
        LogUtils.logDebug(TAG, "onReport");
        if (analytics != null) {
            analytics.onReport(eventId);
        }
    }

    /**
     * Wraps any object as JSON under 'param', with a 17-digit timestamp down to the millisecond in
     * 'happentime' and an empty requestid. Sends it with flag 1, then calls onReport(1) at once.
     */
    public static void reportEventObject(Object object) {
        LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();
        eventMap.put("eventid", "943937889");
        eventMap.put("requestid", "");
        eventMap.put("happentime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        eventMap.put("param", new Gson().toJson(object));
        onEvent(1, "943937889", eventMap);
        onReport(1);
    }

    /**
     * 大数据公共上报入口
     *
     * @param hashMap 需要上报的值
     * @param eventId 事件ID
     * @param reportImmediately 是否需要立即上报
     */
    public static void reportBigdata(LinkedHashMap<String, String> hashMap, String eventId, boolean reportImmediately) {
        DeviceBigdateCommonInfoBean commonInfo = buildCommonInfo();
        //把commonInfo的字段添加到hashMap中
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // Common fields go in first, so keys in hashMap with the same name replace them.
        data.putAll(commonInfo.setMap());
        data.putAll(hashMap);

        //设置上报条数
        if ("key_mgt_ecologicaldev_rst".equals(eventId)
            || "key_device_statistic".equals(eventId)) {
            int todayCount = SharedPreferenceUtils.get("bi_today_count", 0);
            int limitCount = SharedPreferenceUtils.get("bi_max_count", 0);
            // Sending stops once the stored count reaches the limit. With the limit
            // of 10000, stored counts 0 through 9999 still send, so up to 10000 events go out per
            // day. A missing limit reads as 0, which allows none.
            if (todayCount >= limitCount) {
                LogUtils.logDebug(TAG, "已超出当天上报条数：" + SharedPreferenceUtils.get(
                        "bi_max_count", 0) + " 限制，停止上报；");
                return;
            }
            // The count is saved before the event reaches onEvent, so an event that onEvent then
            // drops (notifications off, no instance) still uses up quota.
            todayCount = todayCount + 1;
            SharedPreferenceUtils.put("bi_today_count", todayCount);
            LogUtils.logDebug(TAG, "今天上报的条数为：" + todayCount);
        }

        onEvent(0, eventId, data);
        // When false, no onReport call is made here; sending is left to the analytics instance or
        // to a later onReport(0).
        if (reportImmediately) {
            onReport(0);
        }
    }

    //大数据上报公共信息
    private static DeviceBigdateCommonInfoBean buildCommonInfo() {
        DeviceBigdateCommonInfoBean bean = new DeviceBigdateCommonInfoBean();
        System.currentTimeMillis();
        SystemClock.elapsedRealtime();
        bean.setAppSessionId(generateAppSessionId());
        bean.setPhoneManufacturer(Build.MANUFACTURER);
        bean.setPhoneOSVer(Build.VERSION.RELEASE);
        bean.setPhoneLanguage(LanguageUtil.getLanguage());
        DisplayMetrics dm = DeviceInfoManager.getInstance().getAppContext().getResources().getDisplayMetrics();
        bean.setAppResolution(dm.widthPixels + "x" + dm.heightPixels);
        bean.setNetworkType(NetworkUtils.getNetworkType(DeviceInfoManager.getInstance().getAppContext()));
        bean.setUserId("");
        bean.setPhoneLocation("");
        bean.setAppEventResult("");
        bean.setReportTime(currentTimeString());
        Context context = DeviceInfoManager.getInstance().getAppContext();
        String appVersion = context == null ? "" : CommonUtils.getAppVersion();
        bean.setAppVer(appVersion);
        return bean;
    }

    //随机字符串
    private static String randomString(int len) {
        if (len <= 0) {
            return "";
        }
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(len);
        SecureRandom secureRandom = new SecureRandom();
        for (int i = 0; i < len; i++) {
            sb.append(letters.charAt(secureRandom.nextInt(letters.length())));
        }
        return sb.toString();
    }

    //当前时间 yyyyMMddHHmmss
    private static String currentTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * 16 random characters followed by the 14-digit time, 30 characters in all, so two ids made in
     * the same second still differ in the random part.
     */
    private static String generateAppSessionId() {
        StringBuilder sb = new StringBuilder();
        sb.append(randomString(16)).append(currentTimeString());
        return sb.toString();
    }

    /**
     * String字符串转ArrayList
     */
    private static ArrayList<String> parseSnList(String snList) {
        if (snList == null) {
            return new ArrayList<String>();
        }
        String[] as = snList.split(",");
        List<String> list = Arrays.asList(as);
        return new ArrayList<>(list);
    }

    //SN码加密处理
    private static String maskDeviceId(String deviceId) {
        String format = deviceId;
        // Example: 'AB12' is right-aligned after twelve spaces and the spaces become '0', giving
        // '000000000000AB12'. Any whitespace inside the id also becomes '0'.
        if (format.length() < 16) {
            // 如果设备id不满16位，补充“0”，加密使用；
            format = String.format(Locale.ROOT, "%16s", format).replaceAll("\\s", "0");
        } else if (format.length() > 16) {
            // Longer ids keep their last 16 characters, so a 20-character id drops its first 4.
            format = format.substring(format.length() - 16);
        }
        String deviceIdEncoder;
        String areaCode = CommonUtils.getCountryCode(appContext);
        if ("zh".equalsIgnoreCase(areaCode)) {
            deviceIdEncoder = DeviceIdEncoder.encodeDeviceId(format);
        } else {
            deviceIdEncoder = DeviceIdEncoder.encodeDeviceIdForeign(format);
        }
        // Characters 31 to 33 (zero-based) are replaced, so the length is unchanged: a
        // 40-character encoding becomes its first 31 characters, '***', then its last 6. Empty
        // encodings and those under 34 characters are replaced by a fixed 16-character
        // placeholder.
        if (TextUtils.isEmpty(deviceIdEncoder) || deviceIdEncoder.length() < 34) {
            deviceIdEncoder = "0000000000000000";
        } else {
            deviceIdEncoder = deviceIdEncoder.substring(0, 31) + "***" + deviceIdEncoder.substring(34);
        }
        return deviceIdEncoder;
    }

    /*
     * 上报当前固件版本——Hi打点
     * */
    public static void reportFirmwareInfo() {
        final String deviceMac = DeviceInfoManager.getInstance().getDeviceSn();
        final String deviceName = DeviceInfoManager.getInstance().getDeviceName();
        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(deviceName)) {
            LogUtils.logDebug(TAG, " uploadFirmwareInfo: 不上报打点");
            return;
        }
        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }
        UploadFirmwareInfo info = new UploadFirmwareInfo();
        info.setCurrdevfwv(DeviceInfoManager.getInstance().getFirmwareVersion(deviceMac));
        info.setDevid(maskDeviceId(deviceName));
        info.setDevnet("");
        info.setDevtypeid(String.valueOf(DeviceInfoManager.getInstance().getErrorCode()));
        info.setNetworktype(NetworkUtils.getNetworkType(appContext));

        LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();
        eventMap.put("eventid", "943904104");
        eventMap.put("requestid", "");
        eventMap.put("happentime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        eventMap.put("param", new Gson().toJson(info));
        onEvent(1, "943904104", eventMap);
        onReport(1);
    }

    /*
     * 上报OTA升级结果打点
     * */
    public static void reportOtaDot(String status, String msg) {
        final String deviceMac = DeviceInfoManager.getInstance().getDeviceSn();
        final String deviceName = DeviceInfoManager.getInstance().getDeviceName();
        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(deviceName)) {
            LogUtils.logDebug(TAG, " setOtaDot:  不上报打点");
            return;
        }
        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }
        LogUtils.logDebug(TAG, "BI 打点  resultCode == " + status + ":::::" + " msg ==" + msg);

        BaseOtaDot entity = new BaseOtaDot();
        entity.setFailedreason(status);
        long time = SharedPreferenceUtils.get("OTA_UPDATE_START_TIME", -1L);
        entity.setTimecost(System.currentTimeMillis() - time);
        entity.setUpdateresult(msg);
        entity.setCurrdevfwv(DeviceInfoManager.getInstance().getFirmwareVersion(deviceMac));
        entity.setDevid(maskDeviceId(deviceName));
        entity.setDevnet("");
        entity.setDevtypeid(String.valueOf(DeviceInfoManager.getInstance().getErrorCode()));
        entity.setNetworktype(NetworkUtils.getNetworkType(appContext));
        // getOtaInfo() is dereferenced directly, so the OTA info must be set before this runs.
        String targetVersion = DeviceInfoManager.getInstance().getOtaInfo().getTargetVersion();

        LogUtils.logDebug(TAG, "targetVersion == " + targetVersion);
        entity.setTargetdevfwv(targetVersion);
        reportEventObject(entity);
    }

    /*
     * HOTA升级结果上报
     */
    public static void reportHotaUpdate(String operateResult, String desc, String totalTime) {
        if (mHOTAUpdateLog == null) {
            mHOTAUpdateLog = new HOTAUpdateLog();
        }

        if (mHOTAUpdateReport == null) {
            mHOTAUpdateReport = new HOTAUpdateReport();
        }
        mHOTAUpdateReport.setOperateType(operateResult);
        String deviceId = DeviceInfoManager.getInstance().getDeviceSn();
        // Both the device ID and the UDID get the same uuid, looked up by the device SN.
        mHOTAUpdateLog.setDeviceID(DeviceInfoManager.getInstance().getDeviceUuid(deviceId));
        mHOTAUpdateLog.setUDID(DeviceInfoManager.getInstance().getDeviceUuid(deviceId));
        mHOTAUpdateLog.setClientversion(DeviceInfoManager.getInstance().getFirmwareVersion(deviceId));
        mHOTAUpdateLog.setAppid(DeviceInfoManager.getInstance().getAppContext().getPackageName());
        mHOTAUpdateLog.setDeviceName("Huawei" + DeviceInfoManager.getInstance().getDeviceAddress());
        mHOTAUpdateLog.setTotalTime(totalTime);
        mHOTAUpdateLog.setVersionID(versionId);
        mHOTAUpdateLog.setDescinfo(desc);
        mHOTAUpdateReport.setUpdateLog(mHOTAUpdateLog);

        // The JSON is built on the calling thread before the task is queued, so the worker sends
        // the values set by this call.
        final JSONObject json = mHOTAUpdateReport.toJson();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logDebug(TAG, "HOTA 打点上报失败");
                LogUtils.logDebug(TAG, "error == " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.logDebug(TAG, "HOTA 打点上报成功");
                // Closing the body releases the connection; the response content is never read.
                response.body().close();
            }
        };

        // The report goes to the update server, next to its check action (as in HotaEvent).
        final String url = DeviceInfoManager.getInstance().getHonorOtaUrl() + "UpdateReport.action";
        // The request runs on a ThreadUtils worker, and the callback only logs the outcome.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtils.getInstance().sendHotaCheckVersionRequest(json, url, callback);

            }
        });

    }

    /**
     * 设备活跃统计上报
     *
     * @param keyEntrance 设备关键描述信息
     * @param startTime 连接时间
     * @param page 点击或进入页面
     */
    public static void reportDeviceStatistic(String keyEntrance, long startTime, String page) {

        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }

        //是否能够获取到设备信息
        String deviceMac = DeviceInfoManager.getInstance().getDeviceSn();
        if (deviceMac == null) {
            return;
        }
        String deviceJson = DeviceInfoManager.getInstance().getCustomProperty(deviceMac);
        if (deviceJson == null || "".equals(deviceJson)) {
            return;
        }

        //json转对象
        if (gson == null) {
            gson = new Gson();
        }
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = gson.fromJson(deviceJson, DeviceInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (deviceInfo == null || deviceInfo.getDeviceSn() == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        String connectStartTime = CommonUtils.formatTime(startTime);
        String connectEndTime = CommonUtils.formatTime(endTime);
        String deviceProductId = DeviceInfoManager.getInstance().getProductId();
        DeviceStatisticBean entity = new DeviceStatisticBean();
        // The raw SN from the JSON feeds both the masked SN and the numeric SN code.
        entity.setDeviceSn(maskDeviceId(deviceInfo.getDeviceSn()));
        entity.setDeviceSnCode(DeviceIdEncoder.computeSnCode(deviceInfo.getDeviceSn()) + "");
        entity.setKeyEntrance(keyEntrance);
        entity.setStartTime(connectStartTime);
        entity.setEndTime(connectEndTime);
        entity.setDeviceProductId(deviceProductId);
        // Duration in milliseconds from startTime to now; a startTime 5000 ms ago gives 5000.
        entity.setDuration(endTime - startTime);
        entity.setDeviceModel(deviceInfo.getDeviceModel());
        entity.setPage(page);
        reportBigdata(entity.setMap(), "key_device_statistic", false);
    }


    /**
     * 上报生态测试数据
     */
    public static void reportMgtEcologicalDev(String keyEntrance, String serviceDataMapList) {

        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }

        //是否能够获取到设备信息
        String deviceMac = DeviceInfoManager.getInstance().getDeviceSn();
        if (deviceMac == null) {
            return;
        }
        String deviceJson = DeviceInfoManager.getInstance().getCustomProperty(deviceMac);
        if (deviceJson == null || "".equals(deviceJson)) {
            return;
        }

        if (gson == null) {
            gson = new Gson();
        }
        //json转对象
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = gson.fromJson(deviceJson, DeviceInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (deviceInfo == null || deviceInfo.getDeviceSn() == null) {
            return;
        }

        String deviceProductId = DeviceInfoManager.getInstance().getProductId();
        MgtEcologicaldevRstBean bean = new MgtEcologicaldevRstBean();
        bean.setKeyEntrance(keyEntrance);
        bean.setDeviceSnCode(DeviceIdEncoder.computeSnCode(deviceInfo.getDeviceSn()) + "");
        bean.setDeviceHwv(deviceInfo.getDeviceVersion());
        bean.setDeviceSwv(deviceInfo.getDeviceSoftVersion());
        bean.setDeviceHiv("");
        bean.setDeviceProductId(deviceProductId);
        bean.setDeviceType(deviceInfo.getDeviceType() + "");
        bean.setDeviceSn(maskDeviceId(deviceInfo.getDeviceSn()));
        bean.setServiceDatamapList(serviceDataMapList);
        bean.setCauseCode("");
        bean.setFailDescription("");
        bean.setDuration(100);
        bean.setDeviceModel(deviceInfo.getDeviceModel());
        reportBigdata(bean.setMap(), "key_mgt_ecologicaldev_rst", false);
    }

    /**
     * 上报智能设备的大数据统计信息
     */
    public static void reportDeviceBigdata(String uploadBigdata) {

        if (!DeviceInfoManager.getInstance().isNotificationEnabled()) {
            LogUtils.logInfo(TAG, "不上报打点-userPlanSwitch = false");
            return;
        }
        //是否能够获取到设备信息
        String deviceMac = DeviceInfoManager.getInstance().getDeviceSn();
        if (deviceMac == null) {
            return;
        }
        String deviceJson = DeviceInfoManager.getInstance().getCustomProperty(deviceMac);
        if (deviceJson == null || "".equals(deviceJson)) {
            return;
        }


        if (gson == null) {
            gson = new Gson();
        }
        //json转对象
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = gson.fromJson(deviceJson, DeviceInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (deviceInfo == null || deviceInfo.getDeviceSn() == null) {
            return;
        }

        String deviceProductId = DeviceInfoManager.getInstance().getProductId();
        DeviceBigdataBean bean = new DeviceBigdataBean();
        bean.setDeviceSnCode(DeviceIdEncoder.computeSnCode(deviceInfo.getDeviceSn()) + "");
        bean.setDeviceHwv(deviceInfo.getDeviceVersion());
        bean.setDeviceSwv(deviceInfo.getDeviceSoftVersion());
        bean.setDeviceHiv("");
        bean.setDeviceProductId(deviceProductId);
        bean.setDeviceType(deviceInfo.getDeviceType() + "");
        bean.setDeviceSn(maskDeviceId(deviceInfo.getDeviceSn()));
        bean.setUploadBigdata(uploadBigdata);
        bean.setCauseCode("");
        bean.setFailDescription("");
        bean.setDuration(100);
        bean.setDeviceModel(deviceInfo.getDeviceModel());
        reportBigdata(bean.setMap(), "key_smartaccessory_upload", true);
    }

    /**
     * Compares today's yyyyMMdd string with the stored one. On any difference, including the empty
     * value before the first run, it stores today and resets the count to 0. The same date leaves
     * the count alone.
     */
    private static void checkBiDate(){
        String savedDate = SharedPreferenceUtils.get("bi_date", "");
        String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        LogUtils.logDebug(TAG, "initBiDateAndCount oldDate = " + savedDate + ";today = " + currentDate);
        if (!currentDate.equals(savedDate)) {
            SharedPreferenceUtils.put("bi_date", currentDate);
            SharedPreferenceUtils.put("bi_today_count", 0);
        }
    }
}
