/*
 * Binds a SubtitleCard: the base binding sets its opacity, then the SubtitleCardInfo text resource
 * is applied.
 */
package com.huawei.productfeature.cardlayout.holder;

import com.huawei.accessory.base.card.CardInfo;
import com.huawei.productfeature.cardlayout.card.SubtitleCard;
import com.huawei.productfeature.cardlayout.model.SubtitleCardInfo;

/**
 * For card interface info
 *
 */
public class SubtitleViewHolder extends CardViewHolder {
    public SubtitleCard subtitleCard;

    public SubtitleViewHolder(SubtitleCard card) {
        super(card);
        this.subtitleCard = card;
    }

    @Override
    public void bindCardInfo(CardInfo info) {
        super.bindCardInfo(info);
        // Other info types leave the subtitle text unchanged.
        if (info instanceof SubtitleCardInfo) {
            SubtitleCardInfo cardInfo = (SubtitleCardInfo) info;
            this.subtitleCard.setSubtitleText(cardInfo.getText());
        }
    }
}
