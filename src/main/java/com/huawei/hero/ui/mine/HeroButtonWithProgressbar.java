/*
 * Compound button that inflates a layout holding a progress bar and a text label, then sets the
 * bar's visibility and the label text from the showProgressbar and btnTxt XML attributes.
 */
package com.huawei.hero.ui.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hero.R;

/**
 * 带一个进度条和按钮的UI
 *
 */

public class HeroButtonWithProgressbar extends LinearLayout {

    private ProgressBar progressBar;

    private TextView btnTextView;

    public HeroButtonWithProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching to this layout means the returned view is this layout, so the lookups search
        // the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_with_progressbar, this, true);
        progressBar = view.findViewById(R.id.progressBar);
        btnTextView = view.findViewById(R.id.tv_btn_txt);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithProgressbar);
        // The progress bar is hidden unless the attribute is set to true.
        boolean showProgressbar = ta.getBoolean(R.styleable.ButtonWithProgressbar_showProgressbar, false);
        String btnText = ta.getString(R.styleable.ButtonWithProgressbar_btnTxt);

        setProgressBarVisibility(showProgressbar);

        setBtnText(btnText);

        // Recycled only after both attribute values have been read.
        ta.recycle();

    }

    public void setProgressBarVisibility(boolean visibility){
        if (progressBar != null){
            progressBar.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setBtnText(String text){
        // Null or empty text leaves the label text from the layout unchanged.
        if (btnTextView != null && !TextUtils.isEmpty(text)){
            btnTextView.setText(text);
        }
    }

}
