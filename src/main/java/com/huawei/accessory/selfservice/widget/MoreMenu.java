package com.huawei.accessory.selfservice.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.huawei.accessory.R;

/**
 * The "more" menu of the product introduction screen, dropped below the menu icon. Its rows, in
 * order: 0 top spacing, 1 remote diagnosis, 2 divider, 3 self-test. A tap reports the row's
 * position to the listener and closes the menu. Each diagnosis row shows only while its feature
 * switch is on.
 */
public class MoreMenu {
    private final Activity activity;

    private final MenuItemClickListener listener;

    private PopupWindow popupWindow;

    public MoreMenu(Activity activity, MenuItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows the menu under the anchor, with the self-test row if detectOn and the remote
     * diagnosis row if remoteOn. With both off there is nothing to show.
     */
    public void show(ImageView anchor, boolean detectOn, boolean remoteOn) {
        if (!detectOn && !remoteOn) {
            return;
        }
        dismiss();
        ViewGroup content = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.popup_more_menu, null, false);
        content.findViewById(R.id.tv_menu_remote_detection).setVisibility(remoteOn ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.tv_menu_detection).setVisibility(detectOn ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.menu_divider).setVisibility(detectOn && remoteOn ? View.VISIBLE : View.GONE);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (!row.isClickable()) {
                continue;
            }
            final int position = i;
            row.setOnClickListener(view -> onRowClick(position));
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private void onRowClick(int position) {
        dismiss();
        if (listener != null) {
            listener.onMenuItemClick(position);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Told which row of the menu was tapped.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(int position);
    }
}
