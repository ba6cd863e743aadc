/*
 * Describes one step of a circle animation: a scale pair and an alpha pair, where -1 in a pair
 * marks it as unused, plus a duration in milliseconds and a reference to the following step. Steps
 * are chained with link(), and a chain may loop back on itself, so CircleAnimation can keep
 * following getNext() for as long as the animation runs.
 */
package com.huawei.productfeature.hearing.base.widget.progress;

import com.huawei.accessory.utils.LogUtils;

public class AnimationBean {
    private AnimationBean next;
    private float scaleFrom = -1f;
    private float scaleTo = -1f;

    private float alphaFrom = -1f;
    private float alphaTo = -1f;

    private long duration;
    private boolean hasScale = false;
    private boolean hasAlpha = false;
    private boolean linked = false;

    public AnimationBean(float scaleFrom, float scaleTo, float alphaFrom, float alphaTo, long duration) {
        this.scaleFrom = scaleFrom;
        this.scaleTo = scaleTo;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.duration = duration;
        // When both pairs are given, only hasScale is set. CircleAnimation reads the raw values
        // rather than these flags, so a step with both pairs still animates both.
        if (scaleFrom != -1 && scaleTo != -1) {
            hasScale = true;
        } else if (alphaFrom != -1 && alphaTo != -1) {
            hasAlpha = true;
        } else {
            LogUtils.logInfo("AnimationBean", " both action and color");
        }
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean hasScale() {
        return hasScale;
    }

    public float getScaleFrom() {
        return scaleFrom;
    }

    public float getScaleTo() {
        return scaleTo;
    }

    public float getAlphaFrom() {
        return alphaFrom;
    }

    public float getAlphaTo() {
        return alphaTo;
    }

    public long getDuration() {
        return duration;
    }

    public AnimationBean getNext() {
        return next;
    }

    /**
     * Marks the target as linked and makes it this step's successor; linking back to an earlier
     * step, as ProgressBarLayout does, makes the chain endless.
     */
    public void link(AnimationBean animationBean) {
        animationBean.linked = true;
        next = animationBean;
    }
}
