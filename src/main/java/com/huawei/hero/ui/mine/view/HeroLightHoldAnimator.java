/*
 * Draws a tilted, semi-transparent blue oval over the image and loops a two-phase animation on it.
 * A main-looper handler posts message 1 one second after construction. setupAndStart then sizes
 * everything from the view's current width and height and runs the show set, which fades the alpha
 * in while an offset copy of the oval slides into place. When the show set ends, the hide set
 * fades and rescales the oval, and its end posts message 1 again, so the cycle repeats for as long
 * as running stays true. Detaching clears running, the pending messages and both sets; reattaching
 * queues a fresh cycle.
 */
package com.huawei.hero.ui.mine.view;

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

/**
 * 轻握动画.
 *
 */
public class HeroLightHoldAnimator extends ImageView {
    /**
     * Angle in degrees that onDraw rotates the canvas by: the arctangent of the ratio, converted
     * from radians, which is about 23.2 degrees.
     */
    private static final float tiltAngle = (float) (Math.atan(0.4285714328289032) / (Math.PI / 180));

    /**
     * Show-phase colours share one RGB while alpha rises from 0x00 to 0x99; ArgbEvaluator blends
     * neighbours, so each of the five steps takes 160 of the 800 ms.
     */
    private static final int[] pulseColors = {
            0x000072FF,
            0x110072FF,
            0x330072FF,
            0x550072FF,
            0x770072FF,
            0x990072FF
    };

    /**
     * Hide-phase scales, stepped linearly over 1200 ms: the oval shrinks to 0.8 of its base size
     * and then grows to 1.5, while updateHideFrame keeps it centred.
     */
    private static final float[] scaleSteps = {
            1.0f, 0.93f, 0.86f, 0.8f, 0.95f, 1.1f, 1.1125f, 1.125f, 1.1375f, 1.5f
    };

    /**
     * Alpha climbs from 0x99 to 0xE6 and then falls to zero. The four equal last entries hold it
     * transparent for the final 3 of the 12 intervals, which is the last 300 ms.
     */
    private static final int[] fadeOutColors = {
            0x990072FF,
            0xB70072FF,
            0xCC0072FF,
            0xE60072FF,
            0xC00072FF,
            0x990072FF,
            0x730072FF,
            0x4D0072FF,
            0x260072FF,
            0x000072FF,
            0x000072FF,
            0x000072FF,
            0x000072FF,
    };

    /**
     * Vertical shift of the offset copy; setupAndStart sets it to 0.3% of the view height,
     * truncated, e.g. 2 for 780 pixels.
     */
    private int strokeOffset = 2;

    /**
     * Vertical distance the offset copy starts from its rest position: five times strokeOffset,
     * e.g. 10.
     */
    private int maxOffset = 10;

    /**
     * Extra vertical shift of the offset copy that updateShowFrame brings down to 0.
     */
    private int offsetY = 0;

    /**
     * Horizontal shift of the offset copy, 5% of the view width once setupAndStart has run, e.g.
     * 54 for 1080.
     */
    private int margin = 45;

    private int offsetX = 0;

    private Paint paint = new Paint();

    private float ovalHeight = 100.0f;

    private float ovalWidth = 80.0f;

    private float rotation = tiltAngle;

    /**
     * Width-to-height ratio of the oval: init derives ovalHeight as 80 / 0.79464287 ≈ 100.7, and
     * setupAndStart derives canvasHeight the same way.
     */
    private float aspectRatio = 0.79464287f;

    /**
     * Base oval width as a share of the view width, e.g. 1080 × 0.07886435 ≈ 85.2 pixels.
     */
    private float widthRatio = 0.07886435f;

    private AnimatorHandler handler;

    /**
     * When true, onDraw paints both ovals with colour 0, which is fully transparent.
     */
    private boolean isHidden = false;

    /**
     * Each set is built on first use and restarted on later cycles, so values captured at build
     * time, such as the move range, stay fixed.
     */
    private AnimatorSet showAnimator, hideAnimator;

    private int currentColor = Color.parseColor("#880072FF");

    /**
     * Horizontal distance the offset copy starts from its rest position.
     */
    private int travelDistance;

    /**
     * The right edge is ovalWidth + innerLeft and the bottom edge is ovalHeight + innerTop; every
     * update sets innerLeft and innerTop equal to left and top, so the oval keeps its full size.
     */
    private float left = 0;

