package com.huawei.commonutils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.accessory.widget.ConnectStateView;
import com.huawei.commonutils.R;

/**
 * An action button of a detail page: an icon (app:buttonIcon, setFIcon) above a title
 * (app:buttonText, setFText), with a red dot in the corner while an update is offered. A button
 * that needs the headset (app:needConnect, true unless set) is dimmed and disabled while the
 * headset is not connected. A button for a function that can be on or off (setIsOpen,
 * setSoundStatus) is marked selected while on, for state-dependent icons and colours.
 */
public class CarButtonWidget extends RelativeLayout implements ConnectStateView {
    private static final float DISABLED_ALPHA = 0.38f;

    private static final int ICON_DP = 24;

    private static final int DOT_DP = 8;

    private static final int PADDING_DP = 12;

    private final ImageView iconView;

    private final TextView titleView;

    private final View updateDot;

    private final boolean needConnect;

    private boolean connected = false;

    private boolean open = false;

    private boolean showUpdate = false;

    public CarButtonWidget(Context context) {
        this(context, null);
    }

    public CarButtonWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarButtonWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CarButtonWidget, defStyleAttr, 0);
        int iconRes = array.getResourceId(R.styleable.CarButtonWidget_buttonIcon, 0);
        CharSequence text = array.getText(R.styleable.CarButtonWidget_buttonText);
        needConnect = array.getBoolean(R.styleable.CarButtonWidget_needConnect, true);
        array.recycle();

        int padding = dpToPx(PADDING_DP);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());
        int iconSize = dpToPx(ICON_DP);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, iconView.getId());
        titleParams.topMargin = padding / 2;
        addView(titleView, titleParams);
        updateDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE84026);
        updateDot.setBackground(dot);
        int dotSize = dpToPx(DOT_DP);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(updateDot, dotParams);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        titleView.setText(text);
        refreshState();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * @param resId the icon's image
     */
    public void setFIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * @param text the title below the icon
     */
    public void setFText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * @param isShowUpdate whether the red update dot shows
     */
    public void setIsShowUpdate(boolean isShowUpdate) {
        this.showUpdate = isShowUpdate;
        refreshState();
    }

    /**
     * @param isOpen whether the button's function is on
     */
    public void setIsOpen(boolean isOpen) {
        this.open = isOpen;
        refreshState();
    }

    /**
     * @param isOn whether the sound function the button stands for is on; same as setIsOpen
     */
    public void setSoundStatus(boolean isOn) {
        setIsOpen(isOn);
    }

    @Override
    public void setConnectState(boolean connected) {
        this.connected = connected;
        refreshState();
    }

    /**
     * Shows the button as its state (connected, on, update offered) says.
     */
    public void refreshState() {
        boolean usable = connected || !needConnect;
        setEnabled(usable);
        setAlpha(usable ? 1f : DISABLED_ALPHA);
        setSelected(open);
        updateDot.setVisibility(showUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as refreshState.
     */
    public void refreshView() {
        refreshState();
    }

    /**
     * @return the button's height as last laid out
     */
    public int getWidgetHeigt() {
        return getHeight();
    }

    /**
     * Makes the button at least this tall, e.g. to match a neighbour's height.
     *
     * @param height in pixels
     */
    public void setRlWidgetHeigt(int height) {
        setMinimumHeight(height);
        requestLayout();
    }
}
