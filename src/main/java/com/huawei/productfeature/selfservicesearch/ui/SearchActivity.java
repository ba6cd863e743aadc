/*
 * Screen where the user types a keyword, sees past keywords as tappable tags and scrolls through
 * paged search results. A search runs search, then loadPage, then SearchPresenter.search, and the
 * reply comes back through onSearchSuccess or onSearchFailure, since the activity is the
 * presenter's listener. The shared state is page, the results list given to SearchAdapter, and the
 * flags searching, canLoadMore and loadingPage. A new search resets page to 1, and onSearchSuccess
 * advances it after applying a parsed page of hits. Clearing the input or going back from results
 * redraws the history tags, and non-empty results survive recreation through the saved instance
 * state.
 */
package com.huawei.productfeature.selfservicesearch.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.selfservice.model.Faq;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.commonutils.recycler.RecyclerViewLayoutManager;
import com.huawei.commonutils.widget.CustomWaterFallLayout;
import com.huawei.productfeature.R;
import com.huawei.productfeature.selfservicesearch.bean.SearchListBean;
import com.huawei.productfeature.selfservicesearch.search.SearchContract;
import com.huawei.productfeature.selfservicesearch.search.SearchModel;
import com.huawei.productfeature.selfservicesearch.search.SearchPresenter;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends BaseActivity implements SearchContract.SearchCallback {

    private static String TAG = "SearchActivity";

    /**
     * 底部加载条.
     */
    private HwProgressBar progressBar;

    /**
     * 搜索结果
     */
    private List<SearchListBean.ResponseDataBean.DataBean.HitsBeanX.HitsBean> results;

    /**
     * Presenter
     */
    private SearchPresenter presenter;

    /**
     * 搜索输入框
     */
    private EditText searchInput;

    /**
     * 搜索标签
     */
    private RecyclerView tagList;
    /**
     * Holds one inflated tag view per history entry; refreshHistory clears and refills it.
     */
    private CustomWaterFallLayout tagLayout;
    /**
     * Overwritten for each history entry in refreshHistory, so it ends up pointing at the last tag
     * built.
     */
    private TextView tagText;

    /**
     * 产品ID
     */
    private String productId;

    /**
     * 页码
     */
    private int page = 1;

    /**
     * 已经搜索
     */
    private boolean searching = false;

    /**
     * 能加载更多
     */
    private boolean canLoadMore = false;

    /**
     * 请求进行中
     */
    private boolean loadingPage = false;

    /**
     * 空View
     */
    private RelativeLayout emptyView;

    /**
     * 顶部View
     */
    private RelativeLayout topLayout;

    /**
     * 适配器
     */
    private SearchAdapter adapter;

    private ImageView backButton;

    /**
     * Clears the stored history for this product, not the input; closeButton clears the input.
     */
    private TextView clearButton;

    /**
     * 清除按钮
     */
    private RelativeLayout closeButton;

    /**
     * 处理UI
     */
    private Handler handler = new Handler();

    /**
     * onCreate
     *
     * @param savedInstanceState 保存状态
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        tagLayout = (CustomWaterFallLayout) findViewById(R.id.water_fall_search);
        tagList = (RecyclerView) findViewById(R.id.rv_search_tag);
        searchInput = (EditText) findViewById(R.id.et_search);
        progressBar = (HwProgressBar) findViewById(R.id.lv_loadding);
        emptyView = (RelativeLayout) findViewById(R.id.re_empty);
        topLayout = (RelativeLayout) findViewById(R.id.re_top);
        // Must run before refreshHistory because it reads productId from the intent, and the
        // history lookup uses productId in its key.
        initInputListeners();
        // The presenter must exist before refreshHistory, which asks it for the history.
        initPresenter();
        clearButton = (TextView) findViewById(R.id.tv_clear);
        backButton = (ImageView) findViewById(R.id.iv_back);
        // Found after the text watcher is added; the watcher only touches it on a later text
        // change.
        closeButton = (RelativeLayout) findViewById(R.id.rl_close);
        setPageBackgroundColor(ContextCompat.getColor(this, com.huawei.accessory.R.color.base_re_bg));
        // Sets up the adapter before any reply or state restore can need it.
        initRecyclerView();
        refreshHistory();
        bindClickListeners();
        // The keyboard is raised after a 100 ms delay; showKeyboard also sets the 100-character
        // input limit.
        handler.postDelayed(() -> focusSearchInput(), 100L);
        BiReporter.appendServiceDate("oper_key", "10104001");
    }

    /**
     * 聚焦输入框
     */
    private void focusSearchInput() {
        showKeyboard();
    }

    /**
     * 初始化Presenter
     */
    protected void initPresenter() {
        presenter = new SearchPresenter(this, new SearchModel());
        if (presenter != null) {
            presenter.setListener(this);
        }
    }

    /**
     * 显示输入键盘
     */
    private void showKeyboard() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // The service is type-checked before the cast, so if it is missing or of another type, the
        // keyboard is simply not shown.
        if (searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                instanceof InputMethodManager) {
            ((InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }
        // Caps input at 100 characters, which onHistoryClick relies on when it places the cursor.
        searchInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(100)
        });
    }

    /**
     * 刷新历史
     */
    private void refreshHistory() {
        LogUtils.logDebug(TAG, "onRestoreInstanceState11");
        topLayout.setVisibility(View.VISIBLE);
        tagLayout.removeAllViews();
        // Returns to the history state: page goes back to 1 and the results list is emptied in
        // place rather than replaced, so it stays the list the adapter holds.
        page = 1;
        if (results == null) {
            results = new ArrayList<>();
        } else {
            results.clear();
        }
        //获取历史搜索
        List<Map> productIds = presenter.getHistory(productId);
        LogUtils.logDebug(TAG, "list=" + productIds.size());
        LayoutInflater inflater = LayoutInflater.from(this);
        // One tag per entry in stored order, so the most recent keyword comes first.
        for (Map productIdItem : productIds) {
            View inflateView = inflater.inflate(R.layout.item_search_tag, null);
            tagText = (TextView) inflateView.findViewById(R.id.tv_content);
            // An entry without resourceTitle shows as an empty tag, and tapping it does nothing
            // because onHistoryClick ignores empty keys.
            String resourceTitleVal = "";
            if (productIdItem.get("resourceTitle") != null) {
                resourceTitleVal = productIdItem.get("resourceTitle").toString();
            }
            tagText.setText(resourceTitleVal);
            tagLayout.addView(inflateView);
            String finalResourceTitleVal = resourceTitleVal;
            tagText.setOnClickListener((view) -> onHistoryClick(finalResourceTitleVal, view));
        }
    }

    /**
     * 历史项被点击
     *
     * @param key 关键字
     */
    private void onHistoryClick(String key, View view) {
        BiReporter.appendServiceDate("oper_key", "10304003");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // search runs before the text is set; setting non-empty text then makes the watcher show
        // the close button.
        search(key);
        searchInput.setText(key);
        // The input filter caps text at 100 characters, so a longer key would leave less text than
        // key.length() and setSelection would be out of range; the cursor is only moved when the
        // whole key fits.
        if (key.length() <= 100) {
            searchInput.setSelection(key.length());
        }
    }

    /**
     * 初始化输入事件监听
     */
    private void initInputListeners() {
        // getStringExtra returns null when the "prodId" extra is absent; the value becomes part of
        // the history key.
        productId = getIntent().getStringExtra("prodId");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // Non-empty text shows the close button. Empty text hides it and the empty view,
                // then redraws history, so deleting the last character returns to the history
                // view.
                if (e.toString().length() > 0) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    refreshHistory();
                }
            }
        });

        searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Fires on the IME send action or an Enter key event; event can be null for IME
            // actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                //隐藏键盘
                BiReporter.appendServiceDate("oper_key", "10304002");
                CommonUtils.hideKeyboard(SearchActivity.this);
                // The trimmed text is searched; blank input shows a toast instead.
                if (searchInput.getText().toString().trim().length() > 0) {
                    search(searchInput.getText().toString().trim());
                } else {
                    ToastUtil.showShortToastText(getResources().getString(R.string.selfservice_seach_edit));
                }
                // Both paths return false, so the event is not marked as consumed.
                return false;
            }
            return false;
        });
    }

    /**
     * 设置RecyclerView
     */
    private void initRecyclerView() {
        // This guard stops the adapter and scroll listener from being installed twice.
        if (adapter != null) {
            return;
        }
        adapter = new SearchAdapter(this);
        RecyclerViewLayoutManager layoutManager = new RecyclerViewLayoutManager(this);
        tagList.setLayoutManager(layoutManager);
        tagList.setAdapter(adapter);
        tagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Remembers the direction of the last scroll step: it is true only if that step
                // moved down, which is what lets an idle state at the bottom load more.
                canLoadMore = dy > 0;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个可见的item位置
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    // 判断是否滑动到了最后一个item，并且是向下滑动
                    if ((lastItemPosition >= itemCount - 1) && canLoadMore && !loadingPage) {
                        LogUtils.logError("Search", "scroll");
                        // 加载更多
                        if (page == 1) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        // Uses the current input text, untrimmed, as the keyword.
                        loadPage(searchInput.getText().toString(), page);
                    }
                }
            }
        });
    }

    /**
     * 搜索某个关键字
     *
     * @param key 关键字
     */
    private void search(String key) {
        CommonUtils.hideKeyboard(this);
        // Without a network only a toast appears; no state changes and nothing is saved to
        // history.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.network_unavailable));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        // Marks the results state, so back and the back button return to history instead of
        // closing.
        searching = true;
        // A new search always starts at page 1, which makes onSearchSuccess replace the results
        // rather than append to them.
        page = 1;
        loadPage(key, page);
        // History is saved as soon as the request is sent, whatever its outcome.
        presenter.saveHistory(key, results, productId);
    }

    /**
     * 加载某页数据
     *
     * @param key  关键字
     * @param page2 页码
     */
    private void loadPage(String key, int page2) {
        Faq.FaqServing service = CommonUtils.getTopFaqServing(this);
        // Without a FAQ serving config nothing is requested and loadingPage is left unchanged.
        if (service == null) {
            return;
        }
        String url = service.getHost() + "vsearch/search/1";
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set before the request and cleared by either reply handler; while it is true, scrolling
        // cannot start another page.
        loadingPage = true;
        presenter.search("1", url, key, page2);
    }

    /**
     * 搜索成功
     *
     * @param type 类型
     * @param dataJson 数据
     */
    @Override
    public void onSearchSuccess(String type, String dataJson) {
        LogUtils.logDebug(TAG, "dataJson=" + dataJson);
        // Cleared first, so even a reply that is dropped below lets loading start again.
        loadingPage = false;
        progressBar.setVisibility(View.GONE);
        /*
         * 判断request的请求类型
         */
        switch (type) {
            case "1":
                if (adapter == null) {
                    return;
                }
                SearchListBean data = null;
                try {
                    // A malformed reply leaves data null, and the check below drops it.
                    data = new Gson().fromJson(dataJson, SearchListBean.class);
                } catch (JsonParseException e) {
                    LogUtils.logDebug(TAG, "getDataSuccess JsonParseException");
                }
                // A missing level anywhere in the nested reply ends handling here, with page
                // unchanged.
                if (data == null || data.getResponseData() == null || data.getResponseData().getData() == null
                        || data.getResponseData().getData().getHits() == null
                        || data.getResponseData().getData().getHits().getHits() == null) {
                    return;
                }
                // Page 1 replaces the list with the reply's list; later pages append to it.
                // Example: 20 hits on page 1 give 20 items and page 2; 20 more on page 2 give 40
                // items and page 3.
                if (page == 1) {
                    results = data.getResponseData().getData().getHits().getHits();
                } else {
                    results.addAll(data.getResponseData().getData().getHits().getHits());
                }
                adapter.setItems(results);
                // The empty view shows only when no results are held at all; page still advances
                // in that case.
                if (results != null && results.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (adapter.getItemCount() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                }
                page++;
                break;
            default:
                LogUtils.logDebug(TAG, "type = " + type);
                break;
        }
    }

    /**
     * 搜索失败
     *
     * @param type 类型
     * @param s    错误信息
     */
    @Override
    public void onSearchFailure(String type, String s) {
        // Ends the pending load and hides progress; page is not advanced, so the next load-more
        // asks for the same page again.
        loadingPage = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 重置搜索
     */
    protected void resetSearch() {
        // With text present, returns to the history state. Otherwise it leaves through the base
        // back handling, which skips this class's own onBackPressed check.
        if (searchInput.getText().toString().length() > 0) {
            searching = false;
            // setText("") also fires the watcher, which hides the close and empty views and
            // redraws history before the explicit refreshHistory call below.
            searchInput.setText("");
            emptyView.setVisibility(View.GONE);
            // 刷新历史记录
            refreshHistory();
            CommonUtils.hideKeyboard(this);
        } else {
            /* 输入为空时退出 */
            super.onBackPressed();
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this::onClearClick);
        backButton.setOnClickListener(this::onBackClick);
        clearButton.setOnClickListener(this::onClearHistoryClick);
    }

    /**
     * 点击清除按钮
     *
     * @param view 视图
     */
    private void onClearClick(View view) {
        // Same reset as resetSearch, but it never leaves the screen.
        searching = false;
        searchInput.setText("");
        emptyView.setVisibility(View.GONE);
        CommonUtils.hideKeyboard(this);
        refreshHistory();
    }

    /**
     * 点击返回
     *
     * @param view 视图
     */
    private void onBackClick(View view) {
        // Mirrors onBackPressed: from results it returns to history; otherwise it closes.
        if (searching) {
            resetSearch();
        } else {
            finish();
        }
    }

    /**
     * 点击清空历史记录
     *
     */
    private void onClearHistoryClick(View view) {
        // Overwrites the stored history for this product, then redraws the tag area from it.
        SharedPreferenceUtils.put("service.historyList" + productId, "");
        refreshHistory();
    }

    /**
     * back时收回查询并返回
     */
    @Override
    public void onBackPressed() {
        // While results are shown, back first returns to history; resetSearch itself finishes the
        // screen when the input is already empty.
        if (searching) {
            resetSearch();
        } else {
            finish();
        }
    }

    /**
     * 暂停时隐藏键盘
     *
     */
    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detaching the listener makes the presenter drop any reply that arrives after the
            // activity is gone.
            presenter.clearListener();
        }
        super.onDestroy();
        BiReporter.appendServiceDate("oper_key", "10204005");
    }

    /**
     * 保存搜索结果和页码
     *
     * @param outState 保存状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there are no results, so a recreated screen shows history.
        if (results == null || results.size() <= 0) {
            return;
        }
        // The list is wrapped in the serializable HitsBeanX so it can go into the bundle along
        // with the page.
        SearchListBean.ResponseDataBean.DataBean.HitsBeanX data = new SearchListBean.ResponseDataBean.DataBean.HitsBeanX();
        data.setHits(results);
        outState.putSerializable("data_key", data);
        outState.putInt("page_key", page);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // This runs after onCreate, so the adapter and history tags already exist; a valid saved
        // list hides the history area and restores results, page and searching.
        Serializable bundleData = savedInstanceState.getSerializable("data_key");
        if (!(bundleData instanceof SearchListBean.ResponseDataBean.DataBean.HitsBeanX)) {
            return;
        }
        SearchListBean.ResponseDataBean.DataBean.HitsBeanX data = (SearchListBean.ResponseDataBean.DataBean.HitsBeanX) bundleData;
        int pageBundle = savedInstanceState.getInt("page_key");
        results = data.getHits();
        if (results == null || results.size() <= 0) {
            return;
        }
        topLayout.setVisibility(View.GONE);
        adapter.setItems(results);
        // Restores the next page to request, so load-more continues after the saved results.
        page = pageBundle;
        searching = true;
        LogUtils.logDebug(TAG, "onRestoreInstanceState==" + results.size());
    }
}
