package com.huawei.productfeature.hold.presenter;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.utils.LogUtils;

/**
 * Queries and sets the hold function of the earbuds and hands the headset's answers to the view
 * (on the main thread, where MbbProtocolApi delivers them).
 */
public class HoldPresenter {
    private static final String TAG = "HoldPresenter";

    private final HoldContract.View view;

    public HoldPresenter(HoldContract.View view) {
        this.view = view;
    }

    /**
     * Asks the headset for the hold function of each earbud.
     *
     * @param mac headset address
     * @param isWithList also ask for the functions the headset supports
     */
    public void queryHoldSettings(String mac, boolean isWithList) {
        MbbProtocolApi.getInstance().getLongPressFunction(isWithList,
                new ResultCallback<LongPressFunction, Integer>() {
                    @Override
                    public void onSuccess(LongPressFunction result) {
                        view.onLongPressFunction(result);
                    }

                    @Override
                    public void onFailure(Integer error) {
                        LogUtils.logError(TAG, "query hold failed: " + error);
                    }
                }, mac);
    }

    /**
     * Sets the hold function the user chose for one earbud; the other side is passed as -1 and
     * left unchanged. The answer goes to the view.
     */
    public void setHoldType(String mac, int left, int right) {
        MbbProtocolApi.getInstance().setFunction(left, right, new ResultCallback<FunctionSetResult, Integer>() {
            @Override
            public void onSuccess(FunctionSetResult result) {
                view.onFunctionSet(result);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "set hold failed: " + error);
                FunctionSetResult result = new FunctionSetResult();
                result.setResult(error == null ? -1 : error);
                view.onFunctionSet(result);
            }
        }, mac);
    }

    /**
     * Moves the earbuds off short-audio recording (when its service is off): sets the given sides
     * (-1 leaves a side) and, once the headset has taken it, queries again so the screen shows
     * the new functions.
     *
     * @param isBothSides whether both earbuds change
     */
    public void setShortAudioHold(boolean isBothSides, final String mac, int left, int right) {
        LogUtils.logInfo(TAG, "reset short audio hold, both sides: " + isBothSides);
        MbbProtocolApi.getInstance().setFunction(left, right, new ResultCallback<FunctionSetResult, Integer>() {
            @Override
            public void onSuccess(FunctionSetResult result) {
                queryHoldSettings(mac, true);
            }

            @Override
            public void onFailure(Integer error) {
                LogUtils.logError(TAG, "reset short audio hold failed: " + error);
            }
        }, mac);
    }
}
