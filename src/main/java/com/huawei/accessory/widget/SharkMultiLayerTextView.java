package com.huawei.accessory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.accessory.R;

/**
 * A tappable row of two text layers: the title (a version) and, below it, a message line that is
 * hidden until asked for.
 */
public class SharkMultiLayerTextView extends LinearLayout {
    private final TextView titleText;

    private final TextView msgText;

    public SharkMultiLayerTextView(Context context) {
        this(context, null);
    }

    public SharkMultiLayerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.shark_multi_layer_text_view, this);
        titleText = findViewById(R.id.shark_title_text);
        msgText = findViewById(R.id.shark_msg_text);
    }

    /**
     * Shows the title text, on one line or wrapped.
     *
     * @param text the title
     * @param singleLine true to keep it on one line
     */
    public void setTitleText(CharSequence text, boolean singleLine) {
        titleText.setSingleLine(singleLine);
        titleText.setText(text);
    }

    public void setMsgVisibility(int visibility) {
        msgText.setVisibility(visibility);
    }
}
