/*
 * Draws a tilted blue oval over the image and loops show, hide and expand phases on it, paced by a
 * main-looper handler whose message 1 re-measures the view and starts the show set. The show set
 * fades the oval in while an offset copy slides into place, and it hides the inner oval. Its end
 * starts the hide set, which first shrinks and darkens the oval. The hide set then freezes that
 * shape as a near-opaque inner oval while a faint outer oval grows for 2.7 s. The hide set's end
 * posts message 1 a second later while running stays true; detaching stops the loop.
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
 * 长握动画.
 *
 */
public class HeroLongHoldAnimator extends ImageView {
    /**
     * Rotation in degrees for onDraw: the arctangent of the ratio, about 23.2 degrees.
     */
    private static final float tiltAngle = (float) (Math.atan(0.4285714328289032) / (Math.PI / 180));

    /**
     * Shrinks the oval linearly from full size to 0.8 over 300 ms; the expand step then starts
     * from that size.
     */
    private static final float[] scaleSteps = {
            1.0f, 0.93f, 0.86f, 0.8f
    };

    /**
     * Alpha rises from 0x99 to 0xE6 during the 300 ms shrink, so the oval darkens as it contracts.
     */
    private static final int[] fadeOutColors = {
            0x990072FF,
            0xB70072FF,
            0xCC0072FF,
            0xE60072FF,
    };

    /**
     * Show-phase alpha climbs from 0x00 to 0x99 over 1000 ms, blended by ArgbEvaluator.
     */
    private static final int[] fadeInColors = {
            0x000072FF, 0x110072FF, 0x330072FF, 0x550072FF, 0x770072FF, 0x990072FF
    };

    /**
     * Vertical shift of the offset copies, 0.3% of the view height after setupAndStart.
     */
    private int strokeOffset = 2;

    /**
     * Vertical distance the offset copy starts from its rest position, five times strokeOffset.
     */
    private int maxOffset = 10;

    private int offsetY = 0;

    /**
     * Horizontal shift of the offset copies, 5% of the view width after setupAndStart.
     */
    private int margin = 45;

    private int offsetX = 0;

    private Paint paint = new Paint();

    private float ovalHeight = 100.0f;

    private float ovalWidth = 80.0f;

    private float rotation = tiltAngle;

    /**
     * Width-to-height ratio; init derives ovalHeight as 80 / 0.79464287 ≈ 100.7 from it.
     */
    private float aspectRatio = 0.79464287f;

    /**
     * Base oval width as a share of the view width, e.g. 1080 × 0.07886435 ≈ 85.2.
     */
    private float widthRatio = 0.07886435f;

    private AnimatorHandler handler;

    private boolean isHidden = false;

    private AnimatorSet showAnimator, hideAnimator;

    /**
     * Fill of the inner oval, set to alpha 0xE4 when the expand step begins.
     */
    private int innerColor = Color.parseColor("#880072FF");

    private int currentColor = Color.parseColor("#880072FF");

    /**
     * The inner oval is drawn only while this is true. It is set when the expand step starts and
     * cleared when the next show set starts, so the inner oval stays visible through the pause
     * between cycles.
     */
    private boolean innerVisible = false;

    private int travelDistance;

    /**
     * The right edge is ovalWidth + innerLeft; every update keeps innerLeft and innerTop equal to
     * left and top.
     */
    private float left = 0;

    private float innerLeft = 0;

    private float top = 0;

    private float innerTop = 0;

    private float viewWidth = 1080;

    private float viewHeight = 780;

    private float canvasWidth = viewWidth;

    private float canvasHeight = ovalHeight;

    /**
     * Gates every restart, and is cleared on detach so the end listeners stop scheduling further
     * phases.
     */
    private boolean running = true;

    /**
     * Reused on every frame, so onDraw allocates nothing.
     */
    private RectF outerBounds = new RectF();

    private RectF innerBounds = new RectF();

    /**
     * innerWidth, innerOffsetX, innerOvalTop and innerOffsetY snapshot left, innerLeft, top and
     * innerTop at the start of the expand step. onDraw uses them as the inner oval's left edge,
     * right-edge addend, top edge and bottom-edge addend.
     */
    private float innerWidth;

    private float innerOffsetX;

    private float innerOvalTop;

    private float innerOffsetY;

    /**
     * Oval size captured at the start of the expand step, about 0.8 of the base size.
     */
    private float innerOvalWidth;

    private float innerOvalHeight;

