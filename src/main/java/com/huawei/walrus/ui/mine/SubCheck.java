package com.huawei.walrus.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.walrus.R;

/**
 * Settings row with a title, a content line, a check mark and an optional divider, configurable
 * from XML attributes.
 */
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

        // Attaches the layout to this view, so the findViewById calls in initViews can resolve its
        // children.
        LayoutInflater.from(context).inflate(R.layout.accessory_view_setting_check, this);

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.accessory_SubCheck, 0, 0);
        // Only attributes actually set in XML are visited. Any that are not set keep the defaults
        // below: the literal placeholder text, unchecked, and divider shown.
        int sub_check_count = a.getIndexCount();
        String content = "未设置";
        String title = "未设置";
        boolean state = false;
        boolean showDividing = true;
        for(int i = 0; i < sub_check_count; i++) {
            int attr = a.getIndex(i);
            if(attr == R.styleable.accessory_SubCheck_accessory_sub_check_title) {
                title = a.getString(attr);
            }else if(attr == R.styleable.accessory_SubCheck_accessory_sub_check_content) {
                content = a.getString(attr);
            }else if(attr == R.styleable.accessory_SubCheck_accessory_sub_check_state) {
                state = a.getBoolean(attr, false);
            }else if(attr == R.styleable.accessory_SubCheck_accessory_sub_check_show_dividing) {
                showDividing = a.getBoolean(attr, true);
            }
        }
        // The TypedArray must be recycled after reading and must not be used afterwards.
        a.recycle();
        // Must run before bindData and setIsShowDividing, which dereference the fields it assigns.
        initViews();
        bindData(title, content, state);
        setIsShowDividing(showDividing);
    }

    /**
     * init all views
     */
    public void initViews() {
        checkBox = (CheckedTextView) findViewById(R.id.checkbox);
        dividingLine = (View) findViewById(R.id.dividing_line);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * set whether this item has a dividing line
     *
     * @param is if show the dividing line
     */
    public void setIsShowDividing(boolean is) {
        if(is) {
            // GONE removes the divider from layout, so the row shrinks by its height.
            dividingLine.setVisibility(View.VISIBLE);
        }else {
            dividingLine.setVisibility(View.GONE);
        }
    }

    /**
     * bind data of views
     *
     * @param title   title on the top
     * @param content content under title
     * @param state   whether the checkBox is checked, true means selected,
     *                default icon when false
     */
    public void bindData(String title, String content, boolean state) {
        titleView.setText(title);
        contentView.setText(content);
        if(state) {
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
    }

    /**
     * set whether the checkBox is checked, true means selected, default icon
     * when false
     */
    public void setChecked(boolean is) {
        checkBox.setChecked(is);
    }

    /**
     * get whether the checkBox is checked, true means selected, default icon
     * when false
     *
     * @return checkBox.isChecked()
     */
    public boolean getChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            checkBox.setAlpha(1);
        }else {
            // Dims only the check mark to 38 percent opacity while disabled; the text keeps its
            // look.
            checkBox.setAlpha(0.38f);
        }
    }

}
