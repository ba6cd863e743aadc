/*
 * A picture with up to four anchor markers overlaid at fixed points given in the picture's own
 * pixel units. Attributes read once at construction set the picture, the anchor images,
 * visibility, rotation and the anchor coordinates. updateAnchorPosition then scales those
 * coordinates to the picture's on-screen height and moves the anchors there. It runs on every
 * measure and layout, and from onDraw until the first pass that sees a non-zero width. Callers
 * reach the anchors through getters to animate them, and call release to stop them.
 */
package com.huawei.puffer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.puffer.R;

/**
 * imageAnim
 */

public class ImageAnim extends RelativeLayout {
    private static final String TAG = "ImageAnim";
    /**
     * Anchor centre in the source image's units, scaled by the displayed height at layout time.
     */
    private float anchorX;
    private float anchorY;
    private float imageWidth;
    /**
     * Source image height that the displayed height is divided by to get the scale.
     */
    private float imageHeight;
    /**
     * Centre of the back anchor pair, in the same units as the front anchor.
     */
    private float anchorXBack;
    private float anchorYBack;

    private TextPaint textPaint;
    private Drawable imageDrawable;
    private int imageBgColor = Color.BLUE;
    private boolean showTopAnchor;
    private boolean showBackAnchor;

    private ImageView headsetPic;
    private AnchorView anchorViewBottom;
    private AnchorView anchorViewTop;
    private AnchorView anchorViewTopBack;
    private AnchorView anchorViewBottomBack;

    /**
     * Set after the first pass that had a measured picture, after which onDraw stops
     * repositioning.
     */
    private boolean hasMoveAnchor = false;
    private boolean anchorsPositioned = false;

    public ImageAnim(Context context) {
        super(context);
        initView(null, 0);
    }

