/*
 * Final result screen without an apply choice. It draws the result as two four-point curves, left
 * from the first four values and right from the rest, and falls back to the model's data when the
 * arguments carry none. The result is also handed to the host activity. The finish button closes
 * hearing through the presenter and then opens the base settings activity.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragment;
import com.huawei.productfeature.hearing.base.widget.GraphLayout;
import com.huawei.productfeature.hearing.base.widget.GraphView;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class HearingCustomFinishFragment extends BaseFragment {

    private HwButton finishButton;
    private GraphView graphView;
    private HearingCustomFinishPresenter presenter;
    private double[] resultData;
    private String deviceMac;
    private String productId;
    private String modelId;

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_customsettings_fragment_finish;
    }

    @Override
    protected void initViews(View view) {
        finishButton = view.findViewById(R.id.bt_finish);
        graphView = ((GraphLayout) view.findViewById(R.id.gl_appraise_line)).getGraphView();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // Arguments must be present here; the bundle is not null-checked.
        deviceMac = bundle.getString("mac", "");
        productId = bundle.getString("productId", "");
        modelId = bundle.getString("modelId","");
        resultData = bundle.getDoubleArray("result");
        presenter = new HearingCustomFinishPresenter(this, HearingCustomSettingsModel.getInstance(deviceMac));
        ArrayList<Integer> indices = new ArrayList<>();
        indices.add(0);
        indices.add(1);
        indices.add(2);
        indices.add(3);
        ArrayList<Float> leftData = new ArrayList<>();
        ArrayList<Float> rightData = new ArrayList<>();
        // A missing or empty "result" array falls back to the model's stored data.
        if (resultData == null || resultData.length == 0) {
            resultData = presenter.loadResultData();
        }
        if (getContext() instanceof HearingCustomSettingsActivity) {
            ((HearingCustomSettingsActivity) getContext()).setResultData(resultData);
        }
        LogUtils.logDebug("HearingCustomFinishFragment", "data=" + Arrays.toString(resultData));
        // With eight values, each curve gets four points, matching x indices 0 to 3.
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
        // Reports once, each time this screen's data is set up.
        BiReporter.appendServiceDate("oper_key", "15101016");
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        finishButton.setOnClickListener(v -> onFinishClick(v));
    }

    private void onFinishClick(View v) {
        // Hearing is closed through the presenter before navigation, because goToSettings finishes
        // this activity.
        presenter.finishHearingTest();
        goToSettings();
    }

    /**
     * HEARING_MODEL 0 is always sent from this screen. The mac, productId and modelId are passed
     * on so the settings screen targets the same device, and this activity is finished so back
     * does not return to it.
     */
    public void goToSettings() {
        Intent intent = new Intent(HearingCustomFinishFragment.this.getContext(),
                HearingBaseSettingsActivity.class);
        intent.putExtra("HEARING_MODEL", 0);
        intent.putExtra("mac", deviceMac);
        intent.putExtra("productId", productId);
        intent.putExtra("modelId", modelId);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

}
