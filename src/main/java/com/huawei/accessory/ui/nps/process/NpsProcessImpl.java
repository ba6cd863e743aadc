/*
 * Runs the NPS survey fetch for one device as a chain of asynchronous steps. startNps loads or
 * creates the per-device cached NpsDataBean. requestCountry then resolves the survey server
 * address at most once per local calendar day, and requestIntervals fetches the day ranges unless
 * the cached ones are seven days old or less. processIntervals and matchInterval pick the range
 * that holds the days since activation, and requestSurvey hands a cached or freshly fetched survey
 * to the NpsCacheListener. Each step is called from the previous step's callback, so startNps must
 * run first to fill context, dataBean and the callbacks; state passes between steps through the
 * fields and dataBean, which saveData writes to CacheManager.
 */
package com.huawei.accessory.ui.nps.process;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.selfservice.common.JsonUtils;
import com.huawei.accessory.base.bean.NpsIntervalsBean;
import com.huawei.accessory.base.bean.NpsIntervalsResponseBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.ui.nps.callback.NpsCacheListener;
import com.huawei.accessory.ui.nps.callback.NpsErrorCallback;
import com.huawei.accessory.ui.nps.callback.NpsResultCallback;
import com.huawei.accessory.ui.nps.bean.NpsBean;
import com.huawei.accessory.ui.nps.bean.NpsCountryBean;
import com.huawei.accessory.ui.nps.bean.NpsCountryResponseBean;
import com.huawei.accessory.ui.nps.bean.NpsDataBean;
import com.huawei.accessory.ui.nps.bean.NpsRequestBean;
import com.huawei.accessory.utils.AppUtils;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.DateUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.cache.CacheManager;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * 问卷调查数据获取流程
 */
public class NpsProcessImpl implements NpsProcess {
    private final String tag = "AudioAccessoryNpsProcess";
    private String deviceSn = "";
    private String softVersion = "";
    private String deviceModel = "";
    /**
     * Parsed start and end day strings for each batch entry, in batch order; matchInterval clears
     * and refills it on every call and indexes it in step with the raw entries.
     */
    private List<String[]> intervals = new ArrayList<>();
    private Context context;
    private NpsDataBean dataBean;
    private NpsErrorCallback errorCallback;
    private NpsCacheListener cacheListener;
    /**
     * Base URL for the interval and survey requests, taken from the country response or, on the
     * same day, from dataBean's cached value; when it is empty, those requests return without
     * sending anything.
     */
    private String serverAddress;

    @Override
    public void startNps(DeviceInfo device, Context context, NpsCacheListener cacheListener,
            NpsErrorCallback errorCallback) {
        // A false result means a null argument; reportError then receives the possibly null
        // errorCallback and does nothing when it is null.
        if (!initData(device, context, errorCallback)) {
            reportError(errorCallback, "startNps init fail");
            return;
        }
        this.cacheListener = cacheListener;
        requestCountry();
    }

    private Boolean initData(DeviceInfo device, Context context, NpsErrorCallback errorCallback) {
        if (context == null || device == null || errorCallback == null) {
            return false;
        }

        this.context = context;
        deviceSn = device.getDeviceSn();
        softVersion = device.getDeviceSoftVersion();
        deviceModel = device.getDeviceModel();
        this.errorCallback = errorCallback;
        // 获取缓存数据
        dataBean = CacheManager.get(deviceSn, NpsDataBean.class, context);
        if (dataBean == null) {
            dataBean = new NpsDataBean(deviceSn, parseActivateTime());
            saveData(dataBean);
        }

        return true;
    }

    // 解析激活时间
    private long parseActivateTime() {
        // Reads the first-time value for DeviceInfoManager's current device serial, not for the
        // device passed to startNps; an empty value gives an activation time of 0.
        String npsFirstTime = DeviceInfoManager.getInstance().getNpsFirstTime(
                DeviceInfoManager.getInstance().getDeviceSn());
        if (TextUtils.isEmpty(npsFirstTime)) {
            return 0;
        }
        return DateUtils.parseDateTime(npsFirstTime);
    }

