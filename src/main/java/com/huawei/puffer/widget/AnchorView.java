/*
 * A layout that inflates one image button into itself and can tilt it in 3D. The image's X and Y
 * rotation come from the same styleable attributes that ImageAnim uses. Callers can swap the
 * button's drawable afterwards.
 */
package com.huawei.puffer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.puffer.R;

/**
 * anchor view
 */

public class AnchorView extends LinearLayout {
    private ImageView ivOperationButton;

    public AnchorView(Context context) {
        super(context);
        initView(null, 0);
    }

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public AnchorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    /**
     * The layout is attached to this view, so the returned view is this view itself and the lookup
     * searches its children.
     */
    private void initView(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.puffer_layout_anchor_view, this, true);
        ivOperationButton = (ImageView) view.findViewById(R.id.iv_operation_button);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ImageAnim, defStyle, 0);
        // Each default is the image's current rotation, so an absent attribute leaves that axis as
        // the layout set it.
        float rotationX = typedArray.getFloat(R.styleable.ImageAnim_rotationX,
                ivOperationButton.getRotationX());
        float rotationY = typedArray.getFloat(R.styleable.ImageAnim_rotationY,
                ivOperationButton.getRotationY());
        ivOperationButton.setRotationX(rotationX);
        ivOperationButton.setRotationY(rotationY);
        typedArray.recycle();
    }

    /**
     * A null drawable is ignored, so the previous image stays.
     */
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            ivOperationButton.setImageDrawable(drawable);
        }
    }
}
