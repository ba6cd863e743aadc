package com.huawei.accessory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of battery widgets (left, right, case) on a detail page. Its connect state is passed on
 * to every ConnectStateView in it.
 */
public class PowerGroupWidget extends LinearLayout implements ConnectStateView {
    public PowerGroupWidget(Context context) {
        super(context);
    }

    public PowerGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerGroupWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setConnectState(boolean connected) {
        ActionGroupWidget.passConnectState(this, connected);
    }
}
