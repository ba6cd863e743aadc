package com.huawei.accessory.selfservice.ui;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.selfservice.model.KnowledgeRequest;
import com.huawei.accessory.selfservice.model.KnowledgeResponse;
import com.huawei.accessory.utils.LanguageUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.accessory.utils.network.ReqCallBack;

import java.io.IOException;

import okhttp3.Response;

/**
 * Fetches one knowledge item (the page of an article or video) from the knowledge service. The
 * callback runs on the network thread; callers move to the UI thread themselves.
 */
public class DataRequester {
    private static final String TAG = "DataRequester";

    /**
     * Posts a KnowledgeRequest for the id and reports the parsed KnowledgeResponse, or the HTTP
     * code / error text on failure.
     */
    public void fetch(String knowledgeId, String url, final ReqCallBack callBack) {
        KnowledgeRequest request = new KnowledgeRequest();
        request.setKnowledgeId(knowledgeId);
        request.setLangCode(LanguageUtil.getLanguage());
        request.setCountryCode(LanguageUtil.getCountry());
        String sn = DeviceInfoManager.getInstance().getDeviceSn();
        if (!TextUtils.isEmpty(sn)) {
            request.setSn(sn);
        }
        OkhttpUtils.getInstance().doPost(url, new Gson().toJson(request), new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        callBack.onReqFailed(String.valueOf(response.code()));
                        return;
                    }
                    callBack.onReqSuccess(new Gson().fromJson(response.body().string(), KnowledgeResponse.class));
                } catch (IOException | JsonParseException e) {
                    LogUtils.logError(TAG, "knowledge response unreadable");
                    callBack.onReqFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure(IOException exception) {
                callBack.onReqFailed(exception.getMessage());
            }
        });
    }
}
