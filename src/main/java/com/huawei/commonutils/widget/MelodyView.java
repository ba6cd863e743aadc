package com.huawei.commonutils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.R;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * melody animation view.
 */
public class MelodyView extends View {
    /**
     * One generator shared by all instances.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Static, so shared by every instance: the frozen values drawn while not working. It points at
     * a randomSeeds array rather than a copy, and any instance updating while working clears it.
     */
    private static byte[] sharedBytes;

    /**
     * Drawing {@link android.os.Message} related constants. When this constant is
     * parsed, it indicates that drawing needs to be redrawn.
     */
    private static final int MESSAGE_UPDATE_BARS = 1;

    /**
     * Interval in milliseconds between two {@link #MESSAGE_UPDATE_BARS} messages.
     */
    private static final long MESSAGE_UPDATE_BARS_PERIOD_MS = 120;

    /**
     * Switch of dynamic display. If the value is {@code true},
     * melodies are displayed dynamically. If {@code false}, the fixed stave is displayed.
     */
    private boolean working;

    /**
     * Number of bars.
     */
    private int barCount;

    /**
     * The lowest height of each bar. If the height is lower than the lowest one, draw it as the lowest height.
     */
    private byte minBarHeight;

    /**
     * Height of each bar.
     */
    private byte[] barHeights;

    /**
     * Maximum height of a single string, which can be regarded as the scaling of the view.
     */
    private float maxBarHeight;

    /**
     * Scale from the values of {@link #randomSeeds} to bar heights.
     */
    private float heightScale = 0.5f;

    /**
     * Buffer holding the computed bar heights.
     */
    private byte[] heightBuffer = new byte[6];

    /**
     * Paint used to draw the melody.
     */
    private Paint barPaint;

    /**
     * Width of each bar.
     */
    private float barWidth;

    /**
     * Interval of each bar.
     */
    private float barGap;

    /**
     * Random values from which the bar heights are computed.
     */
    private byte[] randomSeeds;

    /**
     * Used to store the drawn bar drawing coordinates.
     */
    private float[] lineCoords;

    /**
     * Message handler.
     */
    private Handler handler;

    public MelodyView(Context context) {
        super(context);
        barPaint = new Paint();
        minBarHeight = 0;
        randomSeeds = new byte[8];
        lineCoords = null;
        barCount = 5;
        initDimensions();
    }

