package com.huawei.productfeature.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the feature pages. onCreate shows the layout of getLayoutId, then runs initView,
 * initData and initListener in that order. The cards a page registers (registerCard) get
 * onCreate at once, with the page's intent extras (the headset's "mac" among them), and then
 * follow the page's onResume, onPause, onConfigurationChanged and onDestroy.
 */
public abstract class BaseFeatureActivity extends BaseActivity {
    private static final String TAG = "BaseFeatureActivity";

    private final List<CardCallback> cards = new ArrayList<>();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    /**
     * Makes the card follow this page's lifecycle; it gets onCreate at once with the intent
     * extras the page was started with. A card registered twice, or null, is ignored.
     *
     * @param card a card of this page
     */
    protected void registerCard(CardCallback card) {
        if (card == null || cards.contains(card)) {
            LogUtils.logWarn(TAG, "registerCard: card is null or already registered");
            return;
        }
        cards.add(card);
        card.onCreate(getIntent().getExtras());
    }

    /**
     * @return this page, the context its views work in
     */
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (CardCallback card : new ArrayList<>(cards)) {
            card.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (CardCallback card : new ArrayList<>(cards)) {
            card.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (CardCallback card : new ArrayList<>(cards)) {
            card.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (CardCallback card : new ArrayList<>(cards)) {
            card.onDestroy();
        }
        cards.clear();
    }
}