    public ImageAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public ImageAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateAnchorPosition();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateAnchorPosition();
    }

    private void initView(AttributeSet attrs, int defStyle) {
        // Inflated without a root and then added with its own params, so it is wrap_content and
        // centred horizontally in this layout.
        View view = inflate(getContext(), R.layout.puffer_layout_image_anim, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(view, params);
        headsetPic = (ImageView) view.findViewById(R.id.iv_headset);
        anchorViewBottom = (AnchorView) view.findViewById(R.id.anchor_view_bottom);
        anchorViewTop = (AnchorView) view.findViewById(R.id.anchor_view_top);
        anchorViewTopBack = (AnchorView) view.findViewById(R.id.anchor_view_back_top);
        anchorViewBottomBack = (AnchorView) view.findViewById(R.id.anchor_view_back_bottom);
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ImageAnim, defStyle, 0);
        // read our attributes
        anchorX = typedArray.getFloat(R.styleable.ImageAnim_anchorX, 0);
        anchorY = typedArray.getFloat(R.styleable.ImageAnim_anchorY, 0);
        imageWidth = typedArray.getFloat(R.styleable.ImageAnim_imageWidth, 0);
        imageHeight = typedArray.getFloat(R.styleable.ImageAnim_imageHeight, 0);
        // image
        if (typedArray.hasValue(R.styleable.ImageAnim_src)) {
            imageDrawable = typedArray.getDrawable(R.styleable.ImageAnim_src);
            headsetPic.setImageDrawable(imageDrawable);
        }
        // anchor img
        if (typedArray.hasValue(R.styleable.ImageAnim_anchorSrc)) {
            imageDrawable = typedArray.getDrawable(R.styleable.ImageAnim_anchorSrc);
            anchorViewBottom.setImageDrawable(imageDrawable);
            anchorViewTop.setImageDrawable(imageDrawable);
            anchorViewBottomBack.setImageDrawable(imageDrawable);
            anchorViewTopBack.setImageDrawable(imageDrawable);
        }
        // top anchor img
        if (typedArray.hasValue(R.styleable.ImageAnim_anchorTopSrc)) {
            imageDrawable = typedArray.getDrawable(R.styleable.ImageAnim_anchorTopSrc);
            anchorViewTop.setImageDrawable(imageDrawable);
            anchorViewTopBack.setImageDrawable(imageDrawable);
        }
        // bottom anchor img
        if (typedArray.hasValue(R.styleable.ImageAnim_anchorBottomSrc)) {
            imageDrawable = typedArray.getDrawable(R.styleable.ImageAnim_anchorBottomSrc);
            anchorViewBottomBack.setImageDrawable(imageDrawable);
            anchorViewBottom.setImageDrawable(imageDrawable);
        }
        // The default of -1 marks the attribute as absent, in which case the picture keeps the
        // background from its layout.
        imageBgColor = typedArray.getColor(R.styleable.ImageAnim_imageBgColor, -1);
        if (imageBgColor != -1) {
            headsetPic.setBackgroundColor(imageBgColor);
        }

        showTopAnchor = typedArray.getBoolean(R.styleable.ImageAnim_showTopAnchor, false);
        showBackAnchor = typedArray.getBoolean(R.styleable.ImageAnim_showBackAnchor, false);
        // The bottom front anchor is left as the layout declares it.
        anchorViewTopBack.setVisibility(showBackAnchor ? VISIBLE : GONE);
        anchorViewBottomBack.setVisibility(showBackAnchor ? VISIBLE : GONE);
        anchorViewTop.setVisibility(showTopAnchor ? VISIBLE : GONE);
        // This overrides the top back anchor set two lines above, so it shows only when both the
        // top and back flags are true.
        anchorViewTopBack.setVisibility(showBackAnchor && showTopAnchor ? VISIBLE : GONE);
        // A rotation of -1 is taken as unset, and the anchors keep their own rotation, such as any
        // set by AnchorView from the same attributes.
        float rotationX = typedArray.getFloat(R.styleable.ImageAnim_rotationX, -1f);
        float rotationY = typedArray.getFloat(R.styleable.ImageAnim_rotationY, -1f);
        anchorXBack = typedArray.getFloat(R.styleable.ImageAnim_anchorXBack, 0);
        anchorYBack = typedArray.getFloat(R.styleable.ImageAnim_anchorYBack, 0);
        if (rotationX != -1f) {
            anchorViewBottom.setRotationX(rotationX);
            anchorViewTop.setRotationX(rotationX);
            // Back anchors are rotated only when shown.
            if (showBackAnchor) {
                anchorViewTopBack.setRotationX(rotationX);
                anchorViewBottomBack.setRotationX(rotationX);
            }
        }
        if (rotationY != -1f) {
            anchorViewBottom.setRotationY(rotationY);
            anchorViewTop.setRotationY(rotationY);
            if (showBackAnchor) {
                anchorViewTopBack.setRotationY(rotationY);
                anchorViewBottomBack.setRotationY(rotationY);
            }
        }
        typedArray.recycle();
        // set up a TextPaint object
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public ImageView getHeadsetPic() {
        return headsetPic;
    }

    /**
     * update the position of the anchor views relative to the headset picture.
     */
    public void updateAnchorPosition() {
        int width = headsetPic.getWidth();
        int height = headsetPic.getHeight();
        Log.d(TAG, "moveAnchorView hasMoveAnchor = " + hasMoveAnchor + ","
                + "width = " + width + ",height = " + height);
        // Before layout the picture's width is 0, so nothing moves and the pass is retried later.
        if (width != 0) {
            float ratio = height / imageHeight;
            float tempAnchorX = anchorX * ratio - anchorViewBottom.getWidth() / 2.0f;
            float tempAnchorY = anchorY * ratio - anchorViewBottom.getHeight() / 2.0f;
            Log.d(TAG, "moveAnchorView ratio = " + ratio + ","
                    + "tempAnchorX = " + tempAnchorX + ",tempAnchorY = " + tempAnchorY);
            anchorViewBottom.setX(tempAnchorX);
            anchorViewBottom.setY(tempAnchorY);
            anchorViewTop.setX(tempAnchorX);
            anchorViewTop.setY(tempAnchorY);
            if (showBackAnchor) {
                float tempAnchorXBack = anchorXBack * ratio - anchorViewBottomBack.getWidth() / 2.0f;
                float tempAnchorYBack = anchorYBack * ratio - anchorViewBottomBack.getHeight() / 2.0f;
                Log.d(TAG, "moveAnchorView ratio = " + ratio + ","
                        + "mAnchorXBack = " + anchorXBack + ",mAnchorYBack = " + anchorYBack);
                anchorViewBottomBack.setX(tempAnchorXBack);
                anchorViewBottomBack.setY(tempAnchorYBack);
                anchorViewTopBack.setX(tempAnchorXBack);
                anchorViewTopBack.setY(tempAnchorYBack);
            }
            hasMoveAnchor = true;
        }
    }

    public AnchorView getAnchorViewBottom() {
        return anchorViewBottom;
    }

    public AnchorView getAnchorViewTop() {
        return anchorViewTop;
    }

    public AnchorView getAnchorViewBottomBack() {
        return anchorViewBottomBack;
    }

    public AnchorView getAnchorViewTopBack() {
        return anchorViewTopBack;
    }

    /**
     * Each anchor is null-checked so this can run whatever state the views are in.
     */
    public void clearAnimations() {
        if (anchorViewBottom != null) {
            anchorViewBottom.clearAnimation();
        }
        if (anchorViewTop != null) {
            anchorViewTop.clearAnimation();
        }
        if (anchorViewBottomBack != null) {
            anchorViewBottomBack.clearAnimation();
        }
        if (anchorViewTopBack != null) {
            anchorViewTopBack.clearAnimation();
        }
    }

    /**
     * Stops the anchors' animations and lets go of the headset picture, when the screen goes.
     */
    public void release() {
        clearAnimations();
        if (headsetPic != null) {
            // Clearing the drawable drops the picture's reference to the image.
            headsetPic.setImageDrawable(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Retries placement until a pass has seen a laid-out picture.
        if (!hasMoveAnchor) {
            updateAnchorPosition();
        }
    }
}
