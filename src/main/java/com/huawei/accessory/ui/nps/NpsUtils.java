package com.huawei.accessory.ui.nps;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.ui.nps.bean.NpsBean;
import com.huawei.accessory.ui.nps.bean.NpsDataBean;
import com.huawei.accessory.ui.nps.manager.NpsDataManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.cache.CacheManager;

import java.util.List;

/**
 * A simple tool class to start Nps Activity which was used to create intent and start the activity.
 */
public class NpsUtils {
    /**
     * Start the Nps Activity using intent.
     *
     * @param context the object of current activity
     */
    public static void startNpsActivity(Context context) {
        Intent intent = buildNpsIntent(context);
        if (intent == null) {
            return;
        }
        intent.setClass(context, NpsActivity.class);
        // NEW_TASK is needed because the context may be a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * build the NPS intent object.
     *
     * @param context the object of current activity
     * @return the intent, or null if no survey data is cached
     */
    public static Intent buildNpsIntent(Context context) {
        String shaWtihSaltSn = DeviceInfoManager.getInstance().getDeviceName();
        // The cached survey is keyed by the device name. Nothing is shown when the cache has no
        // entry for it.
        NpsDataBean npsDataBean = CacheManager.read(shaWtihSaltSn, NpsDataBean.class, context);
        if (npsDataBean == null) {
            LogUtils.logInfo("NpsUtils", "error : npsDataBean is null,will not start NpsActivity");
            return null;
        }
        // Every level of the chain is checked, so a partly filled cached bean yields null instead
        // of throwing.
        if (npsDataBean.getNpsBean() == null || npsDataBean.getNpsBean().getResponseData() == null
            || npsDataBean.getNpsBean().getResponseData().getNpsContent() == null
            || npsDataBean.getNpsBean().getResponseData().getNpsContent().getQuestions() == null) {
            LogUtils.logInfo("NpsUtils", "error:surveyObject is null，,will not start NpsActivity");
            return null;
        }
        List<NpsBean.ResponseData.SurveyInfo.QuestionBean> surveyObject = npsDataBean.getNpsBean().getResponseData()
            .getNpsContent().getQuestions();
        // The questions are turned back into JSON because NpsDataManager is built from a string.
        String peerQuestionsStr = new Gson().toJson(surveyObject);
        NpsDataManager npsDataManager = new NpsDataManager(peerQuestionsStr);
        String firstQuestions = npsDataManager.geQuestions(npsDataManager.getFirstQuestionBeans());
        Intent intent = new Intent();
        intent.putExtra("questions", firstQuestions);
        // The manager travels as an intent extra, so its type must be one of the Serializable or
        // Parcelable kinds putExtra accepts.
        intent.putExtra("NpsDataManager", npsDataManager);
        // The device name is read again here. It matches the cache key only if it did not change
        // since the read above.
        intent.putExtra("shaWtihSaltSn", DeviceInfoManager.getInstance().getDeviceName());
        String mConnectAddress = DeviceInfoManager.getInstance().getDeviceSn();
        intent.putExtra("firmware", DeviceInfoManager.getInstance().getFirmwareVersion(mConnectAddress));
        intent.putExtra("model", DeviceInfoManager.getInstance().getDeviceAlias());
        intent.putExtra("serverAddress", npsDataBean.getServerAddress());
        // What NpsActivity reads besides the questions: the survey answered, and the device.
        intent.putExtra("surveyid", npsDataBean.getNpsBean().getResponseData().getSurveyId());
        intent.putExtra("mac", DeviceInfoManager.getInstance().getDeviceAddress());
        intent.putExtra("productId", DeviceInfoManager.getInstance().getProductId());
        return intent;
    }
}
