package com.huawei.accessory.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.bean.honor.HonorNpsBean;
import com.huawei.accessory.base.bean.honor.HonorNpsCountryBean;
import com.huawei.accessory.base.bean.honor.HonorNpsCountryResponseBean;
import com.huawei.accessory.base.bean.honor.HonorNpsIntervalsBean;
import com.huawei.accessory.base.bean.honor.HonorNpsIntervalsResponseBean;
import com.huawei.accessory.base.bean.honor.HonorNpsRequestBean;
import com.huawei.accessory.base.bean.honor.HonorNpsSubmitBean;
import com.huawei.accessory.base.bean.honor.HonorNpsSubmitResponseBean;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * This util is to obtain honor NPS information from server.
 */
public class HonorNpsUtils {
    private static final String TAG = "HonorNpsUtils";

    /**
     * Each field holds the last body parsed by the matching request and is replaced on every
     * parse. That includes bodies whose result code then leads to onError. Each is null until its
     * first parse and is shared by all callers and devices.
     */
    private static HonorNpsBean npsBean;
    private static HonorNpsSubmitResponseBean submitResponse;
    private static HonorNpsIntervalsResponseBean intervalsResponse;
    private static HonorNpsCountryResponseBean countryResponse;

    /**
     * Interval time callback
     */
    public interface IntervalsCallback {
        /**
         * Method will be called when successfully get interval time.
         */
        void onSuccess();

        /**
         * Method will be called when failed to get interval time.
         *
         * @param errorCode errorCode
         */
        void onError(int errorCode);
    }

    /**
     * Country callback
     */
    public interface CountryCallback {
        /**
         * Method will be called when successfully get country information.
         */
        void onSuccess();

        /**
         * Method will be called when failed to get country information.
         *
         * @param errorCode errorCode
         */
        void onError(int errorCode);
    }

    /**
     * Survey callback
     */
    public interface SurveyCallback {
        /**
         * Method will be called when successful to get survey from server
         */
        void onSuccess();

        /**
         * Method will be called when failed to get survey from server
         *
         * @param errorCode errorCode
         */
        void onError(int errorCode);
    }

    /**
     * Submit callback
     */
    public interface SubmitCallback {
        /**
         * Method will be called when successfully to respond the survey to server.
         */
        void onSuccess();

        /**
         * Method will be called when failed to respond the survey to server
         *
         * @param errorCode errorCode
         */
        void onError(int errorCode);
    }

    /**
     * Honor nps bean
     *
     * @return honor Nps Bean
     */
    public static HonorNpsBean getNpsBean() {
        return npsBean;
    }

    /**
     * Submit response
     *
     * @return submit response
     */
    public static HonorNpsSubmitResponseBean getSubmitResponse() {
        return submitResponse;
    }

    /**
     * Interval response
     *
     * @return interval response
     */
    public static HonorNpsIntervalsResponseBean getIntervalsResponse() {
        return intervalsResponse;
    }

    /**
     * Get country response
     *
     * @return countryResponse
     */
    public static HonorNpsCountryResponseBean getCountryResponse() {
        return countryResponse;
    }

