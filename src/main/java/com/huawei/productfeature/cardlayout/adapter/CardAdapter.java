/*
 * Shows a grid of cards built from a list of CardInfo objects, where each item's getCardId doubles
 * as its RecyclerView view type. onCreateViewHolder turns that type into a card view wrapped in a
 * holder. onBindViewHolder hands the item's info to the holder's bindCardInfo, which fills the
 * card. applySpanLookup must be called with the GridLayoutManager that lays out this adapter, so
 * that types 1 and 2 fill a whole row while every other type takes one column.
 */
package com.huawei.productfeature.cardlayout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.recycler.BaseRecyclerAdapter;
import com.huawei.commonutils.recycler.BaseViewHolder;
import com.huawei.productfeature.cardlayout.card.ActionWidgetCard;
import com.huawei.productfeature.cardlayout.card.SubtitleCard;
import com.huawei.productfeature.cardlayout.holder.ActionViewHolder;
import com.huawei.productfeature.cardlayout.holder.CardViewHolder;
import com.huawei.productfeature.cardlayout.holder.SubtitleViewHolder;
import com.huawei.productfeature.eqadjust.view.EQSettingCard;
import com.huawei.productfeature.eqadjust.view.SoundQualityCard;

import java.util.List;

/**
 * Card adapter which is used to initialize cards.
 *
 */
public class CardAdapter extends BaseRecyclerAdapter {
    /**
     * Kept by reference from the constructor, not copied. getItemCount treats null as an empty
     * list.
     */
    private List<CardInfo> items;

    public CardAdapter(List<CardInfo> items) {
        super();
        this.items = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates a ViewHolder type based on viewtype:
        // E.g. ViewType = 1, ActionViewHolder
        //      ViewType = 2, SubtitleViewHolder
        // onBindViewHolder will call different method based on ViewHolder type.
        Context context = parent.getContext();
        CardViewHolder holder;
        // viewType comes from getItemViewType, so it is a card id. Types 0 and 1 both build an
        // ActionWidgetCard, because ActionCardInfo reports 1 when connected and 0 otherwise. Type
        // 2 builds a subtitle card, 6 an EQ card and 7 a sound-quality card.
        switch (viewType) {
            case 0:
            case 1:
                // Option: Text and Icon
                ActionWidgetCard view = new ActionWidgetCard(context);
                holder = new ActionViewHolder(view);
                break;
            case 2:
                // Option: Text
                SubtitleCard subtitleCard = new SubtitleCard(context);
                holder = new SubtitleViewHolder(subtitleCard);
                break;
            case 6:
                // Option: eq setting
                EQSettingCard eqSettingCard = new EQSettingCard(context);
                // ActionViewHolder takes a CarButtonWidget, so the EQ and sound-quality cards are
                // bound as action cards, with a title, icon, listener and update flag.
                holder = new ActionViewHolder(eqSettingCard);
                break;
            case 7:
                // Option: sound quality
                SoundQualityCard scoreSettingCard = new SoundQualityCard(context);
                holder = new ActionViewHolder(scoreSettingCard);
                break;
            default:
                // For unsupport ViewHolder;
                View unsupportView = new View(context);
                // A plain View does not implement CardCallback, so the CardViewHolder constructor
                // skips onCreate and binding only logs.
                holder = new CardViewHolder(unsupportView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Positions outside the list are ignored, after the base adapter has done its own binding.
        if (position < 0 || position >= this.items.size()) {
            return;
        }
        CardInfo info = this.items.get(position);
        // Each subclass first calls CardViewHolder.bindCardInfo for card info and visibility, then
        // sets its own fields.
        if (holder instanceof ActionViewHolder) {
            ((ActionViewHolder) holder).bindCardInfo(info);
        } else if (holder instanceof SubtitleViewHolder) {
            ((SubtitleViewHolder) holder).bindCardInfo(info);
        } else {
            // Reached by holders of unknown view types built in the default branch.
            LogUtils.logInfo("CardRecyclerAdapter", "onBindViewHolder-> unsupport viewholer");
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the base adapter's view type.
        if (position < 0 || position >= this.items.size()) {
            return super.getItemViewType(position);
        }
        // The info class, not the adapter, decides which holder is created for the item.
        return this.items.get(position).getCardId();
    }

    /**
     * Card span
     */
    public void applySpanLookup(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with a span count of 4, a connected ActionCardInfo (id 1) or a
                // SubtitleCardInfo (id 2) spans 4. A disconnected action card (0), EqSettingInfo
                // (6) or SoundQualityInfo (7) takes 1 column.
                int resultCardId = 1;
                switch (getItemViewType(position)) {
                    case 1:
                    case 2:
                        resultCardId = layoutManager.getSpanCount();
                        break;
                    default:
                        resultCardId = 1;
                }
                return resultCardId;
            }
        });
    }
}
