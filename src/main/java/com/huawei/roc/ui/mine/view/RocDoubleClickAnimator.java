/*
 * Draws a rotated filled oval that first slides into place while fading in, then pulses in size
 * and opacity, looping through handler messages on the main looper. Construction posts message 1
 * after one second, and initGeometry() sizes the oval from the view and starts the 300 ms show
 * set. The show's end posts message 2 after 400 ms, which runs the 1300 ms pulse. The pulse's end
 * posts message 1 after 900 ms, so a full cycle takes about 2.9 s and re-reads the view size each
 * time. The running flag gates every repost, and stop() clears it before cancelling both sets.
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

public class RocDoubleClickAnimator extends ImageView{
    // atan(1/3) in degrees
    private static final float rotationAngle = (float)(Math.atan(1.0f/3)/(Math.PI / 180));

    /**
     * Pulse scale keyframes applied to the base size around a fixed center: 14 values over 1300 ms
     * give 13 steps of 100 ms, with two dips to 0.80 before settling at 1.15.
     */
    private static final float[] scaleKeyframes = new float[]{1f, 0.93f, 0.86f, 0.80f, 0.95f, 1.1F,0.95F,0.80f,0.95F,1.1F,1.12F,1.13F,1.14F,1.15F};

    /**
     * One ARGB keyframe per scale keyframe; RGB stays 0x0072FF while alpha peaks at 0xE6 at each
     * 0.80 dip and fades to 0x00 at the end.
     */
    private static final int[] colorKeyframes = new int[]{0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF,0xC00072FF,0x990072FF,
            0xC00072FF,0xE60072FF,0xC00072FF,0x990072FF,0x730072FF,0x4C0072FF,
            0x260072FF, 0x000072FF
    };

    /**
     * Reused by every onDraw, so drawing allocates no new rectangle.
     */
    RectF ovalBounds = new RectF();
    private Paint paint = new Paint();
    /**
     * Start-up sizes only; init() derives the height from the width and aspectRatio, and the
     * animations overwrite both with values taken from the view size.
     */
    private float ovalHeight = 100f;
    private float ovalWidth = 80f;
    private float rotation = rotationAngle;
    /**
     * Width-to-height ratio of the oval; sizeRatio gives its base width as a fraction of the view
     * width.
     */
    private float aspectRatio = 0.79464287f;
    private float sizeRatio = 0.07886435f;
    private AnimatorSet showSet;
    private AnimatorSet pulseSet;
    private boolean hidden = false;
    private DoubleClickHandler handler = new DoubleClickHandler(this, Looper.getMainLooper());

    private int color = Color.parseColor("#880072FF");
    private float left = 0;
    private float right = 0;
    private float top = 0;
    private float bottom = 0;
    private float screenWidth = 1080f;
    private float screenHeight = 780f;

    /**
     * Used both as the translate offset in onDraw and as the unscaled oval size; they hold these
     * start-up values until initGeometry() runs.
     */
    private float baseWidth = screenWidth;
    private float baseHeight = ovalHeight;
    private boolean running = true;

    public RocDoubleClickAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RocDoubleClickAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Alpha 0 keeps the oval invisible until the show animation fades it in.
        color = 0x000072ff;
        paint.setAntiAlias(true);
        ovalHeight = ovalWidth / aspectRatio;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is shifted by half the base size and rotated about that point, so oval
        // coordinates are in the rotated frame; since right equals left and bottom equals top, the
        // rectangle is ovalWidth by ovalHeight with its corner at (left, top).
        canvas.translate(baseWidth / 2.0f, baseHeight / 2.0f);
        canvas.rotate(rotation);
        paint.setColor(color);
        if (hidden) {
            paint.setColor(0);
        }
        ovalBounds.set(left,top,ovalWidth + right, ovalHeight + bottom);
        canvas.drawOval(ovalBounds, paint);
    }

    public void initGeometry(){
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // For a 1080 by 780 view, baseWidth is about 85.17, baseHeight about 107.19, and the
        // resting corner sits near (677.17, 225.33).
        baseWidth = screenWidth * sizeRatio;
        baseHeight = baseWidth / aspectRatio;
        left = 0.62700963f * screenWidth;
        hidden = false;
        startShowAnimation();
    }

    private void startShowAnimation() {
        if (showSet == null) {
            showSet = new AnimatorSet();
            // Fades alpha from 0x00 to 0x99 while the offset below runs.
            ValueAnimator showColorAnim = ObjectAnimator.ofInt(new int[]{0x000072FF, 0x990072FF});
            showColorAnim.setInterpolator(new LinearInterpolator());
            showColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    color = (int)valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            showColorAnim.setEvaluator(new ArgbEvaluator());


            // Captured once when the set is built, so later cycles reuse the first half-width even
            // if the view size changes; with baseWidth 85.17 the oval starts about 42.59 px along
            // the rotated x axis and slides back to rest.
            float start = baseWidth / 2;
            float end = 0;
            ValueAnimator showSizeAnim = ObjectAnimator.ofFloat(new float[]{start, end});
            showSizeAnim.setInterpolator(new LinearInterpolator());
            showSizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float offset = ((float)animator.getAnimatedValue());
                    applyScale(offset);
                }
            });
            showSet.playTogether(showColorAnim, showSizeAnim);
            showSet.setInterpolator(new LinearInterpolator());
            // Applies to both children, replacing their own durations.
            showSet.setDuration(300);
            showSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(running) {
                        // Message 2 starts the pulse after a 400 ms pause.
                        handler.sendEmptyMessageDelayed(2,400);
                    }
                }
            });
        }
        // initGeometry() is public and can still reach this after stop(); the check keeps the show
        // from restarting then.
        if(running) {
            showSet.start();
        }
    }

    private void startPulseAnimation() {
        if (pulseSet == null) {
            pulseSet = new AnimatorSet();
            ValueAnimator pulseColorAnim = ObjectAnimator.ofInt(colorKeyframes);
            pulseColorAnim.setEvaluator(new ArgbEvaluator());
            pulseColorAnim.setInterpolator(new LinearInterpolator());
            pulseColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    color = (int)valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });

            ValueAnimator scaleAnim = ObjectAnimator.ofFloat(scaleKeyframes);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scale = (float)animator.getAnimatedValue();
                    // No invalidate here; the color animator running alongside requests the
                    // redraws.
                    applyScaleAt(scale);
                }
            });
            pulseSet.play(pulseColorAnim).with(scaleAnim);

            pulseSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(running) {
                        // Message 1 goes back through initGeometry(), restarting the show after
                        // 900 ms.
                        handler.sendEmptyMessageDelayed(1, 900);
                    }
                }
            });
            pulseSet.setDuration(1300);
        }
        // Reached only through message 2, which stop() removes, so no running check is made here.
        pulseSet.start();
    }

    /**
     * Places the oval at full base size with its corner shifted by offset from the resting corner,
     * and invalidates so each show frame redraws.
     */
    public void applyScale(float offset) {
        ovalWidth = baseWidth;
        ovalHeight = baseHeight;
        //屏幕上的print图位置
        left = 0.62700963f * screenWidth + offset;
        top = 0.2888889f * screenHeight;
        // right and bottom mirror left and top because onDraw adds them to the size to form the
        // far edges.
        right = left ;
        bottom = top;

        invalidate();
    }

    /**
     * Scales the base size and moves the corner by half the size lost, so the center stays put; at
     * scale 0.8 with baseWidth 85.17 the width becomes 68.14 and the corner moves 8.52 px inward,
     * while at 1.15 it moves about 6.39 px outward.
     */
    private void applyScaleAt(float scale) {
        float printWidth = baseWidth * scale;
        float printHeight = baseHeight * scale;
        left = 0.62700963f * screenWidth + (baseWidth - printWidth) / 2;
        top = 0.2888889f * screenHeight + (baseHeight - printHeight) / 2;
        right = left;
        bottom = top;
        ovalWidth = printWidth;
        ovalHeight = printHeight;

    }

    public void stop() {
        // Cleared first because cancel() also fires onAnimationEnd, whose listeners check it
        // before posting.
        running = false;
        handler.removeCallbacksAndMessages(null);
        if(showSet != null && showSet.isRunning()) {
            showSet.cancel();
        }
        if(pulseSet != null && pulseSet.isRunning()) {
            pulseSet.cancel();
        }
    }

    public void hide() {
        // No invalidate(); takes effect on the next redraw and lasts until initGeometry() clears
        // it.
        hidden = true;
    }

    static class DoubleClickHandler extends WeakRefHandler<RocDoubleClickAnimator> {

        public DoubleClickHandler(RocDoubleClickAnimator owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(RocDoubleClickAnimator owner, Message msg) {
            // Message 0 starts the show without re-reading the size, 1 re-reads it first, and 2
            // starts the pulse.
            switch (msg.what) {
                case 0:
                    owner.startShowAnimation();
                    break;
                case 1:
                    owner.initGeometry();
                    break;
                case 2:
                    owner.startPulseAnimation();
                    break;
                default:
                    break;
            }
        }
    }

}
