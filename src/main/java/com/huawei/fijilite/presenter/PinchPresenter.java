/*
 * Connects the pinch-settings view to a PinchRepositoryImpl: view requests are forwarded to the
 * repository, which reports results back through this presenter's callback methods, and those
 * results reach the view only while it is attached.
 */
package com.huawei.fijilite.presenter;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PinchFunction;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.fijilite.contract.PinchContract;
import com.huawei.fijilite.repository.PinchRepository;
import com.huawei.fijilite.repository.PinchRepositoryImpl;

public class PinchPresenter
    extends BasePresenter
    implements PinchContract.PinchPresenter, PinchRepository.PinchCallback {
    @Override
    public BaseModel createModel() {
        return createPinchRepository();
    }

    /**
     * Public so a subclass can supply another repository; createModel relies on it, and the
     * request methods cast the model to PinchRepository, so whatever it returns must implement
     * that interface.
     */
    public PinchRepository createPinchRepository() {
        return new PinchRepositoryImpl(this);
    }

    @Override
    public void onPinchFunction(PinchFunction pinchFunction) {
        // Results that arrive after the view has detached are dropped.
        if (!isViewDetached()) {
            ((PinchContract.PinchView) getView()).onPinchFunction(pinchFunction);
        }
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult functionSetResult) {
        if (!isViewDetached()) {
            ((PinchContract.PinchView) getView()).onFunctionSetResult(functionSetResult);
        }
    }

    @Override
    public void requestPinchFunction(String deviceAddress, boolean isQueryable) {
        ((PinchRepository) getModel()).getPinchFunction(deviceAddress, isQueryable);
    }

    @Override
    public void setPinchFunction(String deviceAddress, int bleFunction, int bleProperty) {
        ((PinchRepository) getModel()).setPinchFunction(deviceAddress, bleFunction, bleProperty);
    }
}
