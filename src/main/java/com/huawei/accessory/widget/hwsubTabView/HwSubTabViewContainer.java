/*
 * Horizontally scrolling tab bar whose single child is a SlidingTabStrip, a row of tab views with
 * an underline indicator drawn below the selected one. setScrollPosition or updateScrollPosition
 * jump straight to a position plus a fractional offset, as when following a dragged pager.
 * scrollToTab instead animates the scroll and the indicator over ANIMATION_DURATION. The container
 * scrolls so the selected tab sits at its horizontal center, and when the strip overflows it adds
 * side padding and fading edges. The strip tracks selectedPosition plus indicatorOffset and blends
 * indicator bounds between neighbouring tabs.
 */
package com.huawei.accessory.widget.hwsubTabView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.huawei.accessory.R;

/**
 * HwSubTabViewContainer
 */
public class HwSubTabViewContainer extends HorizontalScrollView {
    /**
     * Milliseconds, shared by the scroll animator and the indicator animation started from
     * scrollToTab.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Counted twice per step in calculateScrollX and subtracted from the strip's side padding in
     * onLayout and setSubTabItemMargin.
     */
    private int subTabItemMargin;

    /**
     * Always child 0; every getChildAt(0) in this class relies on that.
     */
    private final SlidingTabStrip tabStrip;

    private ValueAnimator scrollAnimator;

    private int fadingEdgeMargin;

    /**
     * HwSubTabViewContainer
     *
     * @param context Context
     */
    public HwSubTabViewContainer(Context context) {
        this(context, null);
    }

