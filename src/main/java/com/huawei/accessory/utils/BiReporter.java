/*
 * Records analytics events for page navigation and for collected service data, and sends them
 * through HiAnalyticsUtils. reportPageEntry maps an activity class name to a pair of page keys,
 * and getCurrentPageKey derives the key of the last activity. reportElapsedData triggers a
 * periodic report, throttled by a timestamp kept in SharedPreferenceUtils. Service entries are
 * kept as concatenated JSON objects in one static string, mirrored to preferences under the device
 * serial plus "BIG_DATA". flushServiceData sends that string as a JSON array and then clears it,
 * so it needs setServiceDateList to have run first to make the string non-null.
 */
package com.huawei.accessory.utils;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;

/**
 * The purpose of the BIReportUtils it save a data,then auto report data
 *
 */
public class BiReporter {
    /**
     * Holds back-to-back JSON objects with no separators, such as {"a":"1"}{"b":"2"};
     * flushServiceData turns this into an array, and clearServiceDateData resets it to "" rather
     * than null.
     */
    private static String serviceDateList;

    /**
     * The page will enter, send the BI data
     *
     * @param className Page name
     * @param jumpTime jump time
     */
    public static void reportPageEntry(String className, long jumpTime) {
        // Null and empty names are ignored, so nothing is reported or logged.
        if (TextUtils.isEmpty(className)) {
            return;
        }
        // Branches are tested in order and the first match wins, with some using contains and
        // others exact equals; for example "ProDetailActivity" takes this branch. It is the only
        // branch whose first key comes from getCurrentPageKey() rather than a fixed key.
        if (className.contains("DetailActivity")) {
            HiAnalyticsUtils.reportDeviceStatistic(getCurrentPageKey(), jumpTime, "sa_home");
        } else if (className.contains("OtaCheckActivity")) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_update", jumpTime, "sa_check");
        } else if (className.contains("OtaUpdateActivity")) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_update");
        } else if ("ActiveNoiseCancellationActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_noise");
        } else if (className.contains("TouchSettingActivity")) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_shortcuts");
        } else if ("WalrusWearDetectionActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_wear");
        } else if ("NpsActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_survey");
        } else if ("BaseNoiseControlActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_noisecontrol");
        } else if ("MorningGreetingsActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_morning_greeting");
        } else if ("ShortAudioActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_short_audio");
        } else if ("QuickReminderActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_quick_reminder");
        } else if ("HelpActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_help");
        } else if ("SettingActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_item_page_settings");
        } else if ("QualityModeActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_sound_quality");
        } else if ("HDRecordingActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_hd_recording");
        } else if ("FittingDetectActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_fit_detection");
        } else if ("WearDetectionActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_wear_check");
        } else if ("FindMyDeviceActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_location_find");
        } else if ("DualConnectSettingActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_double_connect");
        } else if (className.contains("GestureGuidanceActivity")) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_home", jumpTime, "sa_understanding_gestures");
        } else if ("AutoUpdateSettingActivity".equals(className)) {
            HiAnalyticsUtils.reportDeviceStatistic("sa_update", jumpTime, "sa_ota_setting");
        } else {
            LogUtils.logInfo("BIReportUtils", "startBIReport() have not report");
        }
    }

    /**
     * Report Bi data periodically
     */
    public static void reportElapsedData() {
        // A value of -1 means no time has been stored yet.
        long saveTime = (long) SharedPreferenceUtils.get("psi_report_time", -1L);
        LogUtils.logDebug("BIReportUtils", "saveTime === " + saveTime);
        long nowTime = System.currentTimeMillis();
        LogUtils.logDebug("BIReportUtils", "nowTime === " + nowTime);
        // The first run only stores the current time and does not report. Later runs report once
        // enough time has passed: with a saved time T, a call at T+3,600,000 ms reports and stores
        // the new time, while a call at T+3,599,999 ms does nothing.
        if (saveTime != -1) {
            long durationMills = nowTime - saveTime;
            LogUtils.logDebug("BIReportUtils", " durationMills === " + durationMills);
            // report at most once an hour
            if (durationMills >= 3600000L) {
                LogUtils.logDebug("BIReportUtils", "start ReportData() ");
                HiAnalyticsUtils.onReport(0);
                // The stored time is reset only after a report, so calls that return early never
                // move the window forward.
                SharedPreferenceUtils.put("psi_report_time", nowTime);
            }
        } else {
            SharedPreferenceUtils.put("psi_report_time", nowTime);
        }
    }

    /**
     * Get the current page corresponding to the key value
     *
     * @return Return the current page corresponding to the key
     */
    public static String getCurrentPageKey() {
        String pageKey = "";
        // The key comes from the last activity name tracked by AccessoryActivityManager. The
        // result is "" when there is no name or when no branch matches.
        String simpleClassName = AccessoryActivityManager.getInstance().getLastActivityName();
        if (TextUtils.isEmpty(simpleClassName)) {
            return pageKey;
        }
        // The contains checks for the OTA pages come before the broader "DetailActivity" contains
        // check, so a name holding both substrings maps to the OTA key. Both "OtaCheckActivity"
        // and "AutoUpdateSettingActivity" map to "sa_check".
        if (simpleClassName.contains("OtaUpdateActivity")) {
            pageKey = "sa_update";
        } else if (simpleClassName.contains("OtaCheckActivity")) {
            pageKey = "sa_check";
        } else if ("ActiveNoiseCancellationActivity".equals(simpleClassName)) {
            pageKey = "sa_noise";
        } else if ("TouchSettingActivity".equals(simpleClassName)) {
            pageKey = "sa_shortcuts";
        } else if ("WalrusWearDetectionActivity".equals(simpleClassName)) {
            pageKey = "sa_wear";
        } else if ("NpsActivity".equals(simpleClassName)) {
            pageKey = "sa_survey";
        } else if ("MainActivity".equals(simpleClassName)) {
            pageKey = "control_center";
        } else if (simpleClassName.contains("DetailActivity")) {
            pageKey = "sa_home";
        } else if ("LongClickSetting".equals(simpleClassName)) {
            pageKey = "sa_touch&hold";
        } else if ("DoubleClickSetting".equals(simpleClassName)) {
            pageKey = "sa_double-tap";
        } else if ("AutoUpdateSettingActivity".equals(simpleClassName)) {
            pageKey = "sa_check";
        }
        return pageKey;
    }

    /**
     * Initialize the service data list
     *
     * @param initData  Initial data list
     */
    public static void setServiceDateList(String initData) {
        // This replaces any entries already in memory but does not write to preferences; the next
        // append persists the whole string.
        serviceDateList = initData;
    }

    /**
     * Append a key/value entry to the service data list and persist it
     *
     * @param dateKey Key
     * @param dateValue Value
     */
    public static void appendServiceDate(String dateKey, String dateValue) {
        LogUtils.logInfo("BIReportUtils", "  dateKey == " + dateKey + " dateValue == " + dateValue);
        // Each entry becomes a one-property JSON object, so Gson escapes the key and value.
        // Appending ("a","1") and then ("b","2") to "" gives {"a":"1"}{"b":"2"}.
        JsonObject json = new JsonObject();
        json.addProperty(dateKey, dateValue);
        serviceDateList = serviceDateList + json.toString();
        // The whole accumulated string is rewritten to a key scoped to the current device serial
        // on every append.
        SharedPreferenceUtils.put(DeviceInfoManager.getInstance().getDeviceSn() + "BIG_DATA",
                serviceDateList);
        LogUtils.logInfo("BIReportUtils", "setServiceDateMap() serviceDateList" + serviceDateList);
    }

    /**
     * Records one operation (key and value) in the service data list, which flushServiceData
     * reports.
     *
     * @param dateKey Key
     * @param dateValue Value
     */
    public static void report(String dateKey, String dateValue) {
        appendServiceDate(dateKey, dateValue);
    }

    /**
     * Report error code
     *
     * @param errorCode error code
     */
    public static void reportErrorCode(String errorCode) {
        String errorDescription = "";
        // Only the four listed codes get a description, which is read from the app context's
        // string resources. Any other code is still appended with an empty description.
        if ("300304".equals(errorCode)) {
            errorDescription = DeviceInfoManager.getInstance().getAppContext().getString(R.string.headset_donot_in_box);
        } else if ("300305".equals(errorCode)) {
            errorDescription = DeviceInfoManager.getInstance().getAppContext().getString(R.string.tbd_high);
        } else if ("300306".equals(errorCode)) {
            errorDescription = DeviceInfoManager.getInstance().getAppContext().getString(R.string.fireware_download_timeout);
        } else if ("300401".equals(errorCode)) {
            errorDescription = DeviceInfoManager.getInstance().getAppContext().getString(R.string.main_secondary_not_connected);
        }
        appendServiceDate(errorCode, errorDescription);
    }

    /**
     * Delete BI data
     */
    public static void clearServiceDateData() {
        LogUtils.logDebug("BIReportUtils", "  clearReportData()   ");
        // When the list is null nothing happens, including removal of the stored copy. Resetting
        // it to "" instead of null keeps later appends and flushes working.
        if (serviceDateList != null) {
            serviceDateList = "";
            SharedPreferenceUtils.remove(DeviceInfoManager.getInstance().getDeviceSn() + "BIG_DATA");
        }
    }

    /**
     * Report the collected service data
     */
    public static void flushServiceData() {
        // Adding a separator between adjacent objects and wrapping the result in brackets turns
        // {"a":"1"}{"b":"2"} into [{"a":"1"}, {"b":"2"}]; an empty list is sent as "[]".
        String replaceString = serviceDateList.replace("}{", "}, {");
        String errorData = "[" + replaceString + "]";

        LogUtils.logDebug("BIReportUtils", "  data   " + errorData);

        HiAnalyticsUtils.reportMgtEcologicalDev(getCurrentPageKey(), errorData);
        // Clearing comes after the send, so entries appended during the call are lost along with
        // the ones already sent.
        clearServiceDateData();
    }
}
