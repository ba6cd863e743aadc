/*
 * Draws a rounded outline around the switch track while the view is focused and its window has
 * focus, and on API 26 and above turns off the platform's default focus highlight. All
 * constructors chain to the three-argument one. That constructor runs the base setup and then
 * builds the stroke paint and reads the paddings from dimension resources. onDraw paints the base
 * switch first, then strokes a rect around the track bounds, grown by those paddings.
 */
package com.huawei.uikit.phone.hwswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwswitch.R;

/**
 * Phone variant of HwSwitch that draws a rounded outline around the track while focused.
 *
 */
public class HwSwitch extends com.huawei.uikit.hwswitch.widget.HwSwitch {
    private static final int focusTrackDivisor = 24;
    private static final int defaultFocusScale = 2;
    private Paint focusPaint;
    private int focusVerticalPadding;
    private int focusTrackHorizontalPadding;
    private int focusStrokeWidth = 0;

    /**
     * parametric constructor
     *
     * @param context the context
     */
    public HwSwitch(@NonNull Context context) {
        this(context, null);
    }

    /**
     * parametric constructor
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public HwSwitch(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSwitchStyle);
    }

    /**
     * parametric constructor
     *
     * @param context      the context
     * @param attrs        the attributes
     * @param defStyleAttr the defStyle attribute
     */
    public HwSwitch(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFocusPaint();
    }

    private void initFocusPaint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Turns off the system focus highlight so that only the custom outline from onDraw
            // marks focus.
            setDefaultFocusHighlightEnabled(false);
        }

        focusPaint = new Paint();
        focusPaint.setAntiAlias(true);
        focusPaint.setStyle(Paint.Style.STROKE);
        // The colour is read once here, so it is fixed for the life of the view.
        focusPaint.setColor(getFocusedPathColor());

        focusVerticalPadding = (int) getResources().getDimension(R.dimen.hwswitch_focus_status_vertical);
        focusStrokeWidth = (int) getResources().getDimension(R.dimen.hwswitch_focus_status_stroke_width);

        initFocusTrackHorizontalPadding();
    }

    /**
     * Initialize the value of focusTrackHorizontalPadding.
     */
    protected void initFocusTrackHorizontalPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The padding is the horizontal dimension minus one twenty-fourth of the minimum
            // width, truncated to int. With 4px and 48px it is 4 - 2 = 2. It can go negative,
            // which pulls the outline inside the track.
            focusTrackHorizontalPadding = (int) (getResources().getDimension(R.dimen.hwswitch_focus_status_horizontal)
                    - getResources().getDimension(R.dimen.hwswitch_min_width) / focusTrackDivisor);
        } else {
            focusTrackHorizontalPadding = (int) getResources().getDimension(R.dimen.hwswitch_focus_status_horizontal);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (canvas == null) {
            return;
        }

        super.onDraw(canvas);
        // mTrackDrawable may be null, in which case no track bounds exist to outline.
        if (isFocused() && mTrackDrawable != null && hasWindowFocus()) {
            Rect r = mTrackDrawable.getBounds();
            focusPaint.setStrokeWidth(focusStrokeWidth);
            RectF rect = new RectF(r.left - focusTrackHorizontalPadding, r.top - focusVerticalPadding,
                                   r.right + focusTrackHorizontalPadding, r.bottom + focusVerticalPadding);
            // The subtraction and the division are both int, so odd heights round down. A track
            // height of 25 with a padding of 3 gives 12 + 3 = 15. That is about half the grown
            // rect's height of 31, so the ends come out near-semicircular.
            float rx = (r.bottom - r.top) / defaultFocusScale + focusVerticalPadding;
            float ry = rx;
            canvas.drawRoundRect(rect, rx, ry, focusPaint);
        }
    }

}
