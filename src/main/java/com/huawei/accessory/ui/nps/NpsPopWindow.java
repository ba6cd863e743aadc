/*
 * Shows a survey prompt as a bubble-shaped popup below an anchor view, with an enter button and a
 * reject button. The constructor inflates the bubble layout and routes both buttons to this
 * object's onClick. onClick reports which button was pressed, passes the press to the listener
 * from setListener, then closes the popup. show sets the optional title, picks the offset and
 * arrow position for the current screen layout, and reports that the prompt was shown. The
 * listener is read only when a button is clicked, so setListener can be called before or after
 * show.
 */
package com.huawei.accessory.ui.nps;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * Bubble pop window with enter and reject buttons for the Nps survey.
 */
public class NpsPopWindow implements View.OnClickListener {
    private final Context context;
    private final PopupWindow popupWindow;

    private HwButton rejectButton;
    private HwButton enterButton;
    private TextView titleView;
    private HwBubbleLayout bubbleLayout;

    private View.OnClickListener clickListener = null;

    /**
     * Get the dialog for Nps prompt.
     *
     * @param context The context.
     */
    public NpsPopWindow(Context context) {
        this.context = context;
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.nps_bubble, null, false);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for width and height, so the window takes the
        // size of the inflated bubble.
        popupWindow = new PopupWindow(itemView, -2, -2);
        popupWindow.setTouchable(true);
        // Together with focusability, this lets a tap outside the bubble or the back key close the
        // window without using either button; no click is then reported or forwarded.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        initViews(itemView);
    }

    /**
     * Must run before show or onClick, since both read the fields looked up here; the constructor
     * calls it once with the freshly inflated view.
     */
    public void initViews(ViewGroup itemView) {
        rejectButton = itemView.findViewById(R.id.nps_reject);
        enterButton = itemView.findViewById(R.id.nps_enter);
        titleView = itemView.findViewById(R.id.nps_bubble_title);
        bubbleLayout = itemView.findViewById(R.id.bubble_layout_popup);
        rejectButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
    }

    /**
     * Show pop window.
     *
     * @param anchor the bottom view
     * @param titleString the title string
     */
    public void show(View anchor, String titleString) {
        if (anchor == null) {
            return;
        }
        // Both offsets are negated in showAsDropDown, so the bubble moves 165dp left and 8dp up
        // from the anchor's bottom-left corner; at density 3 that is 495px left and 24px up.
        int offX = dpToPx(anchor.getResources(), 165);
        int offY = dpToPx(anchor.getResources(), 8);
        // A null or empty title keeps whatever text the title view already has, either from the
        // layout or from an earlier show.
        if (!TextUtils.isEmpty(titleString)) {
            titleView.setText(titleString);
        }

        // On a landscape pad, when getMagicWinEnabled returns false, the bubble moves only 138dp
        // left and its arrow is placed at 133dp.
        if (DensityUtils2.isLandscapePad(context) && !DensityUtils2.getMagicWinEnabled()) {
            bubbleLayout.setArrowPosition(dpToPx(anchor.getResources(), 133));
            offX = dpToPx(anchor.getResources(), 138);
        }
        popupWindow.showAsDropDown(anchor, -offX, -offY);
        // Records the display under a fixed operation key each time show gets past the null-anchor
        // check.
        BiReporter.appendServiceDate("oper_key", "01119001");
    }

    /**
     * Set button click listener.
     *
     * @param listener The click listener
     */
    public void setListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Converts dp to pixels using the anchor's display metrics and truncates toward zero; for
     * example, 8dp at density 2.75 is 22.0, which becomes 22.
     */
    private int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click reports nothing and only closes the popup.
        if (clickListener != null) {
            if (v.getId() == R.id.nps_enter) {
                BiReporter.appendServiceDate("oper_key", "01319001");
            } else if (v.getId() == R.id.nps_reject) {
                BiReporter.appendServiceDate("oper_key", "01319002");
            } else {
                LogUtils.logInfo("NpsPopWindow", "unknown nps pop window view id");
            }
            clickListener.onClick(v);
        }
        // The popup closes after the listener has run, on every button click.
        popupWindow.dismiss();
    }

    /**
     * Dismiss the dialog.
     */
    public void dismiss() {
        // Only closes a window that is showing, so repeated calls after the first do nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Check whether the dialog is showing.
     *
     * @return true: if the dialog is showing, otherwise:false
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
