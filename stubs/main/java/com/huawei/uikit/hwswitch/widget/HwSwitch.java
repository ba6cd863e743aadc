package com.huawei.uikit.hwswitch.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Switch;

import com.huawei.uikit.hwswitch.R;

/**
 * Stand-in for the Huawei UI kit switch (com.huawei.uikit.hwswitch.widget.HwSwitch): a Switch
 * that exposes its track drawable and the colour its focus outline is drawn in.
 */
public class HwSwitch extends Switch {
    /**
     * The track drawable in use (the one the platform lays out and draws).
     */
    protected Drawable mTrackDrawable;

    public HwSwitch(Context context) {
        this(context, null);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSwitchStyle);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, resolveStyleAttr(context, defStyleAttr));
        mTrackDrawable = getTrackDrawable();
    }

    // A theme without the kit's switch style keeps the platform's, so the switch still has its
    // thumb and track.
    private static int resolveStyleAttr(Context context, int defStyleAttr) {
        TypedValue value = new TypedValue();
        if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
            return defStyleAttr;
        }
        return android.R.attr.switchStyle;
    }

    @Override
    public void setTrackDrawable(Drawable track) {
        super.setTrackDrawable(track);
        mTrackDrawable = track;
    }

    /**
     * @return the colour of the outline drawn around the track while focused
     */
    public int getFocusedPathColor() {
        return getResources().getColor(R.color.hwswitch_focused_path_color, getContext().getTheme());
    }
}
