/*
 * Holds two separate flags. enabled backs the CardInfo pair isExpanded and setExpanded. expanded
 * backs isExpanded2 and setExpanded2.
 */
package com.huawei.productfeature.cardlayout.model;

import com.huawei.accessory.base.card.CardInfo;

/**
 * Base card info
 *
 */
public abstract class BaseCardInfo implements CardInfo {
    private boolean enabled;
    private boolean expanded = false;

    @Override
    public boolean isExpanded() {
        // Returns enabled. CardViewHolder passes this value to onVisibilityChanged.
        return this.enabled;
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        this.enabled = isExpanded;
    }

    /**
     * ActionWidgetCard reads this to keep its connect state on whatever the visibility is.
     */
    public boolean isExpanded2() {
        return expanded;
    }

    public void setExpanded2(boolean expanded) {
        this.expanded = expanded;
    }
}
