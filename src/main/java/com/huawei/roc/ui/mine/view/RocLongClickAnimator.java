/*
 * Draws a rotated oval that fades in and slides into place, then shrinks and grows while a copy
 * frozen at its shrunken size is drawn over it, looping through main-looper handler messages.
 * Construction posts message 1 after one second, and initGeometry() sizes the oval from the view
 * and starts the show set. The show's end starts the pulse set directly. The pulse plays a 300 ms
 * shrink with a color change, then a 2800 ms growth from 0.8 to 1.6 of the base size, and its end
 * posts message 1 after 1000 ms. The running flag gates each restart, and stop() clears it before
 * cancelling the sets.
 */
package com.huawei.roc.ui.mine.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.huawei.accessory.utils.WeakRefHandler;

public class RocLongClickAnimator extends ImageView{
    // atan(1/3) in degrees
    private static final float rotationAngle = (float)(Math.atan(1.0f/3)/(Math.PI / 180));

    /**
     * Show fade-in keyframes with RGB fixed at 0x0072FF and alpha rising from 0x00 to 0x99: 6
     * values over 600 ms give 5 steps of 120 ms. They are written into innerColor.
     */
    private static final int[] outerColors = new int[]{0x000072FF,0x110072FF,0x330072FF,0x550072FF,0x770072FF,0x990072FF};
    /**
     * Shrink keyframes for the first 300 ms of the pulse; they end at 0.80, which is where
     * growSizeAnim starts, so the size does not jump.
     */
    private static final float[] scaleKeyframes = new float[]{1f, 0.93f, 0.86f, 0.80f};
    /**
     * Alpha rises from 0x99 to 0xE6 while the oval shrinks.
     */
    private static final int[] innerColors = new int[]{0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF};

    /**
     * Reused rectangles: outerBounds frames the animated oval, and innerBounds frames the copy
     * frozen when growth starts.
     */
    RectF outerBounds = new RectF();
    RectF innerBounds = new RectF();

    private Paint paint = new Paint();
    private float ovalHeight = 100f;
    private float ovalWidth = 80f;
    private float rotation = rotationAngle;
    private float aspectRatio = 0.79464287f;
    private float sizeRatio = 0.07886435f;
    private AnimatorSet showSet;
    private AnimatorSet pulseSet;
    private AnimatorSet stopSet;
    private LongClickHandler handler = new LongClickHandler(this, Looper.getMainLooper());

    /**
     * Despite the names, onDraw paints the outerBounds oval with innerColor and the innerBounds
     * oval with outerColor.
     */
    private int outerColor = Color.parseColor("#880072FF");
    private int innerColor = Color.parseColor("#880072FF");
    /**
     * Set when growth starts and cleared at show start, by stop() and by hide(); decides whether
     * the frozen copy is drawn.
     */
    private boolean innerVisible = false;
    private float outerLeft = 0;
    private float outerRight = 0;
    private float outerTop = 0;
    private float outerBottom = 0;
    /**
     * With innerScreenWidth and innerScreenHeight, a snapshot of the animated oval's placement and
     * size, taken only when growth starts.
     */
    private float innerLeft;
    private float innerRight;
    private float innerTop;
    private float innerBottom;
    private float screenWidth = 1080f;
    private float screenHeight = 780f;

    private float baseWidth = screenWidth;
    private float baseHeight = ovalHeight;
    private boolean running = true;
    private boolean hidden = false;
    private float  innerScreenWidth;
    private float innerScreenHeight;

    public RocLongClickAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RocLongClickAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both colors start at alpha 0, so nothing shows before the first cycle.
        outerColor = 0x000072ff;
        innerColor = 0x000072ff;
        paint.setAntiAlias(true);
        ovalHeight = ovalWidth / aspectRatio;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(baseWidth / 2.0f, baseHeight / 2.0f);
        canvas.rotate(rotation);

