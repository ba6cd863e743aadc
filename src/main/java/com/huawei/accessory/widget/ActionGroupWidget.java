package com.huawei.accessory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The grid of action buttons on a detail page (the pages lay it out with a ConstraintSet). Its
 * connect state is passed on to every ConnectStateView in it.
 */
public class ActionGroupWidget extends ConstraintLayout implements ConnectStateView {
    public ActionGroupWidget(Context context) {
        super(context);
    }

    public ActionGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionGroupWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setConnectState(boolean connected) {
        passConnectState(this, connected);
    }

    /**
     * Gives the state to each ConnectStateView below the group, not looking inside those.
     */
    static void passConnectState(ViewGroup group, boolean connected) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ConnectStateView) {
                ((ConnectStateView) child).setConnectState(connected);
            } else if (child instanceof ViewGroup) {
                passConnectState((ViewGroup) child, connected);
            }
        }
    }
}
