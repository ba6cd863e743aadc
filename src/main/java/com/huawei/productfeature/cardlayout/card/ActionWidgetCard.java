package com.huawei.productfeature.cardlayout.card;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.productfeature.cardlayout.model.ActionCardInfo;

/**
 * Card with action.
 *
 */
public class ActionWidgetCard extends CarButtonWidget implements CardCallback {
    private ActionCardInfo cardInfo;

    public ActionWidgetCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionWidgetCard(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // on card create
    }

    @Override
    public void onResume() {
        // on card resume
    }

    @Override
    public void onPause() {
        // on card pause
    }

    @Override
    public void onDestroy() {
        // on card destroy
    }

    @Override
    public void setCardInfo(CardInfo info) {
        // Non-action info is ignored and the previous info is kept.
        if (info instanceof ActionCardInfo) {
            this.cardInfo = (ActionCardInfo) info;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // isExpanded2 forces the connected look whatever isVisible says. Otherwise the look
        // follows isVisible, which comes from isExpanded.
        if (cardInfo != null && cardInfo.isExpanded2()) {
            setConnectState(true);
        } else {
            setConnectState(isVisible);
        }
        // Hidden cards drop the update marker here.
        if (!isVisible) {
            setIsShowUpdate(false);
        }
    }

    /**
     * Shows the function as on, titled with its current setting (e.g. the chosen sound effect).
     *
     * @param status name of the current setting
     */
    public void setOpenStatus(String status) {
        setIsOpen(true);
        setFText(status);
    }

    /**
     * Public, as CardCallback declares it: the page passes configuration changes on to its cards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
