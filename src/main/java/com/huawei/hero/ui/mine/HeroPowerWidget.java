/*
 * Power widget that shows one part's battery level as styled text next to an icon chosen by the
 * part type, plus a charging indicator. updatePower stores the level and toggles the charge icon.
 * The text and icon are redrawn through refresh only once a type is known, either from the XML
 * attribute or from setType. buildText shapes the level text, with a different order and sign for
 * Arabic locales.
 */
package com.huawei.hero.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.accessory.R;
import com.huawei.accessory.widget.IPowerWidget;
import com.huawei.accessory.widget.PowerWidget;

import java.text.NumberFormat;

/**
 * 只显示耳机电池电量.
 *
 */
public class HeroPowerWidget extends LinearLayout implements IPowerWidget {
    /**
     * Starts at -1; any value of zero or below is shown as "--".
     */
    private int batteryLevel = -1;
    /** Icon. */
    private ImageView iconView;
    private TextView valueView;
    private ImageView chargeView;
    /**
     * Stays null for the one-argument constructor until setType is called, and refresh is skipped
     * while it is null.
     */
    private PowerWidget.PartType type;

    /**
     * @param context  context
     */
    public HeroPowerWidget(Context context) {
        super(context, null);
        initView();
    }

    public HeroPowerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.accessory_PowerWidget);
        // Reads the integer accessory_type attribute, passing -1 when it is absent, and maps it
        // through PartType.valueOf.
        type = PowerWidget.PartType.valueOf(ta.getInt(R.styleable.accessory_PowerWidget_accessory_type, -1));
        ta.recycle();

        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(com.huawei.hero.R.layout.widget_power_layout, this);
        valueView = root.findViewById(com.huawei.hero.R.id.tvValue);
        iconView = root.findViewById(com.huawei.hero.R.id.ivLabelIcon);
        chargeView = root.findViewById(com.huawei.hero.R.id.ivLabelCharge);

        // The bounds run from x = 4dp to 10dp and from y = 0 to 10dp.
        Drawable drawable = getResources().getDrawable(com.huawei.hero.R.drawable.ic_charging);
        int h = dpToPx(10);
        int w = dpToPx(10);
        int left = dpToPx(4);
        int top = 0;
        drawable.setBounds(left, top, w, h);
        chargeView.setImageDrawable(drawable);

        if (type != null) {
            refresh();
        }
    }

    /**
     * Set part type
     *
     * @param type
     */
    public void setType(PowerWidget.PartType type) {
        // The type must not be null here, because refresh switches on it without a check.
        this.type = type;
        refresh();
    }

    @Override
    public void setConnectState(boolean connected) {
    }

    /**
     * Shows the level and whether the part charges.
     */
    public void updatePower(int power, boolean charging) {
        batteryLevel = power;
        // The charge icon updates even when no type is set yet; only the text and part icon wait
        // for a type.
        chargeView.setVisibility(charging ? VISIBLE : GONE);
        if (type != null) {
            refresh();
        }
    }

    public SpannableString buildText() {
        SpannableString spannableString = null;
        String batteryValue = batteryLevel <= 0 ? "--" : String.valueOf(batteryLevel);
        // Level 85 outside an Arabic locale gives "85 % " with numLength 2. The 2dp blank image
        // replaces the space at index 2, and the 12dp size and colour apply to the "%" at index 3.
        // The "--" string has length 2, which is not greater than numLength, so it gets no spans.
        if (!"--".equals(batteryValue) && "ar".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())) {
            NumberFormat nf = NumberFormat.getInstance(getResources().getConfiguration().locale);
            String num = nf.format(Integer.parseInt(batteryValue));
            String sign = String.valueOf('\u066a');
            // Uses a plain "%" when formatting left the digits unchanged; otherwise the escaped
            // sign character is used with the locale's digits.
            if (batteryValue.equals(num)) {
                sign = "%";
            }
            // The sign comes first, e.g. " % 85": index 1 is the sign and index 2 the space that
            // the blank image replaces.
            spannableString = new SpannableString(" " + sign + " " + num);
        } else {
            spannableString = new SpannableString(batteryLevel <= 0 ? "--" : batteryValue + " % ");
        }
        // This 12dp size is applied only to the percent sign.
        int sizeInPx = dpToPx(12);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(sizeInPx);
        Drawable blank = getResources().getDrawable(R.drawable.accessory_shape_blank);
        int widthInPx = dpToPx(2);
        blank.setBounds(0, 0, widthInPx, widthInPx);
        ImageSpan span = new ImageSpan(blank, ImageSpan.ALIGN_BASELINE);
        int numLength = batteryValue.length();
        if (spannableString.length() > numLength) {
            if (!"--".equals(batteryValue) && "ar".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())) {
                spannableString.setSpan(span, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(sizeSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.accessory_power_textColor));
                spannableString.setSpan(colorSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!"--".equals(batteryValue)) {
                spannableString.setSpan(span, numLength, numLength + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(sizeSpan, numLength + 1, numLength + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.accessory_power_textColor));
                spannableString.setSpan(colorSpan, numLength + 1, numLength + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private int dpToPx(int dp) {
        // The cast truncates, e.g. 10dp at density 2.75 gives 27.5, stored as 27px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    private void refresh() {
        Drawable iconDrawable = getIconDrawable(type);
        // Part types with no mapped drawable hide the icon rather than show an empty one.
        if (iconDrawable == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(iconDrawable);
        }

        valueView.setText(buildText());

    }

    /**
     * Only LEFT, RIGHT and BOX map to drawables; every other type returns null.
     */
    private Drawable getIconDrawable(PowerWidget.PartType type) {
        Drawable drawable;
        switch (type) {
            case LEFT:
                drawable = getResources().getDrawable(com.huawei.hero.R.drawable.ic_device_battery_earphone_left);
                break;
            case RIGHT:
                drawable = getResources().getDrawable(com.huawei.hero.R.drawable.ic_device_battery_earphone_right);
                break;
            case BOX:
                drawable = getResources().getDrawable(com.huawei.hero.R.drawable.ic_device_battery_earphone_case01);
                break;
            default:
                drawable = null;
        }
        return drawable;
    }
}
