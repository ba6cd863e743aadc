/*
 * Passes a click to onThrottledClick only if more than 1000 ms have passed since the last accepted
 * one. With clicks at 10000 and 10800 ms, only the first passes.
 */
package com.huawei.accessory.utils;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0l;

    private static final int TIME_INTERVAL = 1000;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > TIME_INTERVAL) {
            lastClickTime = currentTime;
            onThrottledClick(v);
        }
    }

    protected abstract void onThrottledClick(View v);
}
