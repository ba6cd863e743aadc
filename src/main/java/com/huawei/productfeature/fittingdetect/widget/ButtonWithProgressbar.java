/*
 * Compound view that inflates button_with_progressbar into itself and offers a text label and a
 * progress spinner that can be shown or hidden. The constructor reads the showProgressbar and
 * btnTxt XML attributes and applies them through the same public setters that callers use later.
 * The spinner is hidden by default.
 */
package com.huawei.productfeature.fittingdetect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.productfeature.R;

/**
 * Button with progressbar.
 */
public class ButtonWithProgressbar extends LinearLayout {
    private ProgressBar progressBar;
    private TextView btnText;

    public ButtonWithProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the children become members of this LinearLayout, and the
        // returned view is this layout itself, so the lookups below search it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_with_progressbar, this, true);
        progressBar = view.findViewById(R.id.progressBar);
        btnText = view.findViewById(R.id.tv_btn_txt);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonWithProgressbar);
        boolean showProgressbar = ta.getBoolean(R.styleable.ButtonWithProgressbar_showProgressbar, false);
        String txt = ta.getString(R.styleable.ButtonWithProgressbar_btnTxt);
        setProgressBarVisibility(showProgressbar);
        setBtnText(txt);
        // The TypedArray is recycled only after both attributes are read, because its values
        // cannot be used after recycling.
        ta.recycle();
    }

    /**
     * Set button's progressbar visibility
     *
     * @param show Visible or gone
     */
    public void setProgressBarVisibility(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Set the text displayed on the button.
     *
     * @param text The text to display
     */
    public void setBtnText(String text) {
        // Null or empty text is ignored and the current label stays, so an empty string cannot
        // clear the button.
        if (btnText != null && !TextUtils.isEmpty(text)) {
            btnText.setText(text);
        }
    }
}