        // The animated oval is drawn first, so once growth starts the frozen copy drawn after it
        // covers its middle; color 0 while hidden draws both invisibly.
        paint.setColor(innerColor);
        if (hidden) {
            paint.setColor(0);
        }
        outerBounds.set(outerLeft,outerTop,ovalWidth + outerRight, ovalHeight + outerBottom);
        canvas.drawOval(outerBounds, paint);
        if(innerVisible) {
            paint.setColor(outerColor);
            if (hidden) {
                paint.setColor(0);
            }
            innerBounds.set(innerLeft, innerTop, innerScreenWidth + innerRight, innerScreenHeight + innerBottom);
            canvas.drawOval(innerBounds, paint);
        }
    }

    public void initGeometry(){
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // For a 1080 px wide view, baseWidth is about 85.17, so growth runs from about 68.14 to
        // 136.28 px wide around the same center.
        baseWidth = screenWidth * sizeRatio;
        baseHeight = baseWidth / aspectRatio;
        outerLeft = 0.62700963f * screenWidth;
        hidden = false;
        startShowAnimation();
    }

    private void startShowAnimation() {
        if (showSet == null) {
            showSet = new AnimatorSet();
            // The set has no duration of its own, so the 600 ms fade and the 400 ms slide keep
            // their lengths and the set ends after 600 ms.
            ValueAnimator showColorAnim = ObjectAnimator.ofInt(outerColors);
            showColorAnim.setInterpolator(new LinearInterpolator());
            showColorAnim.setDuration(600);
            showColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    innerColor = (int)valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            showColorAnim.setEvaluator(new ArgbEvaluator());


            // Captured once when the set is built, so later cycles reuse the first half-width even
            // if the view size changes.
            float start = baseWidth / 2;
            float end = 0;
            ValueAnimator showSizeAnim = ObjectAnimator.ofFloat(new float[]{start, end});
            showSizeAnim.setDuration(400);
            showSizeAnim.setInterpolator(new LinearInterpolator());
            showSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float offset = ((float)animator.getAnimatedValue());
                    applyScale(offset);
                }
            });
            showSet.playTogether(showColorAnim, showSizeAnim);
            showSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Hides the frozen copy left over from the previous cycle's growth.
                    innerVisible = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(running) {
                        // Chained straight from the end callback, with no handler delay between
                        // show and pulse.
                        startPulseAnimation();
                    }
                }
            });
        }
        if(running) {
            showSet.start();
        }
    }

    private void startPulseAnimation() {
        if (pulseSet == null) {
            pulseSet = new AnimatorSet();
            ValueAnimator pulseColorAnim = ObjectAnimator.ofInt(innerColors);
            pulseColorAnim.setInterpolator(new LinearInterpolator());
            pulseColorAnim.setDuration(300);
            pulseColorAnim.setEvaluator(new ArgbEvaluator());
            pulseColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    innerColor = (int)valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });

            ValueAnimator pulseSizeAnim = ObjectAnimator.ofFloat(scaleKeyframes);
            pulseSizeAnim.setDuration(300);
            pulseSizeAnim.setInterpolator(new LinearInterpolator());
            pulseSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scale = (float)animator.getAnimatedValue();
                    applyScaleAt(scale);
                }
            });

            // Runs after the shrink and doubles the size from 0.8 to 1.6 over 2800 ms; no color
            // animator runs alongside, so its own listener must call invalidate().
            ValueAnimator growSizeAnim = ObjectAnimator.ofFloat(new float[]{0.8f,1.6f});
            growSizeAnim.setDuration(2800);
            growSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scale = (float)animator.getAnimatedValue();
                    applyScaleAt(scale);
                    invalidate();
                }
            });
            growSizeAnim.setInterpolator(new LinearInterpolator());
            growSizeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Fires as growth begins, just after the shrink ended at scale 0.8, so the
                    // copy is frozen at that size and place; the colors then switch, the growing
                    // oval to alpha 0x4C and the copy to alpha 0xE4.
                    super.onAnimationStart(animation);
                    innerVisible = true;
                    innerScreenWidth = ovalWidth;
                    innerScreenHeight = ovalHeight;
                    innerLeft = outerLeft;
                    innerRight = outerRight;
                    innerTop = outerTop;
                    innerBottom = outerBottom;
                    outerColor = 0xE40072FF;
                    innerColor = 0x4C0072FF;
                }
            });

            pulseSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(running) {
                        // Message 1 goes back through initGeometry(), so each cycle re-reads the
                        // view size; a full cycle takes about 600 + 3100 + 1000 ms.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });
            // Growth starts when the color animator ends at 300 ms, the same moment the shrink
            // ends, so the pulse set lasts 3100 ms.
            pulseSet.play(pulseColorAnim).with(pulseSizeAnim).before(growSizeAnim);
        }
        if(running) {
            pulseSet.start();
        }
    }

    /**
     * Places the oval at base size with its corner shifted by offset along the rotated x axis, and
     * invalidates each frame.
     */
    public void applyScale(float offset) {
        ovalWidth = baseWidth;
        ovalHeight = baseHeight;
        outerLeft = 0.62700963f * screenWidth + offset;
        outerTop = 0.2888889f * screenHeight;
        outerRight = outerLeft;
        outerBottom = outerTop;
        invalidate();
    }

    /**
     * Moves the corner by half the size change, so the center stays fixed; at 1.6 with baseWidth
     * 85.17 the corner moves about 25.55 px outward. Callers handle the redraw.
     */
    private void applyScaleAt(float scale) {
        float printWidth = baseWidth * scale;
        float printHeight = baseHeight * scale;
        outerLeft = 0.62700963f * screenWidth + (baseWidth - printWidth) / 2;
        outerTop = 0.2888889f * screenHeight + (baseHeight - printHeight) / 2;
        outerRight = outerLeft;
        outerBottom = outerTop;
        ovalWidth = printWidth;
        ovalHeight = printHeight;
    }

    public void stop() {
        // Hides the copy and clears running before cancelling, since cancel() also fires
        // onAnimationEnd, whose listeners would otherwise start the pulse or post the next cycle.
        innerVisible = false;
        running = false;
        handler.removeCallbacksAndMessages(null);
        if(showSet != null && showSet.isRunning()) {
            showSet.cancel();
        }
        if(pulseSet != null && pulseSet.isRunning()) {
            pulseSet.cancel();
        }
        if(stopSet != null && stopSet.isRunning()) {
            stopSet.cancel();
        }
    }

    public void hide() {
        // Invalidates at once so both ovals vanish; initGeometry() clears hidden again at the next
        // cycle.
        innerVisible = false;
        hidden = true;
        invalidate();
    }

    static class LongClickHandler extends WeakRefHandler<RocLongClickAnimator>{

        public LongClickHandler(RocLongClickAnimator owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(RocLongClickAnimator owner, Message msg) {
            // Message 0 restarts the show with the current geometry; message 1 re-reads the size
            // first.
            switch (msg.what) {
                case 0:
                    owner.startShowAnimation();
                    break;
                case 1:
                    owner.initGeometry();
                    break;
                default:
                    break;
            }
        }
    }

}