    /**
     * HwSubTabViewContainer
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * HwSubTabViewContainer
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyle
     */
    public HwSubTabViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Create the tab strip.
        tabStrip = new SlidingTabStrip(context);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added at index 0 with wrap-content width so the strip can grow wider than the container
        // and scroll.
        super.addView(tabStrip, 0, lp);
        fadingEdgeMargin = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_fading_margin);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View view = getChildAt(0);
        // When overflowing, each side gets fadingEdgeMargin minus the item margin; margin 24 and
        // item margin 8 give padding 16 and a 24-pixel fade. Otherwise the padding is -8 and
        // fading is off.
        if (isContentOverflowing()) {
            int fadingEdge = fadingEdgeMargin - subTabItemMargin;
            view.setPadding(fadingEdge, 0, fadingEdge, 0);
            setHorizontalFadingEdgeEnabled(true);
            setFadingEdgeLength(fadingEdgeMargin);
        } else {
            int fadingEdge = -subTabItemMargin;
            setHorizontalFadingEdgeEnabled(false);
            view.setPadding(fadingEdge, 0, fadingEdge, 0);
        }
    }

    public SlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    /**
     * SubTabItemMargin
     *
     * @param margin margin
     */
    void setSubTabItemMargin(int margin) {
        subTabItemMargin = margin;
        View view = getChildAt(0);
        // Only the overflow padding is reapplied here; the non-overflow padding waits for the next
        // onLayout.
        if (isContentOverflowing()) {
            int fadingEdge = fadingEdgeMargin - subTabItemMargin;
            view.setPadding(fadingEdge, 0, fadingEdge, 0);
        }
    }

    /**
     * scrollToTab
     *
     * @param tabIndex tabIndex
     */
    public void scrollToTab(int tabIndex) {
        // -1 means no tab, so the call does nothing.
        if (tabIndex == -1) {
            return;
        }
        // Before attachment, or while any tab is unmeasured, target offsets are not known, so the
        // position is set at once with no animation.
        if (getWindowToken() == null || tabStrip.hasZeroWidthChild()) {
            setScrollPosition(tabIndex, 0);
        } else {
            int scrollX = getScrollX();
            int targetScrollX = calculateScrollX(tabIndex, 0f);
            // The scroll animates only when it must move, but the indicator animation below runs
            // either way.
            if (scrollX != targetScrollX) {
                ensureScrollAnimator();
                scrollAnimator.setIntValues(scrollX, targetScrollX);
                scrollAnimator.start();
            }
            tabStrip.animateIndicatorTo(tabIndex, ANIMATION_DURATION);
        }
    }

    /**
     * Created on first use and reused; each scrollToTab only replaces its start and end values.
     */
    private void ensureScrollAnimator() {
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setInterpolator(TabAnimationUtils.DEFAULT_INTERPOLATOR);
            scrollAnimator.setDuration(ANIMATION_DURATION);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // HorizontalScrollView.scrollTo clamps the value to the scrollable range.
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
        }
    }

    /**
     * setScrollPosition
     *
     * @param position position
     * @param positionOffset positionOffset
     */
    public void setScrollPosition(int position, float positionOffset) {
        updateScrollPosition(position, positionOffset, true);
    }

    /**
     * updateScrollPosition
     *
     * @param position position
     * @param positionOffset positionOffset
     * @param updateIndicatorPosition updateIndicatorPosition
     */
    public void updateScrollPosition(int position, float positionOffset, boolean updateIndicatorPosition) {
        // Checks the tab nearest to position plus offset: position 2 with offset 0.6 rounds to 3,
        // which must be below the child count, or nothing happens.
        final int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= tabStrip.getChildCount()) {
            return;
        }
        // Passing false moves the scroll but leaves the indicator where it is.
        if (updateIndicatorPosition) {
            tabStrip.setCurrentPosition(position, positionOffset);
        }

        // A running scroll animation would overwrite this jump on its next frame, so it is
        // cancelled first.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        scrollTo(calculateScrollX(position, positionOffset), 0);
    }

    /**
     * Centers the selected tab, then shifts by the offset times half the two tab widths plus two
     * item margins. Left 300, width 100, next width 120, container 400, margin 8 and offset 0.5
     * give base 300+50-200=150 and shift (110+16)*0.5=63. The result is 213 for left-to-right
     * layouts and 87 for right-to-left ones; missing tabs count as width 0.
     */
    private int calculateScrollX(int position, float positionOffset) {
        View selectedChild = tabStrip.getChildAt(position);
        View nextChild = position + 1 < tabStrip.getChildCount() ? tabStrip.getChildAt(position + 1) : null;
        int selectedWidth = selectedChild != null ? selectedChild.getWidth() : 0;
        int nextWidth = nextChild != null ? nextChild.getWidth() : 0;

        // base scroll amount: put center of screen on center of tab
        int scrollBase =
                selectedChild == null ? 0 : selectedChild.getLeft() + selectedWidth / 2 - getWidth() / 2;
        // offset amount: slide relative to position offset
        int scrollOffset = (int) (((selectedWidth + nextWidth) * 0.5f + (subTabItemMargin
                + subTabItemMargin)) * positionOffset);
        // In right-to-left layouts the next tab lies to the left, so the shift is subtracted.
        return getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? scrollBase + scrollOffset :
            scrollBase - scrollOffset;
    }

    /**
     * isContentOverflowing
     *
     * @return true or false
     */
    public boolean isContentOverflowing() {
        View child = getChildAt(0);
        ViewParent parent = getParent();
        // Without a measured child or a ViewGroup parent, the container counts as not overflowing.
        if (child == null || parent == null || !(parent instanceof ViewGroup)) {
            return false;
        }
        // True if the strip plus padding is wider than the container, or if the container plus one
        // fade margin would not fit in its parent.
        return getMeasuredWidth() < (child.getMeasuredWidth() + getPaddingStart() + getPaddingEnd())
                || getMeasuredWidth() + fadingEdgeMargin > ((ViewGroup) parent).getMeasuredWidth();
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Full strength on both sides whenever fading is enabled, whatever the current scroll
        // position.
        return 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1.0f;
    }

    /**
     * Row of tabs that draws the underline indicator itself, from indicatorLeft and
     * indicatorRight, after its children are drawn.
     */
    public static class SlidingTabStrip extends LinearLayout {
        private final Paint indicatorPaint;

        /**
         * -1 means none; getChildAt(-1) returns null, which hides the indicator.
         */
        int selectedPosition = -1;

        private Drawable indicatorDrawable;

        private int indicatorHeight;

        private int indicatorPadding;

        private int indicatorMargin;

        /**
         * Last layout direction that caused a relayout, so each change triggers only one.
         */
        private int rtlDirection = -1;

        /**
         * With indicatorRight, -1 means no indicator; draw needs left >= 0 and right > left.
         */
        private int indicatorLeft = -1;

        private int indicatorRight = -1;

        private ValueAnimator indicatorAnimator;

        /**
         * Fraction from 0 to 1 of the way toward the next tab; getIndicatorPosition adds it to
         * selectedPosition, so 2 plus 0.25 gives 2.25.
         */
        float indicatorOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout without a background skips drawing, which would skip the indicator in
            // draw.
            setWillNotDraw(false);
            indicatorPaint = new Paint();
            indicatorDrawable = ContextCompat.getDrawable(context, R.drawable.hwsubtab_underline);
        }

        public void setSelectedIndicatorColor(int color) {
            // The paint only records the last tint, so an unchanged color causes no redraw.
            if (indicatorPaint.getColor() != color) {
                if (Build.VERSION.SDK_INT < 21) {
                    // Below API 21 tinting needs the compat wrapper, and mutate keeps the tint off
                    // other users of the same drawable.
                    indicatorDrawable = DrawableCompat.wrap(indicatorDrawable).mutate();
                    DrawableCompat.setTint(indicatorDrawable, color);
                } else {
                    indicatorDrawable.setTint(color);
                }
                indicatorPaint.setColor(color);
                postInvalidateOnAnimation();
            }
        }

        void setSelectedIndicatorHeight(int height) {
            if (indicatorHeight != height) {
                indicatorHeight = height;
                postInvalidateOnAnimation();
            }
        }

        void setSelectedIndicatorMargin(int margin) {
            if (indicatorMargin != margin) {
                indicatorMargin = margin;
                postInvalidateOnAnimation();
            }
        }

        void setSelectedIndicatorPadding(int padding) {
            indicatorPadding = padding;
        }

        boolean hasZeroWidthChild() {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // A width of 0 or less means the tab has not been laid out yet.
                if (child.getWidth() <= 0) {
                    return true;
                }
            }
            return false;
        }

        void setCurrentPosition(int position, float positionOffset) {
            // Cancel a running indicator animation
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
            }

            selectedPosition = position;
            indicatorOffset = positionOffset;
            updateIndicatorBounds();
        }

        float getIndicatorPosition() {
            return selectedPosition + indicatorOffset;
        }

        @Override
        public void onRtlPropertiesChanged(int layoutDirection) {
            super.onRtlPropertiesChanged(layoutDirection);

            // Before API 23, relayout when the layout direction changes.
            if (Build.VERSION.SDK_INT < 23 && rtlDirection != layoutDirection) {
                requestLayout();
                rtlDirection = layoutDirection;
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // A relayout moves tabs mid-animation, so the animation restarts from the current
            // bounds with the time left; at fraction 0.25 of 200 ms that is 150 ms. Cancelling
            // runs the end listener, which already sets selectedPosition to the target.
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
                final long duration = indicatorAnimator.getDuration();
                animateIndicatorTo(selectedPosition, Math.round((1.0f - indicatorAnimator.getAnimatedFraction()) * duration));
            } else {
                // Update the indicator position
                updateIndicatorBounds();
            }
        }

        /**
         * Bounds span the tab's content inside its padding and move linearly toward the next tab.
         * Left 100, next left 220 and offset 0.25 give 0.25*220 + 0.75*100 = 130.
         */
        private void updateIndicatorBounds() {
            final View selectedChild = getChildAt(selectedPosition);
            int left;
            int right;
            if (selectedChild != null && selectedChild.getWidth() > 0) {
                left = selectedChild.getLeft() + selectedChild.getPaddingLeft();
                right = selectedChild.getRight() - selectedChild.getPaddingRight();

                if (indicatorOffset > 0f && selectedPosition < getChildCount() - 1) {
                    // Draw the selection partway between the tabs
                    final View nextChild = getChildAt(selectedPosition + 1);
                    final int nextLeft = nextChild.getLeft() + nextChild.getPaddingLeft();
                    final int nextRight = nextChild.getRight() - nextChild.getPaddingRight();

                    left = (int) (indicatorOffset * nextLeft + (1.0f - indicatorOffset) * left);
                    right = (int) (indicatorOffset * nextRight + (1.0f - indicatorOffset) * right);
                }
            } else {
                // No selected tab, or one not yet measured, hides the indicator.
                left = right = -1;
            }

            setIndicatorBounds(left, right);
        }

        /**
         * setIndicatorBounds
         *
         * @param left left
         * @param right right
         */
        void setIndicatorBounds(int left, int right) {
            // Unchanged bounds skip the redraw.
            if (left == indicatorLeft && right == indicatorRight) {
                return;
            }

            indicatorLeft = left;
            indicatorRight = right;

            postInvalidateOnAnimation();
        }

        /**
         * animateIndicatorTo
         *
         * @param position position
         * @param duration duration
         */
        void animateIndicatorTo(final int position, int duration) {
            // Cancel a running indicator animation
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
                selectedPosition = position;
            }

            getLayoutDirection();
            final View targetView = getChildAt(position);

            // Without a target tab, the bounds are recomputed from the current selection instead.
            if (targetView == null) {
                updateIndicatorBounds();
                return;
            }

            final int targetLeft = targetView.getLeft() + targetView.getPaddingLeft();
            final int targetRight = targetView.getRight() - targetView.getPaddingRight();
            // The animation starts from wherever the indicator currently is, including partway
            // through a previous animation.
            final int startLeft = indicatorLeft;
            final int startRight = indicatorRight;

            // If the indicator already sits on the target, no animator is created and
            // selectedPosition is not changed here.
            if (startLeft != targetLeft || startRight != targetRight) {
                ValueAnimator animator = indicatorAnimator = new ValueAnimator();
                animator.setInterpolator(TabAnimationUtils.DEFAULT_INTERPOLATOR);
                animator.setDuration(duration);
                animator.setFloatValues(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float fraction = animation.getAnimatedFraction();
                        HwSubTabViewContainer.SlidingTabStrip.this.setIndicatorBounds(
                                TabAnimationUtils.lerp(startLeft, targetLeft, fraction),
                                TabAnimationUtils.lerp(startRight, targetRight, fraction));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Runs on normal end and on cancel, committing the target and clearing any
                        // fractional offset.
                        selectedPosition = position;
                        indicatorOffset = 0f;
                    }
                });

                animator.start();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            final View selectedChild = getChildAt(selectedPosition);
            // Every tab must be a TextView for this cast. This local value is the gap under the
            // indicator, while this.indicatorHeight is its thickness.
            final int indicatorHeight = selectedChild != null
                    ? ((TextView) selectedChild).getTotalPaddingBottom() - indicatorMargin : 0;

            if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
                indicatorDrawable.setBounds(0, 0, indicatorRight - indicatorLeft,
                        this.indicatorHeight);
                canvas.save();
                // Height 48, thickness 2, bottom padding 10 and margin 4 give a gap of 6, so the
                // indicator is drawn from y 40 to 42.
                canvas.translate(indicatorLeft, getHeight() - this.indicatorHeight - indicatorHeight);
                indicatorDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
