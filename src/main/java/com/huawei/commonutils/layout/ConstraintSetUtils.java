package com.huawei.commonutils.layout;

import android.content.res.Resources;

import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Places a view of a ConstraintSet horizontally in a column between two anchors: the parent's
 * edges or vertical guidelines (a guideline's start and end are the same line). The view fills
 * its column (width match-constraint). Columns keep a gutter on their inner sides: the given
 * margin, in dp, on the side facing a guideline. Several names are used for the same placement:
 * start = left = start column; end = right = end column; middle = middle column; centerBetween =
 * full width = between = center.
 */
public class ConstraintSetUtils {
    protected ConstraintSetUtils() {
    }

    private static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static void place(ConstraintSet set, int viewId, int startAnchorId, int startMarginDp,
            int endAnchorId, int endMarginDp) {
        set.clear(viewId, ConstraintSet.LEFT);
        set.clear(viewId, ConstraintSet.RIGHT);
        set.constrainWidth(viewId, ConstraintSet.MATCH_CONSTRAINT);
        set.connect(viewId, ConstraintSet.START, startAnchorId, ConstraintSet.START, dpToPx(startMarginDp));
        set.connect(viewId, ConstraintSet.END, endAnchorId, ConstraintSet.END, dpToPx(endMarginDp));
    }

    /**
     * Puts the view in the first column: from the start anchor to the end anchor, the margin on
     * the end side.
     *
     * @param set the set to change
     * @param viewId the view
     * @param startAnchorId where the column starts (usually the parent)
     * @param endAnchorId where the column ends (usually a guideline)
     * @param marginDp gutter on the end side, in dp
     */
    public static void constrainStart(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId, int marginDp) {
        place(set, viewId, startAnchorId, 0, endAnchorId, marginDp);
    }

    /**
     * Same as constrainStart.
     */
    public static void constrainLeft(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId, int marginDp) {
        constrainStart(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainStart.
     */
    public static void constrainStartColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainStart(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainStart.
     */
    public static void placeInLeftColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainStart(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainStart.
     */
    public static void alignStartColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainStart(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Puts the view in the last column: from the start anchor to the end anchor, the margin on the
     * start side.
     *
     * @param set the set to change
     * @param viewId the view
     * @param startAnchorId where the column starts (usually a guideline)
     * @param endAnchorId where the column ends (usually the parent)
     * @param marginDp gutter on the start side, in dp
     */
    public static void constrainEnd(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId, int marginDp) {
        place(set, viewId, startAnchorId, marginDp, endAnchorId, 0);
    }

    /**
     * Same as constrainEnd.
     */
    public static void constrainRight(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId, int marginDp) {
        constrainEnd(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainEnd.
     */
    public static void constrainEndColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainEnd(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainEnd.
     */
    public static void placeInRightColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainEnd(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainEnd.
     */
    public static void alignEndColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainEnd(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Puts the view in a middle column between two guidelines, the margin on both sides.
     *
     * @param set the set to change
     * @param viewId the view
     * @param startAnchorId where the column starts
     * @param endAnchorId where the column ends
     * @param marginDp gutter on each side, in dp
     */
    public static void constrainMiddle(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        place(set, viewId, startAnchorId, marginDp, endAnchorId, marginDp);
    }

    /**
     * Same as constrainMiddle.
     */
    public static void constrainMiddleColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainMiddle(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainMiddle.
     */
    public static void placeInMiddleColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainMiddle(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Same as constrainMiddle.
     */
    public static void alignMiddleColumn(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId,
            int marginDp) {
        constrainMiddle(set, viewId, startAnchorId, endAnchorId, marginDp);
    }

    /**
     * Spans the view from the start anchor to the end anchor with no margins (a whole row when
     * both are the parent).
     *
     * @param set the set to change
     * @param viewId the view
     * @param startAnchorId where the view starts
     * @param endAnchorId where the view ends
     */
    public static void centerBetween(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId) {
        place(set, viewId, startAnchorId, 0, endAnchorId, 0);
    }

    /**
     * Same as centerBetween.
     */
    public static void constrainFullWidth(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId) {
        centerBetween(set, viewId, startAnchorId, endAnchorId);
    }

    /**
     * Same as centerBetween.
     */
    public static void constrainBetween(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId) {
        centerBetween(set, viewId, startAnchorId, endAnchorId);
    }

    /**
     * Same as centerBetween.
     */
    public static void placeCenter(ConstraintSet set, int viewId, int startAnchorId, int endAnchorId) {
        centerBetween(set, viewId, startAnchorId, endAnchorId);
    }
}
