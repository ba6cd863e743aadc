package com.huawei.productfeature.hearing.base.mvp;

/**
 * The hearing ability presenter under the name the Mermaid page uses.
 */
public class HearingPresenter extends HearingAbilityPresenter {
    public HearingPresenter(String mac, HearingAbilityCallback callback) {
        super(mac, callback);
    }
}
