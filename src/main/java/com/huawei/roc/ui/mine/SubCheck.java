/*
 * A reusable settings row with a title, a description, a check mark and an optional dividing line,
 * filled from XML attributes. The full constructor inflates the row layout into the view itself,
 * reads the attributes, looks up the child views and applies the values in that order. The one-
 * and two-argument constructors pass null attributes and style 0 down to it. Callers drive the
 * check mark through setChecked and getChecked, and setEnabled also fades the mark.
 */
package com.huawei.roc.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.roc.R;

public class SubCheck extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private CheckedTextView checkBox;
    private View dividingLine;

    public SubCheck(Context context) {
        this(context, null);
    }

    public SubCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.roc_accessory_view_setting_check, this);
        // With null attrs, as from the one-argument constructor, no attribute index is returned
        // and every default below is kept.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.accessory_SubCheck, 0, 0);
        int indexCount = typedArray.getIndexCount();
        boolean showDividing = true;
        // Used when an attribute is absent: placeholder title and content text, unchecked, and the
        // dividing line visible.
        String title = "未设置";
        String content = "未设置";
        boolean state = false;
        // Only attributes present in XML are visited, since getIndexCount counts just those.
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.accessory_SubCheck_accessory_sub_check_title) {
                title = typedArray.getString(index);
            } else if (index == R.styleable.accessory_SubCheck_accessory_sub_check_content) {
                content = typedArray.getString(index);
            } else if (index == R.styleable.accessory_SubCheck_accessory_sub_check_state) {
                state = typedArray.getBoolean(index, false);
            } else if (index == R.styleable.accessory_SubCheck_accessory_sub_check_show_dividing) {
                showDividing = typedArray.getBoolean(index, true);
            }
        }
        // Recycling returns the TypedArray for reuse, so it must be the last read of it.
        typedArray.recycle();
        // findViews has to precede setData and setIsShowDividing, which dereference the cached
        // child views.
        findViews();
        setData(title, content, state);
        setIsShowDividing(showDividing);
    }

    public void findViews() {
        checkBox = (CheckedTextView) findViewById(R.id.checkbox);
        dividingLine = findViewById(R.id.dividing_line);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    public void setIsShowDividing(boolean visibility) {
        if (visibility) {
            dividingLine.setVisibility(VISIBLE);
        } else {
            dividingLine.setVisibility(GONE);
        }
    }

    public void setData(String title, String content, boolean state) {
        titleView.setText(title);
        contentView.setText(content);
        checkBox.setChecked(state);
    }

    /**
     * Changes only the mark; tapping the row does not flip it, so the new state always comes from
     * the caller.
     */
    public void setChecked(boolean state) {
        checkBox.setChecked(state);
    }

    public boolean getChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled stops the row's click handling, while only the check mark fades to 38%
        // opacity; the texts stay as they are.
        super.setEnabled(enabled);
        checkBox.setAlpha(enabled ? 1F : 0.38F);
    }
}
