/*
 * Shrinks a TextView's font step by step until its text fits on one line of the measured width,
 * then lowers maxLines by one when the wrapped text is taller than the height. The minimum size
 * and step come from custom attributes. When both are unset on Android O and later, they come from
 * the platform auto-size settings, which are then switched off. Every measure pass runs
 * autoSizeText before the normal measurement and starts again from currentTextSize, so text can
 * grow back when more room appears. Callers change that base size through setTextSizeInternal; the
 * shrink itself never touches it.
 */
package com.huawei.productfeature.hearing.base.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.huawei.productfeature.R;

@SuppressLint("AppCompatCustomView")
public class BaseTextView extends TextView {
    /**
     * Smallest size in pixels the shrink loop may reach; when this or the step is zero or less,
     * auto-sizing does nothing.
     */
    private float minAutoTextSize;

    private float autoSizeStepGranularity;

    private TextPaint textPaint;

    /**
     * Base size in pixels that every shrink starts from; set at construction and by
     * setTextSizeInternal only.
     */
    private float currentTextSize;

    private StaticLayout staticLayout;
    public BaseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The font is changed before super.onMeasure so the normal measurement already sees the
        // shrunk text.
        autoSizeText(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("WrongConstant")
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Accessory_TextView, defStyleAttr, 0);
        minAutoTextSize = typedArray.getDimension(R.styleable.Accessory_TextView_AccessoryAutoSizeMinTextSize, 0);
        autoSizeStepGranularity = typedArray.getDimension(R.styleable.Accessory_TextView_AccessoryAutoSizeStepGranularity, 0);
        typedArray.recycle();
        // Copying the platform values and then disabling platform auto-sizing leaves this class as
        // the only one resizing the text.
        if (minAutoTextSize == 0 && autoSizeStepGranularity == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            minAutoTextSize = getAutoSizeMinTextSize();
            autoSizeStepGranularity = getAutoSizeStepGranularity();
            setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        }
        textPaint = new TextPaint();
        textPaint.set(getPaint());
        // The size from XML or style becomes the starting base.
        currentTextSize = getTextSize();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void autoSizeText(int width, int height) {
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        // A limit of -1 counts as none; otherwise the smaller of the spec size and the limit is
        // used.
        if (maxWidth != -1 && maxWidth < width) {
            width = maxWidth;
        }
        if (maxHeight != -1 && maxHeight < height) {
            height = maxHeight;
        }
        int availableWidth = width - getTotalPaddingLeft() - getTotalPaddingRight();
        if (availableWidth >= 0) {
            if (textPaint == null) {
                textPaint = new TextPaint();
            }

            textPaint.set(getPaint());
            if (minAutoTextSize > 0 && autoSizeStepGranularity > 0) {
                float textSize = currentTextSize;
                CharSequence text = getText();
                TransformationMethod transformationMethod = getTransformationMethod();
                if (transformationMethod != null) {
                    text = transformationMethod.getTransformation(text, this);
                }

                // Shrink the text step by step until it fits the available width or reaches the minimum size.
                textPaint.setTextSize(textSize);
                int measuredTextWidth = (int) textPaint.measureText(text.toString());
                // The whole text is measured as a single line, without wrapping. Example: base 48
                // px, minimum 30, step 8 gives 48, then 40, then 32; if 32 is still too wide,
                // ceil(32 − 30) is 2, so one more step reaches 24, and the clamp below raises it
                // back to 30.
                while (measuredTextWidth > availableWidth && Math.ceil(textSize - minAutoTextSize) > 0) {
                    textSize -= autoSizeStepGranularity;
                    textPaint.setTextSize(textSize);
                    measuredTextWidth = (int) textPaint.measureText(text.toString());
                }
                if (textSize < minAutoTextSize) {
                    textSize = minAutoTextSize;
                }
                // The unit is pixels because textSize already is. This calls TextView's own
                // setter, so currentTextSize keeps the unshrunk base.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                limitLines(height, width);
            }
        }
    }

    @TargetApi(16)
    private void limitLines(int height, int width) {
        int maxLines = getMaxLines();
        // Single-line views and views with no line limit above one are left alone.
        if (maxLines > 1) {

            int availableWidth = width - getTotalPaddingLeft() - getTotalPaddingRight();

            int maxChildBottomMarginPaddingTop = 0;
            int maxChildTopMarginPaddingBottom = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                maxChildTopMarginPaddingBottom = getExtendedPaddingBottom();
                maxChildBottomMarginPaddingTop = getExtendedPaddingTop();
            }

            // Height left after the extended top and bottom padding; without room for text nothing
            // changes.
            int availableHeight = height - maxChildTopMarginPaddingBottom - maxChildBottomMarginPaddingTop;
            if (availableHeight <= 0) {
                return;
            }

                staticLayout = new StaticLayout(getText(), getPaint(),
                        availableWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(),
                        false);


            int lines = staticLayout.getLineCount();
            int textHeight = staticLayout.getHeight();
            // The layout uses the already shrunk paint. Example: maxLines 3 and three wrapped
            // lines taller than the space give setMaxLines(2). Each pass removes at most one line,
            // and the limit is never raised here.
            if (textHeight > availableHeight && lines > 1 && lines <= maxLines + 1) {
                setMaxLines(lines - 1);
            }
        }
    }



    public void setAutoTextSize(float size) {
        // The size is taken in sp.
        setTextSizeInternal(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSizeInternal(int unit, float size) {
        Context context = getContext();
        Resources resource;

        if (context == null) {
            resource = Resources.getSystem();
        } else {
            resource = context.getResources();
        }

        // The same size is converted to pixels as the new base. Example: 16 sp with a scaled
        // density of 2 becomes 32 px, and later measure passes shrink from that.
        currentTextSize = TypedValue.applyDimension(unit, size, resource.getDisplayMetrics());
        super.setTextSize(unit, size);
    }

}
