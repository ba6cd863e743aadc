package com.huawei.accessory.ui.doubleclick;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.ui.doubleclick.view.DoubleClickView;
import com.huawei.accessory.utils.LogUtils;

/**
 * Queries and sets the double-click function of the earbuds and hands the headset's answers to
 * the view (on the main thread, where MbbProtocolApi delivers them).
 */
public class DoubleClickPresenter {
    private static final String TAG = "DoubleClickPresenter";

    private final DoubleClickView view;

    public DoubleClickPresenter(DoubleClickView view) {
        this.view = view;
    }

    /**
     * Asks the headset for the function of each earbud.
     *
     * @param mac headset address
     * @param isWithList also ask for the functions the headset supports
     */
    public void queryDoubleClickFunction(String mac, boolean isWithList) {
        MbbProtocolApi.getInstance().setDoubleClickFunction(isWithList,
                new ResultCallback<DoubleClickFunction, Integer>() {
                    @Override
                    public void onSuccess(DoubleClickFunction result) {
                        LogUtils.logInfo(TAG, "double click left=" + result.left + " right=" + result.right);
                        view.onDoubleClickFunctionResult(result);
                    }

                    @Override
                    public void onFailure(Integer error) {
                        LogUtils.logError(TAG, "query double click failed: " + error);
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
    public void setDoubleClickFunction(String mac, int left, int right) {
        MbbProtocolApi.getInstance().setFunctionSetting(left < 0 ? null : (byte) left,
                right < 0 ? null : (byte) right, new ResultCallback<FunctionSetResult, Integer>() {
                    @Override
                    public void onSuccess(FunctionSetResult result) {
                        view.onFunctionSetResult(result);
                    }

                    @Override
                    public void onFailure(Integer error) {
                        LogUtils.logError(TAG, "set double click failed: " + error);
                        FunctionSetResult result = new FunctionSetResult();
                        result.setResult(error == null ? -1 : error);
                        view.onFunctionSetResult(result);
                    }
                }, mac);
    }
}
