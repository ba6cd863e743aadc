/*
 * Draws a tilted, translucent blue oval and a displaced shadow copy of it around the ImageView's
 * own drawable, and loops a two-phase animation on them. A main-looper handler calls layoutSize a
 * second after construction. layoutSize sizes the oval from the view and starts the first phase;
 * that phase's end starts the second, and the second's end posts layoutSize again one second
 * later. The animator listeners write shared fields (color, left, top, ovalWidth, ovalHeight, the
 * shadow offsets) and invalidate, and onDraw reads those fields. The running flag gates each link
 * of this chain, so stopAnimations ends the loop and layoutSize restarts it.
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

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.WeakRefHandler;
import com.huawei.mermaid.R;

public class MermaidLightHoldAnimator extends ImageView {
    private static final String logTag = "MermaidLightHoldAnimator";

    // tilt of the oval in degrees
    private static final float angle = (float) (Math.atan(0.4285714328289032) / (Math.PI / 180.0D));

    /**
     * Scale keyframes for the second phase when holdCount is 1 or any value other than 2 or 3: one
     * dip from 1 to 0.8 and back, then growth to 1.5. ValueAnimator spaces keyframes evenly, so 10
     * values over 1200 ms give 9 segments of about 133 ms.
     */
    private static final float[] firstScales = new float[]{1f, 0.93f, 0.86f, 0.8f, 0.95f, 1.1f, 1.1125f, 1.125f, 1.1375f, 1.5f};

    /**
     * Used when holdCount is 2: the dip sequence appears twice before the growth, as 15 keyframes
     * over 1300 ms.
     */
    private static final float[] secondScales = new float[]{1f, 0.93f, 0.86f, 0.8f, 0.95f, 1f, 0.93f, 0.86f, 0.8f, 0.95f, 1.1f, 1.1125f, 1.125f, 1.1375f, 1.5f};

    /**
     * Used when holdCount is 3: three dips, as 21 keyframes over 1800 ms.
     */
    private static final float[] thirdScales = new float[]{1f, 0.93f, 0.86f, 0.8f, 0.95f, 1f, 0.93f, 0.86f, 0.8f, 0.95f, 1.1f, 1f, 0.93f, 0.86f, 0.8f, 0.95f, 1.1f, 1.1125f, 1.125f, 1.1375f, 1.5f};

    /**
     * ARGB keyframes that run alongside firstScales. Only the alpha byte changes: it rises to 0xE6
     * and then falls to 0, so the oval is fully transparent when the phase ends and the next cycle
     * fades it in again.
     */
    private static final int[] firstColors = new int[]{0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF, 0xC00072FF, 0x990072FF, 0x730072FF, 0x4D0072FF, 0x260072FF, 0x000072FF, 0x000072FF, 0x000072FF, 0x000072FF};

    private static final int[] secondColors = new int[]{0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF, 0xC00072FF, 0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF, 0xC00072FF, 0x990072FF, 0x730072FF, 0x4D0072FF, 0x260072FF, 0x000072FF, 0x000072FF, 0x000072FF, 0x000072FF};

    private static final int[] thirdColors = new int[]{0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF, 0xC00072FF, 0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF, 0xC00072FF, 0x990072FF, 0xB70072FF, 0xCC0072FF, 0xE60072FF, 0xC00072FF, 0x990072FF, 0x730072FF, 0x4D0072FF, 0x260072FF, 0x000072FF, 0x000072FF, 0x000072FF, 0x000072FF};

    /**
     * Fade-in from alpha 0 to 0x99 over the first phase's 800 ms; six keyframes give five steps of
     * 160 ms each.
     */
    private static final int[] fadeInColors = new int[]{0x000072FF, 0x110072FF, 0x330072FF, 0x550072FF, 0x770072FF, 0x990072FF};

    /**
     * Vertical displacement of the shadow oval; layoutSize sets it to 0.3% of the view height,
     * truncated to an int.
     */
    private int strokeOffset = 2;

    /**
     * Vertical distance at which the shadow starts away from its resting place in the first phase;
     * layoutSize sets it to five times strokeOffset.
     */
    private int shiftRange = 10;

    /**
     * currentOffsetY and currentOffsetX are extra shadow offsets that updateOval shrinks to 0 as
     * the first phase progresses.
     */
    private int currentOffsetY = 0;

    /**
     * Horizontal displacement of the shadow oval; layoutSize sets it to 5% of the view width.
     */
    private int marginX = 45;

    private int currentOffsetX = 0;

    private Paint paint = new Paint();

    private float ovalHeight = 100f;

    private float ovalWidth = 80f;

    private float rotation = angle;

    /**
     * Oval width divided by height; every height is derived as width / aspectRatio.
     */
    private float aspectRatio = 0.79464287f;

    /**
     * Base oval width as a fraction of the view width.
     */
    private float widthRatio = 0.07886435f;

    /**
     * When set, onDraw paints both ovals transparent; layoutSize clears it at the start of each
     * cycle.
     */
    private boolean hidden = false;

    private float paddingLeftRate;

    private float paddingTopRate;

    /**
     * Posts to the main looper. Message 1 runs layoutSize and message 0 runs playFirstPhase.
     */
    private LightHoldHandler handler = new LightHoldHandler(this, Looper.getMainLooper());

    private RectF rect = new RectF();

    /**
     * Current ARGB fill for both ovals; initialize overwrites this initializer, and the color
     * animators overwrite it after that.
     */
    private int color = Color.parseColor("#880072FF");

    /**
     * left and top are the oval's top-left corner inside the rotated canvas. offsetX and offsetY
     * are set equal to them, so right = ovalWidth + offsetX = left + ovalWidth.
     */
    private float left = 0f;

    private float offsetX = 0;

    private float top = 0f;

    private float offsetY = 0;

    /**
     * Placeholder sizes, used only until layoutSize reads the real view size.
     */
    private float viewWidth = 1080f;

    private float viewHeight = 780f;

    /**
     * Unscaled oval size. onDraw also translates the canvas by half of it before rotating, so the
     * rotation pivot follows the base size.
     */
    private float ovalBaseWidth = viewWidth;

    private float ovalBaseHeight = ovalHeight;

    /**
     * Built on first use and then reused. Values captured while building, such as the slide's
     * start offset and the holdCount choice, keep their first-build values.
     */
    private AnimatorSet firstAnimSet;

    private AnimatorSet secondAnimSet;

    private boolean running = true;

    static class LightHoldHandler extends WeakRefHandler<MermaidLightHoldAnimator> {
        public LightHoldHandler(final MermaidLightHoldAnimator owner, final Looper looper) {
            super(owner, looper);
        }

        @Override
        public void onMessage(final MermaidLightHoldAnimator mermaidLightHoldAnimator, final Message msg) {
            switch (msg.what) {
                case 0:
                    mermaidLightHoldAnimator.playFirstPhase();
                    break;
                case 1:
                    mermaidLightHoldAnimator.layoutSize();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Number of dips the second phase plays, read from XML with a default of 1.
     */
    private int holdCount;

    /**
     * Horizontal distance at which the shadow starts away from its resting place; see layoutSize.
     */
    private int travelDistance;

    public MermaidLightHoldAnimator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MermaidLightHoldAnimator(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mermaid_light_hold, defStyle, 0);

        holdCount = typedArray.getInt(R.styleable.mermaid_light_hold_second_ani_times, 1);

        paddingLeftRate = typedArray.getFloat(R.styleable.mermaid_light_hold_animator_padding_left_rate, 0.5562701f);

        // The default -80/900 yields a positive top, because top = -paddingTopRate * viewHeight;
        // for example, an 800 px tall view gives about 71 px.
        paddingTopRate = typedArray.getFloat(R.styleable.mermaid_light_hold_animator_padding_top_rate, -80f / 900f);

        typedArray.recycle();

        LogUtils.logInfo(logTag,"lightHoldNum = " + holdCount);

        initialize();
    }

    private void initialize() {

        // Starts fully transparent (alpha 0), so nothing shows before the first fade-in.
        color = 0x000072FF;

        paint.setAntiAlias(true);

        ovalHeight = ovalWidth / aspectRatio;

        // getWidth() and getHeight() are 0 during construction, so the first layoutSize is
        // deferred by a second on the main looper.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //draw shadow
        canvas.save();
        // Both ovals are drawn in a canvas that is translated by half the base size and then
        // rotated by the tilt, so left and top are coordinates in that rotated space.
        canvas.translate(ovalBaseWidth / 2, ovalBaseHeight / 2);
        canvas.rotate(rotation);
        paint.setColor(color);
        if (hidden) {
            paint.setColor(Color.TRANSPARENT);
        }
        // Shadow copy: the same oval, moved right by marginX plus currentOffsetX and down by
        // strokeOffset plus currentOffsetY.
        rect.set(left + currentOffsetX + marginX,
                top + currentOffsetY + strokeOffset,
                ovalWidth + offsetX + currentOffsetX + marginX,
                ovalHeight + offsetY + currentOffsetY + strokeOffset);
        canvas.drawOval(rect, paint);
        canvas.restore();

        // Called between the two ovals, so the shadow lies under the image drawable and the main
        // oval lies over it.
        super.onDraw(canvas);

        //draw real
        canvas.save();
        canvas.translate(ovalBaseWidth / 2, ovalBaseHeight / 2);
        canvas.rotate(rotation);
        paint.setColor(color);
        if (hidden) {
            paint.setColor(Color.TRANSPARENT);
        }
        rect.set(left, top, ovalWidth + offsetX, ovalHeight + offsetY);
        canvas.drawOval(rect, paint);
        canvas.restore();
    }

    /**
     * Recomputes every size-derived field from the current view size and starts a new cycle; it is
     * also the restart point after stopAnimations. Example: a 1000×800 view gives marginX 50,
     * strokeOffset 2, ovalBaseWidth ≈78.86, ovalBaseHeight ≈99.24 and shiftRange 10.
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

        // The int cast applies before the division: (int)78.86 / 2 = 39, so travelDistance = 50 +
        // 39 = 89.
        travelDistance = marginX + (int)ovalBaseWidth / 2;//shift xAxis half more

        playFirstPhase();
    }

    /**
     * Runs the fade-in and the slide together. The set ends with the longer 800 ms color animator,
     * and only then chains into the second phase.
     */
    private void playFirstPhase() {
        if (this.firstAnimSet == null) {
            this.firstAnimSet = new AnimatorSet();
            ValueAnimator colorAnim = ObjectAnimator.ofInt(fadeInColors);
            colorAnim.setInterpolator(new LinearInterpolator());
            colorAnim.setDuration(800);
            colorAnim.addUpdateListener((ValueAnimator animation) -> onFirstColorUpdate(animation));
            colorAnim.setEvaluator(new ArgbEvaluator());

            // Slides the oval from half its width left of its resting place to 0 in 300 ms.
            ValueAnimator ovalFrameAnim = ObjectAnimator.ofFloat(-ovalBaseWidth / 2, 0f);
            ovalFrameAnim.setDuration(300);
            ovalFrameAnim.setInterpolator(new LinearInterpolator());
            ovalFrameAnim.addUpdateListener((ValueAnimator animation) -> onOvalFrameUpdate(animation));

            this.firstAnimSet.playTogether(colorAnim, ovalFrameAnim);
            this.firstAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // A cancel from stopAnimations also ends the set, but running is already false
                    // by then, so the chain stops here.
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

    private void onFirstColorUpdate(final ValueAnimator animation) {
        color = (int)animation.getAnimatedValue();
        invalidate();
    }

    /**
     * The animated value drives the horizontal slide, and the fraction (0 to 1) drives the
     * shadow's convergence in updateOval.
     */
    private void onOvalFrameUpdate(final ValueAnimator animation) {
        float offX = (float)animation.getAnimatedValue();
        float fraction = animation.getAnimatedFraction();

        updateOval(offX, fraction);
    }

    /**
     * Pulses the oval's size and alpha using keyframes chosen by holdCount; when the set ends,
     * layoutSize is posted one second later to start the next cycle.
     */
    private void playSecondPhase() {
        if (this.secondAnimSet == null) {
            this.secondAnimSet = new AnimatorSet();

            ValueAnimator colorAnim = ObjectAnimator.ofInt(firstColors);
            colorAnim.setDuration(1200);
            ValueAnimator scaleAnim = ObjectAnimator.ofFloat(firstScales);
            scaleAnim.setDuration(1200);

            // Replaces the default pair built above only for counts 2 and 3; every other count
            // keeps the 1200 ms pair.
            switch (holdCount) {
                case 2:
                    colorAnim = ObjectAnimator.ofInt(secondColors);
                    colorAnim.setDuration(1300);
                    scaleAnim = ObjectAnimator.ofFloat(secondScales);
                    scaleAnim.setDuration(1300);
                    break;

                case 3:
                    colorAnim = ObjectAnimator.ofInt(thirdColors);
                    colorAnim.setDuration(1800);
                    scaleAnim = ObjectAnimator.ofFloat(thirdScales);
                    scaleAnim.setDuration(1800);
                    break;
                default:
                    break;
            }
            colorAnim.setInterpolator(new LinearInterpolator());
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.addUpdateListener((ValueAnimator animation) -> onSecondColorUpdate(animation));

            scaleAnim.setInterpolator(new LinearInterpolator());
            // scaleOval does not invalidate; the color listener, which runs for the same duration,
            // triggers the redraw.
            scaleAnim.addUpdateListener((ValueAnimator animation) -> onOvalScaleUpdate(animation));

            this.secondAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (running) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });
            this.secondAnimSet.play(colorAnim).with(scaleAnim);
        }

        if (running) {
            this.secondAnimSet.start();
        }
    }

    private void onSecondColorUpdate(ValueAnimator animation) {
        color = (int)animation.getAnimatedValue();
        invalidate();
    }

    private void onOvalScaleUpdate(ValueAnimator animation) {
        float scale = (float)animation.getAnimatedValue();
        scaleOval(scale);
    }

    /**
     * Places the oval at full base size shifted by offX, and sets the shadow offsets to (1 -
     * fraction) of their ranges. Example: shiftRange 10, travelDistance 89 and fraction 0.5 give
     * currentOffsetY 5 and currentOffsetX (int)44.5 = 44; at fraction 1 both are 0, leaving only
     * marginX and strokeOffset.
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
        float newWidth = ovalBaseWidth * scale;

        float newHeight = ovalBaseHeight * scale;

        // Example: a base width of 78.86 at scale 0.8 becomes 63.09, so left moves right by about
        // 7.89.
        left = viewWidth * paddingLeftRate + (ovalBaseWidth - newWidth) / 2;

        top = - paddingTopRate * viewHeight + (ovalBaseHeight - newHeight) /2;

        offsetX = left;

        offsetY = top;

        ovalWidth = newWidth;

        ovalHeight = newHeight;
    }

    /**
     * Clears running before cancelling, because cancel fires onAnimationEnd and the listeners
     * would otherwise start the next phase or repost layoutSize. Removing the handler messages
     * drops any pending layoutSize.
     */
    public void stopAnimations() {
        running = false;

        handler.removeCallbacksAndMessages(null);

        if (this.firstAnimSet != null && this.firstAnimSet.isRunning()) {
            this.firstAnimSet.cancel();
        }

        if (this.secondAnimSet != null && this.secondAnimSet.isRunning()) {
            this.secondAnimSet.cancel();
        }
    }

    /**
     * Only sets the flag, so the change shows on the next draw. The next layoutSize undoes it
     * unless stopAnimations has run.
     */
    public void hide() {
        hidden = true;
    }
}
