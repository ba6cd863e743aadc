package com.huawei.accessory.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.accessory.R;

/**
 * A label showing the headset's connection. setConnectState shows the text given for that state
 * in the layout (app:labelConnectedText, app:labelDisconnectedText; a state with none keeps the current
 * text) and marks the label activated while connected, for state-dependent colours.
 */
public class ConnectionLabel extends TextView implements ConnectStateView {
    private CharSequence connectedText;

    private CharSequence disconnectedText;

    public ConnectionLabel(Context context) {
        this(context, null);
    }

    public ConnectionLabel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ConnectionLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ConnectionLabel, defStyleAttr, 0);
        connectedText = array.getText(R.styleable.ConnectionLabel_labelConnectedText);
        disconnectedText = array.getText(R.styleable.ConnectionLabel_labelDisconnectedText);
        array.recycle();
    }

    @Override
    public void setConnectState(boolean connected) {
        setActivated(connected);
        CharSequence text = connected ? connectedText : disconnectedText;
        if (text != null) {
            setText(text);
        }
    }
}
