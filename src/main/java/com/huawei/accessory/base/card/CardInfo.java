package com.huawei.accessory.base.card;

/**
 * CardInfo
 */
public interface CardInfo {
    /**
     * Get card ID
     *
     * @return card ID
     */
    int getCardId();

    /**
     * Set if card is expanded
     *
     * @param expanded if expanded
     */
    void setExpanded(boolean expanded);

    /**
     * Whether the card is expanded
     *
     * @return if expanded
     */
    boolean isExpanded();
}
