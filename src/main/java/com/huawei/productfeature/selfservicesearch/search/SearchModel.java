/*
 * Sends a search request as a JSON POST and hands the reply back through a DataCallback. The
 * SearchBean is serialized with Gson and posted to the URL it carries. The response body or a
 * failure is then posted through a Handler made on the thread that first calls search, so results
 * reach the callback on that thread.
 */
package com.huawei.productfeature.selfservicesearch.search;

import android.os.Handler;

import com.google.gson.Gson;
import com.huawei.accessory.selfservice.common.DataCallback;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.productfeature.selfservicesearch.bean.SearchBean;

import java.io.IOException;

import okhttp3.Response;

/**
 * 入口查询 Model
 *
 */
public class SearchModel {

    private static final String TAG = "SearchModel";

    /**
     * Created lazily on the first search call; a no-argument Handler binds to the calling thread's
     * Looper, so the first search must run on a thread that has one.
     */
    private Handler handler;

    public void search(final DataCallback callback, SearchBean bean, String keyword) {

        if (handler == null) {
            handler = new Handler();
        }
        String json = new Gson().toJson(bean);
        // Posts the Gson JSON of the whole bean to the URL stored in that same bean.
        OkhttpUtils.getInstance().doPost(bean.getUrl(), json, new OkhttpUtils.HttpListener() {

            @Override
            public void onResult(Response xhrResult) {

                try {
                    // The body is read on the listener's thread before posting, so only the
                    // finished string crosses to the handler's thread.
                    String result = xhrResult.body().string();
                    LogUtils.logDebug(TAG, result);
                    handler.post(() -> notifyResult(callback, result));
                } catch (IOException e) {
                    // A body read failure calls onError directly on the listener's thread rather
                    // than through the handler.
                    callback.onError("ERROR");
                }
            }

            private void notifyResult(DataCallback callback, String result) {
                // Every successful reply is reported with status 1.
                callback.onResult(result, 1);
            }

            @Override
            public void onFailure(IOException e) {
                LogUtils.logError(TAG, "ERROR");
                // Network failures are posted to the handler thread, just like successes.
                handler.post(() -> notifyError(callback));
            }

            private void notifyError(DataCallback callback) {
                callback.onError("ERROR");
            }
        });
    }

}
