/*
 * Base class for survey list adapters that hold a list of items and use a single row layout.
 * Subclasses supply the layout id and bindItem. Creating a row inflates that layout into a
 * BaseViewHolder, and binding a row passes the item at that position to bindItem. The holder
 * caches child views by id, so each view in a recycled row is looked up once.
 */
package com.huawei.accessory.ui.nps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * The base adapter
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    private Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    public BaseViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // A position at or past the end of the list binds nothing, so that row keeps the content
        // it had before.
        if (position < items.size()) {
            bindItem(holder, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return items == null ? 0 : items.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns inflateViewHolder, which is typed to
        // return a BaseViewHolder.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, T item);
    /**
     * View holder that caches the child views it has looked up.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private HashMap<Integer, View> viewCache = new HashMap<>();

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A missing id is cached as null, but a null hit counts as a miss, so findViewById runs
         * again for that id on the next call.
         */
        public View getView(int resId) {
            View view = viewCache.get(resId);
            if (view == null) {
                view = itemView.findViewById(resId);
                viewCache.put(resId, view);
            }
            return view;
        }
    }
}
