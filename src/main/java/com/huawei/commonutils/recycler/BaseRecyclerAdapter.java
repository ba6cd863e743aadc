package com.huawei.commonutils.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows are BaseViewHolders. Binding a row makes a tap on it tell the
 * OnItemClickListener the row's position, then calls onBindItemHolder for the row's content;
 * subclasses may set their own click handling after that.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected OnItemClickListener mOnItemClickListener;

    /**
     * @param listener told of a tap on a row
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Binds a row: see the class comment.
     */
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    /**
     * Binds the row's content; here only the tap, which tells the OnItemClickListener the row's
     * position at the time of the tap.
     */
    public void onBindItemHolder(@NonNull BaseViewHolder itemHolder, int position) {
        itemHolder.setOnClickListener(view -> {
            OnItemClickListener listener = mOnItemClickListener;
            int itemPosition = itemHolder.getItemPosition();
            if (listener != null && itemPosition != RecyclerView.NO_POSITION) {
                listener.onItemClicked(itemPosition);
            }
        });
    }
}
