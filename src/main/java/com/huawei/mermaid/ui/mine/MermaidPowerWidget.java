/*
 * Compound view that shows one battery reading as a part icon, a formatted percentage and a
 * charging icon. The part (left earbud, right earbud or case) comes from the accessory_type XML
 * attribute or from setType. updatePower stores the level and the charging flag. Each of these
 * ends in refresh, which picks the icon and rebuilds the text with buildPowerText. Levels of zero
 * or below show "--", and an Arabic locale gets localized digits with the sign placed first.
 */
package com.huawei.mermaid.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.accessory.R;
import com.huawei.accessory.widget.PowerIndicator;
import com.huawei.accessory.widget.PowerWidget;

import java.text.NumberFormat;

public class MermaidPowerWidget extends LinearLayout implements PowerIndicator {
    private PowerWidget.PartType type;

    private TextView valueText;

    private ImageView iconView;

    private ImageView chargeIcon;
    private boolean charging;

    /**
     * Stays -1 until updatePower runs; any value of zero or below renders as "--".
     */
    private int powerLevel = -1;

    public MermaidPowerWidget(Context context) {
        this(context, null);
    }

    public MermaidPowerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.accessory_PowerWidget);
        // The integer attribute is mapped to a PartType; -1 is passed when the attribute is
        // missing from the XML.
        type = PowerWidget.PartType.valueOf(typedArray.getInt(R.styleable.accessory_PowerWidget_accessory_type, -1));
        typedArray.recycle();
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(com.huawei.mermaid.R.layout.widget_power_layout, this);
        valueText = view.findViewById(com.huawei.mermaid.R.id.tvValue);
        iconView = view.findViewById(com.huawei.mermaid.R.id.ivLabelIcon);
        chargeIcon = view.findViewById(com.huawei.mermaid.R.id.ivLabelCharge);
        Drawable drawable = getResources().getDrawable(com.huawei.mermaid.R.drawable.ic_charging);
        int w=dpToPx(10);
        int h=dpToPx(10);
        // Left 4dp and right 10dp give a drawable 6dp wide and 10dp high.
        drawable.setBounds(dpToPx(4), 0, w, h);
        chargeIcon.setImageDrawable(drawable);
        // Runs with powerLevel still -1, so the first text shown is "--".
        refresh();
    }

    /**
     * Connection state has no effect on this widget.
     */
    @Override
    public void setConnectState(boolean connecting) {

    }

    public void setType(PowerWidget.PartType st) {
        this.type = st;
        this.refresh();
    }

    public void updatePower(int power, boolean ch) {
        powerLevel = power;
        charging = ch;
        if (charging) {
            // The charging icon follows the flag; GONE also removes the space it takes up.
            chargeIcon.setVisibility(VISIBLE);
        } else {
            chargeIcon.setVisibility(GONE);
        }
        refresh();
    }

    public SpannableString buildPowerText() {
        String pStr2;
        // For example, 0 and -1 both give "--".
        if (powerLevel <= 0) {
            pStr2 = "--";
        } else {
            pStr2 = powerLevel + "";
        }
        SpannableString sp;
        // Arabic branch: NumberFormat renders the level in the locale's digits. If the result
        // still equals the ASCII digits, the plain "%" is used; otherwise the Arabic percent sign
        // U+066A is used. The text is " sign digits", so level 80 with Latin digits gives " % 80".
        if(!"--".equals(pStr2) && "ar".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())){
            String localPerc = NumberFormat.getInstance(getResources().getConfiguration().locale).format(Integer.parseInt(pStr2));

            String idx;

            if(pStr2.equals(localPerc)){
                idx = "%";
            }else{
                idx = String.valueOf('\u066a');
            }
            sp = new SpannableString(" " + idx + " " + localPerc);
        }else{
            // Other locales put the number first: level 80 gives "80 % ", which is digits, a
            // space, the sign and a trailing space.
            sp = new SpannableString(powerLevel <= 0 ? "--" : (pStr2 + " % "));
        }
        int textSize = 12;
        textSize = dpToPx(textSize);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);

        Drawable perDrawable = getResources().getDrawable(R.drawable.accessory_shape_blank);
        int ssize = dpToPx(2);
        perDrawable.setBounds(0, 0, ssize, ssize);
        ImageSpan perSpan = new ImageSpan(perDrawable, DynamicDrawableSpan.ALIGN_BASELINE);

        // pos is the length of the ASCII digit string. In the non-Arabic text, index pos is the
        // space and pos+1 is the sign; in "80 % ", pos is 2, the space sits at 2 and "%" sits at
        // 3.
        int pos = pStr2.length();

        // For "--", sp has length 2 and pos is 2, so no spans are added.
        if(sp.length() > pos){
            if(!"--".equals(pStr2) && "ar".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())){
                // Arabic layout: the space after the sign becomes a 2dp blank, the sign gets the
                // 12dp size and the colour.
                sp.setSpan(perSpan, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(sizeSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accessory_power_textColor)),1,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if(!"--".equals(pStr2)){
                // The space after the digits becomes a 2dp blank image. The 12dp size and the
                // colour apply only to the percent sign.
                sp.setSpan(perSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(sizeSpan, pos + 1, pos + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accessory_power_textColor)), (pos + 1), (pos + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }


    /**
     * Scales by the display density and truncates to int; 12dp at density 3.0 gives 36px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void refresh() {
        Drawable earbudDrawable = getTypeIcon(type);
        if (earbudDrawable == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            // Each refresh forces the icon to a square whose side comes from the earbud size
            // dimension.
            params.width = getResources().getDimensionPixelSize(com.huawei.mermaid.R.dimen.mermaid_power_layout_earbud_size);
            params.height = getResources().getDimensionPixelSize(com.huawei.mermaid.R.dimen.mermaid_power_layout_earbud_size);
            iconView.setLayoutParams(params);
            iconView.setImageDrawable(earbudDrawable);
        }
        valueText.setText(buildPowerText());
    }

    /**
     * Any type other than LEFT, RIGHT or BOX yields null, and refresh then hides the icon.
     */
    private Drawable getTypeIcon(PowerWidget.PartType t) {
        Drawable drawable = null;
        switch (t) {
            case LEFT:
                drawable = getResources().getDrawable(com.huawei.mermaid.R.drawable.ic_device_battery_earphone_left);
                break;
            case RIGHT:
                drawable = getResources().getDrawable(com.huawei.mermaid.R.drawable.ic_device_battery_earphone_right);
                break;
            case BOX:
                drawable = getResources().getDrawable(com.huawei.mermaid.R.drawable.ic_device_battery_earphone_case01);
                break;
            default:
                break;
        }
        return drawable;
    }

}
