/*
 * Draws a filled, blurred circle centered in the view and animates the view's scale and alpha
 * through a chain of AnimationBean steps. setAnimation turns one step into an AnimatorSet and
 * starts it; when that set ends normally, it starts the step from getNext(), so a looping chain
 * runs until cancelAnimations stops it. Several chains can run on one view at once, and they share
 * the animatorSets list and the single cancelled flag.
 */
package com.huawei.productfeature.hearing.base.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.accessory.animation.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CircleAnimation extends View {
    private static final String logTag = "CircleAnimation";

    private int circleColor;

    private Paint paint;

    /**
     * Sets still in play; a set that ends normally removes itself, and cancelAnimations clears the
     * cancelled ones.
     */
    private List<AnimatorSet> animatorSets = new ArrayList<>();

    private Rect drawingRect;

    /**
     * Serves as the blur radius and is also subtracted from the drawn radius, so the blur halo
     * stays inside the view bounds.
     */
    private int blurRadius = 11;
    /**
     * Any set's cancel callback sets this flag and any set's start clears it, so at cancel time it
     * stops chaining for every set on this view.
     */
    private boolean cancelled = false;

    public CircleAnimation(Context context) {
        super(context);
        init();
    }

    public CircleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
        drawingRect = new Rect();
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT);
        getDrawingRect(drawingRect);
        // The radius is half the shorter side: a 200 x 300 rect gives 100, and the circle is drawn
        // with 100 - 11 = 89.
        float radius =
            drawingRect.height() > drawingRect.width() ? drawingRect.width() / 2f : drawingRect.height() / 2f;
        paint.setStyle(Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - blurRadius, paint);
    }

    public void setAnimation(final AnimationBean animationBean) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        // Both axes get the same values so the circle scales uniformly; a pair containing -1 adds
        // no animator.
        if (animationBean.getScaleFrom() != -1f && animationBean.getScaleTo() != -1f) {
            ObjectAnimator o1 = ObjectAnimator.ofFloat(this, "scaleX", animationBean.getScaleFrom(),
                animationBean.getScaleTo());
            ObjectAnimator o2 = ObjectAnimator.ofFloat(this, "scaleY", animationBean.getScaleFrom(),
                animationBean.getScaleTo());
            animatorList.add(o1);
            animatorList.add(o2);
        }
        if (animationBean.getAlphaFrom() != -1f && animationBean.getAlphaTo() != -1f) {
            animatorList.add(ObjectAnimator.ofFloat(this, "alpha", animationBean.getAlphaFrom(),
                animationBean.getAlphaTo()));
        }
        // Registered before start, so a cancelAnimations call made during playback can reach this
        // set.
        animatorSets.add(animatorSet);
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(animationBean.getDuration());
        animatorSet.setInterpolator(new CubicBezierInterpolator(0.33f, 0f, 0.67f, 1f));

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chain into the next linked step unless the animation was cancelled
                if (!cancelled) {
                    // cancel() reports onAnimationCancel before onAnimationEnd, so a cancelled set
                    // skips this step and the list is not modified while cancelAnimations iterates
                    // over it.
                    animatorSets.remove(animation);
                    setAnimation(animationBean.getNext());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Cancels every tracked set and then clears the list itself, because cancelled sets do not
     * remove themselves.
     */
    public void cancelAnimations() {
        if (!animatorSets.isEmpty()) {
            for (AnimatorSet animatorSet : animatorSets) {
                animatorSet.cancel();
            }
        }
        animatorSets.clear();
    }
}
