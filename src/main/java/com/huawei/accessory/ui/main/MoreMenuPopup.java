package com.huawei.accessory.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;

/**
 * The "more" menu of a detail page (the app bar's ⋮): device settings/rename, delete device and
 * the forum. A tap on an item closes the menu and goes to the page's listener, which tells the
 * items apart by their view id (R.id.tvDeviceSet, R.id.accessoryDeviceDelete, R.id.tvClub).
 */
public class MoreMenuPopup {
    private static final String TAG = "MoreMenuPopup";

    private final PopupWindow popupWindow;

    private final View contentView;

    private final String productId;

    private View.OnClickListener listener;

    public MoreMenuPopup(Activity activity) {
        this(activity, "");
    }

    /**
     * @param activity the page
     * @param productId the product the page shows, for the log
     */
    public MoreMenuPopup(Activity activity, String productId) {
        this.productId = productId;
        contentView = LayoutInflater.from(activity).inflate(R.layout.accessory_more_menu, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        View.OnClickListener itemListener = view -> {
            dismiss();
            LogUtils.logDebug(TAG, "menu item of " + this.productId + " clicked");
            if (listener != null) {
                listener.onClick(view);
            }
        };
        contentView.findViewById(R.id.tvDeviceSet).setOnClickListener(itemListener);
        contentView.findViewById(R.id.accessoryDeviceDelete).setOnClickListener(itemListener);
        contentView.findViewById(R.id.tvClub).setOnClickListener(itemListener);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the menu below the anchor (the app bar's menu icon).
     */
    public void show(View anchor) {
        if (anchor == null || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void showMenu(View anchor) {
        show(anchor);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public boolean isMenuShowing() {
        return isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissMenu() {
        dismiss();
    }

    /**
     * Items that need the headset (device settings) work again once it is connected.
     */
    public void enableItems() {
        contentView.findViewById(R.id.tvDeviceSet).setEnabled(true);
    }

    public void disableItems() {
        contentView.findViewById(R.id.tvDeviceSet).setEnabled(false);
    }
}
