/*
 * Runs a repeating long-press hint on an ImageView: a tilted blue oval (the ring) fades in and
 * slides into place, shrinks, then grows while a second oval (the pulse) is shown, fades out, and
 * the cycle restarts a second later. The main-looper handler calls start(), which sizes the ring
 * from the view and then runs playIntro, playLoop and playOutro in turn. Each phase is started
 * from the end listener of the one before it and only while running is true. Update listeners
 * write the shared geometry and color fields and call invalidate(), and onDraw paints from those
 * fields. stop() clears running and the pending restart, which ends the chain.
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
 * Long-press hint animation that draws a tilted, pulsing oval.
 */
public class MyLongClickAnimator extends ImageView {
    /**
     * The tilt angle of the oval in degrees: arcTan of the ratio, converted from radians
     */
    private static final float tiltAngle = (float) (Math.atan(0.3928571343421936) / (Math.PI / 180.0));

    /**
     * Gradient animation: scaling sequence
     */
    private static final float[] scaleFrames = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.9333F, 0.8667F, 0.8F, 0.75F};

    /**
     * Gradient animation: color sequence
     */
    private static final int[] fadeColors = {0x990072FF, 0x990072FF, 0x990072FF, 0x990072FF, 0x990072FF, 0xB20072FF,
            0xCB0072FF, 0xE40072FF};

    /**
     * Pulse animation: size scaling sequence
     */
    private static final float[] pulseScales = {0.75F, 0.85F, 0.9F, 0.95F, 1.0F, 1.05F, 1.1F, 1.15F, 1.2F,
            1.25F, 1.25F, 1.3F, 1.35F, 1.4F};
    /**
     * Bounds of the ring oval
     */
    RectF ringRect = new RectF();

    /**
     * Bounds of the pulse oval, refilled from the pulse fields on each draw while pulseVisible is
     * true.
     */
    RectF pulseRect = new RectF();

    /**
     * Whether to draw a pulse animation
     */
    private boolean pulseVisible;

    /**
     * One paint for both ovals; onDraw switches its color to ringColor and then to pulseColor.
     */
    private Paint paint = new Paint();

    /**
     * Current drawn oval height; init() replaces this default with ovalWidth / aspectRatio, 80 /
     * 0.79464287 ≈ 100.7, and setIntroOffset or setScale later overwrite it.
     */
    private float ovalHeight = 100.0F;

    /**
     * Current drawn oval width, set to ringWidth by setIntroOffset and to ringWidth times the
     * scale by setScale.
     */
    private float ovalWidth = 80.0F;

    private float rotationAngle = tiltAngle;

    /**
     * Width-to-height ratio of the oval; heights are widths divided by it, so a ring 90.28 wide is
     * about 113.6 tall.
     */
    private float aspectRatio = 0.79464287F;

    /**
     * Ring width as a fraction of the view width: a 1080 px wide view gives 1080 × 0.083596215 ≈
     * 90.28.
     */
    private float sizeFactor = 0.083596215F;

    /**
     * Bound to the main looper, so the delayed start() calls, and the animators they start, run on
     * the UI thread.
     */
    private AnimatorHandler handler = new AnimatorHandler(this, Looper.getMainLooper());

    /**
     * init() replaces both colors with transparent 0x000072FF, so neither oval shows until an
     * animator raises the alpha.
     */
    private int pulseColor = Color.parseColor("#880072FF");

    private int ringColor = Color.parseColor("#880072FF");

    /**
     * Left and top of the ring; the setters keep ringOffsetX and ringOffsetY equal to them, and
     * onDraw adds the oval size to the offsets to get the right and bottom edges.
     */
    private float ringLeft;

    private float ringOffsetX;

    private float ringTop;

    private float ringOffsetY;

    /**
     * Default size used until start() reads getWidth() and getHeight().
     */
    private float viewWidth;

    private float viewHeight;

    /**
     * Base ring size from start(); onDraw translates the canvas by half of it, and the scale
     * setters size the oval relative to it.
     */
    private float ringWidth;

    private float ringHeight;

    /**
     * Pulse geometry, copied from the ring when the pulse phase starts and drawn only while
     * pulseVisible is true.
     */
    private float pulseWidth;

    private float pulseHeight;

    private float pulseLeft;

    private float pulseOffsetX;

    private float pulseTop;

    private float pulseOffsetY;

    /**
     * Cleared by stop(); each phase start and each chained restart checks it, and no code in this
     * class sets it back to true.
     */
    private boolean running;

    /**
     * Each set is built on first use and reused by later cycles, so its animators keep values
     * captured at that time, such as the intro's ringWidth / 3 start offset.
     */
    private AnimatorSet introSet;

    private AnimatorSet loopSet;

    private AnimatorSet outroSet;

    /**
     * Sets the default geometry and running, then init() schedules the first start() one second
     * later; ringHeight takes the pre-init ovalHeight of 100.
     */
    public MyLongClickAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.pulseVisible = false;
        this.ringLeft = 0.0F;
        this.ringOffsetX = 0.0F;
        this.ringTop = 0.0F;
        this.ringOffsetY = 0.0F;
        this.viewWidth = 1080.0F;
        this.viewHeight = 780.0F;
        this.ringWidth = this.viewWidth;
        this.ringHeight = this.ovalHeight;
        this.running = true;
        this.init();
    }

    /**
     * Same setup as the two-argument constructor.
     */
    public MyLongClickAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pulseVisible = false;
        this.ringLeft = 0.0F;
        this.ringOffsetX = 0.0F;
        this.ringTop = 0.0F;
        this.ringOffsetY = 0.0F;
        this.viewWidth = 1080.0F;
        this.viewHeight = 780.0F;
        this.ringWidth = this.viewWidth;
        this.ringHeight = this.ovalHeight;
        this.running = true;
        this.init();
    }

    /**
     * Initialize animation parameters and schedule the first start
     */
    private void init() {
        this.pulseColor = 0x000072FF;
        this.ringColor = 0x000072FF;
        this.ovalHeight = this.ovalWidth / this.aspectRatio;
        // Message 1 makes the handler call start(), so the cycle begins one second after
        // construction without any outside call.
        this.handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin by half the base ring size and tilts by tiltAngle (about 21.4°), so the
        // stored rect coordinates are in this rotated frame.
        canvas.translate(this.ringWidth / 2.0F, this.ringHeight / 2.0F);
        canvas.rotate(this.rotationAngle);
        this.paint.setColor(this.ringColor);
        // The setters keep each offset equal to left or top, so this rect is exactly ovalWidth by
        // ovalHeight.
        this.ringRect.set(this.ringLeft, this.ringTop, this.ringOffsetX + this.ovalWidth, this.ringOffsetY + this.ovalHeight);
        canvas.drawOval(this.ringRect, this.paint);
        // The pulse is drawn after the ring, so it paints over the ring where they overlap.
        if (this.pulseVisible) {
            this.paint.setColor(this.pulseColor);
            this.pulseRect.set(this.pulseLeft, this.pulseTop, this.pulseOffsetX + this.pulseWidth, this.pulseOffsetY + this.pulseHeight);
            canvas.drawOval(this.pulseRect, this.paint);
        }
    }

    /**
     * Start animation
     */
    public void start() {
        // Before layout getWidth() returns 0, which gives a zero-size ring. With a view 1080 px
        // wide: ringWidth ≈ 90.28, ringHeight ≈ 113.6, ringLeft ≈ 579.24.
        this.viewWidth = (float) this.getWidth();
        this.viewHeight = (float) this.getHeight();
        this.ringWidth = this.viewWidth * this.sizeFactor;
        this.ringHeight = this.ringWidth / this.aspectRatio;
        this.ringLeft = this.viewWidth * 0.5363344F;
        this.playIntro();
    }

    private void playIntro() {
        if (this.introSet == null) {
            this.introSet = new AnimatorSet();
            // Ring alpha goes from 0 to 0x99 while the blue stays fixed; ArgbEvaluator blends each
            // channel separately.
            ValueAnimator onClickColor = ObjectAnimator.ofInt(0x000072FF, 0x990072FF);
            onClickColor.setInterpolator(new LinearInterpolator());
            onClickColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.ringColor = (Integer) animation.getAnimatedValue();
                    MyLongClickAnimator.this.invalidate();
                }
            });
            onClickColor.setEvaluator(new ArgbEvaluator());
            // The offset goes from ringWidth / 3 to 0, so the ring slides left into place: with
            // ringWidth 90.28 it starts about 30.1 px right of 579.24.
            ValueAnimator onClickSize = ObjectAnimator.ofFloat(this.ringWidth / 3.0F, 0.0F);
            onClickSize.setInterpolator(new LinearInterpolator());
            onClickSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.setIntroOffset((Float) animation.getAnimatedValue());
                }
            });
            this.introSet.playTogether(onClickColor, onClickSize);
            this.introSet.setInterpolator(new LinearInterpolator());
            // Applies 600 ms to both child animators.
            this.introSet.setDuration(600L);
            this.introSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Hides any pulse left from an earlier cycle.
                    MyLongClickAnimator.this.pulseVisible = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After stop() running is false, and cancel() also fires this callback; the
                    // check stops the chain from moving on.
                    if (MyLongClickAnimator.this.running) {
                        MyLongClickAnimator.this.playLoop();
                    }
                }
            });
        }
        if (this.running) {
            this.introSet.start();
        }
    }

    private void playLoop() {
        if (this.loopSet == null) {
            this.loopSet = new AnimatorSet();
            // Eight colors spread evenly over 700 ms: alpha holds at 0x99 until about 400 ms (step
            // 4 of 7), then rises to 0xE4.
            ValueAnimator colorAnim = ObjectAnimator.ofInt(fadeColors);
            colorAnim.setInterpolator(new LinearInterpolator());
            colorAnim.setDuration(700L);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.ringColor = (Integer) animation.getAnimatedValue();
                    MyLongClickAnimator.this.invalidate();
                }
            });
            // Nine keyframes over 700 ms: the ring keeps full size until 350 ms, then shrinks to
            // 0.75.
            ValueAnimator sizeAnim = ObjectAnimator.ofFloat(scaleFrames);
            sizeAnim.setDuration(700L);
            sizeAnim.setInterpolator(new LinearInterpolator());
            sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // No invalidate() here; colorAnim's listener redraws on the same frames.
                    MyLongClickAnimator.this.setScale((Float) animation.getAnimatedValue());
                }
            });
            // Starts at 0.75, where sizeAnim ended, so the ring grows to 1.4 over 2.5 s without a
            // jump.
            ValueAnimator pulseAnim1 = ObjectAnimator.ofFloat(pulseScales);
            pulseAnim1.setDuration(2500L);
            pulseAnim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.setScale((Float) animation.getAnimatedValue());
                    MyLongClickAnimator.this.invalidate();
                }
            });

            pulseAnim1.setInterpolator(new LinearInterpolator());
            pulseAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Copies the ring geometry into the pulse fields. setScale moves only the
                    // ring, so the pulse keeps this size while the ring grows; the pulse becomes
                    // the bright color and the ring is dimmed.
                    MyLongClickAnimator.this.pulseVisible = true;
                    MyLongClickAnimator.this.pulseWidth = MyLongClickAnimator.this.ovalWidth;
                    MyLongClickAnimator.this.pulseHeight = MyLongClickAnimator.this.ovalHeight;
                    MyLongClickAnimator.this.pulseLeft = MyLongClickAnimator.this.ringLeft;
                    MyLongClickAnimator.this.pulseOffsetX = MyLongClickAnimator.this.ringOffsetX;
                    MyLongClickAnimator.this.pulseTop = MyLongClickAnimator.this.ringTop;
                    MyLongClickAnimator.this.pulseOffsetY = MyLongClickAnimator.this.ringOffsetY;
                    MyLongClickAnimator.this.pulseColor = 0xE40072FF;
                    MyLongClickAnimator.this.ringColor = 0x4C0072FF;
                }
            });
            this.loopSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (MyLongClickAnimator.this.running) {
                        MyLongClickAnimator.this.playOutro();
                    }
                }
            });

            // colorAnim and sizeAnim run together; pulseAnim1 starts after both finish, about 700
            // ms in.
            this.loopSet.play(colorAnim).with(sizeAnim).before(pulseAnim1);
        }
        if (this.running) {
            this.loopSet.start();
        }
    }

    private void playOutro() {
        if (this.outroSet == null) {
            this.outroSet = new AnimatorSet();
            // Fades the pulse from the alpha set at pulse start to transparent in 200 ms.
            ValueAnimator colorAnim2 = ObjectAnimator.ofInt(0xE40072FF, 0x000072FF);
            colorAnim2.setEvaluator(new ArgbEvaluator());
            colorAnim2.setInterpolator(new LinearInterpolator());
            colorAnim2.setDuration(200L);
            colorAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.pulseColor = (Integer) animation.getAnimatedValue();
                    MyLongClickAnimator.this.invalidate();
                }
            });
            colorAnim2.setInterpolator(new LinearInterpolator());
            // Fades the ring from the 0x4C alpha set at pulse start; the repeated end value makes
            // it reach transparent halfway through, at 100 ms.
            ValueAnimator colorAnim22 = ObjectAnimator.ofInt(0x4C0072FF, 0x000072FF, 0x000072FF);
            colorAnim22.setEvaluator(new ArgbEvaluator());
            colorAnim22.setDuration(200L);
            colorAnim22.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.ringColor = (Integer) animation.getAnimatedValue();
                    MyLongClickAnimator.this.invalidate();
                }
            });
            // Starts at 1.4, where pulseAnim1 ended, and shrinks the ring to 0.8.
            ValueAnimator sizeAnim2 = ObjectAnimator.ofFloat(new float[]{1.4F, 1.1F, 0.8F});
            sizeAnim2.setDuration(200L);
            sizeAnim2.setInterpolator(new LinearInterpolator());
            sizeAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MyLongClickAnimator.this.setScale((Float) animation.getAnimatedValue());
                }
            });
            sizeAnim2.setInterpolator(new LinearInterpolator());
            // The set has no duration of its own, so each child keeps its 200 ms.
            this.outroSet.playTogether(colorAnim2, colorAnim22, sizeAnim2);
            this.outroSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hides the pulse and, unless stopped, posts message 1 so start() measures the
                    // view again and the cycle repeats after one second.
                    MyLongClickAnimator.this.pulseVisible = false;
                    if (MyLongClickAnimator.this.running) {
                        MyLongClickAnimator.this.handler.sendEmptyMessageDelayed(1, 1000L);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    MyLongClickAnimator.this.pulseVisible = true;
                }
            });
        }

        if (this.running) {
            this.outroSet.start();
        }
    }

    /**
     * @param viewSizeFactor horizontal offset added to the ring's left edge
     */
    public void setIntroOffset(float viewSizeFactor) {
        this.ovalWidth = this.ringWidth;
        this.ovalHeight = this.ringHeight;
        this.ringLeft = this.viewWidth * 0.5363344F + viewSizeFactor;
        this.ringTop = this.viewHeight * -0.11022222F;
        this.ringOffsetX = this.ringLeft;
        this.ringOffsetY = this.ringTop;
        this.invalidate();
    }

    private void setElvationSize(float elevation) {
        float widthElevated = this.ringWidth * elevation;
        float heightElevated = this.ringHeight * elevation;
        this.pulseLeft = this.viewWidth * 0.5363344F + (this.ringWidth - widthElevated);
        this.pulseTop = this.viewHeight * -0.11022222F + (this.ringHeight - heightElevated);
        this.pulseOffsetX = this.pulseLeft;
        this.pulseOffsetY = this.pulseTop;
        this.pulseWidth = widthElevated;
        this.pulseHeight = heightElevated;
    }

    /**
     * Scales the ring about its base center by moving left and top by half the size change: with
     * ringWidth 90.28 and scale 1.4 the width is 126.4 and the left edge is 18.06 px left of
     * 579.24; at 0.75 it is 67.7 wide and 11.29 px right. It does not call invalidate(), so the
     * caller or an animator running alongside must redraw.
     */
    private void setScale(float curElevatedSize) {
        float widthElevated = this.ringWidth * curElevatedSize;
        float heightElevated = this.ringHeight * curElevatedSize;
        this.ringLeft = 0.5363344F * this.viewWidth + (this.ringWidth - widthElevated) / 2.0F;
        this.ringTop = -0.11022222F * this.viewHeight + (this.ringHeight - heightElevated) / 2.0F;
        this.ringOffsetX = this.ringLeft;
        this.ringOffsetY = this.ringTop;
        this.ovalWidth = widthElevated;
        this.ovalHeight = heightElevated;
    }

    /**
     * Stop all animations
     */
    public void stop() {
        // running is cleared and pending messages are dropped before cancel(), because cancel()
        // fires the end listeners, which would otherwise start the next phase or post a restart.
        this.pulseVisible = false;
        this.running = false;
        this.handler.removeCallbacksAndMessages(null);
        if (this.introSet != null && this.introSet.isRunning()) {
            this.introSet.cancel();
        }

        if (this.loopSet != null && this.loopSet.isRunning()) {
            this.loopSet.cancel();
        }

        if (this.outroSet != null && this.outroSet.isRunning()) {
            this.outroSet.cancel();
        }
    }

    /**
     * Message 1 runs start(), a full restart with new measurements; message 0 replays the intro
     * with the current geometry; other codes are ignored.
     */
    static class AnimatorHandler extends WeakRefHandler<MyLongClickAnimator> {
        public AnimatorHandler(MyLongClickAnimator owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(MyLongClickAnimator owner, Message msg) {
            switch (msg.what) {
                case 0:
                    owner.playIntro();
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
