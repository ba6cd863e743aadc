/*
 * Shows the product's top questions. onCreate sets up an empty SkillAdapter, then asks
 * HelpPresenter for the list only if the network is up, a top-FAQ serving and a product id exist,
 * and the serving URL passes UrlChecker.isAllowedDomain. The reply comes back on the main thread:
 * onResult appends the articles, and onError shows a toast.
 */
package com.huawei.accessory.selfservice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.selfservice.adapter.SkillAdapter;
import com.huawei.accessory.selfservice.common.DataCallback;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.selfservice.common.UrlChecker;
import com.huawei.accessory.selfservice.model.Faq;
import com.huawei.accessory.selfservice.model.ResponseBean;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;

import java.util.ArrayList;

/**
 * All top questions of a product ("more" on the help screen). Extras: "prodId" and "deviceName".
 * The list comes from the same top-FAQ service as the help screen; a tap opens the article.
 */
public class TopQuestionsActivity extends BaseActivity implements DataCallback<ResponseBean> {
    private static final String TAG = "TopQuestionsActivity";

    private static final int TAG_TOP_FAQ = 1;

    private SkillAdapter adapter;

    private HelpPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_questions);
        String productId = getIntent().getStringExtra("prodId");
        String deviceName = getIntent().getStringExtra("deviceName");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.help_top_requestion);
        findViewById(R.id.fl_back).setOnClickListener(view -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty and fills only when onResult appends the reply. deviceName goes on
        // to the adapter.
        adapter = new SkillAdapter(this, new ArrayList<>(), deviceName);
        recyclerView.setAdapter(adapter);
        presenter = new HelpPresenter(this);
        // Each early return below leaves the list empty. Only this network check tells the user
        // anything; the other two only log.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShortToastText(getResources().getString(R.string.network_unavailable));
            return;
        }
        Faq.FaqServing serving = CommonUtils.getTopFaqServing(this);
        if (serving == null || TextUtils.isEmpty(productId)) {
            LogUtils.logError(TAG, "no serving or product");
            return;
        }
        // The request URL is the serving host followed by its API path, and that joined string is
        // what the domain check sees.
        String serviceUrl = serving.getHost() + serving.getApi();
        if (!UrlChecker.isAllowedDomain(serviceUrl)) {
            LogUtils.logError(TAG, "check domain error");
            return;
        }
        // Only catCode "3", page "1" is requested. HelpPresenter fixes the page size at 20, so no
        // more than that one page is ever asked for here.
        presenter.fetchData(presenter.buildWarrantyRequest("3", "1", serving, productId), serviceUrl, TAG_TOP_FAQ);
    }

    @Override
    public void onResult(ResponseBean data, int type) {
        // Replies with another tag are ignored, and so is a reply without responseData or rList.
        // The list keeps whatever it already holds.
        if (type != TAG_TOP_FAQ || data.getResponseData() == null || data.getResponseData().getrList() == null) {
            return;
        }
        adapter.addItems(data.getResponseData().getrList());
    }

    @Override
    public void onError(String errorMsg) {
        // Every failure shows the same network toast, whether it is an HTTP code or an exception
        // text. errorMsg itself is not shown.
        ToastUtil.showShortToastText(getResources().getString(R.string.network_unavailable));
    }
}