    /**
     * 保存简单pojo对象
     *
     * @param model 简单pojo对象
     */
    public void saveData(NpsDataBean model) {
        // Writes the whole bean under deviceSn as set by initData; the steps that change dataBean
        // call this to persist it.
        CacheManager.put(deviceSn, model, context);
    }

    // 每天一次
    private Boolean shouldRequestCountry() {
        String requestCountryDate = dataBean.getRequestCountryDate();
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = requestCountryDate == null ? "" : requestCountryDate;
        // A stored day that differs from today's yyyyMMdd, or an empty cached address, means a new
        // country request is needed.
        if (!date.equals(sdf.format(now)) || TextUtils.isEmpty(dataBean.getServerAddress())) {
            // Marks today as requested and clears the address before the request runs; these
            // changes stay in memory until a later saveData, and the address is filled again only
            // if the country call succeeds.
            dataBean.setRequestCountryDate(sdf.format(now));
            dataBean.setServerAddress(""); // 将缓存失效
            return true;
        }

        return false;
    }

    private void requestCountry() {
        if (shouldRequestCountry()) {
            NpsResultCallback<NpsCountryResponseBean> callback = new NpsResultCallback<NpsCountryResponseBean>() {
                @Override
                public void onSuccess(NpsCountryResponseBean npsCountryResponseBean) {
                    LogUtils.logInfo(tag, "requestCountryNps onSuccess ");
                    // A null body or missing country info stops the chain here without calling
                    // errorCallback.
                    if (npsCountryResponseBean == null || npsCountryResponseBean.getCountryInfo() == null) {
                        LogUtils.logInfo(tag, "npsCountryResponseBean  null");
                        return;
                    }
                    serverAddress = npsCountryResponseBean.getCountryInfo().getServerAddress();
                    LogUtils.logInfo(tag, "npsCountryResponseBean  serverAddress=" + serverAddress);
                    dataBean.setServerAddress(serverAddress);
                    requestIntervals();
                }

                @Override
                public void onFailure(int code, String message) {
                    reportError(errorCallback, "requestCountryNps onFailure:+" + message);
                }
            };
            getCountry(callback);
        } else {
            // Same-day path: the cached address is reused without a network call.
            serverAddress = dataBean.getServerAddress(); // 有缓存
            requestIntervals();
        }
    }

    // 7天1次,最后一位
    private void requestIntervals() {
        NpsIntervalsResponseBean bean = dataBean.getNpsIntervalsResponseBean();
        // Cached ranges are reused unless none exist or isIntervalExpired reports the last fetch
        // as too old; a successful fetch stores the response and its time, then saves before
        // processing.
        if (bean == null || isIntervalExpired()) {
            NpsResultCallback<NpsIntervalsResponseBean> callback = new NpsResultCallback<NpsIntervalsResponseBean>() {
                @Override
                public void onSuccess(NpsIntervalsResponseBean ret) {
                    dataBean.setNpsIntervalsResponseBean(ret);
                    dataBean.setQueryIntervalTime(new Date().getTime());
                    saveData(dataBean);
                    processIntervals(ret);
                }

                @Override
                public void onFailure(int code, String message) {
                    reportError(errorCallback, message);
                }
            };
            getIntervals(callback);
        } else {
            LogUtils.logInfo(tag, "npsIntervalsResponseBean catch");
            processIntervals(bean);
        }
    }

