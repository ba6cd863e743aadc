/*
 * Lays out concentric animated circles with a progress text in the middle and changes which
 * circles show as progress grows. Construction inflates the layout, colors the circles and
 * registers a global-layout listener. getMinHeight then posts a size calculation; once it yields a
 * positive size, applyColumnSize sizes every child, starts the looping animations and resizes the
 * container. Callers push progress into the text view and then call updateAnimations to toggle
 * circles and colors; cancelAnimations stops the loops.
 */
package com.huawei.productfeature.hearing.base.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProgressBarLayout extends RelativeLayout {
    private static final String logTag = "ProgressBarLayout";
    private CircleAnimation circleAnimation1;
    private CircleAnimation circleAnimation2;
    private CircleAnimation circleAnimation3;
    private CircleAnimation circleAnimation4;
    private CircleAnimation circleAnimation5;
    private CircleAnimation circleAnimation6;
    private CircleAnimation circleAnimation7;
    private CircleAnimation circleAnimationBase;

    private RelativeLayout circleContainer;

    private ProgressBarTextView progressText;

    private boolean frequencySet;

    /**
     * Holds only the seven animated circles; the base circle is left out, so color changes and
     * cancellation never touch it.
     */
    private List<CircleAnimation> circleAnimations = new ArrayList<>();
    /**
     * Side in pixels that all sizes scale from; it stays 0 until applyColumnSize computes a
     * positive value.
     */
    private int layoutSize;
    private boolean needsMinHeight;

    /**
     * Once sizing has succeeded, the listener removes itself. Until then, a failed attempt that
     * set needsMinHeight makes each later layout pass retry.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (layoutSize > 0) {
                circleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else if(needsMinHeight){
                LogUtils.logDebug(logTag, "onGlobalLayout use getMinHeight");
                getMinHeight();
            }
        }
    };
    public ProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.hearing_base_widget_view_circle_animation, this);
        initViews();
    }

    private void initViews() {
        circleContainer = (RelativeLayout) findViewById(R.id.re_circle_animation);
        progressText = findViewById(R.id.hearing_appraise_progress_text);
        circleAnimation1 = findViewById(R.id.hearing_circle_animation1);
        circleAnimation2 = findViewById(R.id.hearing_circle_animation2);
        circleAnimation3 = findViewById(R.id.hearing_circle_animation3);
        circleAnimation4 = findViewById(R.id.hearing_circle_animation4);
        circleAnimation5 = findViewById(R.id.hearing_circle_animation5);
        circleAnimation6 = findViewById(R.id.hearing_circle_animation6);
        circleAnimation7 = findViewById(R.id.hearing_circle_animation7);
        circleAnimations.add(circleAnimation1);
        circleAnimations.add(circleAnimation2);
        circleAnimations.add(circleAnimation3);
        circleAnimations.add(circleAnimation4);
        circleAnimations.add(circleAnimation5);
        circleAnimations.add(circleAnimation6);
        circleAnimations.add(circleAnimation7);

        circleAnimationBase = findViewById(R.id.hearing_circle_animation);
        circleAnimationBase.setCircleColor(getResources().getColor(R.color.base_re_bg));
        // 默认使用左耳动画颜色，右耳可通过代码设置
        setAnimationColor(getResources().getColor(R.color.hearing_animation_left_color));
        observeLayout();
    }

    /**
     * Each call adds the listener and posts a fresh size calculation.
     */
    public void observeLayout() {
        circleContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        getMinHeight();
    }

    /**
     * The height argument sizes only the text: at 600 px the text box is 240 x 240. The circles
     * read layoutSize, which applyColumnSize sets to the same value.
     */
    private void layoutCircles(int height) {
        progressText.setWidth((int) (height * 0.4));
        progressText.setHeight((int) (height * 0.4));
        progressText.bringToFront();
        // Shows "0" on the first layout only; later layouts keep whatever setFrequency put there.
        if (!frequencySet){
            progressText.setFrequency(new DecimalFormat("0").format(0));
            frequencySet = true;
        }
        // Each circle's side is layoutSize times its factor, for example 600 x 0.4545 = 272 px
        // after truncation.
        setCircleSize(circleAnimation1, 0.4545f);
        setCircleSize(circleAnimation2, 0.3666f);
        setCircleSize(circleAnimation3, 0.3226f);
        setCircleSize(circleAnimation4, 0.4399f);
        setCircleSize(circleAnimation5, 0.4252f);
        setCircleSize(circleAnimation6, 0.4692f);
        setCircleSize(circleAnimation7, 0.4839f);
        // 基础圆尺寸比例
        setCircleSize(circleAnimationBase, 0.4252f);
        // Runs on every successful layout, so each one starts new animation chains.
        startAnimations();
    }

    /**
     * Each chain has an entry part followed by a loop whose steps total 1000 ms, which keeps the
     * circles pulsing in step: left1 and left2 give 700 + 300, left4, left5 and left6 give 150 +
     * 300 + 550, m3, m4 and m5 give 150 + 450 + 400, and man2, man3 and man4 give 300 + 300 + 400.
     */
    private void startAnimations() {
        AnimationBean left1 = new AnimationBean(1f, 0.88f, 1f, 1f, 700L);
        AnimationBean left2 = new AnimationBean(0.88f, 1f, 1f, 1f, 300L);
        left1.link(left2);
        left2.link(left1);
        circleAnimation1.setAnimation(left1);

        AnimationBean left3 = new AnimationBean(1.4f, 1.2f, 0.18f, 0.18f,
            700L);
        AnimationBean left4 = new AnimationBean(1.2f, 1.1f, 0.18f, 0.18f,
            150L);
        AnimationBean left5 = new AnimationBean(1.1f, 1.4f, 0.18f, 0.18f,
            300L);
        AnimationBean left6 = new AnimationBean(1.4f, 1.2f, 0.18f, 0.18f,
            550L);
        left3.link(left4);
        left4.link(left5);
        left5.link(left6);
        left6.link(left4);
        circleAnimation2.setAnimation(left3);

        AnimationBean m1 = new AnimationBean(1.4f, 1.7f, -1f, -1f, 150L);
        AnimationBean m2 = new AnimationBean(1.7f, 1.4f, -1f, -1f, 550L);
        AnimationBean m3 = new AnimationBean(1.4f, 1.3f, -1f, -1f, 150L);
        AnimationBean m4 = new AnimationBean(1.3f, 1.7f, -1f, -1f, 450L);
        AnimationBean m5 = new AnimationBean(1.7f, 1.4f, -1f, -1f, 400L);
        m1.link(m2);
        m2.link(m3);
        m3.link(m4);
        m4.link(m5);
        m5.link(m3);

        AnimationBean man1 = new AnimationBean(-1f, -1f, 0.11f, 0.08f,
            700L);
        AnimationBean man2 = new AnimationBean(-1f, -1f, 0.08f, 0.08f,
            300L);
        AnimationBean man3 = new AnimationBean(-1f, -1f, 0.08f, 0.11f,
            300L);
        AnimationBean man4 = new AnimationBean(-1f, -1f, 0.11f, 0.08f,
            400L);
        man1.link(man2);
        man2.link(man3);
        man3.link(man4);
        man4.link(man2);

        // Circles 3, 5 and 7 run a scale chain and an alpha chain at once, each as its own
        // AnimatorSet. Several views share the same step objects, which works because setAnimation
        // only reads them.
        circleAnimation3.setAnimation(m1);
        circleAnimation3.setAnimation(man1);
        circleAnimation4.setAnimation(left3);
        circleAnimation5.setAnimation(m1);
        circleAnimation5.setAnimation(man1);
        circleAnimation6.setAnimation(left3);
        circleAnimation7.setAnimation(m1);
        circleAnimation7.setAnimation(man1);
        // 默认显示1,2,3
        setCircleVisible(circleAnimation1, true);
        setCircleVisible(circleAnimation2, true);
        setCircleVisible(circleAnimation3, true);

    }

    public float getProgress() {
        return progressText.getProgress();
    }

    /**
     * Only stores the value; circle visibility follows it once updateAnimations is called.
     */
    public void setHearingProgress(float progress) {
        progressText.setHearingProgress(progress);
    }

    public void setFrequency(String frequency){
        progressText.setFrequency(frequency);
    }


    /**
     * Thresholds repeat every 50 points (13/25/38, then 63/75/88), and only the highest matching
     * branch acts, so a call at 70 shows circle 4 and leaves circle 5 as it was. Reaching 50
     * switches to the right-ear color and hides circles 4 to 7, and nothing here switches back to
     * the left color.
     */
    public void updateAnimations() {
        float progress = progressText.getProgress();
        // 根据进度切换各圆的显示
        if (progress >= 88) {
            setCircleVisible(circleAnimation4, false);
            setCircleVisible(circleAnimation5, false);
            setCircleVisible(circleAnimation6, true);
            setCircleVisible(circleAnimation7, true);
        } else if (progress >= 75) {
            setCircleVisible(circleAnimation5, true);
        } else if (progress >= 63) {
            setCircleVisible(circleAnimation4, true);
        } else if (progress >= 50) {
            setAnimationColor(getResources().getColor(R.color.hearing_animation_right_color));
            setCircleVisible(circleAnimation4, false);
            setCircleVisible(circleAnimation5, false);
            setCircleVisible(circleAnimation6, false);
            setCircleVisible(circleAnimation7, false);
        } else if (progress >= 38) {
            setCircleVisible(circleAnimation4, false);
            setCircleVisible(circleAnimation5, false);
            setCircleVisible(circleAnimation6, true);
            setCircleVisible(circleAnimation7, true);
        } else if (progress >= 25) {
            setCircleVisible(circleAnimation5, true);
        } else if (progress >= 13) {
            setCircleVisible(circleAnimation4, true);
        } else {
            LogUtils.logDebug(logTag, "progress=" + progress);
        }
    }

    public void setCircleVisible(CircleAnimation animationView, boolean visible) {
        if (visible) {
            animationView.setVisibility(VISIBLE);
        } else {
            animationView.setVisibility(GONE);
        }
    }

    /**
     * Recolors the seven animated circles; the base circle keeps its own color.
     */
    public void setAnimationColor(int color) {
        if (circleAnimations != null && !circleAnimations.isEmpty()) {
            for (CircleAnimation animationView : circleAnimations) {
                animationView.setCircleColor(color);
            }
        }
    }

    /**
     * Replaces the view's layout params with a centered square; a layoutSize of 0 gives a 0 x 0
     * circle.
     */
    private void setCircleSize(CircleAnimation v, float scale) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams((int) (layoutSize * scale),
                (int) (layoutSize * scale));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Posts the calculation to the container's message queue, so it runs later on the UI thread
     * with the full screen height in pixels.
     */
    private void getMinHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        HwColumnSystem columnSystem = new HwColumnSystem(getContext(), 0);
        circleContainer.post(() -> applyColumnSize(columnSystem, heightPixels));
    }

    /**
     * The side is the smaller of the suggested column width and half the screen height: a width of
     * 1000 and a height of 2400 give min(1000, 1200) = 1000, and the container becomes 1000 x 0.5
     * x 1.7 = 850 px square. A result of 0 or less sets needsMinHeight, so the layout listener
     * retries.
     */
    private void applyColumnSize(HwColumnSystem columnSystem, int height) {
        int reWidth = columnSystem.getSuggestWidth();
        layoutSize = Math.min(reWidth, height / 2);
        LogUtils.logDebug(logTag, "height==" + height + ",  hight=" + layoutSize + ",reWidth=" + reWidth);
        if (layoutSize > 0) {
            layoutCircles(layoutSize);
            float reSetHeight = new BigDecimal(layoutSize).multiply(new BigDecimal(0.5))
                    .multiply(new BigDecimal(1.7f)).floatValue(); // 获取屏幕尺寸的长宽计算，更新外部高度
            LogUtils.logDebug(logTag, "relinerlayout===reSetHeight" + reSetHeight + " , reWidth==" + reWidth);
            DensityUtils2.setLayoutSize(circleContainer, (int) reSetHeight, (int) reSetHeight);
        } else {
            needsMinHeight = true;
        }
    }

    /**
     * Stops the chains on the seven animated circles; the base circle never gets a chain.
     */
    public void cancelAnimations() {
        if (circleAnimations != null && !circleAnimations.isEmpty()) {
            for (CircleAnimation animationView : circleAnimations) {
                animationView.cancelAnimations();
            }
        }
    }
}
