/*
 * Connects the slide-settings view to a SlideRepositoryImpl: view requests go to the repository,
 * whose results come back through this presenter's callback methods and reach the view only while
 * it is still attached.
 */
package com.huawei.fijilite.presenter;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.fijilite.contract.SlideContract;
import com.huawei.fijilite.repository.SlideRepository;
import com.huawei.fijilite.repository.SlideRepositoryImpl;

public class SlidePresenter extends BasePresenter
    implements SlideContract.SlidePresenter, SlideRepository.SlideCallback {
    @Override
    public BaseModel createModel() {
        return createSlideRepository();
    }

    @Override
    public void setSlideFunction(String deviceAddress, int bleFunction, int bleProperty) {
        ((SlideRepository) getModel()).setSlideFunction(deviceAddress, bleFunction, bleProperty);
    }

    @Override
    public void requestSlideFunction(String deviceAddress, boolean isQueryable) {
        ((SlideRepository) getModel()).getSlideFunction(deviceAddress, isQueryable);
    }

    /**
     * Public so a subclass can supply another repository; createModel relies on it, and both
     * request methods cast the model to SlideRepository, so the returned object must implement
     * that interface.
     */
    public SlideRepository createSlideRepository() {
        return new SlideRepositoryImpl(this);
    }

    @Override
    public void onSlideFunction(SlideFunction slideFunction) {
        // Results that arrive after the view has detached are dropped.
        if (!isViewDetached()) {
            ((SlideContract.SlideView) getView()).onSlideFunction(slideFunction);
        }
    }
    
    @Override
    public void onFunctionSetResult(FunctionSetResult functionSetResult) {
        if (!isViewDetached()) {
            ((SlideContract.SlideView) getView()).onFunctionSetResult(functionSetResult);
        }
    }
}
