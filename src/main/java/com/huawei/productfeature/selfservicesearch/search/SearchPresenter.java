/*
 * Turns a keyword and page number into a SearchBean for the model, and keeps a per-product search
 * history in shared preferences. search only issues a request for type "1". The model's reply goes
 * to the listener set by setListener, which is checked when the reply arrives, so clearListener
 * drops late replies. History is stored as a Gson JSON list of maps under a fixed prefix plus the
 * product id, newest first and capped at five entries.
 */
package com.huawei.productfeature.selfservicesearch.search;

import com.google.gson.Gson;
import com.huawei.accessory.selfservice.common.DataCallback;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.commonutils.util.JsonUtils;
import com.huawei.productfeature.selfservicesearch.bean.SearchBean;
import com.huawei.productfeature.selfservicesearch.ui.SearchActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 入口查询 presenter
 *
 */
public class SearchPresenter {

    protected SearchModel model;

    protected SearchContract.SearchCallback view;

    /**
     * Receives search outcomes; it is null after clearListener, and replies are then discarded.
     */
    private SearchContract.SearchCallback listener;
    /**
     * Rebuilt on every type "1" search, so it only holds the latest request's parameters.
     */
    private SearchBean searchBean;

    public SearchPresenter(SearchActivity view, SearchModel model) {
        this.model = model;
        this.view = view;
    }

    public void setListener(SearchContract.SearchCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public boolean hasListener() {
        return this.listener != null;
    }

    /**
     * 获取 查询服务中心数据
     *
     * @param type 数据类型
     * @param url  url
     * @param key  关键字
     * @param page 页码
     */
    public void search(String type, String url, String key, int page) {
        /*
         * 判断request的请求类型
         */
        switch (type) {
            // Only type "1" is handled; its bean carries the keyword, the page, a fixed page size
            // of 20 and fixed locale and brand values. Any other type is logged and returns
            // without a request.
            case "1":
                searchBean = new SearchBean();
                searchBean.setQ(key);
                searchBean.setqAppName("HiCare");
                searchBean.setCountry("CN");
                searchBean.setSite("zh_CN");
                searchBean.setSiteCode("zh_CN");
                searchBean.setPage(String.valueOf(page));
                // The same page number fills both the page and pageNo fields.
                searchBean.setPageNo(String.valueOf(page));
                searchBean.setPageSize("20");
                searchBean.setSort("0");
                searchBean.setUrl(url);
                searchBean.setBrand("huawei");
                break;
            default:
                LogUtils.logDebug("SearchPresenter", "type = " + type);
                return;
        }

        model.search(new DataCallback<String>() {
            @Override
            public void onResult(String dataJson, int status) {
                // Checked when the reply arrives, not when the request is made, so a listener
                // cleared while the request is in flight receives nothing.
                if (SearchPresenter.this.hasListener()) {
                    listener.onSearchSuccess(type, dataJson);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (SearchPresenter.this.hasListener()) {
                    listener.onSearchFailure(type, errorMessage);
                }
            }
        }, searchBean, key);
    }

    /**
     * 保存历史记录
     *
     * @param name       搜索关键字
     * @param productIds 搜索结果
     * @param prodId     产品ID
     */
    public void saveHistory(String name, List productIds, String prodId) {
        // Loads the stored list. An entry holding any value equal to the keyword is moved to the
        // front and saved; otherwise a new entry is added at the front.
        LinkedList name2 = JsonUtils.toMapList(SharedPreferenceUtils.get("service.historyList" + prodId, ""));
        for (Map map : (LinkedList<Map>) name2) {
            if (map.containsValue(name)) {
                // Returning right after the remove means the loop never goes on over the modified
                // list.
                name2.remove(map);
                name2.addFirst(map);
                SharedPreferenceUtils.put("service.historyList" + prodId, new Gson().toJson(name2));
                return;
            }
        }
        // Keeps at most five entries: with five stored, the oldest is dropped before the new one
        // is added, which leaves five.
        if (name2.size() > 4) {
            name2.removeLast();
        }
        name2.addFirst(createHistoryItem(name));
        SharedPreferenceUtils.put("service.historyList" + prodId, new Gson().toJson(name2));
    }

    /**
     * 获取历史搜索记录
     *
     * @param prodId 产品ID
     * @return List
     */
    public List<Map> getHistory(String prodId) {
        return JsonUtils.toMapList(SharedPreferenceUtils.get("service.historyList" + prodId, ""));
    }

    /**
     * Each history entry is a map with one key, resourceTitle, which the activity reads back to
     * label its tags.
     */
    private Map createHistoryItem(String key) {
        Map<String, String> item = new HashMap<>(4);
        item.put("resourceTitle", key);
        return item;
    }
}
