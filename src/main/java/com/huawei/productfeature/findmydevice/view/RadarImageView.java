/*
 * Draws a radar made of concentric rings, whose radius and alpha step with a frame counter, under
 * a sweep gradient that turns 2 degrees per tick. start sets up the shader on first use and posts
 * refreshTask, which rotates, invalidates and reschedules itself every 20 ms while scanning. Each
 * onDraw advances the frame, draws the rings and then the rotated sweep. stop clears scanning and
 * removes the pending task. Ring alphas come from a day or night table chosen once at construction
 * from the system night mode.
 */
package com.huawei.productfeature.findmydevice.view;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.MathUtils;
import com.huawei.productfeature.R;

/**
 * Radar animation: a rotating sweep drawn over rings whose radius and alpha change per frame.
 */
public class RadarImageView extends View {

    static final int DEFAULT_SCAN = 200;
    /**
     * Each row gives the start and end alpha of one ring over a 200-frame cycle, on the 0 to 255
     * scale of Paint.setAlpha.
     */
    private static final float[][] dayAlphaRanges = new float[][]{{5.1F, 5.1F}, {5.1F, 0.5F}, {10.2F, 5.1F}, {2.55F, 10.2F}};
    private static final float[][] nightAlphaRanges = new float[][]{{15.2F, 15.2F}, {10.2F, 1.5F}, {20.4F, 10.2F}, {5.2F, 10.2F}};
    /**
     * Resolved once when the class loads, through DeviceInfoManager's app context, so that context
     * must be available before the first RadarImageView is created.
     */
    private static final int startColor = ContextCompat.getColor(DeviceInfoManager.getInstance().getAppContext(), R.color.find_device_radar_start_color);
    private static final int endColor = ContextCompat.getColor(DeviceInfoManager.getInstance().getAppContext(), R.color.find_device_radar_end_color);
    private static final float[] SWEEP_RADII = new float[]{1.0F, 0.7F, 0.4F, 0.1F};
    /**
     * With transparent colours up to 0.96 of the turn, the sweep is invisible for most of the
     * circle and shows a band from startColor to endColor over the last 4%, about 14 degrees.
     */
    private static final float[] GRADIENT_POSITIONS = new float[]{0.0F, 0.96F, 0.96F, 1.0F};
    private static final int[] GRADIENT_COLOR_SET = new int[]{0, 0, startColor, endColor};

    /**
     * Half the drawn size in pixels: rings and sweep are centred at (center, center), and the
     * largest radius equals center.
     */
    private int center;
    private Shader sweepShader;
    private Paint sweepPaint;
    private Paint ringPaint;
    private Runnable refreshTask;

    private float[][] alphaRanges;

    private boolean scanning;

    private int frame;
    private int rotation;

    private RadarImageView.ScanFinishedListener finishListener;

    private Matrix rotationMatrix;

