/*
 * Shows a battery percentage for one earphone part (left, right or box) with a part icon, a
 * percent sign and a charging mark, and shrinks the number to fit the widget's width. The
 * constructor reads the part type from XML and inflates the layout. setBatteryLevel and its two
 * aliases store the level, format it for the current locale and post a size fit that runs after
 * layout. fitTextToWidth reads the stored level and the text sizes left by earlier fits, so sizes
 * carry over from call to call. getCachePowerLevel returns the stored level.
 */
package com.huawei.accessory.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LocaleManager;

import java.text.NumberFormat;

public class PowerWidget extends LinearLayout {
    /**
     * Last level passed to setBatteryLevel, or -1 before any call; values of 0 or below are shown
     * as "--".
     */
    private int level = -1;
    /**
     * Scratch paint for measuring, created on the first fit and reset from the views' paints on
     * each use.
     */
    private TextPaint textPaint;
    /**
     * Lower bound for the value text size in pixels (10dp), set in initViews.
     */
    private float minTextSize;
    /**
     * Pixels removed from a text size on each shrink step (2dp).
     */
    private float textStep;
    private TextView valueText;
    private TextView signText;
    private View rootView;
    private PartType partType;
    private ImageView labelIcon;
    private ImageView chargeIcon;

    public PowerWidget(Context context) {
        this(context, null);
    }

