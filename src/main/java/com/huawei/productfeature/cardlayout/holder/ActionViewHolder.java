/*
 * Holds cards built on CarButtonWidget. bindCardInfo first runs the base binding, which sets the
 * card info and visibility through CardCallback. It then copies the title, icon, click listener
 * and update flag from an ActionCardInfo onto the button.
 */
package com.huawei.productfeature.cardlayout.holder;

import android.view.View;

import com.huawei.accessory.base.card.CardInfo;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.productfeature.cardlayout.model.ActionCardInfo;

/**
 * ActionViewHolder
 *
 */
public class ActionViewHolder extends CardViewHolder {
    public CarButtonWidget button;

    public ActionViewHolder(CarButtonWidget button) {
        super(button);
        this.button = button;
    }

    @Override
    public void bindCardInfo(CardInfo info) {
        super.bindCardInfo(info);
        // Other CardInfo types get only the base binding.
        if (info instanceof ActionCardInfo) {
            ActionCardInfo actionInfo = (ActionCardInfo) info;
            this.button.setFText(actionInfo.getTitle());
            this.button.setFIcon(actionInfo.getIconRes());
            View.OnClickListener listener = actionInfo.getClickListener();
            // A null listener leaves any listener set earlier on a recycled button in place.
            if (listener != null) {
                this.button.setOnClickListener(listener);
            }
            // This runs after the base binding, so it replaces the false that
            // ActionWidgetCard.onVisibilityChanged sets when the card is not visible.
            this.button.setIsShowUpdate(actionInfo.isShowUpdate());
        }
    }
}
