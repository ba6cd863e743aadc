package com.huawei.uikit.hwadvancedcardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

/**
 * Stand-in for the Huawei UI kit card (com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView):
 * a CardView that shrinks a little while pressed, unless that click animation is turned off. The
 * phone tree's HwAdvancedCardView extends it.
 */
public class HwAdvancedCardView extends CardView {
    private static final long PRESS_DURATION = 100L;

    private boolean clickAnimationEnable = true;

    private int clickAnimationType = 0;

    public HwAdvancedCardView(Context context) {
        super(context);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickAnimationEnable(boolean enable) {
        clickAnimationEnable = enable;
        if (!enable) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    /**
     * @param type 0: the card shrinks slightly when pressed; 1: it shrinks more (large cards)
     */
    public void setClickAnimationType(int type) {
        clickAnimationType = type;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (clickAnimationEnable && isClickable()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                float scale = clickAnimationType == 1 ? 0.95f : 0.98f;
                animate().scaleX(scale).scaleY(scale).setDuration(PRESS_DURATION).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION).start();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
