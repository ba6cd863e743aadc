/*
 * Draws a pulsing filled circle over the image and replays it in a loop driven by handler messages
 * on the main looper. Construction posts message 1 after one second. Handling it reads the view
 * size into the circle's center and largest radius, then starts a 1700 ms set that runs color and
 * radius keyframes together. When the set ends while running is still true, message 1 is posted
 * again 300 ms later, so each new cycle goes back through initGeometry(). stop() clears running
 * before cancelling, so the end callback posts nothing more.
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
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.huawei.accessory.utils.WeakRefHandler;

public class RocANCKeyAnimator extends ImageView {
    /**
     * Multipliers of maxRadius spread evenly over the 1700 ms run: 18 values give 17 steps of 100
     * ms, holding at 1 for the first 800 ms, dipping to 0.80 and ending at 1.15.
     */
    private static final float[] radiusScales = new float[]{1f, 1f, 1f, 1f, 1f, 1f,1f, 1f, 1f,
            0.93f, 0.86f, 0.80f, 0.95f, 1.1F,1.12F,1.13F,1.14F,1.15F};

    /**
     * ARGB keyframes with RGB fixed at 0x0072FF; only alpha moves, from 0x00 up to 0xE6 and back
     * to 0x00, and 19 values give 18 steps of about 94 ms.
     */
    private static final int[] pulseColors = new int[]{0x000072FF, 0x330072FF, 0x660072FF, 0x990072FF,0x990072FF,0x990072FF,
            0x990072FF,0x990072FF,0x990072FF,0xB70072FF,0xCC0072FF,0xE60072FF,0xC00072FF,
            0x990072FF,0x990072FF,0x730072FF,0x4C0072FF,0x260072FF,
            0x000072FF
    };

    private int color;
    private boolean hidden = false;
    /**
     * Main-looper handler, so the callbacks that touch view state and call invalidate() run on the
     * UI thread.
     */
    private ANCKeyHandler handler = new ANCKeyHandler(this,Looper.getMainLooper());
    private Paint paint = new Paint();
    private float radius;
    private float centerX;
    private float centerY;
    private int viewWidth;
    private int viewHeight;
    private float maxRadius;
    private AnimatorSet pulseSet;
    /**
     * Cleared only by stop(); the end listener checks it, so a cancelled set does not post the
     * next cycle.
     */
    private boolean running = true;

    public RocANCKeyAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RocANCKeyAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        color = Color.parseColor("#000072FF");
        paint.setAntiAlias(true);
        // The delay comes before initGeometry() reads getWidth() and getHeight(); read before
        // layout, both would be 0, and so would maxRadius.
        handler.sendEmptyMessageDelayed(1,1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // Color 0 is fully transparent, so a hidden view still draws the circle, just invisibly;
        // initGeometry() resets hidden, so hide() lasts only until the next cycle.
        if (hidden) {
            paint.setColor(0);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void initGeometry(){
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // Center and radius are fixed fractions of the view size; for a 1000 px wide view, centerX
        // is about 360 and maxRadius is 50, so the radius swings between 40 and 57.5.
        centerX = viewWidth *  0.3601695f;
        centerY = viewHeight * 0.73714286f;
        maxRadius = viewWidth *  0.05f;
        hidden = false;
        startAnimation();
    }
    private void startAnimation() {
        // The set is built once and reused; later calls only restart it, while the radius listener
        // still reads the current maxRadius.
        if (pulseSet == null) {
            pulseSet = new AnimatorSet();
            ValueAnimator pulseColorAnim = ObjectAnimator.ofInt(pulseColors);
            pulseColorAnim.setEvaluator(new ArgbEvaluator());
            pulseColorAnim.setInterpolator(new LinearInterpolator());
            pulseColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    color = (int)valueAnimator.getAnimatedValue();
                    // invalidate() only schedules a redraw, and that redraw also picks up the
                    // radius set in the same frame, so the radius listener needs no invalidate of
                    // its own.
                    invalidate();
                }
            });

            ValueAnimator radiusAnim = ObjectAnimator.ofFloat(radiusScales);
            radiusAnim.setInterpolator(new LinearInterpolator());
            radiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scale = (float)animator.getAnimatedValue();
                    radius = scale * maxRadius;
                }
            });
            pulseSet.play(pulseColorAnim).with(radiusAnim);

            pulseSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(running) {
                        // Message 1 goes through initGeometry(), so each loop re-reads the view
                        // size before restarting.
                        handler.sendEmptyMessageDelayed(1, 300);
                    }
                }
            });
            // Applies to both child animators, replacing their own durations.
            pulseSet.setDuration(1700);
        }
        pulseSet.start();
    }

    public void stop() {
        // Cleared before cancel() because cancelling also fires onAnimationEnd; with running still
        // true, that listener would post the next cycle.
        running = false;
        handler.removeCallbacksAndMessages(null);
        if(pulseSet != null && pulseSet.isRunning()) {
            pulseSet.cancel();
        }
    }

    public void hide() {
        // Sets only the flag, with no invalidate(); the change shows on the next redraw the color
        // animator requests.
        hidden = true;
    }

    static class ANCKeyHandler extends WeakRefHandler<RocANCKeyAnimator> {

        public ANCKeyHandler(RocANCKeyAnimator owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(RocANCKeyAnimator owner, Message msg) {
            // Message 0 restarts the pulse with the current geometry; message 1 re-reads the size
            // first.
            switch (msg.what) {
                case 0:
                    owner.startAnimation();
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
