/*
 * Shows one headset side as a clickable card whose title text, colours, alpha, progress bar and
 * logo change with one of five states. The constructor inflates the layout, records the card's
 * original background, reads per-instance texts and the logo from XML attributes, and then applies
 * DISABLED. setState maps each state to one applyState call for the text and card and one
 * updateIndicators call for the progress bar and logo. getState returns the state last applied.
 */
package com.huawei.productfeature.findmydevice.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.accessory.widget.AccessoryTextView;
import com.huawei.productfeature.R;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;

/**
 * Card showing the find state of one headset side.
 */
public class HeadSetStateView extends FrameLayout {
    private HwAdvancedCardView cardView;
    private AccessoryTextView titleView;
    private ImageView logoView;
    private ColorStateList cardBackgroundColor;
    private HwProgressBar progressBar;
    private float disabledAlpha;
    private float enabledAlpha;
    private String enabledText;
    private String disabledText;
    private String soundingText;
    private String disconnectedText;
    private String discoveringText;
    private HeadSetState state;

    public HeadSetStateView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        this.state = HeadSetState.DISABLED;

        LayoutInflater.from(context).inflate(R.layout.layout_headset_state, this);

        this.cardView = findViewById(R.id.base_view);
        this.titleView = findViewById(R.id.iv_title);
        this.logoView = findViewById(R.id.tv_logo);
        this.progressBar = findViewById(R.id.connect_progressBar);

        // Captured before any state is applied, so every state other than SOUNDING can restore the
        // layout's own background after SOUNDING has replaced it.
        this.cardBackgroundColor = cardView.getCardBackgroundColor();
        this.loadAttributes(context, attributeSet);

        cardView.setFocusable(true);
        cardView.setClickable(true);

        // The field is preset and setState still runs, because only setState applies the matching
        // text, colours and visibility; the field alone changes nothing on screen.
        this.setState(HeadSetState.DISABLED);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

        // Clicks go to the inner card, which the constructor makes focusable and clickable; the
        // FrameLayout itself keeps no listener.
        cardView.setOnClickListener(onClickListener);
    }


    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HeadSetStateView);
        this.soundingText = typedArray.getString(R.styleable.HeadSetStateView_soundingText);
        this.enabledText = typedArray.getString(R.styleable.HeadSetStateView_enabledText);
        this.discoveringText = typedArray.getString(R.styleable.HeadSetStateView_discoveringText);
        this.disconnectedText = typedArray.getString(R.styleable.HeadSetStateView_disconnectedText);
        this.disabledText = typedArray.getString(R.styleable.HeadSetStateView_disabledText);
        // Without a headsetImage attribute the logo falls back to R.drawable.ic_map; texts without
        // an attribute are null.
        int logoID = typedArray.getResourceId(R.styleable.HeadSetStateView_headsetImage, R.drawable.ic_map);
        this.logoView.setImageResource(logoID);
        // Recycled once all attributes are read; the dimension lookups below use the resources,
        // not the typed array.
        typedArray.recycle();


        this.titleView.setText(this.enabledText);
        TypedValue alpha = new TypedValue();
        // One TypedValue is reused for both alphas, which works because each float is read before
        // the next lookup overwrites it.
        this.getResources().getValue(R.dimen.emui_disabled_alpha, alpha, true);
        this.disabledAlpha = alpha.getFloat();
        this.getResources().getValue(R.dimen.view_enabled_alpha, alpha, true);
        this.enabledAlpha = alpha.getFloat();
    }


    public static enum HeadSetState {
        DISABLED,
        DISCOVERING,
        DISCONNECTED,
        ENABLED,
        SOUNDING;

        private HeadSetState() {
        }
    }

    public void setState(HeadSetState state) {

        // A null state throws NullPointerException at this switch. DISCOVERING is the only state
        // that shows the progress bar and hides the logo.
        switch (state) {
            case DISABLED:
                this.applyState(HeadSetState.DISABLED, this.disabledAlpha, this.cardBackgroundColor, R.color.emui_color_text_primary, this.disabledText);
                this.updateIndicators(View.GONE, this.enabledAlpha, View.VISIBLE, R.color.emui_color_secondary);
                break;
            case ENABLED:
                this.applyState(HeadSetState.ENABLED, this.enabledAlpha, this.cardBackgroundColor, R.color.emui_color_text_primary, this.enabledText);
                this.updateIndicators(View.GONE, this.enabledAlpha, View.VISIBLE, R.color.smarthome_accent);
                break;
            case DISCOVERING:
                this.applyState(HeadSetState.DISCOVERING, this.enabledAlpha, this.cardBackgroundColor, R.color.emui_color_text_primary, this.discoveringText);
                this.updateIndicators(View.VISIBLE, this.enabledAlpha, View.GONE, R.color.smarthome_accent);
                break;
            case SOUNDING:
                // Only SOUNDING replaces the card background, filling it with the accent colour
                // and switching the text and logo tint to inverse colours.
                this.applyState(HeadSetState.SOUNDING, this.enabledAlpha, ColorStateList.valueOf(this.getResources().getColor(R.color.smarthome_accent)), R.color.emui_text_primary_inverse, this.soundingText);
                this.updateIndicators(View.GONE, this.enabledAlpha, View.VISIBLE, R.color.emui_primary_inverse);
                break;
            case DISCONNECTED:
                this.applyState(HeadSetState.DISCONNECTED, this.enabledAlpha, this.cardBackgroundColor, R.color.smarthome_functional_blue, this.disconnectedText);
                // Here the whole view stays at enabled alpha while the logo is dimmed; DISABLED
                // does the reverse, dimming the view and leaving the logo at enabled alpha.
                this.updateIndicators(View.GONE, this.disabledAlpha, View.VISIBLE, R.color.emui_color_secondary);
        }

    }

    private void applyState(HeadSetState state, float alpha, ColorStateList cardBackgroundColor, int textColor, String text) {
        this.state = state;
        this.setAlpha(alpha);
        this.titleView.setTextColor(this.getResources().getColor(textColor));
        this.titleView.setText(text);
        this.cardView.setCardBackgroundColor(cardBackgroundColor);
    }

    private void updateIndicators(int status, float alpha, int visibility, int colorID) {

        this.progressBar.setVisibility(status);
        this.logoView.setVisibility(visibility);
        // SRC_IN replaces the logo's colours with the tint while keeping its shape from the
        // image's alpha.
        this.logoView.setColorFilter(this.getResources().getColor(colorID), PorterDuff.Mode.SRC_IN);
        this.logoView.setAlpha(alpha);
    }

    public HeadSetState getState() {
        return this.state;
    }
}
