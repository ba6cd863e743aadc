/*
 * Plays a gesture tip animation: a frame-by-frame hand drawn as the hand view's background, plus
 * up to four circles that fade and scale around it. The gesture comes from the
 * accessory_ripple_view_type attribute, which is read once in the constructor; 0 selects the
 * double-click sequence and 1 selects the press sequence. The hand frames are built during
 * construction. startAnimation calls the matching play method, which builds each circle's animator
 * set on first use, keeps it in a field and restarts it from the beginning on later calls.
 * releaseResources stops the hand frames, recycles their bitmaps and drops them, so the next play
 * builds them again.
 */
package com.huawei.accessory.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ResourceBitmapUtils;
import com.huawei.accessory.utils.TypeUtils;

/**
 * RippleView shows an animated hand gesture tip with ripple circles.
 */
public class RippleView extends FrameLayout {
    private static final String TAG = "RippleView";
    /**
     * Values of the type attribute; they choose both the play method and the set of hand frames.
     */
    private static final int DOUBLE_CLICK = 0;
    private static final int PRESS = 1;
    /**
     * -1 until the attribute is read. With any value other than 0 or 1, startAnimation only logs
     * an error and the hand sequence is built with no frames.
     */
    private int type = -1;
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;
    private ImageView handView;
    /**
     * Animator sets cached per circle slot. firstAnimator and secondAnimator are built by
     * different methods for the two gestures, so each holds whatever its first builder on this
     * view created.
     */
    private AnimatorSet firstAnimator;
    private AnimatorSet secondAnimator;
    private AnimatorSet thirdAnimator;
    private AnimatorSet fourthAnimator;

    /**
     * One-shot hand frame sequence; built by getAnimationDrawable and cleared by releaseResources.
     */
    private AnimationDrawable frameAnimation;

    /**
     * Easing for alpha and for scale; below API 21 both use the same accelerate-decelerate
     * interpolator.
     */
    private TimeInterpolator fadeInterpolator;
    private TimeInterpolator scaleInterpolator;

