package com.huawei.accessory.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;

/**
 * The "more" menu of a detail page (the app bar's ⋮): device settings/rename, delete device and
 * the forum. A tap on an item closes the menu and goes to the page's listener, which tells the
 * items apart by their view id (R.id.tvDeviceSet, R.id.accessoryDeviceDelete, R.id.tvClub, and
 * R.id.tvDoubleConnectItem once the headset reports dual-device connection; on the Honor page
 * R.id.accessoryUserAgreement and R.id.accessoryPrivacyStatement).
 * A tip below the app bar tells about the dual-connect item and, on a page opened from the gesture
 * tutorial, that the tutorial can be opened again from the page.
 */
public class MoreMenuPopup {
    private static final String TAG = "MoreMenuPopup";

    private final PopupWindow popupWindow;

    private final View contentView;

    private final String productId;

    private View.OnClickListener listener;

    private boolean deviceConnected = true;

    private final Activity activity;

    private PopupWindow tipWindow;

    public MoreMenuPopup(Activity activity) {
        this(activity, "");
    }

    /**
     * @param activity the page
     * @param productId the product the page shows, for the log and the Honor page's items
     */
    public MoreMenuPopup(Activity activity, String productId) {
        this.productId = productId;
        this.activity = activity;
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
        contentView.findViewById(R.id.tvDoubleConnectItem).setOnClickListener(itemListener);
        // The Honor headset's page (ZB05) also lists its user agreement and privacy statement.
        for (int id : new int[] {R.id.accessoryUserAgreement, R.id.accessoryPrivacyStatement}) {
            contentView.findViewById(id).setOnClickListener(itemListener);
            contentView.findViewById(id).setVisibility("ZB05".equals(productId) ? View.VISIBLE : View.GONE);
        }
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

    /**
     * The headset connected: its items work; refresh shows the items as the last of these set.
     */
    public void onDeviceConnected() {
        deviceConnected = true;
        refresh();
    }

    public void onDeviceDisconnected() {
        deviceConnected = false;
        refresh();
    }

    public void refresh() {
        if (deviceConnected) {
            enableItems();
        } else {
            disableItems();
        }
    }

    /**
     * The headset reported dual-device connection: its item joins the menu, usable once connected.
     */
    public void prepareGestureTip() {
        View item = contentView.findViewById(R.id.tvDoubleConnectItem);
        item.setVisibility(View.VISIBLE);
        item.setEnabled(deviceConnected);
    }

    /**
     * Connected with the dual-connect item armed: the item works and a tip points at the menu,
     * unless the page came from the gesture tutorial, whose own tip is showing.
     *
     * @param activity the page the tip is shown on
     * @param isStartFromGuidance whether the page was opened from the gesture tutorial
     */
    public void showGestureTip(Activity activity, Boolean isStartFromGuidance) {
        contentView.findViewById(R.id.tvDoubleConnectItem).setEnabled(true);
        if (Boolean.TRUE.equals(isStartFromGuidance)) {
            return;
        }
        showTip(activity, R.string.accessory_menu_dual_connect_tip);
    }

    /**
     * Disconnected: the dual-connect item needs the headset, so it is disabled and its tip closed.
     */
    public void hideGestureTip() {
        contentView.findViewById(R.id.tvDoubleConnectItem).setEnabled(false);
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }

    /**
     * The page was opened from the gesture tutorial: tells that the tutorial is on this page.
     */
    public void showGuidanceTip() {
        showTip(activity, R.string.accessory_menu_guidance_tip);
    }

    public void handleGestureDialogStart() {
        showGuidanceTip();
    }

    private void showTip(Activity page, int textId) {
        if (page == null || page.isFinishing()) {
            return;
        }
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
        TextView tipView = new TextView(page);
        tipView.setText(textId);
        tipView.setPadding(32, 16, 32, 16);
        tipView.setBackgroundColor(Color.WHITE);
        tipWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, false);
        tipWindow.setOutsideTouchable(true);
        PopupWindow window = tipWindow;
        View decor = page.getWindow().getDecorView();
        // Posted: in onCreate the page's window is not attached yet.
        decor.post(() -> {
            if (!page.isFinishing() && tipWindow == window) {
                window.showAtLocation(decor, android.view.Gravity.TOP | android.view.Gravity.END, 0, 0);
            }
        });
    }
}
