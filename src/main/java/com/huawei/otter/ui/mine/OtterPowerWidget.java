/*
 * Shows one battery reading: a part icon, a charging marker and the level text. The level and part
 * type live in fields. updatePower and setType change them and call refresh, which picks the part
 * icon and rebuilds the text through buildPowerText. Arabic locales get localised digits with the
 * percent sign placed first; other locales get digits followed by a percent sign, sized and
 * coloured with spans. setConnectState does nothing.
 */
package com.huawei.otter.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.ConnectStateView;
import com.huawei.accessory.widget.PowerWidget;

import java.text.NumberFormat;

public class OtterPowerWidget extends LinearLayout implements ConnectStateView {
    private TextView valueView;

    private ImageView labelIcon;

    private ImageView chargeIcon;

    /**
     * Stays null with the one-argument constructor, which keeps the part icon hidden.
     */
    private PowerWidget.PartType type;

    /**
     * Starts at -1, so the text reads "--" until the first update; any value of zero or below also
     * shows "--".
     */
    private int batteryLevel = -1;

    public OtterPowerWidget(Context context) {
        super(context, null);
        initView();
    }

    public OtterPowerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array =
                getContext().obtainStyledAttributes(attrs, R.styleable.accessory_PowerWidget);
        // The part type comes from the accessory_type attribute, with -1 passed to
        // PartType.valueOf when the attribute is absent.
        type = PowerWidget.PartType.valueOf(array.getInt(R.styleable.accessory_PowerWidget_accessory_type, -1));
        array.recycle();

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(com.huawei.otter.R.layout.widget_power_layout, this);
        valueView = view.findViewById(com.huawei.otter.R.id.tvValue);
        labelIcon = view.findViewById(com.huawei.otter.R.id.ivLabelIcon);
        chargeIcon = view.findViewById(com.huawei.otter.R.id.ivLabelCharge);

        Drawable drawable = getResources().getDrawable(com.huawei.otter.R.drawable.ic_charging);
        int maxHeight = dpToPx(10);
        int maxWidth = dpToPx(10);
        // At density 3 the bounds are left 12px, right 30px and bottom 30px, so the marker is 18px
        // wide and 30px tall.
        drawable.setBounds(dpToPx(4), 0, maxWidth, maxHeight);

        chargeIcon.setImageDrawable(drawable);

        // Refreshing here shows "--" and the part icon straight after inflation.
        refresh();
    }

    @Override
    public void setConnectState(boolean connect) { }

    /**
     * Shows the level and whether the part charges.
     */
    public void updatePower(int power, boolean charging) {
        batteryLevel = power;
        // The level is stored before refresh, so the rebuilt text already uses the new value. The
        // charging marker shows only while charging.
        chargeIcon.setVisibility(charging ? VISIBLE : GONE);
        refresh();
    }

    public void setType(PowerWidget.PartType type) {
        this.type = type;
        refresh();
    }

    public SpannableString buildPowerText() {
        String powerStr = batteryLevel <= 0 ? "--" : String.valueOf(batteryLevel);
        SpannableString span;
        if (!"--".equals(powerStr) && "ar".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())) {
            String arabicPowerStr = NumberFormat.getInstance(getResources().getConfiguration().locale)
                    .format(Integer.parseInt(powerStr));
            // when it is arabic language， like 86 in arabic style is  ٨٦
            char percentHex = 1642;
            String arabicPercent = String.valueOf(percentHex);
            // When NumberFormat returns the same digits as String.valueOf, a plain "%" is used
            // instead.
            if (powerStr.equals(arabicPowerStr)) {
                arabicPercent = "%";
            }
            span = new SpannableString(" " + arabicPercent + " " + arabicPowerStr);
        } else {
            // For level 86 the text is "86 % " (length 5): digits at 0 to 1, a space at 2, the
            // sign at 3 and a space at 4.
            span = new SpannableString(batteryLevel <= 0 ? "--" : powerStr + " % ");
        }

        int textSize = dpToPx(12);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);

        Drawable drawable = getResources().getDrawable(R.drawable.accessory_shape_blank);
        int maxHeight = dpToPx(2);
        int maxWidth = dpToPx(2);
        drawable.setBounds(0, 0, maxWidth, maxHeight);
        final int padding = 1;
        // Despite the name, 1 is passed as the vertical alignment, which for ImageSpan means
        // ALIGN_BASELINE.
        ImageSpan imageSpan = new ImageSpan(drawable, padding);
        int additionLength = 1;
        int position = 2;
        int length = powerStr.length();
        // For "--" the text length equals powerStr's length of 2, so no spans are applied.
        if (span.length() > length) {
            if (!"--".equals(powerStr) && "ar".equalsIgnoreCase(
                    getResources().getConfiguration().locale.getLanguage())) {
                // The space at index 2 becomes a 2dp blank image, the sign at 1 is sized to 12dp,
                // and the color goes on the sign at 1.
                span.setSpan(imageSpan, position, position + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(sizeSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(
                    new ForegroundColorSpan(
                        getResources().getColor(R.color.accessory_power_textColor)), 1, 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!"--".equals(powerStr)) {
                // With "86 % " and length 2, the image replaces the space at index 2, and the 12dp
                // size and colour go on the "%" at index 3. For level 100 the indices shift to 3
                // and 4.
                span.setSpan(imageSpan, length,
                        length + additionLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(sizeSpan, length + additionLength,
                        length + additionLength + additionLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(
                        new ForegroundColorSpan(
                                getResources().getColor(R.color.accessory_power_textColor)),
                        length + additionLength, length + additionLength + additionLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                LogUtils.logInfo("OtterPowerWidget", " powerStr ");
            }
        }
        return span;
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The float from applyDimension is truncated; for example 10dp at density 2.625 gives
        // 26.25, which becomes 26px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    private void refresh() {
        Drawable img = getTypeDrawable(type);
        if (img == null) {
            // The icon is hidden when the type is null or is not LEFT, RIGHT or BOX.
            labelIcon.setVisibility(View.GONE);
        } else {
            labelIcon.setVisibility(View.VISIBLE);
            labelIcon.setImageDrawable(img);
        }

        valueView.setText(buildPowerText());
    }

    private Drawable getTypeDrawable(PowerWidget.PartType type) {
        Drawable drawable = null;
        if (type == null) {
            return drawable;
        }
        switch (type) {
            case LEFT: {
                drawable = getResources().getDrawable(com.huawei.otter.R.drawable.ic_device_battery_earphone_left);
                break;
            }
            case RIGHT: {
                drawable = getResources().getDrawable(com.huawei.otter.R.drawable.ic_device_battery_earphone_right);
                break;
            }
            case BOX: {
                drawable = getResources().getDrawable(com.huawei.otter.R.drawable.ic_device_battery_earphone_case01);
                break;
            }
            // Any other part type draws no icon.
            default:
                break;
        }
        return drawable;
    }
}
