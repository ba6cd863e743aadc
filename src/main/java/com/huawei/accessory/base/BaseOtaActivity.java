/*
 * Runs a fixed startup sequence for subclass screens: base setup, then the layout from
 * getLayoutId, then view, data and listener setup.
 */
package com.huawei.accessory.base;

import android.os.Bundle;

public abstract class BaseOtaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Comes after setContentView, so the layout's views already exist here.
        initView();
        initData();
        initListener();
    }

    // 获取布局ID
    protected abstract int getLayoutId();

    // 初始化View
    protected abstract void initView();

    // 初始化数据
    protected abstract void initData();

    // 初始化监听器
    protected abstract void initListener();

}
