/*
 * Shows detection progress in a RecyclerView from one shared list of Objects that mixes plain
 * title rows with DetectItem rows. getItemViewType picks the row kind from each element's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder reads the same element
 * again to fill the holder. For item rows, the item's status decides which of the progress bar,
 * status icon and side text are shown and which background the row gets. The constructor keeps the
 * caller's list by reference, so whoever changes that list must also notify the adapter.
 */
package com.huawei.accessory.selfservice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.model.DetectItem;

import java.util.List;

public class DetectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the two values must stay distinct from each other.
     */
    private static final int ITEM_TYPE_TITLE_DETECT = 256;
    private static final int ITEM_TYPE_DETECT_ITEM = 257;

    private Context context;
    /**
     * Shared with the caller. A null list shows as empty through getItemCount and is skipped by
     * the bind and view-type methods.
     */
    private List<Object> items;

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        protected TitleHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    static class DetectItemHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView sideText;
        private ImageView logoView;
        private ImageView statusView;
        public ProgressBar progressBar;
        private ConstraintLayout contentLayout;
        /**
         * Captured once when the holder is built, before any status has changed the background, so
         * status 0 can restore the layout's own background on a recycled row. Each restore goes
         * through newDrawable, so each row gets a Drawable of its own.
         */
        private Drawable.ConstantState defaultBackground;

        DetectItemHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_item_name);
            sideText = view.findViewById(R.id.tv_item_side);
            logoView = view.findViewById(R.id.iv_item_logo);
            statusView = view.findViewById(R.id.iv_item_status);
            progressBar = view.findViewById(R.id.pb_item_status);
            contentLayout = view.findViewById(R.id.item_content);
            // A layout with no background leaves the saved state null, and status 0 then clears
            // the background instead of restoring it.
            Drawable background = contentLayout.getBackground();
            defaultBackground = background != null ? background.getConstantState() : null;
        }
    }

    public DetectAdapter(List<Object> items, Context context) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds a TitleHolder or a DetectItemHolder for the two view types that getItemViewType
     * produces for in-range positions.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_TITLE_DETECT:
                holder = new TitleHolder(inflateItem(parent, R.layout.item_detect_title));
                break;
            case ITEM_TYPE_DETECT_ITEM:
                holder = new DetectItemHolder(inflateItem(parent, R.layout.item_detect));
                break;
            default:
        }
        return holder;
    }

    /**
     * Passes parent so the layout's LayoutParams are resolved against the RecyclerView, but uses
     * attachToRoot false because RecyclerView attaches the row view itself.
     */
    private View inflateItem(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Checks the position again because the list is shared and can change size. The holder's view
     * type, not the element, picks the bind method, and the instanceof checks stop a holder of the
     * other kind from being cast.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_TITLE_DETECT:
                if (holder instanceof TitleHolder) {
                    bindTitle((TitleHolder) holder, (String) item);
                }
                break;
            case ITEM_TYPE_DETECT_ITEM:
                if (holder instanceof DetectItemHolder) {
                    bindDetectItem((DetectItemHolder) holder, (DetectItem) item);
                }
                break;
            default:
        }
    }

    /**
     * Every DetectItem becomes an item row and every other element becomes a title row.
     * onBindViewHolder casts title elements to String, so any element that is not a DetectItem
     * must be a String. Out-of-range positions get the base view type.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return super.getItemViewType(position);
        }
        if (items.get(position) instanceof DetectItem) {
            return ITEM_TYPE_DETECT_ITEM;
        }
        return ITEM_TYPE_TITLE_DETECT;
    }

    private void bindTitle(TitleHolder holder, String title) {
        holder.titleText.setText(title);
    }

    /**
     * Sets the logo visibility in both branches so a recycled holder that showed an icon does not
     * keep it for an item whose icon id is 0. The status views are then restyled on every bind.
     */
    private void bindDetectItem(DetectItemHolder holder, DetectItem detectItem) {
        holder.nameText.setText(detectItem.getName());
        if (detectItem.getIconId() != 0) {
            holder.logoView.setVisibility(View.VISIBLE);
            holder.logoView.setImageResource(detectItem.getIconId());
        } else {
            holder.logoView.setVisibility(View.GONE);
        }
        // Every branch sets all three status views because holders are recycled. Status 0 hides
        // them all and puts back the row's own background. Status 1 shows the progress bar and
        // the side text on the circle color.
        // Statuses 2 and 3 show the side text and a complete or exclamation icon on the app bar
        // sub-background. Any other value leaves the row unchanged.
        switch (detectItem.getStatus()) {
            case 0:
                holder.statusView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.sideText.setVisibility(View.GONE);
                holder.contentLayout.setBackground(
                        holder.defaultBackground != null ? holder.defaultBackground.newDrawable() : null);
                break;
            case 1:
                holder.statusView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sideText.setVisibility(View.VISIBLE);
                holder.sideText.setText(detectItem.getSide());
                holder.contentLayout.setBackgroundColor(context.getResources().getColor(
                        R.color.accessory_walrus_circle_color));
                break;
            case 2:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.sideText.setVisibility(View.VISIBLE);
                holder.sideText.setText(detectItem.getSide());
                holder.statusView.setImageResource(R.drawable.ic_detect_complete);
                holder.contentLayout.setBackgroundColor(context.getResources().getColor(
                        R.color.emui_appbar_subbg));
                break;
            case 3:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.sideText.setVisibility(View.VISIBLE);
                holder.sideText.setText(detectItem.getSide());
                holder.statusView.setImageResource(R.drawable.ic_detect_exclamation);
                holder.contentLayout.setBackgroundColor(context.getResources().getColor(
                        R.color.emui_appbar_subbg));
                break;
            default:
        }
    }

    /**
     * Zero when no list was given, so a null list draws nothing.
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
