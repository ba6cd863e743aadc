package com.huawei.commonutils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * One device of a device strip: the animated device icon (DeviceIconView) over the device name,
 * with a small mark under the name while the device is busy (in a call or playing audio). The
 * connection-state methods run the icon's matching animation.
 */
public class DeviceIconLayout extends LinearLayout {
    private static final int ICON_SIZE_DP = 48;

    private static final int BUSY_MARK_DP = 6;

    private final DeviceIconView iconView;

    private final TextView nameView;

    private final View busyMark;

    public DeviceIconLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int iconSize = dpToPx(ICON_SIZE_DP);
        iconView = new DeviceIconView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setMaxLines(2);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int markSize = dpToPx(BUSY_MARK_DP);
        busyMark = new View(context);
        busyMark.setBackgroundColor(0xFF256FFF);
        busyMark.setVisibility(GONE);
        addView(busyMark, new LayoutParams(markSize, markSize));
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Sets the width of this item; a width of 0 or less keeps the current one.
     *
     * @param width width in pixels
     */
    public void setLayoutWidth(int width) {
        if (width <= 0) {
            return;
        }
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        } else {
            setMinimumWidth(width);
        }
    }

    /**
     * @param activatedIcon icon shown while connected
     * @param defaultIcon   icon shown otherwise
     */
    public void setIcons(int activatedIcon, int defaultIcon) {
        iconView.setIcons(activatedIcon, defaultIcon);
    }

    /**
     * @param name the device name shown under the icon
     */
    public void setText(String name) {
        nameView.setText(name);
    }

    /**
     * @param inBusiness true shows the busy mark under the name
     */
    public void setInBusiness(boolean inBusiness) {
        busyMark.setVisibility(inBusiness ? VISIBLE : GONE);
    }

    /**
     * The device is being disconnected: the icon plays the disconnect animation and then runs
     * onFinished.
     */
    public void showTransientState(Runnable onFinished) {
        iconView.disconnect(onFinished);
    }

    /**
     * A connection attempt begins: the icon starts its loading spin.
     */
    public void startConnecting() {
        iconView.startConnect();
    }

    /**
     * A connection attempt is under way (no start animation).
     */
    public void showConnecting() {
        iconView.showConnecting();
    }

    /**
     * A connection attempt ended in success.
     */
    public void showConnectSuccess() {
        iconView.connectSuccess();
    }

    /**
     * The device is connected (no animation).
     */
    public void showConnected() {
        iconView.showConnected();
    }

    /**
     * A connection attempt failed.
     */
    public void showConnectFailed() {
        iconView.connectFailed();
    }

    /**
     * The device is not connected (no animation).
     */
    public void showDisconnected() {
        iconView.showDisconnected();
    }
}
