/*
 * Lists paired devices one row each, showing the device's line icon, its name, a connection label
 * and a settings icon on the right. Rows map one-to-one to list indices, so the position passed to
 * OnItemSettingClickListener is the device's index. The label and text color come from the
 * device's connection state at bind time.
 */
package com.huawei.productfeature.dualconnect.ui.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.recycler.BaseRecyclerAdapter;
import com.huawei.commonutils.recycler.BaseViewHolder;
import com.huawei.commonutils.widget.ListItemWithIcon;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.device.DeviceIcons;

import java.util.List;

public class DeviceListAdapter extends BaseRecyclerAdapter {
    private List<PDLDeviceInfo> mDevices;
    private OnItemSettingClickListener mListener;

    public DeviceListAdapter(List<PDLDeviceInfo> devices) {
        this.mDevices = devices;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListItemWithIcon listItem = new ListItemWithIcon(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listItem.setLayoutParams(layoutParams);
        // Every row gets the same settings icon; its click listener is set on each bind.
        listItem.setRightIcon(R.drawable.common_list_setting);
        return new ListItemHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder contentHolder, int index) {
        super.onBindViewHolder(contentHolder, index);
        // A null list or an out-of-range index leaves the recycled row as it was.
        if (mDevices == null || index >= mDevices.size()) {
            return;
        }
        PDLDeviceInfo device = mDevices.get(index);
        if (contentHolder instanceof ListItemHolder) {
            ListItemHolder itemHolder = (ListItemHolder) contentHolder;
            itemHolder.listItem.setLeftIcon(DeviceIcons.getLineIconRes(device.getPdlDeviceType()));
            itemHolder.listItem.setPrimaryText(device.getPdlDeviceName());

            Resources resources = itemHolder.listItem.getResources();
            // State 2 shows the connecting string, state 1 the connected string, and any other
            // state an empty label.
            if (2 == device.getPdlDeviceConnState()) {
                itemHolder.listItem.setSecondaryText(resources.getString(R.string.accessory_connecting));
            } else if (1 == device.getPdlDeviceConnState()) {
                itemHolder.listItem.setSecondaryText(resources.getString(R.string.accessory_connected));
            } else {
                itemHolder.listItem.setSecondaryText("");
            }

            // Only state 1 colors the name in the functional blue; other states set the primary
            // text color back, which recycled rows need.
            if (1 == device.getPdlDeviceConnState()) {
                itemHolder.listItem.setPrimaryTextColor(resources.getColor(R.color.smarthome_functional_blue));
            } else {
                itemHolder.listItem.setPrimaryTextColor(resources.getColor(R.color.emui_text_primary));
            }
            // The divider is hidden only on the last row.
            itemHolder.listItem.setShowDivider(index != mDevices.size() - 1);
            // The lambda captures the holder rather than the index, so the position is read at
            // click time from getItemPosition.
            itemHolder.listItem.setRightIconClickListener(view -> onSettingClicked(contentHolder, view));
        }
    }

    private void onSettingClicked(BaseViewHolder contentHolder, View v) {
        // Clicks that happen before a listener is set are dropped.
        if (mListener != null) {
            mListener.onItemSettingClicked(contentHolder.getItemPosition());
        }
    }

    public void setOnItemSettingClickListener(OnItemSettingClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    /**
     * Keeps a typed reference to the row view, so binding needs no cast of contentView.
     */
    private static class ListItemHolder extends BaseViewHolder {
        ListItemWithIcon listItem;

        public ListItemHolder(ListItemWithIcon listItem) {
            super(listItem);
            this.listItem = listItem;
        }
    }

    public interface OnItemSettingClickListener {
        void onItemSettingClicked(int position);
    }
}
