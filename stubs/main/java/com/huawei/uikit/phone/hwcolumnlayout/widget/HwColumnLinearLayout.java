package com.huawei.uikit.phone.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * Stand-in for the Huawei UI kit column layout
 * (com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout): a LinearLayout no wider
 * than the content columns of the screen (see HwColumnSystem), centred in what it is given.
 */
public class HwColumnLinearLayout extends LinearLayout {
    private int basePaddingStart = -1;

    private int basePaddingEnd;

    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (basePaddingStart < 0) {
            basePaddingStart = getPaddingStart();
            basePaddingEnd = getPaddingEnd();
        }
        int available = MeasureSpec.getSize(widthMeasureSpec) - basePaddingStart - basePaddingEnd;
        int side = 0;
        int suggest = new HwColumnSystem(getContext(), HwColumnSystem.TYPE_CONTENT).getSuggestWidth();
        if (suggest > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && suggest < available) {
            side = (available - suggest) / 2;
        }
        setPaddingRelative(basePaddingStart + side, getPaddingTop(), basePaddingEnd + side, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
