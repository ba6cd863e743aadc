/*
 * Sets a button's minimum width from a column grid chosen by the width of the hosting activity's
 * window. When inflated from XML it reads the columns and option attributes. Inside an activity it
 * also posts a task to the decor view, which converts the measured window width to dp and passes
 * it to setButtonWith. That method picks gutterWidth, sidePadding and a column count by width
 * band, then converts the resulting dp width to pixels for setMinWidth.
 */
package com.huawei.commonutils.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.R;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.math.BigDecimal;

/**
 * Gridbutton.When you need to implement the button column, call this control.
 */
@SuppressLint("AppCompatCustomView")
public class Gridbutton extends HwButton {
    /**
     * Fallback minimum width in dp. It applies to windows narrower than 320 dp and whenever
     * gutterWidth is not positive.
     */
    private static final float DEFAULT_BUTTON_WIDTH_MIN = 180.0F;

    private Context context;

    private int maxWidth;

    private int sidePadding = 24;

    private int columns;

    private int option;

    private int itemSpacing = 24;

    private float gutterWidth;

    private float columnWidth;

    /**
     * Constructor.
     *
     * @param context Context of button
     */
    public Gridbutton(Context context) {
        // Reads no attributes and posts no width task, so the minimum width is only set if
        // setButtonWith is called.
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Context of button
     * @param attrs   Arranged attributes
     */
    public Gridbutton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.base_view_button);
        readAttributes(typedArray);
        typedArray.recycle();
    }

    private void readAttributes(TypedArray typedArray) {
        columns = typedArray.getInt(R.styleable.base_view_button_button_columns, 1);
        option = typedArray.getInt(R.styleable.base_view_button_button_option, 0);
        // Only an Activity context reaches a window; with any other context no width is computed.
        if (context instanceof Activity) {
            Activity myActivity = (Activity) context;
            if (myActivity.getWindow().getDecorView() instanceof ViewGroup) {
                final ViewGroup decorView = (ViewGroup) myActivity.getWindow().getDecorView();
                // getMeasuredWidth is 0 until the decor view has been measured, so the width is
                // read once the layout that follows has run.
                decorView.post(() -> setButtonWith(DensityUtils2.pxToDp(decorView.getMeasuredWidth())));
            }
        }
    }

    /**
     * Set button width and layout.
     *
     * @param width button width
     */
    public void setButtonWith(int width) {
        maxWidth = width;
        // The width is in dp, as converted by the posted decor-view task.
        if (maxWidth < 320) {
            setMinWidth(DensityUtils2.dpToPx(DEFAULT_BUTTON_WIDTH_MIN));
            LogUtils.logDebug("Gridbutton", "button is minwidth=180dp");
            return;
        }
        int cols;
        if (320 <= maxWidth && maxWidth < 600) {
            gutterWidth = 4;
            sidePadding = 24;
            cols = 2;
        } else if (600 <= maxWidth && maxWidth < 840) {
            gutterWidth = 8;
            sidePadding = 32;
            cols = 3;
        } else {
            gutterWidth = 12;
            sidePadding = 48;
            cols = 4;
        }
        // Example at 360 dp: gutterWidth 4, sidePadding 24 and 2 columns give spare = 360 - 48 - 3
        // x 24 = 240. columnWidth is then 240 / 4 = 60, and buttonWidth is 2 x 60 + 24 = 144 dp.
        BigDecimal spare = new BigDecimal(maxWidth)
                .subtract(new BigDecimal(sidePadding * 2))
                .subtract(new BigDecimal(gutterWidth - 1).multiply(new BigDecimal(itemSpacing)));
        float spare2 = spare.floatValue();
        float buttonWidth = DEFAULT_BUTTON_WIDTH_MIN;
        // Guards the division. In the bands above gutterWidth is 4, 8 or 12, so this branch runs.
        if (gutterWidth > 0) {
            columnWidth = new BigDecimal(spare2)
                    .divide(new BigDecimal(gutterWidth), 2).floatValue();
            buttonWidth = new BigDecimal(cols)
                    .multiply(new BigDecimal(columnWidth))
                    .add(new BigDecimal((cols - 1) * itemSpacing))
                    .floatValue();
        }
        // Converts the dp result to pixels before it is applied as the minimum width.
        setMinWidth(DensityUtils2.dpToPx(buttonWidth));
        LogUtils.logDebug("Gridbutton", "columnWith=" + columnWidth + "--" + "maxwhith=" + maxWidth + "-"
                + "buttonwidth=" + buttonWidth);
    }
}
