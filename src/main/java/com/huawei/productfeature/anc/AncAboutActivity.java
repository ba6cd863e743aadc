package com.huawei.productfeature.anc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.base.BaseActivity;
import com.huawei.productfeature.R;
import com.huawei.uikit.hwimageview.widget.HwImageView;

/**
 * "About dynamic noise cancelling", opened from the title icon of the noise cancelling level
 * dialog. The scene recognition part is shown only while the scene switch (extra "tiger_switch")
 * is open.
 */
public class AncAboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anc_about);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        ViewStub backStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        HwImageView backIcon = backStub.inflate().findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(view -> finish());
        TextView titleView = findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.anc_about_title);

        boolean isTigerOpen = getIntent().getBooleanExtra("tiger_switch", false);
        findViewById(R.id.tv_anc_about_scene).setVisibility(isTigerOpen ? View.VISIBLE : View.GONE);
    }
}
