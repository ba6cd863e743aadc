/*
 * Connects the error screen to the shared model. At init it registers a listener whose boolean
 * enables or dims the continue button. It forwards the continue tap to the model's
 * hintErrorFragment and can stop the shared test player.
 */
package com.huawei.productfeature.hearing.customsettings;

import com.huawei.productfeature.hearing.base.mvp.BaseFragmentPresenter;
import com.huawei.productfeature.hearing.base.player.TestAudioPlayer;

public class HearingCustomErrorPresenter extends BaseFragmentPresenter<HearingCustomErrorFragment, HearingCustomSettingsModel> {
    private final String TAG = "HearingCustomErrorPresenter";

    public HearingCustomErrorPresenter(HearingCustomErrorFragment view, HearingCustomSettingsModel model) {
        super(view, model);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Each retry-state change from the model reaches the fragment through onRetryChanged.
        model.initErrorListener(state -> onRetryChanged(state));
    }

    private void onRetryChanged(boolean canRetry) {
        view.updateContinueButton(canRetry);
    }

    public void showErrorHint() {
        model.hintErrorFragment();
    }

    public void stopTestAudio() {
        TestAudioPlayer.getInstance().stopPlay();
    }
}
