/*
 * A row that passes taps on its inner click area to an optional listener. Through
 * ConnectStateWidget, it dims itself and stops responding while the device is disconnected. The
 * listener can be set or replaced at any time, because it is read on each tap.
 */
package com.huawei.nile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.widget.ConnectStateWidget;
import com.huawei.nile.R;

public class NileNoiseMoreWidget extends ConstraintLayout implements ConnectStateWidget {
    private OnItemMoreClickListener moreClickListener;
    private ConstraintLayout clickArea;

    public NileNoiseMoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NileNoiseMoreWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.nile_view_noise_more, this);
        clickArea = view.findViewById(R.id.moreClickArea);
        clickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive before a listener is set, or after it is set to null, are
                // dropped.
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick();
                }
            }
        });
    }

    public void setOnItemMoreClickListener(OnItemMoreClickListener listener) {
        moreClickListener = listener;
    }

    @Override
    public void setConnectState(boolean isConnect) {
        // When disconnected, the click area is both disabled and made non-clickable, and the whole
        // widget is drawn at 38% opacity; reconnecting restores full opacity.
        clickArea.setEnabled(isConnect);
        clickArea.setClickable(isConnect);
        setAlpha(isConnect ? 1F : 0.38F);
    }

    public interface OnItemMoreClickListener {
        void onMoreClick();
    }
}