    public RadarImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.alphaRanges = new float[4][2];
        this.rotation = 0;
        this.finishListener = null;
        this.rotationMatrix = new Matrix();
        this.frame = 0;


        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                rotate();
                invalidate();
                scheduleNextFrame();
            }
        };

        this.init();
    }

    private void init() {
        this.initAlphaRanges();
        this.initSweepPaint();
        this.initRingPaint();
    }

    private void initAlphaRanges() {
        Context context = this.getContext();
        if (context == null) {
            this.alphaRanges = dayAlphaRanges;
        } else {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // A night mode of 2 is UiModeManager.MODE_NIGHT_YES; any other mode, including auto,
            // uses the day table.
            this.alphaRanges = uiModeManager.getNightMode() == 2 ? nightAlphaRanges : dayAlphaRanges;
        }


    }

    private void initSweepPaint() {
        sweepPaint = new Paint();
        sweepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sweepPaint.setAntiAlias(true);
    }

    private void initRingPaint() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int ringColor = ContextCompat.getColor(DeviceInfoManager.getInstance().getAppContext(), R.color.radar_view_background_black);
        ringPaint.setColor(ringColor);
    }

    public RadarImageView(Context context) {
        super(context);
        this.alphaRanges = new float[4][2];
        this.rotation = 0;
        this.finishListener = null;
        this.rotationMatrix = new Matrix();
        this.frame = 0;
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                rotate();
                invalidate();
                scheduleNextFrame();
            }
        };

        this.init();
    }

    public void stop() {
        this.scanning = false;
        this.finishListener = null;
        this.removeCallbacks(this.refreshTask);

    }

    public void start(int backR2) {
        this.scanning = true;
        this.finishListener = null;
        this.frame = 0;
        if (backR2 > 0) {
            // initShader returns early once a shader exists, so only the first start sets center;
            // a later start with another size keeps the first one, and a non-positive size falls
            // back to 135 dp.
            this.initShader(backR2);
        } else {
            this.initShader(135);

        }

        this.removeCallbacks(this.refreshTask);
        this.post(this.refreshTask);
    }

    private void initShader(int backR2) {
        if (sweepShader != null) {
            return;
        }

        this.center = DensityUtils2.dpToPx(this.getContext(), backR2);
        this.sweepShader = new SweepGradient((float) this.center, (float) this.center, GRADIENT_COLOR_SET, GRADIENT_POSITIONS);

    }

    private void rotate() {
        this.rotation = (this.rotation + 2) % 360;
        // The matrix accumulates every step and is never reset, so the sweep's angle carries over
        // between stop and start. The rotation counter runs 0, 2, and so on up to 358, so it can
        // land exactly on 270.
        this.rotationMatrix.postRotate(2.0F, (float) this.center, (float) this.center);
    }

    private void nextFrame() {
        this.frame++;
        // Frame runs 1 to 199 and then 0; since onDraw advances it before drawing, the first frame
        // drawn after start is 1.
        this.frame %= DEFAULT_SCAN;
    }

    // keeps animating while scanning, and after stop until the sweep reaches 270 degrees
    private void scheduleNextFrame() {
        if (this.scanning) {
            this.postDelayed(this.refreshTask, 20L);
        } else if (this.rotation != 270) {
            this.postDelayed(this.refreshTask, 20L);
        } else if (this.finishListener != null) {
            this.finishListener.onScanFinished();

        }


    }

    private void drawSweep(Canvas canvas) {
        float sweepRadius = (float) this.center * SWEEP_RADII[0];
        this.sweepPaint.setShader(this.sweepShader);
        // Applied only to the sweep: onDraw wraps this in save and restore and draws the rings
        // first, so the rings never rotate.
        canvas.concat(this.rotationMatrix);
        canvas.drawCircle((float) this.center, (float) this.center, sweepRadius, this.sweepPaint);
    }

    private void drawRings(Canvas canvas, int frame) {
        int length = SWEEP_RADII.length;
        for (int i = 0; i < length; i++) {
            this.ringPaint.setAlpha(MathUtils.toInt(ringAlpha(i, frame)));
            canvas.drawCircle((float) this.center, (float) this.center, ringRadius(i, frame), this.ringPaint);
        }

    }

    // each ring grows towards the next outer ring over one frame cycle
    private float ringRadius(int index, int frame) {
        float baseRadius = (float) this.center * SWEEP_RADII[index];
        // The outer ring keeps its radius, and each inner ring moves from its base toward the next
        // outer one. Example: with center 100 px, ring 1 at frame 100 gives 70 + (100 − 70) / 200
        // × 100 = 85 px.
        return baseRadius + (index >= 1 ? ((float) this.center * SWEEP_RADII[index - 1] - baseRadius) / 200.0F * (float) frame : 0.0F);
    }

    private float ringAlpha(int index, int frame) {
        if (index >= 0 && index < this.alphaRanges.length) {
            // Alpha moves linearly from the first to the second entry of the ring's row. Example
            // with the day table, ring 1 at frame 100: 5.1 + (0.5 − 5.1) / 200 × 100 = 2.8.
            return this.alphaRanges[index][0] + ((this.alphaRanges[index][1] - this.alphaRanges[index][0]) / ((float) DEFAULT_SCAN)) * ((float) frame);
        }
        return 0.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.onDraw(canvas);
        this.nextFrame();
        this.drawRings(canvas, this.frame);
        canvas.save();
        this.drawSweep(canvas);
        canvas.restore();
    }

    public interface ScanFinishedListener {
        void onScanFinished();
    }
}
