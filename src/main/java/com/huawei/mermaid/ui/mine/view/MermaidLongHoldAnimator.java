/*
 * Draws a tilted, translucent blue oval and an offset shadow copy around the ImageView's drawable,
 * and loops a fade-in, a short shrink and a long expansion that leaves an inner oval behind. A
 * main-looper handler calls layoutSize a second after construction. layoutSize derives sizes from
 * the view and starts the first phase; the first phase's end starts the second, and the second's
 * end posts layoutSize again after one second. Animator listeners write shared geometry and color
 * fields and invalidate, and onDraw reads them. The running flag gates each link, so
 * stopAnimations ends the loop and layoutSize restarts it.
 */
package com.huawei.mermaid.ui.mine.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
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
import com.huawei.mermaid.R;

public class MermaidLongHoldAnimator extends ImageView {
    // tilt of the oval in degrees
    private static final float angle = (float) (Math.atan(0.4285714328289032) / (Math.PI / 180.0D));

    /**
     * Fade-in from alpha 0 to 0x99 over 1000 ms: five segments of 200 ms each.
     */
    private static final int[] fadeInColors = new int[]{0x000072FF, 0x110072FF, 0x330072FF, 0x550072FF, 0x770072FF, 0x990072FF};

    /**
     * One shrink from 1 to 0.8 over 300 ms. expandAnim then starts from 0.8, so the size continues
     * without a jump.
     */
    private static final float[] scales = new float[]{1f, 0.93f, 0.86f, 0.8f};

    /**
     * Alpha rises from 0x99 to 0xE6 while the oval shrinks.
     */
    private static final int[] colors = new int[]{0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF};

    /**
     * Vertical displacement of both shadow ovals; layoutSize sets it to 0.3% of the view height,
     * truncated.
     */
    private int strokeOffset = 2;

    /**
     * Starting vertical distance of the shadow in the first phase; layoutSize sets it to five
     * times strokeOffset.
     */
    private int shiftRange = 10;

    /**
     * currentOffsetY and currentOffsetX shrink to 0 in updateOval as the first phase runs, and
     * both shadow ovals add them.
     */
    private int currentOffsetY = 0;

    /**
     * Horizontal displacement of both shadow ovals; layoutSize sets it to 5% of the view width.
     */
    private int marginX = 45;

    private int currentOffsetX = 0;

    private Paint paint = new Paint();

    private float ovalHeight = 100f;

    private float ovalWidth = 80f;

    private float rotation = angle;

    /**
     * Width divided by height; heights are derived as width / aspectRatio.
     */
    private float aspectRatio = 0.79464287f;

    /**
     * Base oval width as a fraction of the view width.
     */
    private float widthRatio = 0.07886435f;

    /**
     * When set, onDraw paints every oval transparent; layoutSize clears it at each cycle start.
     */
    private boolean hidden = false;

    private float paddingLeftRate;

    private float paddingTopRate;

    /**
     * Main-looper handler: message 1 runs layoutSize and message 0 runs playFirstPhase.
     */
    private LongHoldHandler handler = new LongHoldHandler(this, Looper.getMainLooper());

    private RectF rect = new RectF();

    /**
     * Second oval, drawn only while innerVisible is set.
     */
    private RectF innerRect = new RectF();

    /**
     * Fill colors of the inner and outer ovals; initialize replaces both initializers with alpha
     * 0.
     */
    private int innerColor = Color.parseColor("#880072FF");

    private int outerColor = Color.parseColor("#880072FF");

    /**
     * Set when the expansion starts, and cleared when the first phase starts, on stop and on hide.
     */
    private boolean innerVisible = false;

    /**
     * left and top are the outer oval's corner in rotated canvas space; offsetX and offsetY equal
     * them, so right = left + ovalWidth.
     */
    private float left = 0f;

    private float offsetX = 0;

    private float top = 0f;

    private float offsetY = 0;

