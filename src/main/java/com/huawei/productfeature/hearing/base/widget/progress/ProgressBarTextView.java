/*
 * Text view in the middle of the progress circles. It keeps a progress value that
 * ProgressBarLayout reads back to pick circles, and setFrequency builds its text from styled
 * spans.
 */
package com.huawei.productfeature.hearing.base.widget.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

import com.huawei.accessory.utils.CommonUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.widget.BaseTextView;

public class ProgressBarTextView extends BaseTextView {

    private float progress = 0.0f;

    public ProgressBarTextView(Context context) {
        super(context, null);
    }

    public ProgressBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ProgressBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHearingProgress(float mProgress) {
        this.progress = mProgress;
        invalidate();
    }
    public float getProgress(){
        return progress;
    }

    /**
     * Builds two lines: the frequency with a percent sign, then a label. Positions are taken
     * before the line break. For "42" with a one-character sign, length is 2 and index is 4, so
     * 0-2 gets 36 dp, the space and sign at 2-4 get 14 dp, 0-4 is colored and bold, and everything
     * from 4 on (the break and the label) gets the "Regular" typeface.
     */
    public void setFrequency(String frequency) {
        int length = frequency.length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(frequency);
        spannableString.append(" ").append(CommonUtils.getPercentSign(getContext()));
        int index = spannableString.length();
        spannableString.append(System.lineSeparator());
        spannableString.append(getResources().getString(R.string.hearing_frequency_now));
        spannableString.setSpan(new AbsoluteSizeSpan(36, true), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), length, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
            new ForegroundColorSpan(getResources().getColor(R.color.hearingProgressTextColor)),
            0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TypefaceSpan typefaceSpan = new TypefaceSpan("Regular");
        spannableString.setSpan(typefaceSpan, index, spannableString.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }


}
