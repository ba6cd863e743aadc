/*
 * A text-only card that inflates layout_subtitle into itself and shows a string resource that
 * SubtitleViewHolder passes in. It is fully opaque when its card info is expanded and drawn at 38%
 * opacity otherwise. Its lifecycle callbacks and setCardInfo do nothing, so the text arrives
 * through setSubtitleText rather than through the card info.
 */
package com.huawei.productfeature.cardlayout.card;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.productfeature.R;

/**
 * Card with text only.
 *
 */
public class SubtitleCard extends ConstraintLayout implements CardCallback {
    private TextView subtitleView;

    public SubtitleCard(Context context) {
        this(context, null);
    }

    public SubtitleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing attachToRoot as true makes the layout's views children of this ConstraintLayout,
        // which the findViewById on the next line depends on.
        LayoutInflater.from(context).inflate(R.layout.layout_subtitle, this, true);
        this.subtitleView = findViewById(R.id.tv_subtitle);
    }

    /**
     * resId is a string resource id. TextView.setText(int) throws Resources.NotFoundException if
     * it does not resolve.
     */
    public void setSubtitleText(int resId) {
        this.subtitleView.setText(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On subtitle card create
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * The info is ignored here. SubtitleViewHolder sets the text itself after the base binding.
     */
    @Override
    public void setCardInfo(CardInfo info) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // CardViewHolder.bindCardInfo calls this with info.isExpanded(), so a card that is not
        // expanded is dimmed to 0.38 alpha but stays in the layout.
        this.setAlpha(isVisible ? 1f : 0.38f);
    }

    /**
     * Public, as CardCallback declares it: the page passes configuration changes on to its cards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
