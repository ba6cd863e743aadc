/*
 * Compound row with a CheckedTextView label and an optional divider, inflated from
 * mermaid_view_check. The constructor reads four accessory_ViewCheck XML attributes: an id string,
 * the label, the initial checked state and whether the divider shows. The id is stored as a string
 * and parsed to int only in getCheckId.
 */
package com.huawei.mermaid.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.huawei.mermaid.R;

public class ViewCheck extends LinearLayout {

    private CheckedTextView checkName;
    private View dividingLine;
    private String checkId;

    public ViewCheck(Context context) {
        this(context, null);
    }

    public ViewCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.mermaid_view_check, this);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.accessory_ViewCheck, 0, 0);
        // Defaults used when an attribute is absent: id "0", the literal label shown, unchecked,
        // and the divider visible.
        String mId = "0";
        String mTitleName = "未设置";
        boolean mTitleState = false;//默认是false
        boolean mDividing = true;//默认有分割线
        int n = typedArray.getIndexCount();
        // getIndexCount and getIndex cover only the attributes actually set, so the defaults above
        // survive for any that are missing.
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.accessory_ViewCheck_accessory_check_id) {
                mId = typedArray.getString(attr);
            } else if (attr == R.styleable.accessory_ViewCheck_accessory_check_name) {
                mTitleName = typedArray.getString(attr);
            } else if (attr == R.styleable.accessory_ViewCheck_accessory_check_state) {
                mTitleState = typedArray.getBoolean(attr, false);
            } else if(attr == R.styleable.accessory_ViewCheck_accessory_isShow_dividing) {
                mDividing = typedArray.getBoolean(attr, true);
            }
        }
        typedArray.recycle();
        // Must run before setCheckData and setIsShowDividing, because both use the views found
        // here.
        initViews();
        setCheckData(mId, mTitleName, mTitleState);
        setIsShowDividing(mDividing);
    }

    public void initViews() {
        checkName = (CheckedTextView) findViewById(R.id.check_name);
        dividingLine = findViewById(R.id.dividing_line);
    }

    public void setIsShowDividing(boolean isShow){
        if (isShow) {
            dividingLine.setVisibility(View.VISIBLE);
        } else {
            dividingLine.setVisibility(View.GONE);
        }
    }

    public void setCheckData(String mId, String checkNameStr, boolean state) {
        checkId = mId;
        checkName.setText(checkNameStr);
        checkName.setChecked(state);
    }

    public void setChecked(boolean state) {
        checkName.setChecked(state);
    }

    public boolean getChecked() {
        return checkName.isChecked();
    }

    public int getCheckId() {
        // Integer.parseInt throws NumberFormatException for a non-numeric id; getCheckedId returns
        // the raw string instead.
        return Integer.parseInt(checkId);
    }

    public String getCheckedId() {
        return checkId;
    }
}
