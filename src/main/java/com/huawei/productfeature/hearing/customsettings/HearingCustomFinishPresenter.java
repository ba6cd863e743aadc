/*
 * Presenter for the plain finish screen. It reads the stored result values from the model. On
 * finish it restores the cached enhance effect model, if nonzero, and then closes hearing.
 */
package com.huawei.productfeature.hearing.customsettings;

import com.huawei.productfeature.hearing.base.mvp.BaseFragmentPresenter;

public class HearingCustomFinishPresenter extends BaseFragmentPresenter<HearingCustomFinishFragment, HearingCustomSettingsModel> {
    public HearingCustomFinishPresenter(HearingCustomFinishFragment view, HearingCustomSettingsModel model) {
        super(view, model);
    }


    @Override
    protected void onInit() {
        super.onInit();
    }

    public double[] loadResultData() {
        return model.getPelvifenData();
    }

    public void finishHearingTest() {
        int effectModel = model.getEnhanceEffectModelCache();
        // A cached value of 0 is treated as nothing to restore.
        if (effectModel != 0) {
            model.setHearingSwitchEnvironment(effectModel);
        }
        model.closeHearing();
    }


}
