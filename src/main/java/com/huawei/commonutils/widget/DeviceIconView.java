/*
 * Draws a round device badge (a filled disc, a centered icon and two dots that swing about the
 * center) and animates it through connect and disconnect states. Each public call ends the running
 * animators, sets `state` and starts ValueAnimators. Their update listeners write shared fields
 * such as iconAlpha, angularSpin and animatedBgColor, then invalidate. onDraw picks a draw routine
 * by `state` and reads those fields. Multi-step sequences chain through end listeners, for example
 * disconnect to fadeOutDisconnecting to finishDisconnect to showDisconnected and then the caller's
 * Runnable. Sizes are set in onMeasure, so nothing has a size until the view has been measured.
 */
package com.huawei.commonutils.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.R;

/**
 * Device icon with animated connection states.
 */
public class DeviceIconView extends View {
    private static final String TAG = "DeviceIconView";

    /**
     * Length in milliseconds of one 0 to 180 degree pass of the connecting spin. It is read only
     * when loopConnecting starts a loop.
     */
    private long loopAnimDuration = 2000;

    /**
     * Length of the single spin pass played between the fade-out and the fade-in of a disconnect.
     * No setter changes it.
     */
    private long disconnectAnimDuration = 800;

    /**
     * Shared by the alpha, background-color and scale animators, so the cross-fades and the color
     * change started together also finish together.
     */
    private long borderAnimDuration = 250;

    /**
     * Scales the vertical swing of the dots against spinBallRadius, which flattens their path.
     * With spinBallRadius 16 px the dots move at most 0.8 px up or down.
     */
    private float spinOffsetRatio = 0.05f;

    /**
     * Depth cue for the dots. As sin of the angle goes from 0 to 1, the front dot's alpha runs
     * from 205 to 255 and the back dot's from 205 down to 155. Both are then scaled by the alpha
     * passed to drawSpinBalls.
     */
    private int alphaDelta = 50;

    /**
     * Indicate that the current view is initialization state.
     */
    private static final int STATE_INIT = 0;

    /**
     * Indicate that the current view is starting to connect.
     */
    private static final int STATE_CONNECT_START = 1;

    /**
     * Indicate that the current view is connecting state.
     */
    private static final int STATE_CONNECTING = 2;

    /**
     * Indicate that the current view is connect success state.
     */
    private static final int STATE_CONNECT_SUCC = 3;

    /**
     * Indicate that the current view is connect fail state.
     */
    private static final int STATE_CONNECT_FAILED = 4;

    /**
     * Indicate that the current view is connected state.
     */
    private static final int STATE_CONNECTED = 5;

    /**
     * Indicate that the current view is starting to disconnect.
     */
    private static final int STATE_DISCONNECT = 6;

    /**
     * Indicate that the current view is disconnecting state.
     */
    private static final int STATE_DISCONNECTING = 7;

    /**
     * Indicate that the current view is finishing the disconnect.
     */
    private static final int STATE_DISCONNECTED = 8;

    /**
     * Current display state.
     */
    private int state;

    /**
     * Color of the activated background.
     */
    private int activatedBgColor;

    /**
     * Color of the default background.
     */
    private int defaultBgColor;

    /**
     * Color of the activated loading dot color.
     */
    private int activatedLoadingColor;

    /**
     * Color of the default loading dot color.
     */
    private int defaultLoadingColor;

    /**
     * Icon of the activated.
     */
    private int activatedIcon;

    /**
     * Icon of the default.
     */
    private int defaultIcon;

    /**
     * Gets the width of view.
     */
    private int viewWidth;

    /**
     * Gets the height of view.
     */
    private int viewHeight;

    /**
     * Icon width.
     */
    private int iconWidth;

    /**
     * Icon height.
     */
    private int iconHeight;

    /**
     * Outer radius.
     */
    private int outerRadius;

    /**
     * Distance of the spinning balls from the center.
     */
    private float spinBallRadius;

    /**
     * The initial radius of the spin circle.
     */
    private float initBallRadius;