    private float innerLeft = 0;

    private float top = 0;

    private float innerTop = 0;

    /**
     * The defaults apply only until setupAndStart reads getWidth and getHeight.
     */
    private float viewWidth = 1080;

    private float viewHeight = 780;

    private float canvasWidth = viewWidth;

    private float canvasHeight = ovalHeight;

    /**
     * Gates every restart, and is cleared on detach so the end listeners stop scheduling the next
     * cycle.
     */
    private boolean running = true;

    /**
     * Reused for both ovals, so onDraw allocates nothing per frame.
     */
    private RectF ovalBounds = new RectF();

    public HeroLightHoldAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeroLightHoldAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化.
     */
    private void init() {
        // The main looper makes setupAndStart and the animators it starts run on the UI thread.
        handler = new AnimatorHandler(this, Looper.getMainLooper());
        // Starts transparent, so nothing shows until the first show phase fades in.
        currentColor = 0x000072FF;
        paint.setAntiAlias(true);
        ovalHeight = ovalWidth / aspectRatio;
        // Queues the first cycle one second later; the end of each hide phase posts the same
        // message to repeat.
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * 绘制.
     *
     * @param canvas 画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The offset copy is drawn before super.onDraw, so the image's drawable paints over it.
        // Its bounds add offsetX + margin and offsetY + strokeOffset to the main oval's.
        canvas.save();
        canvas.translate(canvasWidth / 2, canvasHeight / 2);
        canvas.rotate(rotation);
        paint.setColor(currentColor);
        if (isHidden) {
            paint.setColor(0);
        }
        ovalBounds.set(left + offsetX + margin, top + offsetY + strokeOffset, ovalWidth + innerLeft + offsetX + margin,
                ovalHeight + innerTop + offsetY + strokeOffset);
        canvas.drawOval(ovalBounds, paint);
        canvas.restore();

        // The main oval is drawn after the image so it sits on top, with the same translate and
        // rotation but no offsets.
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(canvasWidth / 2, canvasHeight / 2);
        canvas.rotate(rotation);
        paint.setColor(currentColor);
        if (isHidden) {
            paint.setColor(0);
        }

        ovalBounds.set(left, top, ovalWidth + innerLeft, ovalHeight + innerTop);
        canvas.drawOval(ovalBounds, paint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // running is still true on the first attach because init already queued a cycle, so only a
        // reattach after a detach queues a new one.
        if (!running) {
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so the end listeners, which cancel below also reaches, neither start the
        // hide phase nor post another cycle.
        running = false;
        handler.removeMessages(1);
        handler.removeMessages(0);
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置启动动画参数.
     */
    public void setupAndStart() {
        // With a width of 0, every derived size is 0 and the oval collapses. For 1080 × 780:
        // margin 54, strokeOffset 2, canvasWidth ≈ 85.2, canvasHeight ≈ 107.2, left ≈ 600.8.
        viewWidth = getWidth();
        viewHeight = getHeight();
        margin = (int) (viewWidth * 0.05f);
        strokeOffset = (int) (viewHeight * 0.003f);
        canvasWidth = viewWidth * widthRatio;
        canvasHeight = (canvasWidth / aspectRatio);
        left = viewWidth * 0.5562701f;
        running = true;
        isHidden = false;
        maxOffset = strokeOffset * 5;
        // The cast binds before the division, so this is 54 + 85 / 2 = 54 + 42 = 96 in integer
        // arithmetic.
        travelDistance = margin + (int) canvasWidth / 2;
        startShowAnimation();
    }

    /**
     * 显示动画.
     */
    private void startShowAnimation() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            // ofInt and ofFloat are ValueAnimator's static factories, so these animators have no
            // target and act only through their update listeners.
            ValueAnimator colorAnimator = ObjectAnimator.ofInt(pulseColors);
            colorAnimator.setInterpolator(new LinearInterpolator());
            colorAnimator.setDuration(800);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentColor = (Integer) (animation.getAnimatedValue());
                    invalidate();
                }
            });

            // ArgbEvaluator interpolates each channel separately, rather than the packed integer
            // as a whole.
            colorAnimator.setEvaluator(new ArgbEvaluator());

