/*
 * Draws a battery gauge: the percentage as text, a fill image whose width steps with the level,
 * and a charging icon. setBatteryLevel turns the power into a bucket index. That index selects a
 * width fraction and an aspect ratio from two parallel tables, which become fresh ConstraintLayout
 * params for the fill image.
 */
package com.huawei.nile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.nile.R;

public class BatteryChargeWidget extends RelativeLayout {

    /**
     * The three tables are parallel by index, with eleven entries each; index i covers power
     * values up to LEVEL_THRESHOLDS[i].
     */
    private static final int[] LEVEL_THRESHOLDS = {5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    private static final float[] LEVEL_GUIDE_RATIOS =
            {0.047058824f, 0.08235294f, 0.15294118f, 0.22352941f, 0.29411766f,
                    0.3647059f, 0.43529412f, 0.5058824f, 0.5764706f, 0.64705884f, 0.7294118f};
    private static final String[] LEVEL_CONSTRAINTS =
            {"h,4:28", "h,7:28", "h,13:28", "h,19:28", "h,25:28",
                    "h,31:28", "h,37:28", "h,43:28", "h,49:28", "h,55:28", "h,62:28"};
    private ImageView batteryImage;
    private ImageView chargingIcon;
    private TextView valueText;

    public BatteryChargeWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryChargeWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.nile_view_battery_charge, this);
        batteryImage = rootView.findViewById(R.id.ivBatteryValue);
        chargingIcon = rootView.findViewById(R.id.ivCharge);
        valueText = rootView.findViewById(R.id.tvValue);
    }

    public void setBatteryLevel(boolean isCharging, int power) {
        valueText.setText(power + "%");
        // A size of 0 is MATCH_CONSTRAINT, so the width comes from the percent and the height from
        // the dimension ratio. A value of 0 in the constraint fields is the parent id, which pins
        // the image to the parent's start, top and bottom.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.startToStart = 0;
        lp.topToTop = 0;
        lp.bottomToBottom = 0;
        batteryImage.setImageResource(R.drawable.hwic_device_battery_100);
        // 找到电量所在的档位
        int level = 0;
        while (level < LEVEL_THRESHOLDS.length) {
            if (power > LEVEL_THRESHOLDS[level]) {
                ++level;
                continue;
            }
            break;
        }
        lp.matchConstraintPercentWidth = LEVEL_GUIDE_RATIOS[level];
        lp.dimensionRatio = LEVEL_CONSTRAINTS[level];
        lp.leftMargin = DensityUtils2.dpToPx(1.5f);
        batteryImage.setLayoutParams(lp);
        // The charging icon is removed from layout with GONE, not just hidden, when the device is
        // not charging.
        if (isCharging) {
            chargingIcon.setVisibility(VISIBLE);
        } else {
            chargingIcon.setVisibility(GONE);
        }
    }
}
