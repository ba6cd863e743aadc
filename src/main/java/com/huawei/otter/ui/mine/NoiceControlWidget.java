/*
 * A labelled icon that shows a selected or unselected look and fades and disables itself while the
 * device is disconnected. Both constructors inflate the layout first and then read the attributes,
 * because the attribute pass writes into the inflated icon and text views. The selected flag comes
 * once from XML. setConnectState re-applies the look from that flag whenever the device connects.
 */
package com.huawei.otter.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.ConnectStateView;
import com.huawei.otter.R;

/**
 * Noice Control Widget
 * <p>
 */
public class NoiceControlWidget extends ConstraintLayout implements ConnectStateView {
    private ImageView iconView;
    private TextView textView;
    /**
     * Set only from the select-state attribute. setSelectedStyle and setUnselectedStyle do not
     * change it, so a reconnect restores the XML choice rather than the last style applied.
     */
    private boolean selected = false;
    /**
     * Stays null when the attribute is missing. The style methods then leave whatever image the
     * layout already shows.
     */
    private Drawable selectedIcon = null;
    private Drawable unselectedIcon = null;

    public NoiceControlWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
        parseAttributes(context, attrs);
    }

    public NoiceControlWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Only attributes actually present in the XML are visited. Unknown indices are logged and
        // skipped. The array is recycled after the loop and must not be read afterwards.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.otter_voice_control, 0, 0);
        final int count = array.getIndexCount();
        // Stays empty when no text attribute is given, so the label shows no text.
        String text = "";
        for (int i = 0; i < count; i++) {
            int attrId = array.getIndex(i);
            if (attrId == R.styleable.otter_voice_control_otter_select_icon) {
                selectedIcon = array.getDrawable(attrId);
            } else if (attrId == R.styleable.otter_voice_control_otter_notselect_icon) {
                unselectedIcon = array.getDrawable(attrId);
            } else if (attrId == R.styleable.otter_voice_control_otter_select_state) {
                selected = array.getBoolean(attrId, false);
            } else if (attrId == R.styleable.otter_voice_control_otter_text) {
                text = array.getString(attrId);
            } else {
                LogUtils.logInfo("NoiceControlWidget", " not support the attr ");
            }
        }
        array.recycle();

        // default value
        if (selected) {
            setSelectedStyle();
        } else {
            setUnselectedStyle();
        }
        textView.setText(text);
    }

    public void setSelectedStyle() {
        if (selectedIcon != null) {
            iconView.setImageDrawable(selectedIcon);
        }
        // Selected text is the functional blue; unselected text uses the secondary text colour.
        textView.setTextColor(getResources().getColor(R.color.smarthome_functional_blue));
    }

    public void setUnselectedStyle() {
        if (unselectedIcon != null) {
            iconView.setImageDrawable(unselectedIcon);
        }
        textView.setTextColor(getResources().getColor(R.color.emui_color_text_secondary));
    }

    private void inflateViews(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.otter_view_noice_control,
                this);
        iconView = convertView.findViewById(R.id.iv_icon);
        textView = convertView.findViewById(R.id.tv_text);
    }

    @Override
    public void setConnectState(boolean isConnected) {
        // When disconnected, the alpha drops to 0.38 and the view is disabled, but the icon and
        // colour are left as they were.
        setAlpha(isConnected ? 1.0f : 0.38f);
        if (isConnected) {
            if (selected) {
                setSelectedStyle();
            } else {
                setUnselectedStyle();
            }
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
