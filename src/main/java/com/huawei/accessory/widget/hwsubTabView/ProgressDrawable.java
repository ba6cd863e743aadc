/*
 * Draws the ring as a 270-degree stroked arc with round caps, fitted to the square centred in the
 * bounds, its stroke one twelfth of that square's side. Each level change moves the arc's start
 * angle and redraws. The size reported to layout comes from the constructor, not from the bounds.
 */
package com.huawei.accessory.widget.hwsubTabView;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The spinner of HwProgressBar: an open ring in the fill colour that turns once as the level
 * runs from 0 to 10000 (ProgressBar drives the level while indeterminate).
 */
public class ProgressDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;

    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF arcBounds = new RectF();

    private final int size;

    public ProgressDrawable(Resources resources, int size, int fillColor) {
        // A size of 0 (no minimum size set) falls back to 24dp.
        this.size = size > 0 ? size : (int) (24 * resources.getDisplayMetrics().density);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        // For 48x48 bounds the stroke is 4px.
        float stroke = side / 12f;
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the bounds: for a 48px side
        // the arc's oval runs from 2 to 46.
        float left = bounds.exactCenterX() - side / 2 + stroke / 2;
        float top = bounds.exactCenterY() - side / 2 + stroke / 2;
        arcBounds.set(left, top, left + side - stroke, top + side - stroke);
        // Level 0 starts the arc at the top (-90 degrees) and level 2500 at the right (0 degrees),
        // so the arc turns clockwise as the level grows.
        float startAngle = 360f * getLevel() / MAX_LEVEL - 90f;
        canvas.drawArc(arcBounds, startAngle, SWEEP_ANGLE, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells Drawable that the look changed.
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The ring leaves the rest of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
