package com.huawei.accessory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The level bar of the noise cancellation page: a SeekBar between a minimum and a maximum whose
 * thumb stands on an arc of 270 degrees, starting at 135 degrees. Each change also tells the
 * listener the thumb's angle, so the page can turn its circle with it.
 */
public class ArcSeekBar extends SeekBar {
    private static final float START_ANGLE = 135.0f;

    private static final float SWEEP_ANGLE = 270.0f;

    public ArcSeekBar(Context context) {
        super(context);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        setMax(maxValue);
    }

    public void setMinValue(int minValue) {
        setMin(minValue);
    }

    public void setOnProgressChangeListener(final OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(ArcSeekBar.this, progress, fromUser);
                float range = getMax() - getMin();
                listener.onRotationChanged(ArcSeekBar.this, START_ANGLE + SWEEP_ANGLE * (progress - getMin()) / range);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(ArcSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(ArcSeekBar.this);
            }
        });
    }

    /**
     * Changes of the bar, with the angle of the thumb on the arc.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onStopTrackingTouch(ArcSeekBar seekBar);

        void onRotationChanged(ArcSeekBar seekBar, float angle);
    }
}
