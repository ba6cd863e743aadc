/*
 * Drives the start page's single action: ask the model to show the ready fragment by its tag, then
 * set the hearing switch environment to 4 and close hearing on the model, in that order.
 */
package com.huawei.productfeature.hearing.customsettings;

import com.huawei.productfeature.hearing.base.mvp.BaseFragmentPresenter;

/**
 * Presenter of the hearing start page.
 */
public class StartPresenter extends BaseFragmentPresenter<HearingStartFragment,HearingCustomSettingsModel> {

    public StartPresenter(HearingStartFragment startFragment, HearingCustomSettingsModel model) {
        super(startFragment, model);
    }

    /**
     * startReadyFragment
     */
    public void startReadyFragment() {
        model.startFragment("HearingCustomReadyFragment");
        model.setHearingSwitchEnvironment(4);
        model.closeHearing();
    }

}
