/*
 * Error screen whose continue button uses its alpha as its enabled state: 1.0 means usable and
 * 0.38 means blocked. The presenter pushes retry availability into updateContinueButton, which
 * also dims the button while a call is active or music is playing. A tap checks music and the
 * recorded call state again before it reaches the presenter.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.commonutils.call.CallStateManager;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragment;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

public class HearingCustomErrorFragment extends BaseFragment {

    private HwButton continueButton;
    private HearingCustomErrorPresenter presenter;
    /**
     * Refreshed only inside updateContinueButton, so a click sees the call state from the last
     * update.
     */
    private boolean isInCall;
    private AudioManager audioManager;

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_customsettings_fragment_error;
    }

    @Override
    protected void initViews(View view) {
        continueButton = view.findViewById(R.id.bt_continue);
        // Starts dimmed until the model reports that a retry is possible.
        updateContinueButton(false);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceMac = bundle.getString("mac", "");
            presenter = new HearingCustomErrorPresenter(this, HearingCustomSettingsModel.getInstance(deviceMac));
        } else {
            // With no arguments, the model is looked up with an empty mac string.
            presenter = new HearingCustomErrorPresenter(this, HearingCustomSettingsModel.getInstance(""));
        }
        audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        continueButton.setOnClickListener(v -> onContinueClick(v));
    }

    /**
     * Checks in order: music playing, recorded call, dimmed button; each gives a toast. Only a
     * button at full alpha asks the presenter to show the hint. The exact float comparison works
     * because 0.38F is the same literal that updateContinueButton sets.
     */
    private void onContinueClick(View v) {
        if (audioManager != null && audioManager.isMusicActive()) {
            ToastUtil.showShortToastText(getResources().getString(R.string.hearing_iscall_toast));
        } else {
            if (isInCall) {
                ToastUtil.showShortToastText(getResources().getString(R.string.hearing_iscall_toast));
            } else {
                if (continueButton.getAlpha() == 0.38F) {
                    ToastUtil.showShortToastText(getResources().getString(R.string.mermaid_fitting_detect_tip));
                } else {
                    presenter.showErrorHint();
                }
            }
        }
    }

    public void updateContinueButton(boolean isCanClick) {
        LogUtils.logDebug("HearingCustomErrorFragment", "isCanClick=" + isCanClick);
        if (getActivity() != null) {
            isInCall = CallStateManager.getInstance(getActivity()).isInCall();
        }

        boolean isAudioMusicActive = (audioManager != null && audioManager.isMusicActive());
        // All three conditions must hold. For example, canRetry true while music plays still
        // leaves the button at 0.38.
        if (isCanClick && !isInCall && !isAudioMusicActive) {
            continueButton.setAlpha(1.0F);
        } else {
            continueButton.setAlpha(0.38F);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the shared test player every time the screen resumes.
        presenter.stopTestAudio();
    }
}
