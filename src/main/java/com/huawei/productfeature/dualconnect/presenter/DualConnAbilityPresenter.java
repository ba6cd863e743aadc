/*
 * Caches the multi-device connection ability state reported by the repository and pushes it to the
 * view as a show index. queryAbility asks the repository only while nothing is cached. The
 * repository answers through onStateResult, which stores the state and forwards it, so later
 * queries are served from the cache without a new request.
 */
package com.huawei.productfeature.dualconnect.presenter;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.productfeature.dualconnect.contract.ConnectStateContract;
import com.huawei.productfeature.dualconnect.repository.DualConnectStateContract;
import com.huawei.productfeature.dualconnect.repository.DualConnectStateRepositoryImpl;

/**
 * 多设备连接能力Presenter
 *
 */
public class DualConnAbilityPresenter extends BasePresenter
    implements ConnectStateContract.Presenter, DualConnectStateContract.DualConnectStateCallback {
    /**
     * -1 means no state is known yet; once onStateResult stores any value of 0 or more,
     * queryAbility treats it as cached.
     */
    private int abilityState = -1;

    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    /**
     * 查询多设备连接能力
     */
    public void queryAbility() {
        if (abilityState < 0) {
            ((DualConnectStateContract) getModel()).queryDualConnectState();
        } else {
            LogUtils.logInfo("DualConnAbilityPresenter", "dualConnAbility already exist:" + abilityState);
            if (isViewDetached()) {
                return;
            }
            ((ConnectStateContract.View2) getView()).setShowIndex(abilityState);
        }
    }

    public DualConnectStateContract createModel() {
        return new DualConnectStateRepositoryImpl(this);
    }

    @Override
    public void onStateResult(int state) {
        // The state is stored before the detached check, so a result that arrives while no view is
        // attached is still reused by the next queryAbility.
        abilityState = state;
        if (isViewDetached()) {
            return;
        }
        ((ConnectStateContract.View2) getView()).setShowIndex(state);
    }
}
