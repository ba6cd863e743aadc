package com.huawei.accessory.selfservice.ui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.accessory.selfservice.common.DataCallback;
import com.huawei.accessory.selfservice.model.Faq;
import com.huawei.accessory.selfservice.model.ResponseBean;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Requests of the help screens to the help server: the top questions of a product and the
 * device rights (warranty) of an earbud. Each request is posted as JSON; the reply is parsed
 * into a ResponseBean and handed to the view on the main thread with the request's tag.
 */
public class HelpPresenter {
    private static final String TAG = "HelpPresenter";

    private static final String PAGE_SIZE = "20";

    private DataCallback<ResponseBean> view;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HelpPresenter(DataCallback<ResponseBean> view) {
        this.view = view;
    }

    /**
     * Body of a top-question query: the category and page of the product's questions, in the
     * language and country of the serving.
     */
    public Map<String, String> buildWarrantyRequest(String catCode, String pageNum, Faq.FaqServing serving,
            String productId) {
        Map<String, String> request = new HashMap<>();
        request.put("catCode", catCode);
        request.put("pageNum", pageNum);
        request.put("pageSize", PAGE_SIZE);
        request.put("productId", productId);
        request.put("langCode", serving.getLanguage());
        request.put("countryCode", serving.getCountry());
        return request;
    }

    /**
     * Body of a device-right query for the earbud known by this name.
     */
    public Map<String, String> buildRightRequest(String deviceName, String language, String country) {
        Map<String, String> request = new HashMap<>();
        request.put("sn", deviceName);
        request.put("langCode", language);
        request.put("countryCode", country);
        return request;
    }

    /**
     * Posts the request; a reply that is not a ResponseBean or a failed call ends in onError.
     *
     * @param tag passed back with the result (1 top questions, 2 device right)
     */
    public void fetchData(Map<String, String> request, String url, final int tag) {
        String json = new Gson().toJson(request);
        OkhttpUtils.getInstance().doPost(url, json, new OkhttpUtils.HttpListener() {
            @Override
            public void onResult(Response response) {
                String body = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    LogUtils.logError(TAG, "read help response failed");
                }
                ResponseBean bean = null;
                if (body != null) {
                    try {
                        bean = new Gson().fromJson(body, ResponseBean.class);
                    } catch (JsonParseException e) {
                        LogUtils.logError(TAG, "help response is not json");
                    }
                }
                final ResponseBean result = bean;
                final String code = String.valueOf(response.code());
                mainHandler.post(() -> deliver(result, tag, code));
            }

            @Override
            public void onFailure(IOException exception) {
                LogUtils.logError(TAG, "help request failed: " + exception.getMessage());
                mainHandler.post(() -> view.onError(exception.getMessage()));
            }
        });
    }

    private void deliver(ResponseBean result, int tag, String code) {
        if (result == null) {
            view.onError(code);
        } else {
            view.onResult(result, tag);
        }
    }
}