    /**
     * Loop animation.
     */
    private ValueAnimator loopAnimator;

    /**
     * Icon alpha animation.
     */
    private ValueAnimator alphaAnimator;

    /**
     * Icon scaling animation.
     */
    private ValueAnimator scaleAnimator;

    /**
     * Background-color animation.
     */
    private ValueAnimator bgColorAnimator;

    /**
     * Paint of the second spinning ball.
     */
    private Paint secondBallPaint = new Paint();

    /**
     * Paint of the first spinning ball.
     */
    private Paint firstBallPaint = new Paint();

    /**
     * Fill paint.
     */
    private Paint fillPaint = new Paint();

    /**
     * Animated background color.
     */
    private int animatedBgColor;

    /**
     * Current spin angle in degrees.
     */
    private int angularSpin = 0;

    /**
     * Drawable transparency.
     */
    private int iconAlpha = 255;

    /**
     * Zooms icon.
     */
    private float iconScale;

    /**
     * Delegates with no attribute set, so every color, icon and size takes the fallback given in
     * the three-argument constructor.
     */
    public DeviceIconView(Context context) {
        this(context, null, 0);
    }

    public DeviceIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any attribute left unset falls back to the default passed in its read call below.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DeviceIconView);
        activatedBgColor = typedArray.getColor(R.styleable.DeviceIconView_bgColorActivated, Color.BLUE);
        defaultBgColor = typedArray.getColor(R.styleable.DeviceIconView_bgColorDefault, Color.GRAY);
        activatedLoadingColor = typedArray.getColor(R.styleable.DeviceIconView_loadingColorActivated, Color.BLUE);
        defaultLoadingColor = typedArray.getColor(R.styleable.DeviceIconView_loadingColorDefault, Color.DKGRAY);
        // Both icons fall back to the same drawable, so without these attributes the icon looks
        // the same in every state.
        activatedIcon = typedArray.getResourceId(R.styleable.DeviceIconView_iconActivated, R.drawable.accessory_app_logo);
        defaultIcon = typedArray.getResourceId(R.styleable.DeviceIconView_iconDefault, R.drawable.accessory_app_logo);
        // The 72 fallback is in pixels, not dp, because getDimensionPixelSize returns its default
        // value unchanged.
        iconWidth = typedArray.getDimensionPixelSize(R.styleable.DeviceIconView_iconWidth, 72);
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.DeviceIconView_iconHeight, 72);
        // Must come after the last read from the TypedArray; reading from it after recycle is not
        // allowed.
        typedArray.recycle();
        // Enables anti-aliasing on the dot paints and the icon paint before any frame is drawn.
        initPaints();
    }

    /**
     * end() jumps each running animator to its final value. Listeners are removed first, so the
     * chained steps of an interrupted sequence do not run and the caller's state is kept.
     */
    private void cancelAnimators() {
        // Update listeners stay attached, so end() still delivers a last frame. After an
        // interrupted startConnect iconAlpha is left at 0, and after an interrupted loop
        // angularSpin is left at 180.
        endAnimator(loopAnimator);
        endAnimator(alphaAnimator);
        endAnimator(scaleAnimator);
        endAnimator(bgColorAnimator);
    }

    /**
     * Only a running animator is touched; a null or finished one is left as it is.
     */
    private void endAnimator(ValueAnimator animator) {
        if (animator != null && animator.isRunning()) {
            // The end listeners must be removed before end(), because end() would otherwise call
            // onAnimationEnd and start the next chained step.
            animator.removeAllListeners();
            animator.end();
        }
    }

    private void initPaints() {
        secondBallPaint.setAntiAlias(true);
        firstBallPaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Set loop animation duration.
     *
     * @param duration loop duration
     */
    public void setLoopAnimDuration(long duration) {
        // Affects only loops started after this call; a loop already running keeps its duration.
        loopAnimDuration = duration;
    }

    /**
     * Border animates duration.
     *
     * @param duration border animation duration
     */
    public void setBoundaryAnimDuration(long duration) {
        // Applies to alpha, background-color and scale animators started after this call.
        borderAnimDuration = duration;
    }

    /**
     * Set activation and backrgound color.
     *
     * @param activatedBgColor Activated background color
     * @param defaultBgColor   Default color
     */
    public void setBgColors(int activatedBgColor, int defaultBgColor) {
        // Nothing is invalidated here, so the colors show on the next redraw. A background-color
        // animation already running keeps the endpoints it started with.
        this.activatedBgColor = activatedBgColor;
        this.defaultBgColor = defaultBgColor;
    }

    /**
     * Set activation and animated color.
     *
     * @param activatedLoadingColor Activated loading dot color
     * @param defaultLoadingColor   Default loading dot color
     */
    public void setLoadingColors(int activatedLoadingColor, int defaultLoadingColor) {
        // Connect states draw the dots in the activated color; the disconnect, disconnecting and
        // disconnected states use the default color.
        this.activatedLoadingColor = activatedLoadingColor;
        this.defaultLoadingColor = defaultLoadingColor;
    }

    /**
     * Set activation and background icon.
     *
     * @param activatedIcon Activated icon
     * @param defaultIcon   Default icon
     */
    public void setIcons(int activatedIcon, int defaultIcon) {
        // drawIcon resolves the resource ids on every frame, so a change shows at the next redraw.
        this.activatedIcon = activatedIcon;
        this.defaultIcon = defaultIcon;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has already stored the measured size that is copied below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        LogUtils.logDebug(TAG, "width = " + viewWidth + ", height = " + viewHeight);
        // Example: a 100 x 80 px view gives outerRadius 40, initBallRadius 8 and spinBallRadius
        // 16. The dots' centers then reach 16 px from the center, and a dot grows to at most 12 px
        // radius.
        outerRadius = Math.min(viewWidth, viewHeight) / 2;
        initBallRadius = outerRadius / 5F;
        LogUtils.logDebug(TAG, "mRadiusInitBall = " + initBallRadius);
        spinBallRadius = 2 * initBallRadius;
        LogUtils.logDebug(TAG, "mRadiusSpin = " + spinBallRadius);
    }

    /**
     * Display the connected icon normally.
     */
    public void showConnected() {
        LogUtils.logDebug(TAG, "showConnected");
        // Ending the animators first stops any running sequence before the state is fixed at
        // connected.
        cancelAnimators();
        state = STATE_CONNECTED;
        invalidate();
    }

    /**
     * Displays the disconnected icon normally.
     */
    public void showDisconnected() {
        LogUtils.logDebug(TAG, "showDisconnected");
        cancelAnimators();
        // STATE_INIT draws the default background and icon at full alpha. Both connectFailed and
        // the disconnect sequence end here.
        state = STATE_INIT;
        invalidate();
    }

    /**
     * Displays the icon in the connecting state.
     */
    public void showConnecting() {
        LogUtils.logDebug(TAG, "showConnecting");
        cancelAnimators();
        state = STATE_CONNECTING;
        // The spin starts at once with no fade, and the dots are drawn at full alpha over the
        // default background.
        loopConnecting();
    }

    /**
     * Start connecting.
     */
    public void startConnect() {
        LogUtils.logDebug(TAG, "startConnect");
        cancelAnimators();
        state = STATE_CONNECT_START;
        // Fades the default icon from 255 to 0 while the dots fade in at 255 minus iconAlpha. The
        // end listener then starts the spin loop.
        animateAlpha(255, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showConnecting();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Loop animation.
     */
    private void loopConnecting() {
        LogUtils.logDebug(TAG, "loopConnecting");
        // Repeat count 2 with RESTART gives three passes, which is 6000 ms at the default
        // duration. No listener is attached, so the view stays in STATE_CONNECTING, with the dots
        // at the last angle, until another call.
        startLoop(2, loopAnimDuration, null);
    }

    /**
     * Demonstrates the icon when the connection succeeds.
     */
    public void connectSuccess() {
        LogUtils.logDebug(TAG, "connectSuccess");
        cancelAnimators();
        state = STATE_CONNECT_SUCC;
        // The background blends from the default to the activated color while the activated icon
        // fades in over the fading dots. The alpha animator started next supplies the redraws.
        animateBgColor(defaultBgColor, activatedBgColor);
        animateAlpha(0, 255, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // STATE_CONNECTED draws the fixed activated color instead of animatedBgColor, so
                // the view keeps its final look after the blend.
                showConnected();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Displays failed icon in connection.
     */
    public void connectFailed() {
        LogUtils.logDebug(TAG, "connectFailed");
        cancelAnimators();
        state = STATE_CONNECT_FAILED;
        // Fades the default icon back in over the fading dots with no background change, then
        // returns to STATE_INIT.
        animateAlpha(0, 255, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showDisconnected();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Disconnection Status Icon.
     *
     * @param onFinished disconnect finished runnable
     */
    public void disconnect(Runnable onFinished) {
        LogUtils.logDebug(TAG, "disconnect");
        cancelAnimators();
        state = STATE_DISCONNECT;
        // Mirror of connectSuccess: the activated background and icon give way to dots in the
        // default loading color.
        animateBgColor(activatedBgColor, defaultBgColor);
        animateAlpha(255, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs from the fade's end listener, so the spin starts only after the icon has
                // fully faded out.
                fadeOutDisconnecting(onFinished);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void fadeOutDisconnecting(Runnable onFinished) {
        LogUtils.logDebug(TAG, "showDisConnecting");
        // From here the background is drawn in the fixed default color, the value the color
        // animation ended on.
        state = STATE_DISCONNECTING;
        // Repeat count 0 plays a single 0 to 180 pass, which swaps the two dots once.
        startLoop(0, disconnectAnimDuration, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishDisconnect(onFinished);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void finishDisconnect(Runnable onFinished) {
        LogUtils.logDebug(TAG, "showDisConnecting");
        state = STATE_DISCONNECTED;
        // The default icon fades in as the dots fade out, while the scale animator runs alongside
        // with the same duration.
        animateAlpha(0, 255, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // showDisconnected sets STATE_INIT before the callback runs. If another public
                // call interrupts the sequence, this listener is removed and the callback never
                // runs.
                showDisconnected();
                if (onFinished != null) {
                    onFinished.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animateScale(0.8f, 1.0f);
    }

    private void animateScale(float initialScale, float max) {
        scaleAnimator = ValueAnimator.ofFloat(initialScale, max);
        scaleAnimator.addUpdateListener(animation -> onScaleUpdate(animation));
        scaleAnimator.setDuration(borderAnimDuration);
        scaleAnimator.start();
    }

    private void onScaleUpdate(ValueAnimator animation) {
        iconScale = (float) animation.getAnimatedValue();
        LogUtils.logDebug(TAG, "iconScaleAnim-mIconScale = " + iconScale);
        invalidate();
    }

    private void animateAlpha(int initialAlpha, int max, Animator.AnimatorListener listener) {
        LogUtils.logDebug(TAG, "iconAlphaAnim:" + initialAlpha + "->" + max);
        // Each call replaces the field with a new animator, and cancelAnimators reaches only the
        // animator the field holds.
        alphaAnimator = ValueAnimator.ofInt(initialAlpha, max);
        alphaAnimator.addUpdateListener(animation -> onAlphaUpdate(animation));
        // With a null listener the fade runs with no follow-up step.
        if (listener != null) {
            alphaAnimator.addListener(listener);
        }
        alphaAnimator.setDuration(borderAnimDuration);
        alphaAnimator.start();
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        iconAlpha = (int) animation.getAnimatedValue();
        LogUtils.logDebug(TAG, "connectSuccAnim-mIconAlpha = " + iconAlpha);
        invalidate();
    }

    private void animateBgColor(int value, int max) {
        LogUtils.logDebug(TAG, "bgColorAnim");
        // ofArgb blends each channel of the two ARGB colors separately.
        bgColorAnimator = ValueAnimator.ofArgb(value, max);
        bgColorAnimator.addUpdateListener(animation -> onBgColorUpdate(animation));
        bgColorAnimator.setDuration(borderAnimDuration);
        bgColorAnimator.start();
    }

    private void onBgColorUpdate(ValueAnimator animation) {
        // Nothing is invalidated here. Redraws come from the alpha animator that each caller
        // starts alongside with the same duration.
        animatedBgColor = (int) animation.getAnimatedValue();
        LogUtils.logDebug(TAG, "connectSuccAnim-mBgColor = " + animatedBgColor);
    }

    private void startLoop(int repeats, long duration, Animator.AnimatorListener listener) {
        LogUtils.logDebug(TAG, "loopAnim");
        // A loop still running loses its update listeners before it is cancelled, so angularSpin
        // keeps its current value instead of jumping.
        cancelLoop();
        // Half a turn: at 180 degrees the dots have swapped places. Both dots have the same size
        // and alpha at 0 and at 180, so the restart at 0 shows no jump.
        loopAnimator = ValueAnimator.ofInt(0, 180);
        loopAnimator.addUpdateListener(animation -> onLoopUpdate(animation));
        loopAnimator.setDuration(duration);
        loopAnimator.setRepeatCount(repeats);
        loopAnimator.setRepeatMode(ValueAnimator.RESTART);
        if (listener != null) {
            loopAnimator.addListener(listener);
        }
        loopAnimator.start();
    }

    private void onLoopUpdate(ValueAnimator animation) {
        angularSpin = (int) animation.getAnimatedValue();
        LogUtils.logDebug(TAG, "loopAnim-mAngularSpin = " + angularSpin);
        invalidate();
    }

    private void cancelLoop() {
        if (loopAnimator != null && loopAnimator.isRunning()) {
            loopAnimator.removeAllUpdateListeners();
            loopAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each state maps to one draw routine; a value outside the constants draws nothing.
        switch (state) {
            case STATE_INIT:
                drawDisconnected(canvas);
                break;
            case STATE_CONNECT_START:
                drawConnectStart(canvas);
                break;
            case STATE_CONNECTING:
                drawConnecting(canvas);
                break;
            case STATE_CONNECT_SUCC:
                drawConnected(canvas);
                break;
            case STATE_CONNECT_FAILED:
                drawConnectFailed(canvas);
                break;
            case STATE_CONNECTED:
                drawConnectedIdle(canvas);
                break;
            case STATE_DISCONNECT:
                drawDisconnect(canvas);
                break;
            case STATE_DISCONNECTING:
                drawDisconnectSpin(canvas);
                break;
            case STATE_DISCONNECTED:
                drawDisconnectFade(canvas);
                break;
            default:
                break;
        }
    }

    private void drawDisconnected(Canvas canvas) {
        drawBgCircle(canvas, defaultBgColor);
        drawIcon(canvas, defaultIcon, 255);
    }

    private void drawConnectStart(Canvas canvas) {
        drawBgCircle(canvas, defaultBgColor);
        drawIcon(canvas, defaultIcon, iconAlpha);
        // The dots fade in exactly as the icon fades out. At iconAlpha 100 the dots draw at 155.
        drawSpinBalls(canvas, activatedLoadingColor, 255 - iconAlpha);
    }

    private void drawConnecting(Canvas canvas) {
        drawBgCircle(canvas, defaultBgColor);
        drawSpinBalls(canvas, activatedLoadingColor, 255);
    }

    private void drawConnected(Canvas canvas) {
        // animatedBgColor holds the running background blend while STATE_CONNECT_SUCC lasts.
        drawBgCircle(canvas, animatedBgColor);
        drawIcon(canvas, activatedIcon, iconAlpha);
        drawSpinBalls(canvas, activatedLoadingColor, 255 - iconAlpha);
    }

    private void drawConnectFailed(Canvas canvas) {
        drawBgCircle(canvas, defaultBgColor);
        drawIcon(canvas, defaultIcon, iconAlpha);
        drawSpinBalls(canvas, activatedLoadingColor, 255 - iconAlpha);
    }

    private void drawConnectedIdle(Canvas canvas) {
        drawBgCircle(canvas, activatedBgColor);
        drawIcon(canvas, activatedIcon, 255);
    }

    private void drawDisconnect(Canvas canvas) {
        drawBgCircle(canvas, animatedBgColor);
        drawIcon(canvas, activatedIcon, iconAlpha);
        drawSpinBalls(canvas, defaultLoadingColor, 255 - iconAlpha);
    }

    private void drawDisconnectSpin(Canvas canvas) {
        drawBgCircle(canvas, defaultBgColor);
        drawSpinBalls(canvas, defaultLoadingColor, 255);
    }

    private void drawDisconnectFade(Canvas canvas) {
        drawBgCircle(canvas, defaultBgColor);
        drawIcon(canvas, defaultIcon, iconAlpha);
        drawSpinBalls(canvas, defaultLoadingColor, 255 - iconAlpha);
    }

    private void drawBgCircle(Canvas canvas, int colorBg) {
        fillPaint.setAlpha(255);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorBg);
        // The disc is centered with radius outerRadius, so in a non-square view it spans the
        // shorter side.
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, outerRadius, paint);
    }

    private void drawIcon(Canvas canvas, int vectorId, int alpha) {
        Drawable vectorDrawable = getContext().getDrawable(vectorId);
        // A null drawable skips only the icon; the disc and the dots still draw.
        if (vectorDrawable == null) {
            LogUtils.logInfo(TAG, "drawIcon: vectorDrawable is null");
            return;
        }
        // The drawable is loaded and drawn into an iconWidth by iconHeight bitmap on every frame.
        // The bitmap is then drawn with fillPaint so its alpha applies to the icon as a whole.
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, iconWidth, iconHeight);
        vectorDrawable.draw(canvas1);
        fillPaint.setAlpha(alpha);
        // The offsets center the icon; a 72 px icon in a 100 px wide view starts at x = 14.
        canvas.drawBitmap(bitmap, (viewWidth - iconWidth) / 2F, (viewHeight - iconHeight) / 2F, fillPaint);
    }

    private void drawSpinBalls(Canvas canvas, int color, int alpha) {
        double angle = Math.toRadians(angularSpin);
        float cosValue = (float) Math.cos(angle);
        float sinValue = (float) Math.sin(angle);
        float x1 = viewWidth / 2F - spinBallRadius * cosValue;
        float y1 = spinBallRadius * sinValue * spinOffsetRatio + viewHeight / 2F;
        // The angle stays in 0 to 180, so sin is never negative and dot 1 is always the larger,
        // front one. Example with spinBallRadius 16 and initBallRadius 8 at 30 degrees: dot 1 is
        // 13.86 px left of center, 0.4 px below it, with radius 10. Dot 2 mirrors it with radius
        // 6.
        float radius1 = initBallRadius * (1 + sinValue / 2);
        firstBallPaint.setColor(color);
        // Multiplies before dividing by 255 to keep integer precision. At 30 degrees and full
        // alpha, dot 1 gets 230 and dot 2 gets 180.
        firstBallPaint.setAlpha(((255 - alphaDelta) + (int) (sinValue * alphaDelta)) * alpha / 255);
        canvas.drawCircle(x1, y1, radius1, firstBallPaint);
        float x2 = viewWidth / 2F + spinBallRadius * cosValue;
        float y2 = viewHeight / 2F - spinBallRadius * sinValue * spinOffsetRatio;
        float radius2 = initBallRadius * (1 - sinValue / 2);
        secondBallPaint.setColor(color);
        secondBallPaint.setAlpha(((255 - alphaDelta) - (int) (sinValue * alphaDelta)) * alpha / 255);
        canvas.drawCircle(x2, y2, radius2, secondBallPaint);
    }
}
