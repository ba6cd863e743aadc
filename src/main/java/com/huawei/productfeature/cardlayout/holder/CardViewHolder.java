/*
 * Base holder for every card. When constructed, it calls onCreate(null) on item views that
 * implement CardCallback. bindCardInfo then passes those views their info and uses isExpanded as
 * their visibility. Views without CardCallback skip both steps.
 */
package com.huawei.productfeature.cardlayout.holder;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.commonutils.recycler.BaseViewHolder;

/**
 * Base ViewHolder which need to be extended for a new card.
 *
 */
public class CardViewHolder extends BaseViewHolder {
    public CardViewHolder(@NonNull View itemView) {
        super(itemView);

        if (itemView instanceof CardCallback) {
            ((CardCallback) itemView).onCreate((Bundle) null);
        }
    }

    public void bindCardInfo(CardInfo info) {
        if (this.itemView instanceof CardCallback) {
            CardCallback callback = (CardCallback) this.itemView;
            callback.setCardInfo(info);
            // info is dereferenced here, so a null item throws NullPointerException for
            // CardCallback views.
            callback.onVisibilityChanged(info.isExpanded());
        }
    }
}
