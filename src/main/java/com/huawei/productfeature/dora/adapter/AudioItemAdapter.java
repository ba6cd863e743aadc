/*
 * Shows a list of MusicItem entries as two kinds of rows: an entry with an empty UI type becomes a
 * title row, and any other entry becomes a value row with a button and a checked state.
 * getItemViewType picks the row type from the entry, createItemHolder inflates the matching
 * layout, and onBindItemHolder fills it and wires its click to the optional listener. The adapter
 * keeps the list reference it is given and reads it on every call.
 */
package com.huawei.productfeature.dora.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.commonutils.recycler.BaseRecyclerAdapter;
import com.huawei.commonutils.recycler.BaseViewHolder;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dora.model.MusicItem;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

import java.util.ArrayList;

public class AudioItemAdapter extends BaseRecyclerAdapter {

    /**
     * Row type values shared by getItemViewType and createItemHolder; an unknown type falls back
     * to the title layout.
     */
    private static final int VIEW_TYPE_SWITCH = 2;

    private static final int VIEW_TYPE_TITLE = 1;

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnItemClickCustomListener listener;

    private ArrayList<MusicItem> items;

    public AudioItemAdapter(ArrayList<MusicItem> data) {
        items = data;
    }

    public interface OnItemClickCustomListener {
        /**
         * isChecked depends only on the row kind: title rows always report false and value rows
         * always report true, whatever checked state is shown.
         */
        void onItemClicked(int position, boolean isChecked);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder only returns BaseViewHolder subclasses.
        onBindItemHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @NonNull
    public BaseViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                return new TitleViewHolder(inflateItemView(parent, R.layout.dora_item_with_audio_title));
            case VIEW_TYPE_SWITCH:
                return new ValueViewHolder(inflateItemView(parent, R.layout.dora_item_with_audio_value));
            // Reached for the type returned by super.getItemViewType when the position is out of
            // range.
            default:
                return new TitleViewHolder(inflateItemView(parent, R.layout.dora_item_with_audio_title));
        }
    }

    private View inflateItemView(ViewGroup parent, int resource) {
        return LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);
    }

    @Override
    public void onBindItemHolder(@NonNull BaseViewHolder itemHolder, int position) {
        super.onBindItemHolder(itemHolder, position);
        // A stale or out-of-range position leaves the recycled holder as the super bind left it.
        if (items == null || position >= items.size() || position < 0) {
            return;
        }
        switch (itemHolder.getItemViewType()) {
            case VIEW_TYPE_TITLE:
                if (itemHolder instanceof TitleViewHolder) {
                    MusicItem currentItem = items.get(position);
                    TitleViewHolder titleViewHolder = (TitleViewHolder) itemHolder;
                    titleViewHolder.titleView.setPrimacyTextView(currentItem.getName());
                    // The lambda captures the position at bind time, so a row that moves without a
                    // rebind reports its old position.
                    itemHolder.setOnClickListener(v -> handleUncheckedClick(position, v));
                    // Only the last row hides its divider: with three items, positions 0 and 1
                    // show it and position 2 does not.
                    titleViewHolder.titleView.setShowDivider(position != items.size() - 1);
                }
                break;
            case VIEW_TYPE_SWITCH:
                if (itemHolder instanceof ValueViewHolder) {
                    MusicItem currentItem = items.get(position);
                    ValueViewHolder switchViewHolder = (ValueViewHolder) itemHolder;
                    switchViewHolder.valueView.setPrimacyTextView(currentItem.getName());
                    switchViewHolder.valueView.setShowButton(true);
                    itemHolder.setOnClickListener(v -> handleCheckedClick(position, v));
                    switchViewHolder.valueView.setShowDivider(position != items.size() - 1);
                    // This is set on every bind because holders are reused; skipping it would
                    // leave another item's state on the button.
                    switchViewHolder.valueView.setCheckedState(currentItem.isHasSelected());
                }
                break;
            default:
                break;
        }
    }

    private void handleUncheckedClick(int position, View view) {
        if (listener != null) {
            listener.onItemClicked(position, false);
        }
    }

    private void handleCheckedClick(int position, View buttonView) {
        if (listener != null) {
            listener.onItemClicked(position, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position >= items.size() || position < 0) {
            return super.getItemViewType(position);
        }
        // Items without a UI type are shown as titles, the others as selectable values.
        if (TextUtils.isEmpty(items.get(position).getUiType())) {
            return VIEW_TYPE_TITLE;
        } else {
            return VIEW_TYPE_SWITCH;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, matching the guards in the bind and type methods.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the value row's text view, which is looked up once per inflated layout.
     */
    private static class ValueViewHolder extends BaseViewHolder {
        MultiLayerTextView valueView;

        public ValueViewHolder(@NonNull View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tv_value_item);
        }
    }

    private static class TitleViewHolder extends BaseViewHolder {
        MultiLayerTextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_item);
        }
    }

    public void setOnItemClickCustomListener(OnItemClickCustomListener listener) {
        this.listener = listener;
    }
}
