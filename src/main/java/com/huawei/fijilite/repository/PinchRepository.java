/*
 * Model contract for reading and writing a device's pinch function by address, with PinchCallback
 * as the channel through which results come back.
 */
package com.huawei.fijilite.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PinchFunction;

public interface PinchRepository extends com.huawei.commonutils.mvp.model.BaseModel {
    void getPinchFunction(String deviceAddress, boolean isQueryable);

    void setPinchFunction(String deviceAddress, int bleFunction, int bleProperty);

    interface PinchCallback {

        void onFunctionSetResult(FunctionSetResult functionSetResult);

        void onPinchFunction(PinchFunction pinchFunction);
    }
}
