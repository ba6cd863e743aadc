/*
 * Draws a pulsing circle around a small capped bar at a fixed spot relative to the view's size,
 * and replays it in a loop. Each constructor creates a main-looper handler and posts message 1,
 * which calls start one second later. start reads the measured size and calls playAnimation. One
 * AnimatorSet runs three keyframe tracks together for 2100 ms: outer color, inner color, and a
 * scale that sets the circle radius. When the set ends and looping is still set, message 0 replays
 * it after one second; stop clears the flag, the queued messages and the animator.
 */
package com.huawei.nile.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.huawei.accessory.utils.WeakRefHandler;

public class DoubleClickAnimator extends ImageView {

    private AnimatorSet pulseAnimator;

    private RectF arcRect;

    private Paint paint;

    private int outerColor;

    private int innerColor;

    private float centerY;

    private float centerX;

    private float currentRadius;

    private float baseRadius;

    private int viewWidth;

    private int viewHeight;

    /**
     * Decides whether an ended animation is scheduled again; stop clears it.
     */
    private boolean looping;

    /**
     * Multiplied by baseRadius on each frame and spread evenly over 2100 ms, so the radius moves
     * between 0.8 and 1.2 times baseRadius.
     */
    private static final float[] scaleKeyframes = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.933f, 0.867f, 0.8f,
        0.95f, 1.1f, 0.95f, 0.8f, 0.95f, 1.1f, 1.1125f, 1.125f, 1.1375f, 1.15f, 1.1f, 0.8f, 1.2f};

    /**
     * Color ints blended by ArgbEvaluator. With 22 values here, 23 inner colors and 25 scale
     * values, the three tracks step at different moments.
     */
    private static final int[] ringColorsOuter = new int[] {29439, 855667455, 1711305471, -1728023809, -1728023809,
        -1728023809, -1728023809, -1728023809, -1728023809, -1308593409, -889163009, -469732609, -1107266817,
        -1728023809, -1107266817, -469732609, -1107266817, -1728023809, 1929409279, 1291875071, 654340863, 29439};

    private static final int[] ringColorsInner = new int[] {16711935, 436142335, 855572735, 1275003135, 1275003135,
        1275003135, 1275003135, 1275003135, 1275003135, 1493106943, 1711210751, 1929314559, 2147418367, 1711210751,
        1275003135, 1711210751, 2147418367, 1711210751, 1275003135, 973013247, 41877759, 369033471, 16711935};

    private WeakAnimatorHandler handler;

    public DoubleClickAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        arcRect = new RectF();
        // Fallback size used by onDraw until start reads the measured size.
        viewWidth = 1080;
        viewHeight = 780;
        looping = true;
        handler = new WeakAnimatorHandler(this, Looper.getMainLooper());
        setupPaint();
    }

    public DoubleClickAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        arcRect = new RectF();
        viewWidth = 1080;
        viewHeight = 780;
        looping = true;
        handler = new WeakAnimatorHandler(this, Looper.getMainLooper());
        setupPaint();
    }

    private void setupPaint() {
        paint.setAntiAlias(true);
        // start is posted one second later rather than called here. It reads getMeasuredWidth,
        // which is 0 until the view has been measured.
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first animation frame both colors and the radius are 0, so nothing visible is
        // drawn.
        paint.setColor(outerColor);
        canvas.drawCircle(centerX, centerY, currentRadius, paint);

        // The bar scales with the view: at 1080 by 780 it is about 40.6 px tall and 6.75 px wide,
        // and each cap adds 3.375 px.
        float rectHeight = viewHeight * 0.052083332F;
        float rectStrokeWidth = viewWidth * 0.00625F;
        paint.setColor(innerColor);

        canvas.drawRect(centerX - rectStrokeWidth / 2.0F, centerY - rectHeight / 2.0F, centerX + rectStrokeWidth / 2.0F,
            centerY + rectHeight / 2.0F, paint);
        float arcDy = viewWidth * 0.003125F;
        arcRect.set(centerX - rectStrokeWidth / 2.0F, centerY - rectHeight / 2.0F - arcDy,
            centerX + rectStrokeWidth / 2.0F, centerY - rectHeight / 2.0F);
        // The caps are arcs as wide as the bar, drawn just above and below it in the inner color.
        canvas.drawArc(arcRect, 0.0F, 180.0F, false, paint);
        arcRect.set(centerX - rectStrokeWidth / 2.0F, centerY + rectHeight / 2.0F,
            centerX + rectStrokeWidth / 2.0F, centerY + rectHeight / 2.0F + arcDy);
        canvas.drawArc(arcRect, 180.0F, 360.0F, false, paint);
    }

    // Takes the measured size for the geometry and starts the animation
    public void start() {
        viewWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        viewHeight = measuredHeight;
        // Center and radius are fixed fractions of the measured size. At 1080 px wide, centerX is
        // about 691 and baseRadius about 48.75, so the circle swings between about 39 and 58.5 px.
        centerX = viewWidth * 0.6398305f;
        centerY = measuredHeight * 0.64327484f;
        baseRadius = viewWidth * 0.045138888f;
        looping = true;
        playAnimation();
    }

    private void playAnimation() {
        if (this.pulseAnimator == null) {
            pulseAnimator = new AnimatorSet();
            // ofInt with no target or property acts as a plain value animator over the keyframes.
            ValueAnimator outerColorAnim = ObjectAnimator.ofInt(ringColorsOuter);
            outerColorAnim.setEvaluator(new ArgbEvaluator());
            outerColorAnim.setInterpolator(new LinearInterpolator());
            outerColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    outerColor = (int) animation.getAnimatedValue();
                    // Only this track invalidates; the inner color and radius set by the other two
                    // tracks are drawn on the same pass, since all three run together.
                    invalidate();
                }
            });
            ValueAnimator innerColorAnim = ObjectAnimator.ofInt(ringColorsInner);
            innerColorAnim.setEvaluator(new ArgbEvaluator());
            innerColorAnim.setInterpolator(new LinearInterpolator());
            innerColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    innerColor = (int) animation.getAnimatedValue();
                }
            });
            ValueAnimator scaleAnim = ObjectAnimator.ofFloat(scaleKeyframes);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRadius = (float) animation.getAnimatedValue() * baseRadius;
                }
            });
            pulseAnimator.play(outerColorAnim).with(scaleAnim).with(innerColorAnim);
            pulseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // cancel in stop also fires onAnimationEnd, which is why stop clears looping
                    // before cancelling; otherwise a replay would be scheduled.
                    if (looping) {
                        handler.sendEmptyMessageDelayed(0, 1000L);
                    }
                }
            });
            // The set's duration is applied to each child, so all three tracks span the same 2100
            // ms.
            pulseAnimator.setDuration(2100L);
        }
        // The set is built once and reused; later calls only restart it with the same geometry.
        pulseAnimator.start();
    }

    public void stop() {
        looping = false;
        // Drops both the pending first start and any scheduled replay.
        handler.removeCallbacksAndMessages(null);
        if (this.pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    static class WeakAnimatorHandler extends WeakRefHandler<DoubleClickAnimator> {
        public WeakAnimatorHandler(DoubleClickAnimator owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(DoubleClickAnimator owner, Message msg) {
            // Message 0 replays with the current geometry, while message 1 measures again before
            // playing.
            switch (msg.what) {
                case 0:
                    owner.playAnimation();
                    break;
                case 1:
                    owner.start();
                    break;
                default:
                    break;
            }
        }
    }
}