    public PowerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.accessory_PowerWidget);
        // -1 is the fallback when the attribute is absent.
        this.partType = PartType.valueOf(typedArray.getInt(R.styleable.accessory_PowerWidget_accessory_type, -1));
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_power_layout, this);
        valueText = (TextView) rootView.findViewById(R.id.tvValue);
        signText = (TextView) rootView.findViewById(R.id.tvSign);
        labelIcon = (ImageView) rootView.findViewById(R.id.ivLabelIcon);
        chargeIcon = (ImageView) rootView.findViewById(R.id.ivLabelCharge);
        chargeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_charging));
        // Converted from dp to pixels here so fitTextToWidth can compare them directly with the
        // pixel sizes returned by getTextSize.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        textStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The label depends on partType, which the constructor sets before calling initViews.
        updateIcon();
    }

    private void updateIcon() {
        Drawable drawable = getPartIcon(partType);
        if (drawable == null) {
            labelIcon.setVisibility(GONE);
        } else {
            labelIcon.setVisibility(VISIBLE);
            labelIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Replaces the label icon with one of five case images for types 1 to 5; any other type keeps
     * the current icon. Visibility is not touched, so a label hidden by updateIcon stays hidden.
     */
    public void setBoxShapeType(int type) {
        Drawable drawable = null;
        switch (type) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_case01);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_case02);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_case03);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_case04);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_case05);
                break;
            default:
                break;
        }
        if (drawable != null) {
            labelIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Stores the level, shows or hides the charging mark and fills the value and sign texts. The
     * number is formatted with the LocaleManager locale. If that string differs from the plain
     * decimal digits, the sign is the character with code 1642, otherwise "%". For level 57 in an
     * English locale both strings are "57", so "57" and "%" are shown.
     */
    public void setBatteryLevel(int level, boolean isCharging) {
        this.level = level;
        if (isCharging) {
            chargeIcon.setVisibility(View.VISIBLE);
        } else {
            chargeIcon.setVisibility(View.GONE);
        }
        // Zero and negative levels, including the initial -1, hide the sign and show "--".
        if (level > 0) {
            String arabicLevel = NumberFormat.getInstance(LocaleManager.getInstance().getLocale()).format(level);
            String localePercentageSign = String.valueOf((char) 1642);
            String showUnit = TextUtils.equals(String.valueOf(level), arabicLevel) ? "%" : localePercentageSign;
            signText.setVisibility(VISIBLE);
            signText.setText(showUnit);
            valueText.setText(arabicLevel);
        } else {
            signText.setVisibility(GONE);
            valueText.setText("--");
        }
        // Posted so the fit runs after the new text is laid out and rootView has a width; while
        // the width is still 0 the fit returns without changes.
        post(() -> adjustTextSize());
    }

    private void adjustTextSize() {
        fitTextToWidth(rootView.getWidth());
    }

    /**
     * Shrinks the sign and value text sizes until the value fits within maxWidth less twice the
     * sign width. For a real level it measures the locale form of 100, not the current text, so
     * the fitted size is the same for every level. Sizes are read back from the views, so each
     * call starts from what the last call left, and nothing here enlarges them again.
     */
    private void fitTextToWidth(int maxWidth) {
        if (maxWidth <= 0 || minTextSize <= 0 || textStep <= 0) {
            return;
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        float maximumTextSize = valueText.getTextSize();
        CharSequence stringFitToWidth = valueText.getText();
        if (level > 0) {
            stringFitToWidth = NumberFormat.getInstance(LocaleManager.getInstance().getLocale()).format(100);
        }
        textPaint.set(valueText.getPaint());
        textPaint.setTextSize(maximumTextSize);
        int curWidth = (int) textPaint.measureText(stringFitToWidth.toString());
        int signWidth = 0;

        if (signText.getVisibility() == VISIBLE) {
            CharSequence signCharSequence = signText.getText();
            textPaint.set(signText.getPaint());
            textPaint.setTextSize(signText.getTextSize());
            signWidth = (int) textPaint.measureText(signCharSequence.toString());
            // If the value plus two sign widths fills the width, the sign and the starting value
            // size each drop by one step, once. Example: maxWidth 200px, value 180px and sign 15px
            // give 210 >= 200, so both shrink.
            if (curWidth + signWidth * 2 >= maxWidth) {
                float textSize = signText.getTextSize() - textStep;
                textPaint.setTextSize(textSize);
                signWidth = (int) textPaint.measureText(signCharSequence.toString());
                signText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                maximumTextSize = maximumTextSize - textStep;
                // The paint is switched back to the value's style and reduced size so the loop
                // below measures the value, not the sign.
                textPaint.set(valueText.getPaint());
                textPaint.setTextSize(maximumTextSize);
            }
        }

        curWidth = (int) textPaint.measureText(stringFitToWidth.toString());
        // Each pass removes one step and remeasures. It stops once the value fits within maxWidth
        // minus two sign widths, or once the size is no longer above minTextSize. Example: a 40px
        // start, 4px step and 20px minimum allow at most five cuts.
        while (curWidth >= maxWidth - signWidth * 2) {
            float textDifference = maximumTextSize - minTextSize;
            // Math.ceil counts any fraction above the minimum as room for one more step.
            if ((float) Math.ceil(textDifference) <= 0) {
                break;
            }
            maximumTextSize = maximumTextSize - textStep;
            textPaint.setTextSize(maximumTextSize);
            curWidth = (int) textPaint.measureText(stringFitToWidth.toString());
        }
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, maximumTextSize);
        // Layout is requested on both texts so the new sizes take effect.
        signText.requestLayout();
        valueText.requestLayout();
    }

    /**
     * The pages name setBatteryLevel differently.
     */
    public void setPower(int level, boolean isCharging) {
        setBatteryLevel(level, isCharging);
    }

    /**
     * Same as setPower: forwards its arguments unchanged to setBatteryLevel.
     */
    public void setPowerLevel(int level, boolean isCharging) {
        setBatteryLevel(level, isCharging);
    }

    /**
     * The level shown last (-1 before any), which the pages report when they close.
     */
    public int getCachePowerLevel() {
        return level;
    }

    /**
     * Maps a part to its label image. BOX uses the same first case image as setBoxShapeType type
     * 1. A null result makes updateIcon hide the label.
     */
    private Drawable getPartIcon(PartType partType) {
        Drawable drawable;
        switch (partType) {
            case LEFT:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_left);
                break;
            case RIGHT:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_right);
                break;
            case BOX:
                drawable = getResources().getDrawable(R.drawable.ic_device_battery_earphone_case01);
                break;
            default:
                drawable = null;
                break;
        }
        return drawable;
    }

    /**
     * Earphone part the widget reports on, read from the accessory_type attribute.
     */
    public enum PartType {
        LEFT,
        RIGHT,
        BOX;

        /**
         * Maps the XML integer to a part: 0 is LEFT, 1 is RIGHT, and anything else, including the
         * -1 fallback, is BOX.
         */
        public static PartType valueOf(int value) {
            switch (value) {
                case 0:
                    return LEFT;

                case 1:
                    return RIGHT;

                default:
                    return BOX;
            }
        }
    }
}