    private void processIntervals(NpsIntervalsResponseBean bean) {
        // An activation time of 0 makes the day difference below the number of local days since
        // the epoch.
        long activateTime = dataBean.getActivateTime(); // 激活时间
        long curDateTime = new Date().getTime(); // 当前时间

        // Days between now and activation, counted by local calendar date through dayDiff.
        long dfftime = dayDiff(curDateTime, activateTime); // 与激活时间相差多少天
        LogUtils.logInfo(tag, "activateTime: " + activateTime);
        LogUtils.logInfo(tag, "dfftime: " + dfftime);

        if (bean == null || bean.getResponseData() == null) {
            reportError(errorCallback, "param null");
            return;
        }
        String batch = bean.getResponseData().getBatch();
        LogUtils.logInfo(tag, "batch: " + batch);

        try {
            if (batch == null) {
                reportError(errorCallback, "batch null");
                return;
            }
            // responseData: "1:31-60;2:61-90"
            String[] tmpIntervals = batch.split(";");
            // split drops trailing empty strings, so a batch made only of semicolons gives length
            // 0; an empty batch instead gives one empty entry, which matchInterval rejects.
            if (tmpIntervals.length <= 0) {
                reportError(errorCallback, "tmpIntervals length <= 0");
                return;
            }
            matchInterval(tmpIntervals, dfftime);
        } catch (NumberFormatException e) {
            reportError(errorCallback, "NumberFormatException");
        }
    }

    // 确定时间间隔
    private void matchInterval(String[] tmpIntervals, long dfftime) {
        // The first loop requires exactly one colon in each entry and stores its range; the first
        // malformed entry reports an error and stops before any matching.
        intervals.clear();
        for (String tmpInterval : tmpIntervals) {
            if (tmpInterval.split(":").length != 2) {
                reportError(errorCallback, "tmpInterval.split().length != 2");
                return;
            }
            // An entry such as 1:31-60 stores the pair 31 and 60.
            intervals.add(tmpInterval.split(":")[1].split("-"));
        }

        // 查找相差天数所在的区间
        for (int i = 0; i < intervals.size(); ++i) {
            if (intervals.get(i).length != 2) {
                reportError(errorCallback, "intervals.get(i).length != 2");
                return;
            }
            String[] curPair = intervals.get(i); // 例如值为：31-60
            if (dfftime >= Integer.parseInt(curPair[0]) && dfftime <= Integer.parseInt(curPair[1])) {
                // 相差天数在间隔内
                int tmpIntervalsqueryTimes = Integer.parseInt(tmpIntervals[i].split(":")[0]); // 取冒号左边的值：1
                LogUtils.logInfo(tag, "tmpIntervalsqueryTimes: " + tmpIntervalsqueryTimes);
                LogUtils.logInfo(tag, "npsDataBeanqueryTime: " + dataBean.getQueryTimes());

                // The matched id is stored as queryTimes, which getSurvey sends as the times
                // field.
                dataBean.setQueryTimes(tmpIntervalsqueryTimes);
                saveData(dataBean);
                requestSurvey(tmpIntervalsqueryTimes); // 与已缓存的区间相同则直接使用缓存，否则请求问卷
                return;
            }
        }
    }

    /**
     * requestSurvey
     *
     * @param interval interval
     */
    public void requestSurvey(int interval) {
        // 获取问卷之前先判断是否已有缓存的问卷
        if (dataBean.getCurrentInterval() == interval) {
            // 存在已经缓存的问卷，直接回调
            LogUtils.logInfo(tag, "存在已经缓存的问卷");
            // currentInterval is set only after a successful survey fetch, so a match means the
            // cached survey belongs to this range and is handed over without a request.
            cacheListener.onDataReady(dataBean);
            return;
        }

        NpsResultCallback<NpsBean> callback = new NpsResultCallback<NpsBean>() {
            @Override
            public void onSuccess(NpsBean ret) {
                if (ret == null || ret.getResponseData() == null) {
                    reportError(errorCallback, "param null");
                    return;
                }
                // The range is recorded only once a valid survey has arrived, so a failed fetch is
                // retried on the next run.
                dataBean.setCurrentInterval(interval);
                dataBean.setNpsBean(ret);
                saveData(dataBean);
                cacheListener.onDataReady(dataBean);
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure is reported to both the error callback and the cache listener.
                errorCallback.onError(message);
                cacheListener.onCacheError(message);
            }
        };
        getSurvey(callback);
    }

