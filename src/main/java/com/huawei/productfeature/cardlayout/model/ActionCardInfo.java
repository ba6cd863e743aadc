/*
 * Data for action cards: a title, icon resource, click listener and update-badge flag, which
 * ActionViewHolder copies onto the button. The connected flag picks the view type and so the span
 * in CardAdapter.
 */
package com.huawei.productfeature.cardlayout.model;

import android.view.View;

/**
 * ActionCardInfo
 *
 */
public class ActionCardInfo extends BaseCardInfo {
    private String title;
    private int iconRes;
    private View.OnClickListener clickListener;
    private boolean connected;
    private boolean showUpdate;

    @Override
    public int getCardId() {
        // Connected gives id 1, which spans the full grid row; otherwise 0, which takes one
        // column. Both build an ActionWidgetCard. Subclasses that override this ignore the
        // connected flag.
        return this.connected ? 1 : 0;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int resId) {
        this.iconRes = resId;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Stores the listener returned by getClickListener; ActionViewHolder attaches it only when it
     * is not null.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
