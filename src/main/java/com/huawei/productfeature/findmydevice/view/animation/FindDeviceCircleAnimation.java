/*
 * Draws one blurred, filled circle centred in the view and animates the whole view's scale and
 * alpha through chains of steps described by AnimationBean. setAnimation builds one AnimatorSet
 * per bean. When a set ends normally, it builds the next bean's step, so a chain keeps advancing
 * until finishAnimations raises the cancelled flag. Steps from linked beans begin at once, while
 * unlinked ones wait in two fields until startAll starts them. finishAnimations either shrinks the
 * running linked steps to zero over a given time or ends every tracked set, after which the end
 * listener hides the view.
 */
package com.huawei.productfeature.findmydevice.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.accessory.animation.CubicBezierInterpolator;
import com.huawei.productfeature.hearing.base.widget.progress.AnimationBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Diffusion animation for smart find device.
 *
 */
public class FindDeviceCircleAnimation extends View {
    private static final String TAG = "FindDeviceCircleAnimation";

    private Paint paint;

    private Rect drawingRect;

    private int circleColor;

    /**
     * Set by finishAnimations and cleared by startAll. While it is true, a set that ends hides the
     * view instead of chaining to the next step.
     */
    private boolean cancelled = false;

    /**
     * Sets that have been built and have not yet ended normally. Each set's end listener removes
     * itself before chaining, and finishAnimations ends or drops whatever is left.
     */
    private List<AnimatorSet> animatorSets = new ArrayList<>();

    /**
     * Most recent linked set whose bean reports hasScale(). finishAnimations shrinks its children
     * to zero if it is still running.
     */
    private AnimatorSet repeatingSet;

    /**
     * Most recent linked set whose bean does not report hasScale(). finishAnimations treats it the
     * same way as repeatingSet.
     */
    private AnimatorSet oneShotSet;

    /**
     * Unlinked sets wait here and in trailingSet until startAll starts them, split by hasScale()
     * in the same way as the linked ones.
     */
    private AnimatorSet leadingSet;

    private AnimatorSet trailingSet;

    /**
     * Blur width in pixels for the mask filter. onDraw also subtracts it from the radius so the
     * blurred halo stays inside the view bounds.
     */
    private int blurRadius = 11;

    public FindDeviceCircleAnimation(Context context) {
        super(context);
        initDrawing();
    }

    public FindDeviceCircleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    /**
     * Called from both constructors.
     */
    private void initDrawing() {
        paint = new Paint();
        // SOLID blur keeps the circle's interior opaque and adds a blurred halo outside its edge.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));

        drawingRect = new Rect();
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        // Redraw so that onDraw picks up the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        canvas.drawColor(Color.TRANSPARENT);

        getDrawingRect(drawingRect);
        // Uses the largest circle that fits the shorter side. For example, a 200 x 120 view gives
        // a radius of 60, which is drawn as 60 - 11 = 49 after the blur margin.
        float radius = Math.min(drawingRect.height(), drawingRect.width()) / 2.0f;
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(circleColor);

        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - blurRadius,
                paint);
    }

    /**
     * Builds one step from the bean and, when it ends, the step for bean.getNext(). Linked beans
     * start at once; others wait for startAll(). hasScale picks the field the set is stored in, so
     * a later bean of the same kind replaces it there. animatorSets keeps each set for
     * finishAnimations until it ends and chains on.
     */
    public void setAnimation(AnimationBean bean) {
        AnimatorSet animatorSet = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();
        // A value of -1.0f in either bound means this step has no scale. Only when both bounds are
        // given are scaleX and scaleY animated together.
        if (bean.getScaleFrom() != -1.0f
                && bean.getScaleTo() != -1.0f) {
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "scaleX", bean.getScaleFrom(),
                    bean.getScaleTo());
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(this, "scaleY", bean.getScaleFrom(),
                    bean.getScaleTo());
            animators.add(xAnimator);
            animators.add(yAnimator);
        }
        // The same -1.0f rule applies to alpha, so a bean may animate scale, alpha, both or
        // neither.
        if (bean.getAlphaFrom() != -1.0f
                && bean.getAlphaTo() != -1.0f) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", bean.getAlphaFrom(),
                    bean.getAlphaTo());
            animators.add(alphaAnimator);
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(bean.getDuration());
        // Ease-in-out curve: each step starts and ends slowly and moves fastest in the middle.
        animatorSet.setInterpolator(
                new CubicBezierInterpolator(0.33f, 0, 0.67f, 1));

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                /* Empty function */
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A normal end drops this set from tracking and builds the next bean's step. After
                // finishAnimations, the same end event hides the view instead, so no further step
                // is built.
                if (!cancelled) {
                    animatorSets.remove(animator);
                    setAnimation(bean.getNext());
                } else {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                /* Empty function */
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                /* Empty function */
            }
        });
        if (bean.isLinked()) {
            if (bean.hasScale()) {
                repeatingSet = animatorSet;
            } else {
                oneShotSet = animatorSet;
            }
            animatorSet.start();
        } else {
            // started in startAll()
            if (bean.hasScale()) {
                leadingSet = animatorSet;
            } else {
                trailingSet = animatorSet;
            }
        }
        // The set is tracked whether it was started now or is held for startAll.
        animatorSets.add(animatorSet);
    }

    public void startAll() {
        // The flag is cleared first so that sets ending during this run chain onward instead of
        // hiding the view. Visibility is restored in case an earlier finish hid the view.
        cancelled = false;
        setVisibility(VISIBLE);
        if (leadingSet != null) {
            leadingSet.start();
        }
        if (trailingSet != null) {
            trailingSet.start();
        }
    }

    public void finishAnimations(long animationEndDuration) {
        this.cancelled = true;
        if (animationEndDuration > 0) {
            /*
             * Restart each running child animation from its current value towards 0 over the given duration.
             */
            if (repeatingSet != null && repeatingSet.isRunning()) {
                Iterator iterator = repeatingSet.getChildAnimations().iterator();
                while (iterator.hasNext()) {
                    Animator animator = (Animator) iterator.next();
                    if (animator instanceof ObjectAnimator) {
                        ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                        // Each child is cancelled, then setFloatValues with a single value makes 0
                        // the end and takes the start from the property's current value. For
                        // example, a view at scale 0.8 shrinks from 0.8 to 0 over
                        // animationEndDuration ms.
                        objectAnimator.cancel();
                        objectAnimator.setupStartValues();
                        objectAnimator.setDuration(animationEndDuration);
                        objectAnimator.setFloatValues(0f);
                        objectAnimator.start();
                    }
                }
            }
            // The other linked set gets the same shrink-to-zero treatment.
            if (oneShotSet != null && oneShotSet.isRunning()) {
                Iterator iterator = oneShotSet.getChildAnimations().iterator();
                while (iterator.hasNext()) {
                    Animator animator = (Animator) iterator.next();
                    if (animator instanceof ObjectAnimator) {
                        ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                        objectAnimator.cancel();
                        objectAnimator.setupStartValues();
                        objectAnimator.setDuration(animationEndDuration);
                        objectAnimator.setFloatValues(0f);
                        objectAnimator.start();
                    }
                }

            }
            // Tracking is dropped while the restarted children keep running toward zero.
            animatorSets.clear();
        } else {
            // Ending each set runs onAnimationEnd, which hides the view.
            for (AnimatorSet animatorSet : animatorSets) {
                animatorSet.end();
            }
            animatorSets.clear();
        }
    }
}