    /**
     * query time 是否结束
     *
     * @return boolean
     */
    private Boolean isIntervalExpired() {
        // A queryIntervalTime of 0, as before any fetch, gives a difference of thousands of days
        // and so counts as expired.
        long queryIntervalTime = dataBean.getQueryIntervalTime();
        long curDateTime = new Date().getTime();
        long dfftime = dayDiff(curDateTime, queryIntervalTime);
        // Expired means eight or more local calendar days since the last fetch; a difference of
        // exactly seven days still uses the cache.
        return dfftime > 7;
    }

    /**
     * 获取国家信息
     *
     * @param callback callback
     */
    public void getCountry(NpsResultCallback<NpsCountryResponseBean> callback) {
        if (context == null) {
            reportError(errorCallback, "context null");
            return;
        }

        // 从grs获取url
        String grsUrl = DeviceInfoManager.getInstance().getAppId();
        postCountry(grsUrl, callback);
    }

    // POST请求获取国家信息
    private void postCountry(String grsurl, NpsResultCallback<NpsCountryResponseBean> callback) {
        String npsUrlToVisit = null;
        if (!TextUtils.isEmpty(grsurl)) {
            npsUrlToVisit = grsurl;
        } else {
            callback.onFailure(0, "grsurl isEmpty");
            return;
        }
        // 拼接完成的npsUrl
        npsUrlToVisit = npsUrlToVisit + "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/getCountryInfo/1";

        NpsCountryBean npsCountryBean = new NpsCountryBean();
        // The request body carries the country and language of the device's current locale.
        npsCountryBean.setCountryCode(context.getResources().getConfiguration().locale.getCountry());
        npsCountryBean.setLangCode(context.getResources().getConfiguration().locale.getLanguage());
        String requestJsonString = JsonUtils.getInstance().toJson(npsCountryBean);

        OkhttpUtils.getInstance().doPost(npsUrlToVisit, requestJsonString, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(Response response) {
                // A non-200 HTTP status fails the callback with the HTTP code and message.
                if (response.code() != 200) {
                    LogUtils.logInfo(tag, "response code ==" + response.code());
                    callback.onFailure(response.code(), response.message());
                    return;
                }
                // A missing body returns without calling the callback.
                if (response.body() == null) {
                    LogUtils.logInfo(tag, "Get Country onResult: response body is empty");
                    return;
                }

                try {
                    String postContent = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<NpsCountryResponseBean>() {}.getType();
                    NpsCountryResponseBean npsCountryResponseBean = gson.fromJson(postContent, type);
                    if (npsCountryResponseBean == null) {
                        callback.onFailure(response.code(), "Get country response data empty");
                        return;
                    }
                    int responseCode = npsCountryResponseBean.getResCode();
                    LogUtils.logInfo(tag, "ResCode =" + responseCode);
                    // The country service signals success with resCode 0 in the body, while the
                    // interval and survey services expect 200 there.
                    if (responseCode != 0) {
                        LogUtils.logInfo(tag, "Get country responseCode == " + responseCode);
                        callback.onFailure(response.code(), response.message());
                        return;
                    }
                    callback.onSuccess(npsCountryResponseBean);
                } catch (IOException e) {
                    LogUtils.logError(tag, "GSON/JSON error:" + e);
                } catch (JsonParseException e) {
                    LogUtils.logError(tag, "GSON/JSON error:" + e);
                    callback.onFailure(response.code(), "Get country response data invalid");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.logInfo(tag, "npsUrlOnSuccess onFailure");
                // Transport errors report code 0 with the exception message.
                callback.onFailure(0, e.getMessage());
            }
        });
    }