    /**
     * Get interval time from server
     *
     * @param intervalsCallback give back the results of interval time.
     * @param address device address
     */
    public static void getIntervals(IntervalsCallback intervalsCallback, String address) {
        // Prepare params to send
        HonorNpsIntervalsBean requestIntervalBean = new HonorNpsIntervalsBean();
        // Hard-code here for NPS function
        requestIntervalBean.setNpsId("26");
        // The serial sent here is the UUID stored for this address, while getSurvey and
        // submitSurvey send getDeviceName() as sn.
        requestIntervalBean.setSn(DeviceInfoManager.getInstance().getDeviceUuid(address));
        Gson intervalGson = new Gson();
        String params = intervalGson.toJson(requestIntervalBean);

        // The interval URL should end with "4010"
        String url = DeviceInfoManager.getInstance().getDeviceType();
        // getDeviceType() serves as the base URL here. A blank value ends the call with
        // onError(201) before any request is sent.
        if (StringUtils.isBlank(url)) {
            intervalsCallback.onError(201);
            return;
        }
        url += "/secured/CCPC/EN/ccpcnps/getIntervals/4010";
        OkhttpUtils.getInstance().doPost(url, params, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(okhttp3.Response response) {
                // Any value other than 200 goes to onError as is, while onFailure below reports 0.
                if (response.code() != 200) {
                    LogUtils.logInfo(TAG, "Get interval responseCode =" + response.code());
                    intervalsCallback.onError(response.code());
                    return;
                }
                if (response.body() == null) {
                    LogUtils.logInfo(TAG, "Get intervals onResult: response body is empty");
                    return;
                }

                try {
                    String result = response.body().string();
                    LogUtils.logDebug(TAG, "onResult:" + result);
                    Gson gson = new Gson();
                    // The field is written before its code is checked, so getIntervalsResponse()
                    // can return a body that was reported through onError.
                    intervalsResponse = gson.fromJson(result, new TypeToken<HonorNpsIntervalsResponseBean>() {
                    }.getType());
                    // Parse result
                    if (intervalsResponse == null) {
                        LogUtils.logInfo(TAG, "Get intervals onResult: response body is empty");
                        intervalsCallback.onError(0);
                        return;
                    }
                    int responseCode = intervalsResponse.getResponseCode();
                    // Unlike the other three requests, which count a result code of 0 as success,
                    // this body counts as successful only when its code equals 200.
                    if (HttpURLConnection.HTTP_OK != responseCode) {
                        LogUtils.logInfo(TAG, "Get intervals responseCode == " + responseCode);
                        intervalsCallback.onError(responseCode);
                        return;
                    }
                } catch (IOException | JsonSyntaxException exc) {
                    LogUtils.logError(TAG, "getIntervals onResult:error");
                    intervalsCallback.onError(0);
                    return;
                }
                intervalsCallback.onSuccess();
            }

            @Override
            public void onFailure(IOException exc) {
                LogUtils.logDebug(TAG, "Get Intervals onFailure" + exc);
                intervalsCallback.onError(0);
            }
        });
    }

    /**
     * Method will try to retrieve survey from server.
     *
     * @param surveyCallback give back the survey from server.
     * @param context android Context object
     * @param address device address
     */
    public static void getSurvey(SurveyCallback surveyCallback, Context context, String address) {
        // Prepare params to send
        HonorNpsRequestBean requestBean = new HonorNpsRequestBean();
        // Hard code the AppID and channel
        requestBean.setAppId("26");
        requestBean.setChannel("100001");
        // AppId, channel and times are sent again by submitSurvey with the same values for the
        // same address.
        requestBean.setTimes(Integer.toString(DeviceInfoManager.getInstance().getNpsTimes(address)));
        // Obtain language and country information from device
        requestBean.setLanguage(context.getResources().getConfiguration().locale.getLanguage());
        // Language and country come from the context's primary locale. A locale without a country
        // sends an empty country code.
        requestBean.setCountryCode(context.getResources().getConfiguration().locale.getCountry());
        // The sn, firmware, has been received from DeviceInfo
        requestBean.setSn(DeviceInfoManager.getInstance().getDeviceName());
        requestBean.setFirmware(DeviceInfoManager.getInstance().getFirmwareVersion(address));
        requestBean.setcVer(Integer.toString(AppUtils.getVersionCode(context)));
        requestBean.setModel(DeviceInfoManager.getInstance().getDeviceAlias());
        // The imei can be replaced by sn
        requestBean.setImeiEnc(DeviceInfoManager.getInstance().getDeviceName());
        Gson gson = new Gson();

        // Send request and parse response.
        String params = gson.toJson(requestBean);

        // The same base-URL rule applies as in getIntervals: a blank base stops with onError(201).
        String url = DeviceInfoManager.getInstance().getDeviceType();
        if (StringUtils.isBlank(url)) {
            surveyCallback.onError(201);
            return;
        }
        url += "/secured/CCPC/EN/ccpcnps/getSurveyV2/1";
        OkhttpUtils.getInstance().doPost(url, params, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(okhttp3.Response response) {
                if (response.code() != 200) {
                    LogUtils.logInfo(TAG, "response code ==" + response.code());
                    surveyCallback.onError(response.code());
                    return;
                }
                if (response.body() == null) {
                    LogUtils.logInfo(TAG, "Request onResult: response body is empty");
                    return;
                }

                try {
                    String result = response.body().string();
                    LogUtils.logDebug(TAG, "onResult:" + result);

                    Gson gson = new Gson();
                    npsBean = gson.fromJson(result, new TypeToken<HonorNpsBean>() {
                    }.getType());
                    if (npsBean == null) {
                        LogUtils.logInfo(TAG, "Request onResult: response body is empty");
                        surveyCallback.onError(0);
                        return;
                    }
                    // Success here is a result code of 0 in the parsed body, and any other value
                    // is passed to onError.
                    int responseCode = npsBean.getResCode();
                    if (responseCode != 0) {
                        LogUtils.logInfo(TAG, "responseCode == " + responseCode);
                        surveyCallback.onError(responseCode);
                        return;
                    }
                } catch (IOException | JsonSyntaxException exc) {
                    LogUtils.logError(TAG, "GSON/JSON error:" + exc);
                    surveyCallback.onError(0);
                    return;
                }
                surveyCallback.onSuccess();
            }

            @Override
            public void onFailure(IOException exc) {
                LogUtils.logDebug(TAG, "onFailure" + exc);
                surveyCallback.onError(0);
            }
        });
    }

    /**
     * Method will send the request to server.
     *
     * @param submitCallback give back the result from server.
     * @param context android Context object
     * @param answer The response from user
     * @param surveyId The survey id parsed from survey(get from server)
     * @param address device address
     */
    public static void submitSurvey(SubmitCallback submitCallback, Context context, String answer,
                                    String surveyId, String address) {
        HonorNpsSubmitBean requestBean = new HonorNpsSubmitBean();
        requestBean.setAppId("26");
        requestBean.setChannel("100001");
        requestBean.setTimes(Integer.toString(DeviceInfoManager.getInstance().getNpsTimes(address)));
        requestBean.setLanguage(context.getResources().getConfiguration().locale.getLanguage());
        requestBean.setCountryCode(context.getResources().getConfiguration().locale.getCountry());
        requestBean.setSn(DeviceInfoManager.getInstance().getDeviceName());
        requestBean.setFirmware(DeviceInfoManager.getInstance().getFirmwareVersion(address));
        requestBean.setcVer(Integer.toString(AppUtils.getVersionCode(context)));
        requestBean.setModel(DeviceInfoManager.getInstance().getDeviceAlias());
        // surveyId is expected to come from the survey fetched by getSurvey and is sent unchanged.
        requestBean.setSurveyId(surveyId);
        // Answers are rewritten to carry the device brand and model before serialization.
        // appendDeviceToAnswer decides which entry changes.
        requestBean.setAnswers(appendDeviceToAnswer(answer));
        // The display build string is reduced to its second space-separated token, or "UNKNOWN".
        String displayVersion = android.os.Build.DISPLAY;
        requestBean.setEmuiVersion(parseEmuiVersion(displayVersion));
        // imeiEnc repeats the device name, matching getSurvey.
        requestBean.setImeiEnc(DeviceInfoManager.getInstance().getDeviceName());
        Gson gson = new Gson();

        // Send request and parse response.
        String params = gson.toJson(requestBean);

        // A blank base stops with onError(201) before any request is sent.
        String baseUrl = DeviceInfoManager.getInstance().getDeviceType();
        if (StringUtils.isBlank(baseUrl)) {
            submitCallback.onError(201);
            return;
        }
        String url = baseUrl + "/secured/CCPC/EN/ccpcnps/submitSurveyV2/1";
        OkhttpUtils.getInstance().doPost(url, params, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(okhttp3.Response response) {
                if (response.code() != 200) {
                    LogUtils.logInfo(TAG, "response code ==" + response.code());
                    submitCallback.onError(response.code());
                    return;
                }
                if (response.body() == null) {
                    LogUtils.logInfo(TAG, " Submit onResult: response body is empty");
                    return;
                }

                try {
                    String result = response.body().string();
                    LogUtils.logDebug(TAG, "onResult:" + result);
                    Gson goson = new Gson();
                    submitResponse = goson.fromJson(result, new TypeToken<HonorNpsSubmitResponseBean>() {
                    }.getType());
                    if (submitResponse == null) {
                        LogUtils.logInfo(TAG, " Submit onResult: response body is empty");
                        submitCallback.onError(0);
                        return;
                    }
                    // Success is a result code of 0, as in getSurvey, and not 200 as in
                    // getIntervals.
                    int responseCode = submitResponse.getResCode();
                    LogUtils.logInfo(TAG, "ResCode =" + submitResponse.getResCode());
                    if (responseCode != 0) {
                        LogUtils.logInfo(TAG, "responseCode == " + responseCode);
                        submitCallback.onError(responseCode);
                        return;
                    }
                } catch (IOException | JsonSyntaxException exc) {
                    LogUtils.logError(TAG, "GSON/JSON error:" + exc);
                    submitCallback.onError(0);
                    return;
                }
                submitCallback.onSuccess();
            }

            @Override
            public void onFailure(IOException exc) {
                submitCallback.onError(0);
            }
        });
    }

    /**
     * Method will try to retrieve country from server
     *
     * @param countryCallback countryCallback give back the country from server.
     * @param context android Context object
     */
    public static void getCountryInfo(CountryCallback countryCallback, Context context) {
        // Unlike the other requests, this one is built on getHonorNpsUrl() and needs no device
        // address.
        String baseUrl = DeviceInfoManager.getInstance().getHonorNpsUrl();

        if (StringUtils.isBlank(baseUrl)) {
            countryCallback.onError(201);
            return;
        }
        // The country URL should end with "4010"
        String url = baseUrl + "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/getCountryInfo/4010";
        HonorNpsCountryBean requestBean = new HonorNpsCountryBean();
        // The country code comes from CommonUtils.getMccCountryCode rather than from the context
        // locale used by the survey requests.
        requestBean.setCountryCode(CommonUtils.getMccCountryCode(context));
        requestBean.setLangCode(CommonUtils.getLanguage(context));

        Gson gson = new Gson();
        String params = gson.toJson(requestBean);
        LogUtils.logInfo(TAG, "Get country==" + params);
        OkhttpUtils.getInstance().doPost(url, params, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(okhttp3.Response response) {
                if (response.code() != 200) {
                    LogUtils.logInfo(TAG, "response code ==" + response.code());
                    countryCallback.onError(response.code());
                    return;
                }
                if (response.body() == null) {
                    LogUtils.logInfo(TAG, "Get Country onResult: response body is empty");
                    return;
                }

                try {
                    String result = response.body().string();
                    Gson goson = new Gson();
                    countryResponse = goson.fromJson(result, new TypeToken<HonorNpsCountryResponseBean>() {
                    }.getType());
                    if (countryResponse == null) {
                        LogUtils.logInfo(TAG, "Get Country onResult: response body is empty");
                        countryCallback.onError(0);
                        return;
                    }
                    int responseCode = countryResponse.getResCode();
                    LogUtils.logInfo(TAG, "ResCode =" + responseCode);
                    if (responseCode != 0) {
                        LogUtils.logInfo(TAG, "Get country responseCode == " + responseCode);
                        countryCallback.onError(responseCode);
                        return;
                    }
                } catch (IOException | JsonSyntaxException exc) {
                    LogUtils.logError(TAG, "GSON/JSON error:" + exc);
                    countryCallback.onError(0);
                    return;
                }
                countryCallback.onSuccess();
            }

            @Override
            public void onFailure(IOException exc) {
                countryCallback.onError(0);
            }
        });
    }

    /**
     * Method will append the device's model and brand name to answer directly. The logic here is to get device brand
     * and device model and then parse the answer string to array. Find the question id 900004.
     *
     * @param answer the answer string
     * @return parsed json string
     */
    public static String appendDeviceToAnswer(String answer) {
        String result;
        try {
            // A null answer gives an empty string, while an empty array comes back unchanged.
            if (answer == null) {
                return "";
            }
            String brand = android.os.Build.BRAND;
            String model = android.os.Build.MODEL;
            JsonArray arr = JsonParser.parseString(answer).getAsJsonArray();
            if (arr.size() < 1) {
                return answer;
            }
            // If can't find question id 900004, we will append result to last element of array.
            int index = arr.size() - 1;

            // The loop does not stop at a match, so when several entries carry questionId 900004
            // the last of them is used. With no match the last array entry is used.
            for (int temp = 0; temp < arr.size(); ++temp) {
                String questionIdFromJsonObject = arr.get(temp).getAsJsonObject().get("questionId").getAsString();
                if (TextUtils.equals("900004", questionIdFromJsonObject)) {
                    index = temp;
                }
            }
            JsonObject targetElement = arr.get(index).getAsJsonObject();
            // For example, brand "B", model "M" and answer "7" give "B:M@//7".
            targetElement.addProperty("answer", brand + ":" + model + "@//" + targetElement.get("answer").getAsString());
            arr.set(index, targetElement);
            return arr.toString();
        } catch (IllegalStateException exc) {
            String brand = android.os.Build.BRAND;
            String model = android.os.Build.MODEL;
            JsonArray arr = JsonParser.parseString(answer).getAsJsonArray();
            String question = "{\"questionId\":\"900004\","
                    + "\"answer\":\" \"}";
            JsonObject targetElement = JsonParser.parseString(question).getAsJsonObject();
            targetElement.addProperty("answer", brand + ":" + model + "@//" + targetElement.get("answer").getAsString());
            arr.add(targetElement);
            result = arr.toString();
        }
        return result;
    }

    /**
     * obtain the emui version from target string, taken as its second space-separated part
     *
     * @param displayVersion : Build.Display getting from system
     * @return string : version
     */
    public static String parseEmuiVersion(String displayVersion) {
        String emuiVersion;
        // Only the empty string is special-cased, and displayVersion must not be null.
        if ("".equals(displayVersion)) {
            emuiVersion = "UNKNOWN";
        } else {
            // Splitting on a single space turns "AB 1.2.3 x" into "1.2.3", and a string with no
            // space gives "UNKNOWN". A leading space makes the first word the result, and two
            // spaces in a row give an empty version.
            String[] arrays = displayVersion.split(" ");
            if (arrays.length < 2) {
                emuiVersion = "UNKNOWN";
            } else {
                emuiVersion = arrays[1];
            }
        }
        return emuiVersion;
    }
}
