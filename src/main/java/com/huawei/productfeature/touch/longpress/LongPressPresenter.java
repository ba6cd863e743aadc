package com.huawei.productfeature.touch.longpress;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.LogUtils;

/**
 * Queries and sets the long-press function of the earbuds and hands the headset's answers to the
 * view (on the main thread, where MbbProtocolApi delivers them).
 */
public class LongPressPresenter {
    private static final String TAG = "LongPressPresenter";

    private final LongPressContract.LongPressView view;

    public LongPressPresenter(LongPressContract.LongPressView view) {
        this.view = view;
    }

    /**
     * Asks the headset for the function of each earbud.
     *
     * @param mac headset address
     * @param isWithList also ask for the functions the headset supports
     */
    public void queryLongPressFunction(String mac, boolean isWithList) {
        MbbProtocolApi.getInstance().getLongPressFunction(isWithList,
                new ResultCallback<LongPressFunction, Integer>() {
                    @Override
                    public void onSuccess(LongPressFunction result) {
                        LogUtils.logInfo(TAG, "long press left=" + result.left + " right=" + result.right);
                        view.onCheckLongPressFunctionResult(result);
                    }

                    @Override
                    public void onFailure(Integer error) {
                        LogUtils.logError(TAG, "query long press failed: " + error);
                    }
                }, mac);
    }

    /**
     * Sets the function of one earbud; the other side is passed as -1 and left unchanged.
     *
     * @param mac headset address
     * @param left function of the left earbud, or -1
     * @param right function of the right earbud, or -1
     */
    public void setLongPressFunction(String mac, int left, int right) {
        MbbProtocolApi.getInstance().setFunction(left, right, new ResultCallback<FunctionSetResult, Integer>() {
            @Override
            public void onSuccess(FunctionSetResult result) {
                view.onSetLongPressFunctionResult(result);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "set long press failed: " + error);
                FunctionSetResult result = new FunctionSetResult();
                result.setResult(error == null ? -1 : error);
                view.onSetLongPressFunctionResult(result);
            }
        }, mac);
    }
}
