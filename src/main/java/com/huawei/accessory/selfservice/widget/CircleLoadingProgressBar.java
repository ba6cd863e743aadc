/*
 * Draws a stroked ring. While loading it shows only a 90-degree arc that a ValueAnimator spins;
 * otherwise it shows the full circle. The animator is built on the first startLoading and reused
 * after that. onDraw reads the startAngle and loading fields that the other methods set. After
 * release, a later startLoading builds a new animator.
 */
package com.huawei.accessory.selfservice.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring with a quarter arc that turns while loading: startLoading starts the turn, stopLoading
 * stops it and shows the full ring, release drops the animation for good.
 */
public class CircleLoadingProgressBar extends View {
    private static final long TURN_MILLIS = 1200L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    private ValueAnimator animator;

    private float startAngle = -90f;

    private boolean loading;

    public CircleLoadingProgressBar(Context context) {
        this(context, null);
    }

    public CircleLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp in pixels: at density 3 that is 12 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(0x00, 0x7d, 0xff));
    }

    public void startLoading() {
        if (animator == null) {
            // Each turn runs from 0 to 360 over 1200 ms and repeats forever. The linear
            // interpolator keeps the speed constant.
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(TURN_MILLIS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                // The -90 offset starts the arc at twelve o'clock. An animated value of 90 gives
                // 0, which is three o'clock.
                startAngle = -90f + (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        loading = true;
        // A repeated call while already spinning does not restart the turn.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopLoading() {
        loading = false;
        if (animator != null) {
            // Cancelling leaves startAngle where it stopped. The full ring drawn next does not
            // depend on that angle.
            animator.cancel();
        }
        invalidate();
    }

    public void release() {
        stopLoading();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // The bounds are inset by half the stroke so the stroke is not clipped at the edges. A 12
        // px stroke in a 100 px view gives the rectangle 6 to 94.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(bounds, startAngle, loading ? 90f : 360f, false, paint);
    }
}
