/*
 * Asks the protocol API whether the connected device, chosen by its serial from DeviceInfoManager,
 * supports EQ, and reports the answer to the attached view.
 */
package com.huawei.productfeature.eqadjust.repository;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.utils.LogUtils;

/**
 * This class is to invoke protocol api to implement eq feature ability query.
 */

public class EqAbilityPresenterImpl implements EqAbilityPresenter {
    private EqAbilityPresenter.View2 view;

    public EqAbilityPresenterImpl(EqAbilityPresenter.View2 view) {
        this.view = view;
    }

    @Override
    public void detach() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(DeviceInfoManager.getInstance().getDeviceSn(),
                "EqAbilityRepository");
        // Clearing view makes the null checks in queryAbility's callback drop any result that
        // arrives after detach.
        view = null;
    }

    @Override
    public void queryAbility() {
        LogUtils.logDebug("EqAbilityRepository", "getEqAbility");
        MbbProtocolApi.getInstance().queryEqSupport(new ResultCallback<Boolean, Integer>() {
            @Override
            public void onSuccess(Boolean isEqSupport) {
                if (view != null) {
                    view.onAbilityResult(isEqSupport);
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                if (view != null) {
                    // A failed query is reported to the view as not supported; the error code is
                    // not passed on.
                    view.onAbilityResult(false);
                }
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }
}