    public MelodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint = new Paint();
        minBarHeight = 0;
        randomSeeds = new byte[8];
        lineCoords = null;
        barCount = 5;
        initDimensions();
    }

    public MelodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint = new Paint();
        minBarHeight = 0;
        randomSeeds = new byte[8];
        lineCoords = null;
        barCount = 5;
        initDimensions();
    }

    private static void setSharedBytes(byte[] buffer) {
        sharedBytes = buffer;
    }

    private void initDimensions() {
        maxBarHeight = getResources().getDimension(R.dimen.melody_height);
        // Seeds up to 128 in magnitude map to maxBarHeight. With a 32 px height the scale is 0.25,
        // so seed -100 gives a 25 px bar. Heights are stored as bytes, so values above 127 px
        // wrap.
        heightScale = maxBarHeight / 128.0f;
        barPaint.setColor(getResources().getColor(R.color.smarthome_accent));
        barWidth = getResources().getDimension(R.dimen.melody_width);
        barGap = getResources().getDimension(R.dimen.melody_gap);
        minBarHeight = (byte) getResources().getDimensionPixelSize(R.dimen.melody_gap);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setAntiAlias(true);
        // Random seeds make the first static frame differ between views.
        random.nextBytes(randomSeeds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops pending ticks; onAttachedToWindow builds a new handler when the view returns.
            handler.removeMessages(MESSAGE_UPDATE_BARS);
            handler = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Heights are computed lazily. updateBars leaves them null while the view is not VISIBLE,
        // and then nothing is drawn.
        if (barHeights == null) {
            updateBars(working);
            if (barHeights == null) {
                return;
            }
        }
        // Four floats per bar (x0, y0, x1, y1); the array only grows.
        if (lineCoords == null || lineCoords.length < 4 * barHeights.length) {
            lineCoords = new float[barHeights.length * 4];
        }
        // Centres the bars: width 100, bar width 4, gap 6 and 5 bars give startX 28. midY is the
        // bottom of a maxBarHeight band centred vertically, and the bars extend upward from it.
        float startX = (getWidth() - barCount * barWidth - (barCount - 1) * barGap) / 2;
        float midY = getHeight() - (getHeight() - maxBarHeight) / 2;
        float offset = barWidth + barGap;
        for (int i = 0; i < barCount; i++) {
            float x = i * offset + startX;
            lineCoords[i * 4] = x;
            lineCoords[i * 4 + 1] = midY;
            lineCoords[i * 4 + 2] = x;
            lineCoords[i * 4 + 3] = midY - barHeights[i];
        }
        LogUtils.logDebug("MelodyView", "onDraw-drawLines" + Arrays.toString(lineCoords));
        canvas.drawLines(lineCoords, barPaint);
    }

    private void updateBars(boolean active) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // bars aliases randomSeeds, so the working branch mutates the seeds in place as a random
        // walk. Each step moves the absolute previous value by 0 to 63. The byte cast wraps, e.g.
        // 100 + 50 gives -106.
        byte[] bars = randomSeeds;
        if (active) {
            // Cleared so the next non-working update captures the latest seeds.
            setSharedBytes(null);
            for (int i = 0; i < barCount; i++) {
                int separate = random.nextInt(64);
                boolean add = random.nextBoolean();
                LogUtils.logDebug("MelodyView", "random-sep=" + separate);
                LogUtils.logDebug("MelodyView", "random-add=" + add);
                bars[i] = (byte) (add ? Math.abs(bars[i]) + separate : Math.abs(bars[i]) - separate);
            }
        } else {
            if (sharedBytes == null) {
                setSharedBytes(bars);
            }
            bars = sharedBytes;
        }
        // Absolute value of the scaled seed, raised to at least minBarHeight.
        heightBuffer[0] = (byte) Math.abs(bars[0] * heightScale);
        if (heightBuffer[0] < minBarHeight) {
            heightBuffer[0] = minBarHeight;
        }
        for (int i = 1; i < barCount; i++) {
            byte height = (byte) Math.abs(bars[i] * heightScale);
            if (height < minBarHeight) {
                height = minBarHeight;
            }
            heightBuffer[i] = height;
        }
        barHeights = heightBuffer;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            if (handler == null) {
                // The handler binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread.
                handler = new WeakViewHandler(this);
            }
            // Only one update message is queued at a time.
            if (!handler.hasMessages(MESSAGE_UPDATE_BARS)) {
                handler.sendEmptyMessage(MESSAGE_UPDATE_BARS);
            }
        }
    }

    /**
     * Periodic refresh of the line.
     *
     * @param msg message waiting for processing
     */
    public void onTick(Message msg) {
        updateBars(working);
        // Removed before re-posting so at most one tick is pending. Ticking continues only while
        // visible and working, so it stops one update after working turns false.
        handler.removeMessages(MESSAGE_UPDATE_BARS);
        if (getVisibility() == View.VISIBLE && working) {
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_BARS, MESSAGE_UPDATE_BARS_PERIOD_MS);
        }
    }

    /**
     * Sets the value of {@link #barCount}.
     *
     * @param count integer
     */
    public void setMelodyCount(int count) {
        // Must stay between 1 and 6 because heightBuffer holds six heights. No redraw is requested
        // here.
        barCount = count;
    }

    /**
     * Set the color of the melody line, that is, {@link #barPaint}.
     *
     * @param color color
     */
    public void setColor(int color) {
        barPaint.setColor(color);
    }

    /**
     * Set whether to display the melody as a distribution or an invariant graph.
     *
     * @param active boolean
     */
    public void setWorking(boolean active) {
        working = active;
        if (handler != null) {
            handler.removeMessages(MESSAGE_UPDATE_BARS);
        }
        if (active) {
            // Made visible before the first message because updateBars does nothing while the view
            // is not VISIBLE.
            setVisibility(View.VISIBLE);
            if (handler == null) {
                handler = new WeakViewHandler(this);
            }
            handler.sendEmptyMessage(MESSAGE_UPDATE_BARS);
        } else {
            // INVISIBLE keeps the layout space, and updateBars then skips updates.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards update messages to the view without keeping it alive.
     */
    static class WeakViewHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a detached view alive; ticks for a
         * collected view are dropped.
         */
        private final WeakReference<MelodyView> viewRef;

        WeakViewHandler(MelodyView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug("MelodyView", "handleMessage");
            MelodyView view = viewRef.get();
            if (view != null) {
                view.onTick(msg);
            }
        }
    }
}
