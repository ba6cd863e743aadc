/*
 * Shows paired devices as a list of text rows. Each row shows a checked mark when the device's
 * priority value is 1 and has a divider below it, except the last row. Each row is a
 * MultiLayerTextView built with the argument 3 and wrapped in PriorityViewHolder.
 */
package com.huawei.productfeature.dualconnect.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.recycler.BaseRecyclerAdapter;
import com.huawei.commonutils.recycler.BaseViewHolder;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

import java.util.List;

public class DevicePriorityAdapter extends BaseRecyclerAdapter {

    private List<PDLDeviceInfo> mDevices;

    public DevicePriorityAdapter(List<PDLDeviceInfo> devices) {
        mDevices = devices;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MultiLayerTextView multiLayerTextView = new MultiLayerTextView(parent.getContext(), 3);
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        multiLayerTextView.setLayoutParams(layoutParams);
        return new PriorityViewHolder(multiLayerTextView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder contentHolder, int index) {
        super.onBindViewHolder(contentHolder, index);
        // A null list or an out-of-range index leaves the row unchanged.
        if (mDevices == null || index >= mDevices.size()) {
            return;
        }
        PDLDeviceInfo device = mDevices.get(index);
        // The cast holds because onCreateViewHolder here returns only PriorityViewHolder.
        PriorityViewHolder priorityViewHolder = (PriorityViewHolder) contentHolder;
        priorityViewHolder.textView.setPrimacyTextView(device.getPdlDeviceName());
        // Only a priority of exactly 1 checks the row; any other value clears the mark on a
        // recycled row.
        priorityViewHolder.textView.setCheckedState(device.getPdlDevicePri() == 1);
        priorityViewHolder.textView.setShowDivider(index != mDevices.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    public static class PriorityViewHolder extends BaseViewHolder {
        MultiLayerTextView textView;

        public PriorityViewHolder(@NonNull final MultiLayerTextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
