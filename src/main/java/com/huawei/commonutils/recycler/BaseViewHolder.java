package com.huawei.commonutils.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of a BaseRecyclerAdapter; contentView is the row's view.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        this.contentView = itemView;
    }

    /**
     * @param listener told of a tap on the row
     */
    public void setOnClickListener(View.OnClickListener listener) {
        contentView.setOnClickListener(listener);
    }

    /**
     * @return the row's position in the adapter, or RecyclerView.NO_POSITION while it has none
     */
    public int getItemPosition() {
        return getAdapterPosition();
    }
}
