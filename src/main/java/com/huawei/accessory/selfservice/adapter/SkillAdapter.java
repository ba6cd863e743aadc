/*
 * Shows a growing list of ListEntry.EntryTitle skill entries. Each row shows the entry's resource
 * title, and a tap opens WebViewActivity with the device name and the entry. onCreateViewHolder
 * and onBindViewHolder delegate to the public createSkillHolder and bindSkill, and addItems
 * appends more entries and redraws the list.
 */
package com.huawei.accessory.selfservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.model.ListEntry;
import com.huawei.accessory.selfservice.ui.WebViewActivity;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter {

    /**
     * Taken by reference, so appends through addItems also change the caller's list.
     */
    private List<ListEntry.EntryTitle> items;

    private Context context;

    private String deviceName;

    protected class SkillHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RelativeLayout contentLayout;

        protected SkillHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            contentLayout = itemView.findViewById(R.id.rl_content);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds SkillHolder.
        bindSkill((SkillHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSkillHolder(parent, viewType);
    }

    public SkillAdapter(Context context, List<ListEntry.EntryTitle> items, String name) {
        this.items = items;
        this.context = context;
        this.deviceName = name;
    }

    /**
     * With no list yet, the passed list itself is adopted and later appends modify it.
     * notifyDataSetChanged then rebinds every row.
     */
    public void addItems(List<ListEntry.EntryTitle> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public SkillHolder createSkillHolder(@NonNull ViewGroup parent, int viewType) {
        return new SkillHolder(inflateItem(parent, R.layout.item_skill));
    }

    public void bindSkill(@NonNull SkillHolder holder, int position) {
        // An out-of-range position leaves the holder as it was, including any click listener from
        // an earlier bind.
        if (items == null || items.size() <= position || position < 0) {
            return;
        }
        ListEntry.EntryTitle entry = items.get(position);
        holder.titleText.setText(entry.getResourceTitle());
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("deviceName", deviceName);
                bundle.putSerializable("faq", entry);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    private View inflateItem(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        // Zero when no list has been set, until addItems supplies one.
        return items == null ? 0 : items.size();
    }
}