    private ImageView tipsBackground;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.accessory_ripple_view, this);
        // Attributes are walked by index, so only attributes that are actually set are read; an
        // absent type stays -1.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.accessory_RippleView, 0, 0);

        int attributes = array.getIndexCount();
        for (int i = 0; i < attributes; i++) {
            int attrRes = array.getIndex(i);
            if (attrRes == R.styleable.accessory_RippleView_accessory_ripple_view_type) {
                this.type = array.getInt(attrRes, -1);
            }
        }
        array.recycle();
        // initInterpolators must run after the type is read, because it builds the hand frames and
        // those depend on the type.
        bindViews();
        initInterpolators();
    }

    public void bindViews() {
        circle1 = (ImageView) findViewById(R.id.iv_circle_1);
        circle2 = (ImageView) findViewById(R.id.iv_circle_2);
        circle3 = (ImageView) findViewById(R.id.iv_circle_3);
        circle4 = (ImageView) findViewById(R.id.iv_circle_4);

        handView = (ImageView) findViewById(R.id.iv_tips_hand);

        tipsBackground = (ImageView) findViewById(R.id.iv_tips_background);
    }

    /**
     * Picks the tip's background image from the product id; a null or empty id leaves the current
     * image. Otherwise the image is cleared and then set from one of three resources, the last
     * being used for any id not matched before it.
     */
    public void setProdId(String prodId) {
        if (TextUtils.isEmpty(prodId)) {
            return;
        }
        tipsBackground.setImageDrawable(null);

        if ("004O".equals(prodId)) {
            tipsBackground.setImageResource(R.mipmap.icon_shark_tips);
        } else if (TypeUtils.isZa02OrUndefined(prodId)) {
            tipsBackground.setImageResource(R.mipmap.icon_freebuds3i_tips);
        } else {
            tipsBackground.setImageResource(R.mipmap.icon_walrus_tips);
        }
    }

    private void initInterpolators() {
        // PathInterpolator needs API 21; its arguments are the two cubic Bezier control points
        // (x1, y1, x2, y2).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.fadeInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
            this.scaleInterpolator = new PathInterpolator(0.2f, 0f, 0.2f, 1f);
        } else {
            this.fadeInterpolator = new AccelerateDecelerateInterpolator();
            this.scaleInterpolator = fadeInterpolator;
        }
        // Builds the hand frames during construction, so the first play finds them ready.
        getAnimationDrawable();
    }

    public void startAnimation() {
        switch (this.type) {
            case DOUBLE_CLICK:
                playTypeZero();
                break;
            case PRESS:
                playTypeOne();
                break;
            default:
                LogUtils.logError(TAG, " not support the type:" + type);
                break;
        }

    }

    /**
     * Double-click tip: circle 1 ripples twice while the hand frames run. The second ripple starts
     * growing at 1700 ms, just as the first one ends (1266 + 434).
     */
    public void playTypeZero() {
        playHandTip();
        playCircle1Ripple();
        playCircle1Repeat();
    }

    /**
     * Press tip: circle 1 shrinks in from 2x at 1000 ms and then expands, circles 2 and 3 ripple
     * outward from 1916 and 2333 ms, and circle 4 fades in at 2333 ms and out at 3083 ms.
     */
    public void playTypeOne() {
        playHandTip();

        playCircle1Pulse();
        playCircle2Ripple();
        playCircle3Ripple();
        playCircle4Fade();
    }

    /**
     * Built once: circle 1 fades in over 66 ms from 1200 ms, then from 1266 ms grows to 3x while
     * fading out over 434 ms. A running set is cancelled first so each call replays the sequence
     * from time zero.
     */
    private void playCircle1Ripple() {
        if (firstAnimator == null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circle1, "alpha", 0.f, 1f);
            fadeIn.setInterpolator(fadeInterpolator);
            fadeIn.setDuration(66);
            fadeIn.setStartDelay(1200);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle1, "scaleX", 1.f, 3.f);
            scaleX.setInterpolator(scaleInterpolator);
            scaleX.setDuration(434);
            scaleX.setStartDelay(1266);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle1, "scaleY", 1f, 3f);
            scaleY.setInterpolator(scaleInterpolator);
            scaleY.setDuration(434);
            scaleY.setStartDelay(1266);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circle1, "alpha", 1f, 0f);
            fadeOut.setInterpolator(fadeInterpolator);
            fadeOut.setDuration(434);
            fadeOut.setStartDelay(1266);

            firstAnimator = new AnimatorSet();
            firstAnimator.playTogether(fadeIn, scaleX, scaleY, fadeOut);
        }
        if (firstAnimator.isRunning()) {
            firstAnimator.cancel();
        }
        firstAnimator.start();

    }

    /**
     * Same shape as the first ripple, delayed so its fade-in (1634 to 1700 ms) overlaps the end of
     * the first ripple and the second growth starts at 1700 ms.
     */
    private void playCircle1Repeat() {
        if (secondAnimator == null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circle1, "alpha", 0.f, 1f);
            fadeIn.setInterpolator(fadeInterpolator);
            fadeIn.setDuration(66);
            fadeIn.setStartDelay(1634);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle1, "scaleX", 1.f, 3.f);
            scaleX.setInterpolator(scaleInterpolator);
            scaleX.setDuration(433);
            scaleX.setStartDelay(1700);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle1, "scaleY", 1f, 3f);
            scaleY.setInterpolator(scaleInterpolator);
            scaleY.setDuration(433);
            scaleY.setStartDelay(1700);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circle1, "alpha", 1f, 0f);
            fadeOut.setInterpolator(fadeInterpolator);
            fadeOut.setDuration(433);
            fadeOut.setStartDelay(1700);

            secondAnimator = new AnimatorSet();
            secondAnimator.playTogether(fadeIn, scaleX, scaleY, fadeOut);
        }
        if (secondAnimator.isRunning()) {
            secondAnimator.cancel();
        }
        secondAnimator.start();
    }

    /**
     * Sets the hand frames as the view background and replays them. The sequence is one-shot, so
     * it is stopped and started again to play from the first frame. getAnimationDrawable also sets
     * the frameAnimation field read below, including after releaseResources has cleared it.
     */
    private void playHandTip() {
        // The hand frame animation is shown as the background of the hand view
        handView.setBackground(getAnimationDrawable());
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        frameAnimation.start();
    }

    /**
     * Circle 1 for press: from 1000 ms it shrinks from 2x to 1x while fading in over 500 ms, then
     * from 1500 ms grows to 3x and fades out over 833 ms, ending at 2333 ms, when circle 3 starts
     * growing.
     */
    private void playCircle1Pulse() {
        if (firstAnimator == null) {
            ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(circle1, "scaleX", 2.f, 1.f);
            scaleXIn.setInterpolator(scaleInterpolator);
            scaleXIn.setDuration(500);
            scaleXIn.setStartDelay(1000);

            ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(circle1, "scaleY", 2.f, 1.f);
            scaleYIn.setInterpolator(scaleInterpolator);
            scaleYIn.setDuration(500);
            scaleYIn.setStartDelay(1000);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circle1, "alpha", 0.f, 1f);
            fadeIn.setInterpolator(fadeInterpolator);
            fadeIn.setDuration(500);
            fadeIn.setStartDelay(1000);

            ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(circle1, "scaleX", 1.f, 3.f);
            scaleXOut.setInterpolator(scaleInterpolator);
            scaleXOut.setDuration(833);
            scaleXOut.setStartDelay(1500);

            ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(circle1, "scaleY", 1f, 3f);
            scaleYOut.setInterpolator(scaleInterpolator);
            scaleYOut.setDuration(833);
            scaleYOut.setStartDelay(1500);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circle1, "alpha", 1f, 0f);
            fadeOut.setInterpolator(fadeInterpolator);
            fadeOut.setDuration(833);
            fadeOut.setStartDelay(1500);

            firstAnimator = new AnimatorSet();
            firstAnimator.playTogether(scaleXIn, scaleYIn, fadeIn, scaleXOut, scaleYOut, fadeOut);
        }
        if (firstAnimator.isRunning()) {
            firstAnimator.cancel();
        }
        firstAnimator.start();
    }

    /**
     * Circle 2 fades in from 1500 to 1916 ms, then grows to 3x and fades out over 1167 ms, ending
     * at 3083 ms, when circle 4 starts fading out.
     */
    private void playCircle2Ripple() {
        if (secondAnimator == null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circle2, "alpha", 0.f, 1f);
            fadeIn.setInterpolator(fadeInterpolator);
            fadeIn.setDuration(416);
            fadeIn.setStartDelay(1500);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle2, "scaleX", 1.f, 3.f);
            scaleX.setInterpolator(scaleInterpolator);
            scaleX.setDuration(1167);
            scaleX.setStartDelay(1916);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle2, "scaleY", 1f, 3f);
            scaleY.setInterpolator(scaleInterpolator);
            scaleY.setDuration(1167);
            scaleY.setStartDelay(1916);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circle2, "alpha", 1f, 0f);
            fadeOut.setInterpolator(fadeInterpolator);
            fadeOut.setDuration(1167);
            fadeOut.setStartDelay(1916);

            secondAnimator = new AnimatorSet();
            secondAnimator.playTogether(fadeIn, scaleX, scaleY, fadeOut);
        }
        if (secondAnimator.isRunning()) {
            secondAnimator.cancel();
        }
        secondAnimator.start();
    }

    /**
     * Circle 3 fades in from 1916 to 2333 ms, then grows to 3x over 1667 ms, but its fade-out
     * takes only 538 ms, so it is invisible after 2871 ms while it is still growing.
     */
    private void playCircle3Ripple() {
        if (thirdAnimator == null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circle3, "alpha", 0.f, 1f);
            fadeIn.setInterpolator(fadeInterpolator);
            fadeIn.setDuration(417);
            fadeIn.setStartDelay(1916);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle3, "scaleX", 1.f, 3.f);
            scaleX.setInterpolator(scaleInterpolator);
            scaleX.setDuration(1667);
            scaleX.setStartDelay(2333);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle3, "scaleY", 1f, 3f);
            scaleY.setInterpolator(scaleInterpolator);
            scaleY.setDuration(1667);
            scaleY.setStartDelay(2333);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circle3, "alpha", 1f, 0f);
            fadeOut.setInterpolator(fadeInterpolator);
            fadeOut.setDuration(538);
            fadeOut.setStartDelay(2333);

            thirdAnimator = new AnimatorSet();
            thirdAnimator.playTogether(fadeIn, scaleX, scaleY, fadeOut);
        }
        if (thirdAnimator.isRunning()) {
            thirdAnimator.cancel();
        }
        thirdAnimator.start();
    }

    /**
     * Circle 4 changes only alpha: it fades in from 2333 to 2749 ms, stays fully opaque, then
     * fades out from 3083 to 3517 ms.
     */
    private void playCircle4Fade() {
        if (fourthAnimator == null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(circle4, "alpha", 0.f, 1f);
            fadeIn.setInterpolator(fadeInterpolator);
            fadeIn.setDuration(416);
            fadeIn.setStartDelay(2333);

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(circle4, "alpha", 1f, 0f);
            fadeOut.setInterpolator(fadeInterpolator);
            fadeOut.setDuration(434);
            fadeOut.setStartDelay(3083);

            fourthAnimator = new AnimatorSet();
            fourthAnimator.playTogether(fadeIn, fadeOut);
        }
        if (fourthAnimator.isRunning()) {
            fourthAnimator.cancel();
        }
        fourthAnimator.start();
    }

    /**
     * Builds the hand sequence on the first call and returns the cached one afterwards;
     * synchronized so two threads cannot both build it. Each gesture starts and ends on the
     * hands_zero frame, with short frames looked up by name and longer held frames between them.
     * Double click totals 950 + 6×43 + 232 + 6×43 + 232 + 6×37 + 50 = 2202 ms.
     */
    private synchronized AnimationDrawable getAnimationDrawable() {
        if (this.frameAnimation == null) {
            int frameDuration = 0;
            this.frameAnimation = new AnimationDrawable();
            this.frameAnimation.setOneShot(true);

            int resId = 0;

            switch (this.type) {
                case DOUBLE_CLICK:
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_zero, 1), 950);
                    for (int i = 24; i <= 29; i++) {
                        frameDuration = 43;
                        // Names are built from a prefix and the loop number, e.g. i = 24 gives
                        // hands_double_click_00024, and looked up in the named package, not taken
                        // from the context.
                        resId = getResources().getIdentifier("hands_double_click_000" + i, "mipmap", "com.huawei.smartaudioplugin");
                        this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), resId, 1), frameDuration);
                    }
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_double_click_00030, 1), 232);
                    for (int i = 35; i <= 40; i++) {
                        frameDuration = 43;
                        resId = getResources().getIdentifier("hands_double_click_000" + i, "mipmap", "com.huawei.smartaudioplugin");
                        this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), resId, 1), frameDuration);
                    }
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_double_click_00041, 1), 232);
                    for (int i = 45; i <= 50; i++) {
                        frameDuration = 37;
                        resId = getResources().getIdentifier("hands_double_click_000" + i, "mipmap", "com.huawei.smartaudioplugin");
                        this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), resId, 1), frameDuration);
                    }
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_zero, 1), 50);
                    break;
                case PRESS:
                    // Press totals 1000 + 7×45 + 1768 + 5×45 + 50 = 3358 ms. The held frame ends
                    // at 3083 ms, when circle 4 starts fading out.
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_zero, 1), 1000);
                    for (int i = 25; i <= 31; i++) {
                        frameDuration = 45;
                        resId = getResources().getIdentifier("hands_press_000" + i, "mipmap", "com.huawei.smartaudioplugin");
                        this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), resId, 1), frameDuration);
                    }
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_press_00032, 1), 1768);
                    for (int i = 74; i <= 78; i++) {
                        frameDuration = 45;
                        resId = getResources().getIdentifier("hands_press_000" + i, "mipmap", "com.huawei.smartaudioplugin");
                        this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), resId, 1), frameDuration);
                    }
                    this.frameAnimation.addFrame(ResourceBitmapUtils.createBitmapDrawable(getResources(), R.mipmap.hands_zero, 1), 50);
                    break;
                default:
                    LogUtils.logError(TAG, " not support the type:" + type);
                    break;
            }
        }
        return frameAnimation;
    }

    /**
     * Stops the hand sequence, recycles each frame bitmap that is not already recycled and
     * detaches the callbacks. It then logs the total bytes recycled and drops the drawable, so
     * getAnimationDrawable rebuilds it on the next play. The hand view's background is cleared so
     * it stops referencing the recycled frames. The circle animator sets are kept.
     */
    public void releaseResources() {
        if (frameAnimation != null) {
            frameAnimation.stop();
            Drawable frame;
            int totalSize = 0;
            for (int i = 0; i < frameAnimation.getNumberOfFrames(); ++i) {
                frame = frameAnimation.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                    // Bitmaps that are already recycled are skipped, so none is counted or
                    // recycled twice.
                    if (!bitmap.isRecycled()) {
                        totalSize += bitmap.getByteCount();
                        bitmap.recycle();
                    }
                }
                if (frame != null) {
                    frame.setCallback(null);
                }
                frameAnimation.setCallback(null);
            }
            LogUtils.logDebug(TAG, "类型: " + type + " 消耗: " + totalSize);
            frameAnimation = null;
        }
        if (handView != null) {
            handView.setBackground(null);
        }
    }
}
