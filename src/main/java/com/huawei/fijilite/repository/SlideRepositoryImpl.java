/*
 * Issues slide get and set requests through the MbbProtocolApi singleton and relays successful
 * results to the callback given at construction; failures are logged with their error code and
 * never reach the callback.
 */
package com.huawei.fijilite.repository;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;
import com.huawei.accessory.utils.LogUtils;

public class SlideRepositoryImpl implements SlideRepository {
    /**
     * May be null, in which case successful results are discarded.
     */
    private SlideCallback callback;

    public SlideRepositoryImpl(SlideCallback callback) {
        this.callback = callback;
    }

    @Override
    public void getSlideFunction(String deviceAddress, boolean isQueryable) {
        MbbProtocolApi.getInstance().getSlideFunction(
            isQueryable, new ResultCallback<SlideFunction, Integer>() {
                @Override
                public void onSuccess(SlideFunction result) {
                    if (callback != null) {
                        callback.onSlideFunction(result);
                    }
                }

                @Override
                public void onFailure(Integer errorCode) {
                    LogUtils.logError(
                        "PdlUnpairRepository", "--getSlidClickFunction onFailed  errorCode = " + errorCode);
                }
            }, deviceAddress);
    }

    @Override
    public void setSlideFunction(String deviceAddress, int bleFunction, int bleProperty) {
        // A value of -1 for either argument is sent as null; any other value is cast to byte,
        // keeping only its low 8 bits, so 300 becomes 44 and 255 becomes the byte -1, not null.
        MbbProtocolApi.getInstance().setSlideFunction(bleFunction == -1 ? null : (byte) bleFunction,
            bleProperty == -1 ? null : (byte) bleProperty,
            new ResultCallback<FunctionSetResult, Integer>() {
                @Override
                public void onSuccess(FunctionSetResult result) {
                    if (callback != null) {
                        callback.onFunctionSetResult(result);
                    }
                }

                @Override
                public void onFailure(Integer errorCode) {
                    // A failed set is visible only in the log, never through the callback.
                    LogUtils.logError(
                        "PdlUnpairRepository", "--setSlidClickFunction onFailed  errorCode = " + errorCode);
                }
            }, deviceAddress);
    }
}
