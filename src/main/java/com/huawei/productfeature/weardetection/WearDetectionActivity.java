/*
 * Shows a standalone wear detection page. initView sets the page background, inflates the back
 * icon from the app bar stub and sets the title. It then registers the WearDetectionCard declared
 * in the layout with the base activity.
 */
package com.huawei.productfeature.weardetection;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.productfeature.R;
import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.uikit.hwimageview.widget.HwImageView;

/**
 * 佩戴检测
 */
public class WearDetectionActivity extends BaseFeatureActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_active_wear_detection;
    }

    @Override
    protected void initView() {
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));

        ViewStub backStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // Inflating replaces the stub in the hierarchy, so this works only once per stub.
        View backView = backStub.inflate();
        HwImageView backIcon = backView.findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setClickable(true);
        // The click listener is attached here rather than in initListener because the icon only
        // exists after this inflate.
        backIcon.setOnClickListener(view -> onBackClicked(view));

        TextView titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.accessory_smart_wear_detection);

        WearDetectionCard card = findViewById(R.id.card_wear_detection);
        registerCard(card);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * 回退点击
     *
     * @param view view
     */
    private void onBackClicked(View view) {
        finish();
    }

}
