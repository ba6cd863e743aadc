package com.huawei.commonutils.recycler;

/**
 * Told of a tap on a row of a BaseRecyclerAdapter.
 */
public interface OnItemClickListener {
    /**
     * @param position the row's position (adapters with extra rows say what they pass)
     */
    void onItemClicked(int position);
}
