/*
 * Subtitle card data with the fixed card id 2, which gives a SubtitleCard spanning the full row.
 */
package com.huawei.productfeature.cardlayout.model;

/**
 * SubtitleCardInfo
 *
 */
public class SubtitleCardInfo extends BaseCardInfo {
    /**
     * This is a string resource id, not text. It is passed to TextView.setText(int).
     */
    private int text;

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    @Override
    public int getCardId() {
        return 2;
    }
}
