/*
 * Result screen that also lets the user compare standard and custom playback and then apply or
 * skip the result. It draws the same two-curve graph as the plain finish screen, with the same
 * fallback and the same shift for identical curves. The two buttons sit side by side on fold,
 * large-screen, pad or magic-window devices and are stacked otherwise. Each tap reports a BI event
 * before calling the presenter. openSettings and updatePlayIcons are public so they can be driven
 * from outside the fragment.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragment;
import com.huawei.productfeature.hearing.base.widget.GraphLayout;
import com.huawei.productfeature.hearing.base.widget.GraphView;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class HearingCustomFinishWithApplyFragment extends BaseFragment {

    private HwButton applyButton;
    private HwButton skipButton;
    private GraphView graphView;
    private HearingCustomFinishWithApplyPresenter presenter;
    private double[] resultData;
    private String deviceMac;
    private MultiLayerTextView standardPlayView;
    private MultiLayerTextView customPlayView;
    private HwColumnLinearLayout columnLayout;
    private String productId;
    private String modelId;

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_customsettings_fragment_finsh_with_apply;
    }

    @Override
    protected void initViews(View view) {
        standardPlayView = view.findViewById(R.id.hearing_mlt_play_standard);
        customPlayView = view.findViewById(R.id.hearing_mlt_play_custom);
        applyButton = view.findViewById(R.id.bt_finish_with_apply);
        skipButton = view.findViewById(R.id.tv_finish_without_apply);
        GraphLayout graphLayout = view.findViewById(R.id.gl_appraise_line);
        columnLayout = view.findViewById(R.id.hw_linerlyout);
        graphView = graphLayout.getGraphView();
        // A landscape pad outside magic-window mode gets a 12 margin on both sides of the button
        // column.
        if(DensityUtils2.isLandscapePad(getActivity()) && !DensityUtils2.getMagicWinEnabled()) {
            DensityUtils2.setMargins(columnLayout,12,0,12,0);
        }
        // In the horizontal layout both widths are set to 0 and each button gets a 6 margin on its
        // inner side, leaving a 12 gap between them. The skip button also gets a 24 bottom margin.
        if (DensityUtils2.isFoldScreen() ||DensityUtils2.isLargeScreen(getContext()) || DensityUtils2.judgePadDevice() || DensityUtils2.getMagicWinEnabled()){
            columnLayout.setOrientation(LinearLayout.HORIZONTAL);
            applyButton.setWidth(0);
            skipButton.setWidth(0);
            DensityUtils2.setMargins(applyButton, 0,0,6,0);
            DensityUtils2.setMargins(skipButton, 6, 0, 0, 24);
        }else {
            columnLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // Arguments must be present here; the bundle is not null-checked.
        deviceMac = bundle.getString("mac", "");
        productId = bundle.getString("productId", "");
        modelId = bundle.getString("modelId", "");
        resultData = bundle.getDoubleArray("result");
        presenter = new HearingCustomFinishWithApplyPresenter(this, HearingCustomSettingsModel.getInstance(deviceMac));
        ArrayList<Integer> indices = new ArrayList<>();
        indices.add(0);
        indices.add(1);
        indices.add(2);
        indices.add(3);
        ArrayList<Float> leftData = new ArrayList<>();
        ArrayList<Float> rightData = new ArrayList<>();
        // A missing or empty "result" array falls back to the presenter's spectrum data.
        if (resultData == null || resultData.length == 0) {
            resultData = presenter.getSpectrumData();
        }
        if (getContext() instanceof HearingCustomSettingsActivity) {
            ((HearingCustomSettingsActivity) getContext()).setResultData(resultData);
        }
        LogUtils.logDebug("HearingCustomFinishWithApplyFragment", "data=" + Arrays.toString(resultData));
        // The first four values form the left curve and the rest the right, against x indices 0 to
        // 3.
        for (int i = 0; i < resultData.length; i++) {
            if (i < 4) {
                leftData.add((float) resultData[i]);
            } else {
                rightData.add((float) resultData[i]);
            }
        }

        // shift the left curve slightly so identical left and right curves stay distinguishable
        if (leftData.equals(rightData) && leftData.size() >= 4) {
            float left0 = new BigDecimal(leftData.get(0)).add(new BigDecimal(0.82f)).floatValue();
            leftData.set(0, left0);
            float left1 = new BigDecimal(leftData.get(1)).add(new BigDecimal(0.82f)).floatValue();
            leftData.set(1, left1);
            float left2 = new BigDecimal(leftData.get(2)).add(new BigDecimal(0.82f)).floatValue();
            leftData.set(2, left2);
            float left3 = new BigDecimal(leftData.get(3)).add(new BigDecimal(0.82f)).floatValue();
            leftData.set(3, left3);
        }
        graphView.addLine(indices, leftData, getResources().getColor(R.color.hearing_finish_graph_view_left_line))
                .addLine(indices, rightData, getResources().getColor(R.color.hearing_finish_graph_view_right_line))
                .refresh();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Standard playback maps to toggleClose and custom playback to toggleOpen.
        standardPlayView.setOnCheckedClickListener(v -> onStandardPlayClick(v));
        customPlayView.setOnCheckedClickListener(v -> onCustomPlayClick(v));
        applyButton.setOnClickListener(v -> onApplyClick(v));
        skipButton.setOnClickListener(v -> onSkipClick(v));
    }

    private void onStandardPlayClick(View v) {
        BiReporter.appendServiceDate("oper_key","15301004");
        presenter.toggleClose();
    }

    private void onCustomPlayClick(View v) {
        BiReporter.appendServiceDate("oper_key","15301005");
        presenter.toggleOpen();
    }

    private void onApplyClick(View v) {
        BiReporter.appendServiceDate("oper_key","15301006");
        presenter.onOpenHearing();
    }

    private void onSkipClick(View v) {
        BiReporter.appendServiceDate("oper_key","15301007");
        presenter.onCloseHearing();
    }

    /**
     * Sends HEARING_MODEL 1 when hearing is open and 0 otherwise, along with the device
     * identifiers, then finishes this activity.
     */
    public void openSettings(Boolean hearingOpen) {
        Intent intent = new Intent(HearingCustomFinishWithApplyFragment.this.getContext(),
                HearingBaseSettingsActivity.class);
        if (hearingOpen) {
            intent.putExtra("HEARING_MODEL", 1);
        } else {
            intent.putExtra("HEARING_MODEL", 0);
        }
        intent.putExtra("mac", deviceMac);
        intent.putExtra("productId", productId);
        intent.putExtra("modelId", modelId);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Returns early until the views exist. Custom playback takes priority: if both flags are true,
     * only the custom view shows the pause mark. With neither flag set, both views show play.
     */
    public void updatePlayIcons(Boolean enhanceCustomIsPlaying, Boolean spectrumIsPlaying) {
        if (standardPlayView == null || customPlayView == null || !isViewCreated) {
            return;
        } else if (getResources() != null) {
            if (enhanceCustomIsPlaying) {
                standardPlayView.setCheckedMark(getResources().getDrawable(R.drawable.hearing_ic_play_norm));
                customPlayView.setCheckedMark(getResources().getDrawable(R.drawable.hearing_ic_pause_norm));
            } else if (spectrumIsPlaying) {
                standardPlayView.setCheckedMark(getResources().getDrawable(R.drawable.hearing_ic_pause_norm));
                customPlayView.setCheckedMark(getResources().getDrawable(R.drawable.hearing_ic_play_norm));
            } else {
                standardPlayView.setCheckedMark(getResources().getDrawable(R.drawable.hearing_ic_play_norm));
                customPlayView.setCheckedMark(getResources().getDrawable(R.drawable.hearing_ic_play_norm));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter once the fragment is destroyed.
        presenter.release();
    }

}
