/*
 * Builds a list row by inflating a fixed layout into this ConstraintLayout. Its left icon, two
 * text lines and right icon are then filled from XML attributes or from the public setters. The
 * constructor copies the attribute values, recycles the TypedArray and only then binds the views,
 * and every setter works on the views found by id. An icon hides when given a resource id of 0 or
 * below. An empty secondary line hides that text and switches the right-icon container to the
 * single-line item height.
 */
package com.huawei.commonutils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.R;

/**
 * A list item which is composed of icon and two lines of text.
 */
public class ListItemWithIcon extends ConstraintLayout {
    /**
     * Iv left pic.
     */
    private ImageView leftIconView;

    /**
     * Iv right pic.
     */
    private ImageView rightIconView;

    /**
     * Tv text1.
     */
    private TextView primaryTextView;

    /**
     * Tv text2.
     */
    private TextView secondaryTextView;

    /**
     * Fl right pic.
     */
    private FrameLayout rightIconContainer;

    /**
     * Container divider line.
     */
    private View dividerView;

    /**
     * Chains to the full constructor, so inflation and binding happen on every construction path.
     */
    public ListItemWithIcon(Context context) {
        this(context, null);
    }

    public ListItemWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as root, so the layout's views become children that findViewById
        // can reach.
        inflater.inflate(R.layout.common_item_with_icon, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ListItemWithIcon);
        // Defaults for absent attributes: empty texts and icon id 0, which hide the secondary line
        // and both icons.
        String primaryTextStr = "";
        String secondaryTextStr = "";
        int leftIconId = 0;
        int rightIconId = 0;
        // Only the attributes actually set are visited, so unset ones keep the defaults above.
        for (int i = 0; i < array.getIndexCount(); i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.ListItemWithIcon_leftIcon) {
                // Read as a resource id; 0 or below hides the icon.
                leftIconId = array.getResourceId(attr, 0);
            } else if (attr == R.styleable.ListItemWithIcon_textPrimary) {
                // setPrimaryText shows a null as an empty string, and setSecondaryText treats a
                // null as empty.
                primaryTextStr = array.getString(attr);
            } else if (attr == R.styleable.ListItemWithIcon_textSecondary) {
                secondaryTextStr = array.getString(attr);
            } else if (attr == R.styleable.ListItemWithIcon_rightIcon) {
                rightIconId = array.getResourceId(attr, 0);
            } else {
                LogUtils.logDebug("ListItemWithIcon", "other attribute");
            }
        }
        array.recycle();
        // Binding runs after recycle because it needs only the copied values, not the TypedArray.
        bindViews(leftIconId, rightIconId, primaryTextStr, secondaryTextStr);
    }

    private void bindViews(int leftIconId, int rightIconId, String primaryTextStr, String secondaryTextStr) {
        // The setters use these fields directly, so the inflated layout must contain all six ids.
        leftIconView = findViewById(R.id.iv_item_icon);
        primaryTextView = findViewById(R.id.tv_item_primary_text);
        secondaryTextView = findViewById(R.id.tv_item_secondary_text);
        rightIconView = findViewById(R.id.iv_item_click_right);
        rightIconContainer = findViewById(R.id.fl_item_click_right);
        dividerView = findViewById(R.id.divider_line);
        setLeftIcon(leftIconId);
        setPrimaryText(primaryTextStr);
        setSecondaryText(secondaryTextStr);
        setRightIcon(rightIconId);
    }

    /**
     * Set li left icon.
     *
     * @param res res id
     */
    public void setLeftIcon(int res) {
        // A 0 from an unset attribute, or any negative value, hides the icon instead of loading a
        // resource.
        if (res <= 0) {
            leftIconView.setVisibility(View.GONE);
        } else {
            leftIconView.setVisibility(View.VISIBLE);
            leftIconView.setImageResource(res);
        }
    }

    /**
     * Set li primary textColor.
     *
     * @param textColor textColor
     */
    public void setPrimaryTextColor(int textColor) {
        // 0 is treated as no color and skipped, so fully transparent black can't be set through
        // this method.
        if (textColor != 0) {
            primaryTextView.setTextColor(textColor);
        }
    }

    /**
     * Set li primary text.
     *
     * @param text text
     */
    public void setPrimaryText(String text) {
        // A null shows as empty text, and the line stays visible either way.
        String content = text == null ? "" : text;
        primaryTextView.setText(content);
    }

    /**
     * Set li secondary text.
     *
     * @param text text
     */
    public void setSecondaryText(String text) {
        // Null and empty strings both count as empty here.
        if (TextUtils.isEmpty(text)) {
            secondaryTextView.setVisibility(View.GONE);
            // The right-icon container's minimum height follows the number of text lines:
            // single-line height here, double-line height in the branch below.
            rightIconContainer.setMinimumHeight(
                    getResources().getDimensionPixelSize(R.dimen.emui_item_height_single_line_1));
        } else {
            secondaryTextView.setVisibility(View.VISIBLE);
            rightIconContainer.setMinimumHeight(
                    getResources().getDimensionPixelSize(R.dimen.emui_item_height_double_line_1));
            secondaryTextView.setText(text);
        }
    }

    /**
     * Set li right icon.
     *
     * @param res res id
     */
    public void setRightIcon(int res) {
        // Hides the whole container, so its click listener can't be triggered while it is gone.
        if (res <= 0) {
            rightIconContainer.setVisibility(View.GONE);
        } else {
            rightIconContainer.setVisibility(View.VISIBLE);
            rightIconView.setImageResource(res);
        }
    }

    /**
     * Set li show divider.
     *
     * @param show need show or not
     */
    public void setShowDivider(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        dividerView.setVisibility(visibility);
    }

    /**
     * Set li right click listener.
     *
     * @param l View.OnClickListener
     */
    public void setRightIconClickListener(View.OnClickListener l) {
        // The listener goes on the container, not the image, so the whole right area is the tap
        // target.
        rightIconContainer.setOnClickListener(l);
    }
}
