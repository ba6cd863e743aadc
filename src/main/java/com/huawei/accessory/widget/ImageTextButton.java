package com.huawei.accessory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an image above a text, that stays pressed once chosen (like a radio button of
 * a mode row): while pressed it shows the pressed image and is marked selected, for
 * state-dependent text colours.
 */
public class ImageTextButton extends LinearLayout {
    private static final int DEFAULT_IMAGE_DP = 48;

    private final ImageView imageView;

    private final TextView textView;

    private int normalImageRes;

    private int pressedImageRes;

    private boolean buttonPressed = false;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        int size = dpToPx(DEFAULT_IMAGE_DP);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * @param normalRes the image shown while not pressed
     * @param pressedRes the image shown while pressed
     */
    public void setImageResources(int normalRes, int pressedRes) {
        this.normalImageRes = normalRes;
        this.pressedImageRes = pressedRes;
        showImage();
    }

    /**
     * @param sizeDp the image's width and height, in dp
     */
    public void setImageViewSize(int sizeDp) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = dpToPx(sizeDp);
        params.height = params.width;
        imageView.setLayoutParams(params);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setButtonPressed(boolean pressed) {
        this.buttonPressed = pressed;
        setSelected(pressed);
        showImage();
    }

    public boolean isButtonPressed() {
        return buttonPressed;
    }

    private void showImage() {
        int res = buttonPressed ? pressedImageRes : normalImageRes;
        if (res != 0) {
            imageView.setImageResource(res);
        }
    }
}
