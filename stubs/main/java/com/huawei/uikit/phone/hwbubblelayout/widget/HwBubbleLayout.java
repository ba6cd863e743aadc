package com.huawei.uikit.phone.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Huawei UI kit bubble (com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout):
 * a FrameLayout drawn as a rounded speech bubble whose arrow points up from its top edge, at a
 * settable distance from the start edge.
 */
public class HwBubbleLayout extends FrameLayout {
    private static final float ARROW_DP = 8f;

    private static final float RADIUS_DP = 16f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private final float arrowSize;

    private final float radius;

    private int arrowPosition;

    public HwBubbleLayout(Context context) {
        this(context, null);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = ARROW_DP * density;
        radius = RADIUS_DP * density;
        arrowPosition = (int) (2 * radius);
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowSize, getPaddingRight(), getPaddingBottom());
    }

    /**
     * @param position distance in pixels from the start edge to the arrow's centre
     */
    public void setArrowPosition(int position) {
        arrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float arrowX = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width - arrowPosition : arrowPosition;
        arrowX = Math.max(radius + arrowSize, Math.min(arrowX, width - radius - arrowSize));
        path.reset();
        path.addRoundRect(new RectF(0, arrowSize, width, height), radius, radius, Path.Direction.CW);
        path.moveTo(arrowX - arrowSize, arrowSize + 1);
        path.lineTo(arrowX, 0);
        path.lineTo(arrowX + arrowSize, arrowSize + 1);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
