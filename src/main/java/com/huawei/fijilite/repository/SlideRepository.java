/*
 * Model contract for reading and writing a device's slide function by address, with SlideCallback
 * as the channel through which results come back.
 */
package com.huawei.fijilite.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;

public interface SlideRepository extends com.huawei.commonutils.mvp.model.BaseModel {

    void getSlideFunction(String deviceAddress, boolean isQueryable);

    void setSlideFunction(String deviceAddress, int bleFunction, int bleProperty);

    interface SlideCallback {
        void onSlideFunction(SlideFunction slideFunction);

        void onFunctionSetResult(FunctionSetResult functionSetResult);
    }
}
