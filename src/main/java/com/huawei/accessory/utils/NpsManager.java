package com.huawei.accessory.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.accessory.base.bean.NpsSubmitBean;
import com.huawei.accessory.base.bean.NpsSubmitResponseBean;
import com.huawei.accessory.ui.nps.bean.NpsDataBean;
import com.huawei.accessory.utils.cache.CacheManager;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * Submits the answers of the survey page to the survey server. A survey started from the NPS cache
 * (NpsUtils) carries the server's address, the device's SN, firmware and model in the page's
 * intent and goes to that server's submitSurvey; the Honor survey of the message card carries none
 * and goes through HonorNpsUtils.submitSurvey. The server's answer is kept for getResponse.
 */
public class NpsManager {
    private static final String TAG = "NpsManager";

    private static volatile NpsSubmitResponseBean response;

    private NpsManager() {
    }

    /**
     * Outcome of a submit.
     */
    public interface Callback {
        /**
         * The server took the answers (resCode 0).
         */
        void onSuccess();

        /**
         * The answers were not taken.
         *
         * @param errorCode the server's resCode, the HTTP status, or 0 when no answer came
         */
        void onFailure(int errorCode);
    }

    /**
     * The server's answer to the last submit; null until it answered.
     *
     * @return the answer
     */
    public static NpsSubmitResponseBean getResponse() {
        return response;
    }

    /**
     * Submits the answers; the callback comes on a network thread.
     *
     * @param callback outcome
     * @param activity the survey page
     * @param answers the answers as a JSON array
     * @param surveyId the survey answered
     * @param mac the device's address
     * @param productId the device's product
     */
    public static void submitNps(Callback callback, Activity activity, String answers, String surveyId, String mac,
        String productId) {
        response = null;
        Intent intent = activity.getIntent();
        String serverAddress = intent == null ? null : intent.getStringExtra("serverAddress");
        LogUtils.logInfo(TAG, "submitNps productId=" + productId);
        if (TextUtils.isEmpty(serverAddress)) {
            HonorNpsUtils.submitSurvey(new HonorNpsUtils.SubmitCallback() {
                @Override
                public void onSuccess() {
                    response = HonorNpsUtils.getSubmitResponse();
                    callback.onSuccess();
                }

                @Override
                public void onError(int errorCode) {
                    response = HonorNpsUtils.getSubmitResponse();
                    callback.onFailure(errorCode);
                }
            }, activity, answers, surveyId, mac);
            return;
        }
        String sn = intent.getStringExtra("shaWtihSaltSn");
        NpsSubmitBean requestBean = new NpsSubmitBean();
        requestBean.setAppId("26");
        requestBean.setChannel("100001");
        // The batch whose survey was fetched and shown.
        NpsDataBean npsDataBean = CacheManager.read(sn, NpsDataBean.class, activity);
        requestBean.setTimes(Integer.toString(npsDataBean == null ? 0 : npsDataBean.getCurrentInterval()));
        requestBean.setLanguage(activity.getResources().getConfiguration().locale.getLanguage());
        requestBean.setCountryCode(activity.getResources().getConfiguration().locale.getCountry());
        requestBean.setSn(sn);
        requestBean.setImeiEnc(sn);
        requestBean.setFirmware(intent.getStringExtra("firmware"));
        requestBean.setModel(intent.getStringExtra("model"));
        requestBean.setcVer(Integer.toString(AppUtils.getVersionCode(activity)));
        requestBean.setEmuiVersion(CommonUtils.getVersionToken(Build.DISPLAY));
        requestBean.setSurveyId(surveyId);
        requestBean.setAnswers(answers);
        String url = serverAddress + "/secured/CCPC/EN/ccpcnps/submitSurvey/1";
        OkhttpUtils.getInstance().doPost(url, new Gson().toJson(requestBean), new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(Response httpResponse) {
                if (httpResponse.code() != 200 || httpResponse.body() == null) {
                    LogUtils.logInfo(TAG, "submit response code ==" + httpResponse.code());
                    callback.onFailure(httpResponse.code());
                    return;
                }
                try {
                    NpsSubmitResponseBean result = new Gson().fromJson(httpResponse.body().string(),
                        NpsSubmitResponseBean.class);
                    if (result == null) {
                        callback.onFailure(0);
                        return;
                    }
                    response = result;
                    if (result.getResCode() != 0) {
                        callback.onFailure(result.getResCode());
                        return;
                    }
                    callback.onSuccess();
                } catch (IOException | JsonSyntaxException e) {
                    LogUtils.logError(TAG, "submit response unreadable");
                    callback.onFailure(0);
                }
            }

            @Override
            public void onFailure(IOException exception) {
                LogUtils.logInfo(TAG, "submit onFailure");
                callback.onFailure(0);
            }
        });
    }
}
