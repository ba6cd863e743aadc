/*
 * Shows the light-hold touch setting page. It inflates the layout, labels three sub-headers, wires
 * the how-to link to the host's gesture guidance and manages the MermaidLightHoldAnimator across
 * configuration changes and destruction. The refresh and event hooks are empty, so the inherited
 * timer ticks have no effect here.
 */
package com.huawei.mermaid.ui.mine;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.mermaid.R;
import com.huawei.mermaid.ui.mine.view.MermaidLightHoldAnimator;

public class LightHoldSettingFragment extends BaseSettingsFragment {

    private MermaidLightHoldAnimator lightHoldAnimator;
    private TextView howToHoldText;
    private View guidanceLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container, nothing is inflated and the fragment has no UI.
        if (null == container) {
            return null;
        }
        View view = inflater.inflate(R.layout.mermaid_fragment_settings_light_hold, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug("MermaidLightHoldSettingFragment", "onDestroy");
        // Animations are stopped after super.onDestroy(), which has already cancelled the refresh
        // Timer.
        if (lightHoldAnimator != null) {
            lightHoldAnimator.stopAnimations();
        }
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    protected int getRefreshInterval() {
        return 3600;
    }

    @Override
    public void onEvent(EventMessage event) {

    }

    private void initViews(View mainView) {
        lightHoldAnimator = (MermaidLightHoldAnimator) mainView.findViewById(R.id.mermaid_lighthold_view);
        guidanceLayout = mainView.findViewById(R.id.layout_guidance);
        // The guidance layout is hidden on API levels below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            guidanceLayout.setVisibility(View.GONE);
        }
        howToHoldText = mainView.findViewById(R.id.tv_how_to_hold);
        howToHoldText.setOnClickListener(view -> onHowToHoldClick(view));
        // Each of the blocks light_one, light_two and light_three has its own tv_subheader_title,
        // so the lookup goes through the block first to reach the right one.
        TextView textLeft = mainView.findViewById(R.id.light_one).findViewById(R.id.tv_subheader_title);
        textLeft.setText(R.string.m1_touch_settings_light_once_title);
        TextView textMiddle = mainView.findViewById(R.id.light_two).findViewById(R.id.tv_subheader_title);
        textMiddle.setText(R.string.m1_touch_settings_light_twice_title);
        TextView textRight = mainView.findViewById(R.id.light_three).findViewById(R.id.tv_subheader_title);
        textRight.setText(R.string.m1_touch_settings_light_third_title);
    }

    private void onHowToHoldClick(View view) {
        // Guidance opens only when the host is a MermaidTouchSettingActivity; a null hostContext
        // also fails this test.
        if (hostContext != null && (hostContext instanceof MermaidTouchSettingActivity)) {
            ((MermaidTouchSettingActivity) hostContext).openGestureGuidance();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a configuration change the animator is hidden, not restarted.
        if (lightHoldAnimator != null) {
            lightHoldAnimator.hide();
        }
    }
}
