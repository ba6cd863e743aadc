package com.huawei.accessory.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.accessory.animation.BezierInterpolator;
import com.huawei.accessory.callback.AnimationEndListener;

/**
 * Opens a detail page out of the card the user tapped and closes it back into that card. The
 * page's content grows from the tapped card's bounds (screen coordinates) to its own place while
 * the page's root layout fades in and the card frame (with the card image in it) fades out; the
 * exit animation plays this backwards and then tells the AnimationEndListener, which closes the
 * page. The views are given either by role (setRootLayout, setCardFrame, setCardImage and their
 * other names) or in that order through addAnimView and its other names.
 */
public class AnimationHelper {
    private static final String TAG = "AnimationHelper";

    private static final long DURATION = 350L;

    private final Rect sourceBounds;

    private final ViewGroup contentView;

    private View rootLayout;

    private View cardFrame;

    private View cardImage;

    private AnimationEndListener animationEndListener;

    private ValueAnimator animator;

    /**
     * @param sourceBounds the tapped card's bounds on screen
     * @param contentView the page's content view
     */
    public AnimationHelper(Rect sourceBounds, ViewGroup contentView) {
        this.sourceBounds = sourceBounds;
        this.contentView = contentView;
    }

    /**
     * @param rootLayout the page's root layout, faded in on enter and out on exit
     */
    public void setRootLayout(View rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * Same as setRootLayout.
     */
    public void setContentLayout(View rootLayout) {
        setRootLayout(rootLayout);
    }

    /**
     * @param cardFrame the frame standing for the tapped card, faded out on enter and in on exit
     */
    public void setCardFrame(View cardFrame) {
        this.cardFrame = cardFrame;
    }

    /**
     * Same as setCardFrame.
     */
    public void setCardLayout(View cardFrame) {
        setCardFrame(cardFrame);
    }

    /**
     * Same as setCardFrame.
     */
    public void setCardFrameLayout(View cardFrame) {
        setCardFrame(cardFrame);
    }

    /**
     * Same as setCardFrame.
     */
    public void setClickLayout(View cardFrame) {
        setCardFrame(cardFrame);
    }

    /**
     * @param cardImage the tapped card's image inside the card frame
     */
    public void setCardImage(View cardImage) {
        this.cardImage = cardImage;
    }

    /**
     * Same as setCardImage.
     */
    public void setCardContainer(View cardImage) {
        setCardImage(cardImage);
    }

    /**
     * Same as setCardImage.
     */
    public void setCardImageView(View cardImage) {
        setCardImage(cardImage);
    }

    /**
     * Same as setCardImage.
     */
    public void setClickImage(View cardImage) {
        setCardImage(cardImage);
    }

    /**
     * Gives the next view in the order root layout, card frame, card image; further views are
     * ignored.
     */
    public void addAnimView(View view) {
        if (rootLayout == null) {
            rootLayout = view;
        } else if (cardFrame == null) {
            cardFrame = view;
        } else if (cardImage == null) {
            cardImage = view;
        } else {
            LogUtils.logWarn(TAG, "addAnimView: all views are given already");
        }
    }

    /**
     * Same as addAnimView.
     */
    public void addAnimationView(View view) {
        addAnimView(view);
    }

    /**
     * Same as addAnimView.
     */
    public void addTargetView(View view) {
        addAnimView(view);
    }

    /**
     * Same as addAnimView.
     */
    public void addTarget(View view) {
        addAnimView(view);
    }

    /**
     * @param listener told when the exit animation has finished
     */
    public void setAnimationEndListener(AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    /**
     * Same as setAnimationEndListener.
     */
    public void setAnimationListener(AnimationEndListener listener) {
        setAnimationEndListener(listener);
    }

    /**
     * Shows the content and grows it out of the tapped card, once the content is laid out.
     */
    public void startEnterAnimation() {
        contentView.post(() -> play(true));
    }

    /**
     * Same as startEnterAnimation.
     */
    public void start() {
        startEnterAnimation();
    }

    /**
     * Same as startEnterAnimation.
     */
    public void startAnimation() {
        startEnterAnimation();
    }

    /**
     * Shrinks the content back into the tapped card, then tells the AnimationEndListener.
     */
    public void startExitAnimation() {
        play(false);
    }

    /**
     * Same as startExitAnimation.
     */
    public void finishAnimation() {
        startExitAnimation();
    }

    /**
     * Same as startExitAnimation.
     */
    public void playExitAnimation() {
        startExitAnimation();
    }

    private void play(final boolean enter) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        contentView.setVisibility(View.VISIBLE);
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        if (sourceBounds == null || width <= 0 || height <= 0) {
            // Nothing to grow from or into: the page shows (or closes) at once.
            LogUtils.logWarn(TAG, "play: no bounds or content not laid out, enter=" + enter);
            applyFraction(1f, 1f, 1f, 0f, 0f);
            if (!enter) {
                notifyEnd();
            }
            return;
        }
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        final float startScaleX = (float) sourceBounds.width() / width;
        final float startScaleY = (float) sourceBounds.height() / height;
        final float startX = sourceBounds.left - location[0] - contentView.getTranslationX();
        final float startY = sourceBounds.top - location[1] - contentView.getTranslationY();
        contentView.setPivotX(0f);
        contentView.setPivotY(0f);
        if (cardFrame != null) {
            cardFrame.setVisibility(View.VISIBLE);
        }
        if (cardImage != null) {
            cardImage.setVisibility(View.VISIBLE);
        }
        animator = enter ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new BezierInterpolator(0.2f, 0f, 0.2f, 1f));
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            applyFraction(fraction, startScaleX + (1f - startScaleX) * fraction,
                    startScaleY + (1f - startScaleY) * fraction, startX * (1f - fraction), startY * (1f - fraction));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (enter) {
                    applyFraction(1f, 1f, 1f, 0f, 0f);
                } else {
                    notifyEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Puts the views in the state the given share of the way opened: 0 is the tapped card, 1 the
     * full page (card frame gone).
     */
    private void applyFraction(float fraction, float scaleX, float scaleY, float translationX, float translationY) {
        contentView.setScaleX(scaleX);
        contentView.setScaleY(scaleY);
        contentView.setTranslationX(translationX);
        contentView.setTranslationY(translationY);
        if (rootLayout != null) {
            rootLayout.setAlpha(fraction);
        }
        if (cardFrame != null) {
            cardFrame.setAlpha(1f - fraction);
            cardFrame.setVisibility(fraction >= 1f ? View.GONE : View.VISIBLE);
        }
    }

    private void notifyEnd() {
        if (animationEndListener != null) {
            animationEndListener.onAnimationEnd();
        }
    }
}