            // Runs 300 ms against the 800 ms fade, so the oval is in place well before it is fully
            // visible. The start value uses canvasWidth from the moment the set was first built.
            ValueAnimator moveXAnimator = ObjectAnimator.ofFloat(-canvasWidth / 2, 0);
            moveXAnimator.setDuration(300);
            moveXAnimator.setInterpolator(new LinearInterpolator());
            moveXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateShowFrame((float) (animation.getAnimatedValue()), animation.getAnimatedFraction());
                }
            });

            showAnimator.playTogether(colorAnimator, moveXAnimator);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Skipped after a detach, when the cancel in onDetachedFromWindow also ends up
                    // here.
                    if (running) {
                        startHideAnimation();
                    }
                }
            });
        }

        if (running) {
            showAnimator.start();
        }
    }

    /**
     * 隐藏动画.
     */
    private void startHideAnimation() {
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();

            ValueAnimator fadeOutColorAnimator = ObjectAnimator.ofInt(fadeOutColors);
            fadeOutColorAnimator.setInterpolator(new LinearInterpolator());
            fadeOutColorAnimator.setDuration(1200);
            fadeOutColorAnimator.setEvaluator(new ArgbEvaluator());
            fadeOutColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentColor = (Integer) (animation.getAnimatedValue());
                    invalidate();
                }
            });

            // updateHideFrame does not invalidate; the colour animator runs beside it for the same
            // 1200 ms and triggers the redraws.
            ValueAnimator fadeOutScaleAnimator = ObjectAnimator.ofFloat(scaleSteps);
            fadeOutScaleAnimator.setDuration(1200);
            fadeOutScaleAnimator.setInterpolator(new LinearInterpolator());
            fadeOutScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateHideFrame((float) (animation.getAnimatedValue()));
                }
            });

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (running) {
                        // A one-second pause, after which the next cycle re-measures the view and
                        // shows again.
                        handler.sendEmptyMessageDelayed(1, 1000L);
                    }
                }
            });
            hideAnimator.play(fadeOutColorAnimator).with(fadeOutScaleAnimator);
        }

        if (running) {
            hideAnimator.start();
        }
    }

    /**
     * 更新显示过程.
     * @param offset 偏移值
     * @param fraction 前进百分比
     */
    public void updateShowFrame(float offset, float fraction) {
        // Restores the base size that the hide phase left scaled.
        ovalWidth = canvasWidth;
        ovalHeight = canvasHeight;
        // offset runs from -canvasWidth/2 to 0, so the oval slides right by half its width.
        left = viewWidth * 0.5562701f + offset;
        top = viewHeight * 0.08888889f;
        innerLeft = left;
        innerTop = top;
        // Both shifts fall linearly to 0; at fraction 0.5 with maxOffset 10 and travelDistance 96
        // they are 5 and 48. The int casts truncate to whole pixels.
        offsetY = (int) (maxOffset * (1 - fraction));
        offsetX = (int) (travelDistance * (1 - fraction));
        invalidate();
    }

    /**
     * 更新隐藏.
     * @param scale 缩放比例
     */
    private void updateHideFrame(float scale) {
        float scaleWidth = canvasWidth * scale;
        float scaleHeight = canvasHeight * scale;

        // Moving the edge by half the size change keeps the centre fixed: at scale 1.5 with
        // canvasWidth 85.2, the width is 127.8 and left shifts by -21.3.
        left = viewWidth * 0.5562701f + (canvasWidth - scaleWidth) / 2;
        top = viewHeight * 0.08888889f + (canvasHeight - scaleHeight) / 2;
        innerLeft = left;
        innerTop = top;
        ovalWidth = scaleWidth;
        ovalHeight = scaleHeight;
    }

    /**
     * Receives the messages the view posts and calls back into it on the looper it was given, the
     * main looper here.
     */
    static class AnimatorHandler extends WeakRefHandler<HeroLightHoldAnimator> {
        /**
         * 构造方法.
         *
         * @param instance 当前实例
         * @param looper Looper
         */
        public AnimatorHandler(HeroLightHoldAnimator instance, Looper looper) {
            super(instance, looper);
        }

        @Override
        public void onMessage(HeroLightHoldAnimator instance, Message msg) {
            // 1: 重新计算参数并开始, 0: 仅开始显示动画
            switch (msg.what) {
                case 1:
                    instance.setupAndStart();
                    break;
                case 0:
                    instance.startShowAnimation();
                    break;
                default:
                    break;
            }
        }
    }
}
