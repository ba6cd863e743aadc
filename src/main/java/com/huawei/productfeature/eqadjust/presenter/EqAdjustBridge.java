/*
 * Wraps an EQ ability query so a caller sees only a switch result: the constructor creates the
 * ability presenter with this bridge as its view, start asks it to query, and each result it
 * reports through onAbilityResult goes to the listener set by setListener.
 */
package com.huawei.productfeature.eqadjust.presenter;

import com.huawei.productfeature.eqadjust.callback.EqAbilityCallback;
import com.huawei.productfeature.eqadjust.repository.EqAbilityPresenter;
import com.huawei.productfeature.eqadjust.repository.EqAbilityPresenterImpl;

/**
 * Forwards EQ ability results to a switch result callback
 *
 */
public class EqAdjustBridge implements EqAbilityPresenter.View2 {
    private EqAbilityPresenter contract;
    private EqAbilityCallback.SwitchResultCallback listener;

    public EqAdjustBridge() {
        contract = new EqAbilityPresenterImpl(this);
    }

    /**
     * Set listener
     *
     * @param listener listener
     */
    public void setListener(EqAbilityCallback.SwitchResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Release resources
     */
    public void release() {
        contract.detach();
        this.listener = null;
    }

    /**
     * Start query
     */
    public void start() {
        contract.queryAbility();
    }

    /**
     * Results that arrive before setListener or after release are dropped.
     */
    @Override
    public void onAbilityResult(boolean isOpen) {
        if (listener != null) {
            listener.onResult(isOpen);
        }
    }
}
