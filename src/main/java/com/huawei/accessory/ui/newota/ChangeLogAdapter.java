/*
 * Shows change-log lines in a RecyclerView, one TextView row per string, inflated from
 * item_change_log. addItems appends lines and refreshes the whole list, and bindItem gives lines
 * that start with 【 or [ extra padding so they read as section titles.
 */
package com.huawei.accessory.ui.newota;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogAdapter extends RecyclerView.Adapter {
    /**
     * Null until the first addItems call with a non-null list.
     */
    private List<String> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createChangeLogViewHolder.
        bindItem((ChangeLogViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChangeLogViewHolder(parent, viewType);
    }

    /**
     * Appends to the lines already held; a null list changes nothing.
     */
    public void addItems(List<String> changeLogs) {
        if (changeLogs == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(changeLogs);
        notifyDataSetChanged();
    }

    private View inflateItemView(ViewGroup parent, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutId, parent, false);
    }

    @NonNull
    public ChangeLogViewHolder createChangeLogViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChangeLogViewHolder(inflateItemView(parent, R.layout.item_change_log));
    }

    public void bindItem(@NonNull ChangeLogViewHolder holder, int position) {
        // A position outside the list leaves the row as it was.
        if (items != null && position >= 0 && position < items.size()) {
            String item = items.get(position);
            boolean isTitle = item.startsWith("【") || item.startsWith("[");
            // Example: "【Fixes】" gets 12 dp top and 8 dp bottom padding, while a plain line gets 0
            // and 4.
            holder.contentText.setPadding(0, DensityUtils2.dpToPx(isTitle ? 12 : 0), 0, DensityUtils2.dpToPx(isTitle ? 8 : 4));
            holder.contentText.setText(item);
        }
    }

    @Override
    public int getItemCount() {
        // Zero before the first addItems call.
        return items != null ? items.size() : 0;
    }

    class ChangeLogViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        protected ChangeLogViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_change_log);
        }
    }
}
