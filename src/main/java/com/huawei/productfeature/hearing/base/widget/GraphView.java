/*
 * Draws each added line as a stroked curve with a gradient-filled area under it. X runs from minX
 * to maxX across the full width, and y runs from zero to maxValue up the height. addLine stores
 * each line's sorted points with its own paint. onDraw rescales from the size cached in onMeasure,
 * then for each line fills the shared upperPoints and lowerPoints before drawing from them. A line
 * in which two neighbouring points share a height gets S-shaped steps; otherwise it gets a smooth
 * curve. Either path is then extended down to a baseline and filled.
 */
package com.huawei.productfeature.hearing.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.productfeature.R;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {
    private Context context;
    /**
     * Pixels per unit of value on each axis, recomputed at each draw by computeScale.
     */
    private float yScale;
    private float xScale;
    /**
     * Shared between the curve methods and fillArea, which continues this same path into the
     * filled area.
     */
    private Path path;
    private float measuredHeight;
    private float measuredWidth;
    private Paint shadowPaint;
    private Paint gradientPaint;
    /**
     * Screen points of the line being drawn. The first and last upper points are pulled 5 px
     * inward for the stroke; lowerPoints keeps the exact positions for the fill's edges.
     */
    private ArrayList<PointF> upperPoints;
    private ArrayList<PointF> lowerPoints;
    /**
     * Gap of 2 dp, in pixels, between the bottom edge and the y-zero baseline.
     */
    private int bottomOffset;
    private float maxValue = 100;
    private float maxX = 3;
    private float minX = 0;
    /**
     * Fraction of half the neighbour spacing used as the control-point distance in
     * drawSmoothCurve.
     */
    private float smoothness = 0.36f;
    /**
     * Parallel lists: entry i of each belongs to the i-th added line.
     */
    private ArrayList<List<Integer>> xValuesList = new ArrayList<>();
    private ArrayList<List<Float>> yValuesList = new ArrayList<>();
    private ArrayList<Paint> paints = new ArrayList<>();


    public GraphView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Stores copies of x and y sorted together by x, so each y stays with its own x; the caller's
     * lists are not changed. Only the first four entries are drawn.
     */
    public GraphView addLine(ArrayList<Integer> x, ArrayList<Float> y, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        // The stroke is 2 dp wide.
        p.setStrokeWidth(dp2px(getContext()));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        List<Integer> sortedX = new ArrayList<>();
        List<Float> sortedY = new ArrayList<>();
        // Only indexes present in both lists are used. Each x is inserted left of every strictly
        // larger x, so equal x keep their input order. Example: x [3, 1, 2] with y [a, b, c]
        // becomes [1, 2, 3] and [b, c, a].
        for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
            int pos = sortedX.size();
            while (pos > 0 && sortedX.get(pos - 1) > x.get(i)) {
                pos--;
            }
            sortedX.add(pos, x.get(i));
            sortedY.add(pos, y.get(i));
        }
        xValuesList.add(sortedX);
        yValuesList.add(sortedY);
        paints.add(p);
        return this;
    }


    private void initPaints() {
        shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.hearing_finish_graph_view_line_shadow));
        shadowPaint.setAntiAlias(true);
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setColor(getResources().getColor(R.color.hearing_finish_graph_view_line_shadow) & getResources().getColor(R.color.hearing_finish_graph_view_line_shadow_and)
                | getResources().getColor(R.color.hearing_finish_graph_view_line_shadow_or));
        gradientPaint.setStyle(Paint.Style.FILL);
        bottomOffset = dp2px(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void computeScale() {
        // Example: a 600×300 view with maxX − minX of 3 and maxValue 100 gives xScale 200 and
        // yScale 3, so x 1 lands at 200 px and y 50 at 300 − bottomOffset − 150.
        yScale = measuredHeight / maxValue;
        xScale = measuredWidth / (maxX - minX);
    }

    public void refresh() {
        // A redraw is requested only when at least one line has been added.
        if (xValuesList == null || xValuesList.size() <= 0
                || yValuesList == null || yValuesList.size() <= 0) {
            return;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paints == null || paints.size() == 0
                || xValuesList == null || xValuesList.size() == 0
                || yValuesList == null || yValuesList.size() == 0) {
            return;
        }

        computeScale();

        for (int i = 0; i < paints.size(); i++) {
            // computePoints must run before drawLine for each line, since drawLine and fillArea
            // read the lists it has just filled.
            computePoints(xValuesList.get(i), yValuesList.get(i));
            drawLine(canvas, paints.get(i), paints.get(i).getColor());
        }
    }


    private void computePoints(List<Integer> x, List<Float> y) {
        upperPoints = new ArrayList<>();
        lowerPoints = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            float pointX = (x.get(i) - minX) * xScale;
            // Screen y grows downward, so larger values are subtracted from the baseline and drawn
            // higher.
            float pointY = measuredHeight - bottomOffset - yScale * y.get(i);
            if (i == 0) {
                upperPoints.add(new PointF(pointX + 5, pointY));
            } else if(i == 3) {
                upperPoints.add(new PointF(pointX - 5, pointY));
            } else {
                upperPoints.add(new PointF(pointX, pointY));
            }
            lowerPoints.add(new PointF(pointX, pointY));
        }
    }

    private void drawLine(Canvas canvas, Paint paint, int color) {
        if (upperPoints == null || upperPoints.size() == 0) {
            return;
        }
        List<PointF> points = new ArrayList<>();
        points.addAll(upperPoints);
        PointF p = null;
        // Two neighbouring points at the same height switch to the step curve.
        Boolean isSmoothCurve = true;
        for (PointF point : points) {
            if (p != null) {
                if (p.y == point.y) {
                    isSmoothCurve = false;
                    break;
                }
            }
            p = point;
        }
        if (isSmoothCurve) {
            drawSmoothCurve(points, canvas, paint, color);
        } else {
            drawStepCurve(points, canvas, paint, color);
        }
    }

    private void drawSmoothCurve(List<PointF> points, Canvas canvas, Paint paint, int color) {
        path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        float x1 = 0;
        // The first control point uses the previous point's x plus the offset from the previous
        // step, which is zero for the first segment. The second uses the current x minus
        // smoothness times half the gap between the previous and next points; for the last point,
        // "next" is the point itself. Both control points share their endpoints' heights, so the
        // curve is flat at every data point. Example: with x 5, 200, 400 and 595, the first
        // segment's second control sits at 200 − 0.36 × 197.5 ≈ 128.9, and the next segment starts
        // at 200 + 71.1.
        for (int i = 1; i < points.size(); ) {
            PointF currentPoint = points.get(i);
            PointF preP = points.get(i - 1);
            float nextDiffX = (points.get((i + 1 < points.size() ? i + 1 : i)).x - preP.x) / 2;
            float x3 = currentPoint.x - nextDiffX * smoothness;
            float x2 = preP.x + x1;
            float currentY = preP.y == currentPoint.y ? preP.y : currentPoint.y;
            float x4 = currentPoint.x;
            path.cubicTo(x2, preP.y, x3, currentY, x4, currentPoint.y);
            i++;
            x1 = nextDiffX * smoothness;
        }
        canvas.drawPath(path, paint);

        fillArea(canvas, points, color);
    }

    private void drawStepCurve(List<PointF> points, Canvas canvas, Paint paint, int color) {
        path = new Path();

        for (int i = 0; i < points.size(); i++) {
            PointF currentPoint = points.get(i);
            if (i != points.size() - 1) {
                PointF nexPoint = points.get(i + 1);
                // Both control points sit at the midway x, the first at the current height and the
                // second at the next, which gives an S-shaped rise or fall between flat levels.
                float x = (currentPoint.x + nexPoint.x) / 2;
                PointF before = new PointF();
                PointF after = new PointF();
                before.y = currentPoint.y;
                before.x = x;
                after.y = nexPoint.y;
                after.x = x;
                if (i == 0) {
                    // The starting point is set once, before the first segment.
                    path.moveTo(currentPoint.x, currentPoint.y);
                }
                path.cubicTo(before.x, before.y, after.x, after.y, nexPoint.x, nexPoint.y);
            }
        }

        canvas.drawPath(path, paint);

        fillArea(canvas, points, color);
    }

    private void fillArea(Canvas canvas, List<PointF> points, int color) {
        // Vertical gradient over the full height: the line colour at 20% alpha, then 10%, then the
        // shadow colour at 10%. The shader overrides gradientPaint's own colour.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(),
                new int[]{withAlpha(0.2f, color), withAlpha(0.1f, color),
                        withAlpha(0.1f, getResources().getColor(R.color.hearing_finish_graph_view_line_shadow))},
                null, Shader.TileMode.REPEAT);
        gradientPaint.setShader(linearGradient);
        if (points.size() > 0 && lowerPoints != null && lowerPoints.size() > 0) {
            // From the curve's end, the path runs to the unshifted last point, down to the
            // baseline, across to the first point's x and back up before closing. Both point lists
            // have the same length, so this index is lowerPoints' last entry.
            path.lineTo(lowerPoints.get(points.size() - 1).x, lowerPoints.get(points.size() - 1).y);
            path.lineTo(lowerPoints.get(points.size() - 1).x, measuredHeight - bottomOffset);
            path.lineTo(lowerPoints.get(0).x, measuredHeight - bottomOffset);
            path.lineTo(lowerPoints.get(0).x, lowerPoints.get(0).y);
            path.close();
            canvas.drawPath(path, gradientPaint);

        }
    }

    private int dp2px(Context context) {
        // Two dp in pixels, rounded: density 3 gives 6.5, truncated to 6.
        return (int) (context.getResources().getDisplayMetrics().density * 2.0f + 0.5f);
    }

    public static int withAlpha(float alpha, int baseColor) {
        // Example: alpha 0.2 gives (int) 51 in the top byte. The base colour's own alpha bits are
        // dropped, and its RGB bits are kept.
        int alphaBits = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return alphaBits + rgb;
    }
}