    public HeroLongHoldAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeroLongHoldAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化.
     */
    private void init() {
        // The main looper makes setupAndStart and the animators it starts run on the UI thread.
        handler = new AnimatorHandler(this, Looper.getMainLooper());
        innerColor = 0x000072FF;
        // Both colours start transparent, so nothing shows until the first fade-in.
        currentColor = 0x000072FF;
        paint.setAntiAlias(true);
        ovalHeight = ovalWidth / aspectRatio;
        // Queues the first cycle one second later; the end of each hide set posts the same
        // message.
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * 绘制.
     *
     * @param canvas 画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Offset copies are drawn before super.onDraw, so the image paints over them. They add
        // offsetX + margin and offsetY + strokeOffset to the main bounds.
        canvas.save();
        canvas.translate(canvasWidth / 2, canvasHeight / 2);
        canvas.rotate(rotation);

        paint.setColor(currentColor);
        if (isHidden) {
            paint.setColor(0);
        }
        outerBounds.set(left + offsetX + margin, top + offsetY + strokeOffset, ovalWidth + innerLeft + offsetX + margin,
                ovalHeight + innerTop + offsetY + strokeOffset);
        canvas.drawOval(outerBounds, paint);

        // The inner copy gets the same shifts; offsetX and offsetY are 0 once the show phase ends,
        // leaving only margin and strokeOffset.
        if (innerVisible) {
            paint.setColor(innerColor);
            if (isHidden) {
                paint.setColor(0);
            }

            innerBounds.set(innerWidth + offsetX + margin, innerOvalTop + offsetY + strokeOffset,
                    innerOvalWidth + innerOffsetX + offsetX + margin,
                    innerOvalHeight + innerOffsetY + offsetY + strokeOffset);
            canvas.drawOval(innerBounds, paint);
        }
        canvas.restore();

        // The main ovals come after the image so they sit on top, with the same rotation and no
        // offsets.
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(canvasWidth / 2, canvasHeight / 2);
        canvas.rotate(rotation);

        paint.setColor(currentColor);
        if (isHidden) {
            paint.setColor(0);
        }
        outerBounds.set(left, top, ovalWidth + innerLeft, ovalHeight + innerTop);
        canvas.drawOval(outerBounds, paint);

        if (innerVisible) {
            paint.setColor(innerColor);
            if (isHidden) {
                paint.setColor(0);
            }

            innerBounds.set(innerWidth, innerOvalTop, innerOvalWidth + innerOffsetX, innerOvalHeight + innerOffsetY);
            canvas.drawOval(innerBounds, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a reattach after a detach queues a cycle, since init already queued the first one.
        if (!running) {
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so the end listeners reached through cancel below start nothing new.
        running = false;
        handler.removeMessages(0);
        handler.removeMessages(1);
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setupAndStart() {
        // With a width of 0, every derived size is 0. For 1080 × 780: margin 54, strokeOffset 2,
        // canvasWidth ≈ 85.2, canvasHeight ≈ 107.2, left ≈ 600.8.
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
        // The cast binds before the division: 54 + 85 / 2 = 96 in integer arithmetic.
        travelDistance = margin + (int) canvasWidth / 2;
        startShowAnimation();
    }

    /**
     * 显示动画.
     */
    private void startShowAnimation() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();

            // Static ValueAnimator factory, so the animator has no target and acts only through
            // its listener.
            ValueAnimator colorAnimator = ObjectAnimator.ofInt(fadeInColors);
            colorAnimator.setInterpolator(new LinearInterpolator());
            colorAnimator.setDuration(1000);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentColor = (Integer) (animation.getAnimatedValue());
                    invalidate();
                }
            });
            colorAnimator.setEvaluator(new ArgbEvaluator());

            // Runs 400 ms against the 1000 ms fade-in; the -canvasWidth/2 start is fixed when the
            // set is first built.
            ValueAnimator moveXAnimator = ObjectAnimator.ofFloat(-canvasWidth / 2, 0);
            moveXAnimator.setDuration(400);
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
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Drops the inner oval frozen by the previous expand step before the new oval
                    // slides in.
                    innerVisible = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Skipped after a detach, when cancel also reaches this listener.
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

            ValueAnimator fadeOutAnimator = ObjectAnimator.ofInt(fadeOutColors);
            fadeOutAnimator.setInterpolator(new LinearInterpolator());
            fadeOutAnimator.setDuration(300);
            // ArgbEvaluator blends each channel separately instead of the packed integer.
            fadeOutAnimator.setEvaluator(new ArgbEvaluator());
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentColor = (Integer) (animation.getAnimatedValue());
                    invalidate();
                }
            });

            // No invalidate here; the colour animator beside it for the same 300 ms redraws each
            // frame.
            ValueAnimator fadeOutScaleAnimator = ObjectAnimator.ofFloat(scaleSteps);
            fadeOutScaleAnimator.setDuration(300);
            fadeOutScaleAnimator.setInterpolator(new LinearInterpolator());
            fadeOutScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateHideFrame((float) (animation.getAnimatedValue()));
                }
            });

            // Starts at 0.8, the scale the shrink ends on, so the outer oval grows without a jump.
            // At 1.6 with canvasWidth 85.2 it is about 136.3 wide, and its left edge moves by
            // -25.6.
            ValueAnimator fadeOutTypeTwoAnimator = ObjectAnimator.ofFloat(0.8f, 1.6f);
            fadeOutTypeTwoAnimator.setDuration(2700);
            fadeOutTypeTwoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Invalidates itself because no colour animator runs during this step.
                    updateHideFrame((float) (animation.getAnimatedValue()));
                    invalidate();
                }
            });
            fadeOutTypeTwoAnimator.setInterpolator(new LinearInterpolator());

            // 开始时保留当前椭圆, 外圈随后继续放大
            fadeOutTypeTwoAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    innerVisible = true;
                    // Copies the current geometry, which updateHideFrame left at scale 0.8, so the
                    // inner oval stays put while the outer one keeps scaling.
                    innerOvalWidth = ovalWidth;
                    innerOvalHeight = ovalHeight;
                    innerWidth = left;
                    innerOffsetX = innerLeft;
                    innerOvalTop = top;
                    innerOffsetY = innerTop;
                    // Nothing animates the colours in this step, so the inner oval stays nearly
                    // opaque and the outer one stays at alpha 0x4C until the next show set.
                    innerColor = 0xE40072FF;
                    currentColor = 0x4C0072FF;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (running) {
                        // A one-second pause before the next cycle re-measures the view.
                        handler.sendEmptyMessageDelayed(1, 1000L);
                    }
                }
            });
            // The shrink and darken run together for 300 ms, then the expand runs 2700 ms, so a
            // hide set lasts 3 s before the end listener fires.
            hideAnimator.play(fadeOutAnimator).with(fadeOutScaleAnimator).before(fadeOutTypeTwoAnimator);
        }

        if (running) {
            hideAnimator.start();
        }
    }

    /**
     * 更新显示过程.
     *
     * @param offset 偏移值
     * @param fraction 前进百分比
     */
    public void updateShowFrame(float offset, float fraction) {
        // Restores the base size that the expand step left at up to 1.6 times.
        ovalWidth = canvasWidth;
        ovalHeight = canvasHeight;
        // offset runs from -canvasWidth/2 to 0, sliding the oval right by half its width.
        left = viewWidth * 0.5562701f + offset;
        top = viewHeight * 0.08888889f;
        innerLeft = left;
        innerTop = top;

        // Both shifts fall linearly to 0; at fraction 0.25 with maxOffset 10 and travelDistance 96
        // they are 7 and 72 after truncation.
        offsetY = (int) (maxOffset * (1 - fraction));
        offsetX = (int) (travelDistance * (1 - fraction));
        invalidate();
    }

    /**
     * 更新隐藏.
     *
     * @param scale 缩放比例
     */
    private void updateHideFrame(float scale) {
        float scaleWidth = canvasWidth * scale;
        float scaleHeight = canvasHeight * scale;

        // Moving the edge by half the size change keeps the centre fixed: at scale 0.8 with
        // canvasWidth 85.2, the width is 68.1 and left shifts by +8.5.
        left = viewWidth * 0.5562701f + (canvasWidth - scaleWidth) / 2;
        top = viewHeight * 0.08888889f + (canvasHeight - scaleHeight) / 2;
        innerLeft = left;
        innerTop = top;
        ovalWidth = scaleWidth;
        ovalHeight = scaleHeight;
    }

    /**
     * Receives the messages the view posts and calls back into it on the main looper passed in by
     * init.
     */
    static class AnimatorHandler extends WeakRefHandler<HeroLongHoldAnimator> {
        /**
         * 构造方法.
         *
         * @param instance 当前实例
         * @param looper Looper
         */
        public AnimatorHandler(HeroLongHoldAnimator instance, Looper looper) {
            super(instance, looper);
        }

        @Override
        public void onMessage(HeroLongHoldAnimator instance, Message msg) {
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