    /**
     * The inner geometry is copied from the outer oval in expandAnim's start listener and then
     * left unchanged, so the inner oval stays at the 0.8-scale size during the expansion.
     */
    private float innerLeft = 0f;

    private float innerOffsetX = 0;

    private float innerTop = 0f;

    private float innerOffsetY = 0;

    private float innerWidth;

    private float innerHeight;

    /**
     * Placeholder sizes, used until layoutSize reads the real ones.
     */
    private float viewWidth = 1080f;

    private float viewHeight = 780f;

    /**
     * Unscaled oval size; onDraw also translates the canvas by half of it before rotating.
     */
    private float ovalBaseWidth = viewWidth;

    private float ovalBaseHeight = ovalHeight;

    /**
     * Each set is built once and reused, so values captured at build time, such as the slide's
     * start offset, keep their first-build values.
     */
    private AnimatorSet firstAnimSet;

    private AnimatorSet secondAnimSet;

    private AnimatorSet thirdAnimSet;

    /**
     * Gates every phase start and the rescheduling; it is cleared by stopAnimations and set again
     * by layoutSize.
     */
    private boolean running = true;

    static class LongHoldHandler extends WeakRefHandler<MermaidLongHoldAnimator> {
        public LongHoldHandler(final MermaidLongHoldAnimator owner, final Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(final MermaidLongHoldAnimator mermaidLongHoldAnimator, final Message msg) {
            switch (msg.what) {
                case 0:
                    mermaidLongHoldAnimator.playFirstPhase();
                    break;
                case 1:
                    mermaidLongHoldAnimator.layoutSize();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starting horizontal distance of the shadow; see layoutSize.
     */
    private int travelDistance;

    public MermaidLongHoldAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mermaid_light_hold);

        paddingLeftRate = typedArray.getFloat(R.styleable.mermaid_light_hold_animator_padding_left_rate, 0.5562701f);

        // The default -80/900 gives a positive top, since top = -paddingTopRate * viewHeight.
        paddingTopRate = typedArray.getFloat(R.styleable.mermaid_light_hold_animator_padding_top_rate, -80f / 900f);

        typedArray.recycle();

        initialize();
    }

    public MermaidLongHoldAnimator(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {

        innerColor = 0x000072FF;

        outerColor = 0x000072FF;

        paint.setAntiAlias(true);

        ovalHeight = ovalWidth / aspectRatio;

        // getWidth() and getHeight() are 0 during construction, so the first layoutSize runs a
        // second later.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //draw shadow
        canvas.save();
        // Drawing happens in a canvas translated by half the base size and rotated by the tilt.
        canvas.translate(ovalBaseWidth / 2, ovalBaseHeight / 2);
        canvas.rotate(rotation);
        paint.setColor(outerColor);
        if (hidden) {
            paint.setColor(Color.TRANSPARENT);
        }
        // Shadow of the outer oval, moved right by marginX + currentOffsetX and down by
        // strokeOffset + currentOffsetY.
        rect.set(left + currentOffsetX + marginX,
                top + currentOffsetY + strokeOffset,
                ovalWidth + offsetX + currentOffsetX + marginX,
                ovalHeight + offsetY + currentOffsetY + strokeOffset);
        canvas.drawOval(rect, paint);
        // The inner oval is drawn after the outer one, so it sits on top, and it takes the same
        // shadow offsets.
        if (innerVisible) {
            paint.setColor(innerColor);
            if (hidden) {
                paint.setColor(Color.TRANSPARENT);
            }
            innerRect.set(innerLeft + currentOffsetX + marginX,
                    innerTop + currentOffsetY + strokeOffset,
                    innerWidth + innerOffsetX + currentOffsetX + marginX,
                    innerHeight + innerOffsetY + currentOffsetY + strokeOffset);
            canvas.drawOval(innerRect, paint);
        }
        canvas.restore();

        // Called between the passes, so the shadows lie under the image drawable and the main
        // ovals lie over it.
        super.onDraw(canvas);

        //draw real
        canvas.save();
        canvas.translate(ovalBaseWidth / 2, ovalBaseHeight / 2);
        canvas.rotate(rotation);
        paint.setColor(outerColor);
        if (hidden) {
            paint.setColor(Color.TRANSPARENT);
        }
        rect.set(left, top, ovalWidth + offsetX, ovalHeight + offsetY);
        canvas.drawOval(rect, paint);
        if (innerVisible) {
            paint.setColor(innerColor);
            if (hidden) {
                paint.setColor(Color.TRANSPARENT);
            }
            innerRect.set(innerLeft, innerTop, innerWidth + innerOffsetX, innerHeight + innerOffsetY);
            canvas.drawOval(innerRect, paint);
        }
        canvas.restore();
    }

    /**
     * Recomputes size-derived fields from the current view and starts a new cycle; it is the
     * restart point after stopAnimations. Example: a 1000×800 view gives marginX 50, strokeOffset
     * 2, ovalBaseWidth ≈78.86, ovalBaseHeight ≈99.24 and shiftRange 10.
     */
    public void layoutSize() {

        viewWidth = getWidth();

        viewHeight = getHeight();

        marginX = (int) (viewWidth * 0.05f);

        strokeOffset = (int) (viewHeight * 0.003f);

        ovalBaseWidth = viewWidth * widthRatio;

        ovalBaseHeight = ovalBaseWidth / aspectRatio;

        left = viewWidth * paddingLeftRate;

        running = true;

        hidden = false;

        shiftRange = strokeOffset * 5;

        // The int cast applies before dividing: (int)78.86 / 2 = 39, so travelDistance = 50 + 39 =
        // 89.
        travelDistance = marginX + (int)ovalBaseWidth / 2;//shift xAxis half more

        playFirstPhase();
    }

    /**
     * Fade-in (1000 ms) and slide (400 ms) run together, and the set ends with the longer one.
     */
    private void playFirstPhase() {
        if (this.firstAnimSet == null) {
            this.firstAnimSet = new AnimatorSet();
            ValueAnimator colorAnim = ObjectAnimator.ofInt(fadeInColors);
            colorAnim.setInterpolator(new LinearInterpolator());
            colorAnim.setDuration(1000);
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    outerColor = (int)animation.getAnimatedValue();
                    invalidate();
                }
            });
            colorAnim.setEvaluator(new ArgbEvaluator());

            // The slide goes from half the base width left of the resting place to 0.
            ValueAnimator ovalFrameAnim = ObjectAnimator.ofFloat(-ovalBaseWidth / 2, 0f);
            ovalFrameAnim.setDuration(400);
            ovalFrameAnim.setInterpolator(new LinearInterpolator());
            ovalFrameAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offX = (float)animation.getAnimatedValue();
                    updateOval(offX, animation.getAnimatedFraction());
                }
            });

            this.firstAnimSet.playTogether(colorAnim, ovalFrameAnim);
            this.firstAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // Hides the inner oval left over from the previous cycle's expansion.
                    innerVisible = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // After stopAnimations cancels the set, running is false, so the chain stops
                    // here.
                    if (running) {
                        playSecondPhase();
                    }
                }
            });
        }

        if (running) {
            this.firstAnimSet.start();
        }
    }

    /**
     * The shrink and alpha pulse run together for 300 ms, followed by the 2700 ms expansion. The
     * set ends only after the expansion, and only then is layoutSize posted.
     */
    private void playSecondPhase() {
        if (this.secondAnimSet == null) {
            this.secondAnimSet = new AnimatorSet();

            ValueAnimator colorAnim = ObjectAnimator.ofInt(colors);
            colorAnim.setInterpolator(new LinearInterpolator());
            colorAnim.setDuration(300);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    outerColor = (int)animation.getAnimatedValue();
                    invalidate();
                }
            });

            ValueAnimator scaleAnim = ObjectAnimator.ofFloat(scales);
            scaleAnim.setDuration(300);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float)animation.getAnimatedValue();
                    // No invalidate here, because the color listener of the same 300 ms redraws.
                    scaleOval(scale);
                }
            });

            // Grows the outer oval from 0.8 to 1.6 of the base size. No color animator runs
            // alongside it, so its own listener invalidates.
            ValueAnimator expandAnim = ObjectAnimator.ofFloat(0.8f, 1.6f);
            expandAnim.setDuration(2700);
            expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float)animation.getAnimatedValue();
                    scaleOval(scale);
                    invalidate();
                }
            });
            expandAnim.setInterpolator(new LinearInterpolator());
            expandAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Freezes the outer oval's current 0.8-scale geometry as the inner oval, then
                    // sets the inner alpha to 0xE4 and the outer alpha to 0x4C. outerColor keeps
                    // that value until the next fade-in, since nothing animates it during the
                    // expansion.
                    super.onAnimationStart(animation);
                    innerVisible = true;
                    innerWidth = ovalWidth;
                    innerHeight = ovalHeight;
                    innerLeft = left;
                    innerOffsetX = offsetX;
                    innerTop = top;
                    innerOffsetY = offsetY;
                    innerColor = 0xE40072FF;
                    outerColor = 0x4C0072FF;
                }
            });

            secondAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (running) {
                        // Posts the next cycle's layoutSize one second after the expansion ends.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });
            // colorAnim and scaleAnim start together, and expandAnim starts after both finish.
            this.secondAnimSet.play(colorAnim).with(scaleAnim).before(expandAnim);
        }

        if (running) {
            this.secondAnimSet.start();
        }
    }

    /**
     * Places the outer oval at full base size shifted by offX, and sets the shadow offsets to (1 -
     * fraction) of their ranges. Example: fraction 0.5 with shiftRange 10 and travelDistance 89
     * gives 5 and (int)44.5 = 44; at fraction 1 both are 0.
     */
    public void updateOval(float offX, float fraction) {
        ovalWidth = ovalBaseWidth;
        ovalHeight = ovalBaseHeight;
        left = viewWidth * paddingLeftRate + offX;
        top = -paddingTopRate * viewHeight;
        offsetX = left;
        offsetY = top;

        currentOffsetY = (int)(shiftRange * (1 - fraction));
        currentOffsetX = (int)(travelDistance * (1 - fraction));

        invalidate();
    }

    /**
     * scaleOval
     *
     * scale the oval around its center
     *
     * @param scale scale
     */
    private void scaleOval(float scale) {
        // Example: a base width of 78.86 at scale 1.6 becomes 126.18, so left moves left by about
        // 23.66 to keep the center.
        float newWidth = ovalBaseWidth * scale;

        float newHeight = ovalBaseHeight * scale;

        left = viewWidth * paddingLeftRate + (ovalBaseWidth - newWidth) / 2;

        top = - paddingTopRate * viewHeight + (ovalBaseHeight - newHeight) /2;

        offsetX = left;

        offsetY = top;

        ovalWidth = newWidth;

        ovalHeight = newHeight;
    }

    /**
     * Clears innerVisible, so a later draw shows only the outer oval. running is cleared before
     * cancelling because cancel fires onAnimationEnd, whose listeners would otherwise continue the
     * chain; removing the handler messages drops any pending layoutSize.
     */
    public void stopAnimations() {
        innerVisible = false;

        running = false;

        handler.removeCallbacksAndMessages(null);

        if (this.firstAnimSet != null && this.firstAnimSet.isRunning()) {
            this.firstAnimSet.cancel();
        }

        if (this.secondAnimSet != null && this.secondAnimSet.isRunning()) {
            this.secondAnimSet.cancel();
        }

        if (this.thirdAnimSet != null && this.thirdAnimSet.isRunning()) {
            this.thirdAnimSet.cancel();
        }
    }

    /**
     * Takes effect on the next draw, and the next layoutSize undoes it unless stopAnimations has
     * run.
     */
    public void hide() {
        innerVisible = false;

        hidden = true;
    }
}
