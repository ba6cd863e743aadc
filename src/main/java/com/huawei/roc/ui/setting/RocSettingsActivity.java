/*
 * Sets up an accessory settings page on BaseFeatureActivity. getLayoutId names the layout, and
 * initView styles the page, turns the app bar's stubbed navigation icon into a back button, sets
 * the bar title and hands the wear-detection and sleep-time cards to registerCard. Listener and
 * data setup are left empty here.
 */
package com.huawei.roc.ui.setting;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.productfeature.sleeptime.SleepTimeCard;
import com.huawei.productfeature.weardetection.WearDetectionCard;
import com.huawei.roc.R;
import com.huawei.uikit.hwimageview.widget.HwImageView;

public class RocSettingsActivity extends BaseFeatureActivity {
    @Override
    protected void initListener() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.roc_activity_settings;
    }

    @Override
    protected void initView() {
        setPageBackgroundColor(ContextCompat.getColor(this, com.huawei.productfeature.R.color.emui_color_subbg));
        // ViewStub.inflate() works only once because the stub removes itself, so initView must
        // run only once per content view.
        ViewStub viewStub = (ViewStub) findViewById(com.huawei.productfeature.R.id.hwappbarpattern_navigation_icon_container);
        View  inflate = viewStub.inflate();
        // The icon is looked up inside the view returned by inflate, because it only exists once
        // the stub has been replaced.
        HwImageView hwImageView = (HwImageView) inflate.findViewById(com.huawei.productfeature.R.id.hwappbarpattern_navigation_icon);
        hwImageView.setImageResource(com.huawei.productfeature.R.drawable.ic_public_back);
        hwImageView.setVisibility(View.VISIBLE);
        hwImageView.setClickable(true);
        // Back closes this page with finish rather than navigating anywhere else.
        hwImageView.setOnClickListener(view -> RocSettingsActivity.this.onBackClicked(view));
        TextView mTextTitleAppBar = (TextView) findViewById(com.huawei.productfeature.R.id.hwappbarpattern_title);
        mTextTitleAppBar.setText(R.string.accessory_setting);
        // Both cards come from the layout named in getLayoutId; these casts throw
        // ClassCastException if the ids point at other view types.
        WearDetectionCard wearDetectionCard = (WearDetectionCard) findViewById(R.id.card_wear_detection);
        registerCard(wearDetectionCard);
        SleepTimeCard sleepTimeCard = (SleepTimeCard) findViewById(R.id.card_sleep_time);
        registerCard(sleepTimeCard);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
