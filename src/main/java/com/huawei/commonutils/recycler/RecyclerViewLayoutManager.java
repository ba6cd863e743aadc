package com.huawei.commonutils.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list layout of the app's result lists (rows top to bottom, not reversed).
 */
public class RecyclerViewLayoutManager extends LinearLayoutManager {
    public RecyclerViewLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }
}
