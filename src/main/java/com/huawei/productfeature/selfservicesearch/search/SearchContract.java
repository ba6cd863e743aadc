/*
 * Groups the listener that reports search results or failures, each tagged with the request type
 * string.
 */
package com.huawei.productfeature.selfservicesearch.search;

public interface SearchContract {
    /**
     * 查询的监听
     */
    interface SearchCallback {
        void onSearchSuccess(String type, String data);

        void onSearchFailure(String type, String errorMessage);

    }
}