    /**
     * 获取interval
     *
     * @param callback callback
     */
    public void getIntervals(NpsResultCallback<NpsIntervalsResponseBean> callback) {
        NpsIntervalsBean npsIntervalsBean = new NpsIntervalsBean();
        npsIntervalsBean.setNpsId("26");
        // Only the last digit found in the serial is sent, as chosen by lastDigit.
        npsIntervalsBean.setSn(lastDigit(dataBean.getSn())); // 取末尾一位数
        Gson gson = new Gson();
        String requestJsonString = gson.toJson(npsIntervalsBean);

        String npsIntervalUrl = serverAddress;
        // Without a server address the method returns with no callback, so the chain stops here.
        if (TextUtils.isEmpty(npsIntervalUrl)) {
            LogUtils.logInfo(tag, "error npsIntervalUrl is empty");
            return;
        }
        String npsIntervalUrlToRequest = npsIntervalUrl + "/secured/CCPC/EN/ccpcnps/getIntervals/1";
        OkhttpUtils.getInstance().doPost(npsIntervalUrlToRequest, requestJsonString, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(Response response) {
                // A non-200 status, an empty or unparseable body or a body code other than 200
                // ends silently. Only transport errors and body-read failures reach the callback.
                if (response.code() != 200) {
                    LogUtils.logInfo(tag, "Get interval responseCode =" + response.code());
                    return;
                }
                if (response.body() == null) {
                    LogUtils.logInfo(tag, "Get intervals onResult: response body is empty");
                    return;
                }

                try {
                    String postContent = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<NpsIntervalsResponseBean>() {}.getType();
                    NpsIntervalsResponseBean npsIntervalsResponseBean = gson.fromJson(postContent, type);
                    if (npsIntervalsResponseBean == null) {
                        LogUtils.logInfo(tag, "Get intervals response data empty");
                        return;
                    }
                    int responseCode = npsIntervalsResponseBean.getResponseCode();
                    if (HttpURLConnection.HTTP_OK != responseCode) {
                        LogUtils.logInfo(tag, "Get intervals responseCode == " + responseCode);
                        return;
                    }
                    callback.onSuccess(npsIntervalsResponseBean);
                } catch (IOException e) {
                    LogUtils.logError(tag, "updateIntervals IOException");
                    onFailure(e);
                } catch (JsonParseException e) {
                    LogUtils.logError(tag, "updateIntervals JsonParseException");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.logInfo(tag, "Get Intervals onFailure" + e);
                callback.onFailure(0, "Get Intervals onFailure");
            }
        });
    }

