/*
 * Shows a small pop-up menu for the touch lock setting, placed next to a given anchor view. The
 * constructor inflates the menu layout into a focusable PopupWindow and walks it so that every
 * TextView at any depth sends its clicks here. onClick passes each click to the listener given
 * through setListener and then closes the popup.
 */
package com.huawei.roc.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.roc.R;

/**
 * 触控操作锁popup
 */
public class TouchLockPopup implements View.OnClickListener {
    private PopupWindow popupWindow;

    private Context context;

    /**
     * Optional; while it is null, a click only closes the popup.
     */
    private View.OnClickListener clickListener = null;

    public TouchLockPopup(Context context1) {
        this.context = context1;
        ViewGroup parentView =
            (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.roc_touchlock, null, false);

        popupWindow = new PopupWindow(parentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        bindClickListeners(parentView);
    }

    /**
     * 设置每个textview的监听
     *
     * @param parentView 父view
     */
    public void bindClickListeners(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);

            // Nested groups are searched recursively, so TextViews inside inner layouts get this
            // listener too.
            if (childView instanceof ViewGroup) {
                bindClickListeners((ViewGroup) childView);
            }

            if (childView instanceof TextView) {
                childView.setOnClickListener(this);
            }
        }
    }

    /**
     * 以v为锚点来定位popup
     *
     * @param v 显示指定popup窗口view
     */
    public void showAt(View v) {
        int mPopWindowWidth = dpToPx(v.getResources(), 112);
        int mPopWindowHeight = dpToPx(v.getResources(), 8);

        // Arabic is laid out right to left, so the popup is moved 12 dp right of the anchor's left
        // edge instead of 112 dp left of it. In both cases it is lifted 8 dp so it overlaps the
        // anchor's bottom.
        if ("ar".equals(context.getResources().getConfiguration().locale.getLanguage())) {
            int rtlXOffset = dpToPx(v.getResources(), 12);
            popupWindow.showAsDropDown(v, rtlXOffset, -mPopWindowHeight);
        } else {
            popupWindow.showAsDropDown(v, -mPopWindowWidth, -mPopWindowHeight);
        }
    }

    /**
     * 设置监听
     *
     * @param listener 设置监听
     */
    public void setListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * dp2px
     *
     * @param resources resources
     * @param dp 转换数据
     * @return 转换数据
     */
    private int dpToPx(Resources resources, int dp) {
        float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        // The cast truncates; at a density of 2.75, 8 dp gives 22 px and 112 dp gives 308 px.
        return (int) f;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

        // The popup closes after every click, whether or not a listener is set.
        popupWindow.dismiss();
    }
}
