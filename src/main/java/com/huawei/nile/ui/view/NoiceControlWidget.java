/*
 * Inflates an icon and label layout into this ConstraintLayout, reads the icons, text and starting
 * selected flag from the nile_voice_control attributes, and shows the matching look. showSelected
 * and showNotSelected swap the icon and label color but leave the stored selected flag as it is.
 * setConnectState dims and disables the view while disconnected, and on reconnect it shows the
 * look for that stored flag again.
 */
package com.huawei.nile.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.widget.ConnectStateAware;
import com.huawei.nile.R;

/**
 * Icon and text item that shows a selected or not selected state.
 */
public class NoiceControlWidget extends ConstraintLayout implements ConnectStateAware {
    private ImageView icon;
    private TextView label;
    private boolean selected = false;
    private Drawable selectIcon = null;
    private Drawable notSelectIcon = null;

    /**
     * this is Constructors
     *
     * @param context Indicates the Device Context.
     * @param attrs Indicates the Attribute Set.
     */
    public NoiceControlWidget(Context context, AttributeSet attrs) {
        // inflateLayout must run first, because applyAttributes writes to icon and label.
        super(context, attrs);
        inflateLayout(context);
        applyAttributes(context, attrs);
    }

    /**
     * this is Constructors
     *
     * @param context Indicates the Device Context.
     * @param attrs Indicates the Attribute Set.
     * @param defStyleAttr Indicates the defStyleAttr.
     */

    public NoiceControlWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        String text = "";

        // getIndexCount covers only attributes that are set, so unset ones keep the defaults: no
        // icons, not selected, empty text.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.nile_voice_control, 0, 0);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.nile_voice_control_nile_select_icon) {
                selectIcon = a.getDrawable(attr);
            }
            if (attr == R.styleable.nile_voice_control_nile_notselect_icon) {
                notSelectIcon = a.getDrawable(attr);
            }
            if (attr == R.styleable.nile_voice_control_nile_select_state) {
                selected = a.getBoolean(attr, false);
            }
            if (attr == R.styleable.nile_voice_control_nile_text) {
                text = a.getString(attr);
            }
        }
        a.recycle();

        if (selected) {
            showSelected();
        } else {
            showNotSelected();
        }

        label.setText(text);
    }

    /**
     * this is method to show Select
     *
     */
    public void showSelected() {
        // With no select icon the icon keeps the drawable it already shows, and only the label
        // color changes.
        if (selectIcon != null) {
            icon.setImageDrawable(selectIcon);
        }

        label.setTextColor(getResources().getColor(R.color.smarthome_functional_blue));
    }

    /**
     * this is method to show Not Select
     *
     */
    public void showNotSelected() {
        if (notSelectIcon != null) {
            icon.setImageDrawable(notSelectIcon);
        }

        label.setTextColor(getResources().getColor(R.color.emui_color_text_secondary));
    }

    private void inflateLayout(Context context) {
        View viewDetail = LayoutInflater.from(context).inflate(R.layout.nile_view_noice_control, this);
        icon = (ImageView) viewDetail.findViewById(R.id.iv_icon);
        label = (TextView) viewDetail.findViewById(R.id.tv_text);
    }

    @Override
    public void setConnectState(boolean isConnected) {
        // 38% opacity marks the disconnected state.
        setAlpha(isConnected ? 1f : 0.38f);

        if (isConnected) {
            // Uses the flag read from the attributes, since the show methods never update it.
            if (selected) {
                showSelected();
            } else {
                showNotSelected();
            }

            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