    /**
     * 获取问卷内容
     *
     * @param callback callback
     */
    public void getSurvey(NpsResultCallback<NpsBean> callback) {
        NpsRequestBean npsRequestBean = new NpsRequestBean();
        npsRequestBean.setNpsId("26"); // 固定值
        npsRequestBean.setSiteCode("zh_CN");
        npsRequestBean.setLangCode(context.getResources().getConfiguration().locale.getLanguage());
        npsRequestBean.setChannel("100001");
        // times carries the range id chosen by matchInterval; the serial fills both the sn and the
        // imeiEnc fields.
        npsRequestBean.setTimes(Integer.toString(dataBean.getQueryTimes())); // 根据不同的天数，刷新即可
        npsRequestBean.setLanguage(context.getResources().getConfiguration().locale.getLanguage()); // 语言

        npsRequestBean.setCountryCode(context.getResources().getConfiguration().locale.getCountry());

        npsRequestBean.setSn(dataBean.getSn());
        npsRequestBean.setImeiEnc(dataBean.getSn());
        npsRequestBean.setFirmware(softVersion);
        npsRequestBean.setcVer(Integer.toString(AppUtils.getVersionCode(context)));
        npsRequestBean.setEmuiVersion(CommonUtils.getVersionToken(Build.DISPLAY));

        npsRequestBean.setBrand(CommonUtils.getBrand());
        npsRequestBean.setChannelCode("APP");

        // Devices for which hasModelCode000117 is true send a fixed model value; all others send
        // the alias held by DeviceInfoManager.
        if (TypeUtils.hasModelCode000117(deviceModel)) {
            npsRequestBean.setModel("M0002");
        } else {
            npsRequestBean.setModel(DeviceInfoManager.getInstance().getDeviceAlias());
        }

        Gson gson = new Gson();
        String requestJsonString = gson.toJson(npsRequestBean);
        String npsServerAddress = serverAddress;

        // An empty server address ends the request here with no callback.
        if (TextUtils.isEmpty(npsServerAddress)) {
            return;
        }

        String httpHeadStr = "/secured";
        // The survey path follows the same layout under the server address as the interval path.
        String npsUrlToRequest =
                npsServerAddress + httpHeadStr + "/CCPC" + "/" + "EN" + "/ccpcnps/getSurvey" + "/1";

        OkhttpUtils.getInstance().doPost(npsUrlToRequest, requestJsonString, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(Response response) {
                // A non-200 status, an empty or unparseable body, a body code other than 200 and
                // read failures all end without a callback. Only transport errors reach it.
                if (response.code() != 200) {
                    LogUtils.logInfo(tag, "response code ==" + response.code());
                    return;
                }
                if (response.body() == null) {
                    LogUtils.logInfo(tag, "Request onResult: response body is empty");
                    return;
                }

                try {
                    String postContent = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<NpsBean>() {}.getType();
                    NpsBean npsBean = gson.fromJson(postContent, type);
                    if (npsBean == null) {
                        LogUtils.logInfo(tag, "Request onResult: response data empty");
                        return;
                    }
                    int responseCode = npsBean.getResponseCode();
                    if (HttpURLConnection.HTTP_OK != responseCode) {
                        LogUtils.logInfo(tag, "responseCode == " + responseCode);
                        return;
                    }

                    callback.onSuccess(npsBean);
                } catch (IOException | JsonParseException e) {
                    LogUtils.logError(tag, "GSON/JSON error:" + e);
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.logInfo(tag, "onFailure" + e);
                // Transport errors reach the callback with code 0 and a fixed message.
                callback.onFailure(0, "requestNps onFailure");
            }
        });
    }

    /**
     * error message
     *
     * @param errorCallback errorCallback
     * @param msg error msg
     */
    public void reportError(NpsErrorCallback errorCallback, String msg) {
        // Null-safe, so startNps can call it before checking that the callback exists.
        if (errorCallback != null) {
            errorCallback.onError(msg);
        }
    }

    /**
     * 获取两个时间戳的天数差
     *
     * @param time0 较大的时间
     * @param time1 较小的时间
     * @return 相差天数
     */
    private long dayDiff(long time0, long time1) {
        long one_days = 1000 * 60 * 60 * 24L;
        // 按本地时区的日期计算
        long utc_offset_ms = (long) TimeZone.getDefault().getRawOffset();
        // Both times are shifted by the default zone's raw offset, which ignores daylight saving,
        // and whole local day numbers are subtracted; the +1 and -1 cancel. For example, at UTC+8,
        // 23:00 one local day and 01:00 the next give 1, although only two hours apart.
        return (time0 + utc_offset_ms) / one_days + 1 - (time1 + utc_offset_ms) / one_days - 1;
    }

    /**
     * 获取末位值
     *
     * @param text 字符串
     * @return 末位值（0-9）
     */
    private String lastDigit(String text) {
        // An empty or null serial gives an empty string, which is then sent as the sn value.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String lastNumeral = "";
        // Scans from the end and keeps the first digit found; for example, AB12C gives 2, and text
        // with no digit gives an empty string.
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isDigit(text.charAt(i))) {
                lastNumeral = lastNumeral + text.charAt(i);
                break;
            }
        }
        LogUtils.logInfo(tag, "lastNumeral == " + lastNumeral);
        return lastNumeral;
    }
}
