/*
 * Drives the fit-check screen by sending three asynchronous device requests through the
 * MbbProtocolApi singleton and passing each answer on to the attached FitCheckView. Every request
 * is addressed by the serial number that DeviceInfoManager reports at call time. queryWearStatus
 * passes the wear status through, startFitDetect turns the settings answer into a pass/fail flag,
 * and stopFitDetect hands over the final fit result. Each success callback checks the view for
 * null before using it. Errors are only logged, so the view gets no update when a request fails.
 */
package com.huawei.productfeature.fittingdetect.presenter;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EarplugFitCheckSettingsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FitDetectResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.fittingdetect.view.FitCheckView;

/**
 * presenter of FitCheck feature
 */
public class FittingPresenter extends BasePresenter<FitCheckView> {
    /**
     * Log tag shared by all three callbacks.
     */
    private String tag = "FittingPresenter";

    /**
     * constructor
     *
     * @param view view
     */
    public FittingPresenter(FitCheckView view) {
        super(view);
    }

    /**
     * query if the earbuds are currently worn or not worn
     */
    public void queryWearStatus() {
        // The serial number is read when the request is sent, so the answer belongs to whichever
        // device was current at that moment.
        MbbProtocolApi.getInstance().queryWearDetectionStatus(new ResultCallback<WearDetectionStatus, Integer>() {
            @Override
            public void onSuccess(WearDetectionStatus result) {
                LogUtils.logInfo(tag, "佩戴检测查询结果：" + result);
                if (view != null) {
                    view.showWearStatus(result);
                }
            }

            @Override
            public void onError(Integer errorCode) {
                // A null error code is logged as -1 instead of the text "null".
                LogUtils.logInfo(tag, "佩戴检测状态查询： " + (errorCode == null ? -1 : errorCode));
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * start fit check
     */
    public void startFitDetect() {
        MbbProtocolApi.getInstance().queryEarplugFitCheckSettings(new ResultCallback<EarplugFitCheckSettingsResult,
                Integer>() {
            @Override
            public void onSuccess(EarplugFitCheckSettingsResult result) {
                LogUtils.logInfo(tag, "开始贴合度检测：" + result);
                if (view != null) {
                    // A null answer is shown as a failed start rather than dropped, so the view
                    // always gets a flag on success. For example, result 0 gives true, and any
                    // other value, such as 3, gives false.
                    if (result == null) {
                        view.showFitCheckPassed(false);
                    } else {
                        // a result of 0 means the fit check was started successfully
                        view.showFitCheckPassed(result.getResult() == 0);
                    }
                }
            }

            @Override
            public void onError(Integer errorCode) {
                LogUtils.logInfo(tag, "开始贴合度检测： " + (errorCode == null ? -1 : errorCode));
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * end fit check
     */
    public void stopFitDetect() {
        // Ending the check and fetching its outcome are one request, so this is the only path by
        // which the view receives a FitDetectResult.
        MbbProtocolApi.getInstance().exitFitDetectBusiness(new ResultCallback<FitDetectResult, Integer>() {
            @Override
            public void onSuccess(FitDetectResult result) {
                // Logs at debug level, while the other two requests log at info.
                LogUtils.logDebug(tag, "贴合度检测结束：" + result);
                if (view != null) {
                    // The result is forwarded even when it is null, so showFitResult must accept
                    // null.
                    view.showFitResult(result);
                }
            }

            @Override
            public void onError(Integer errorCode) {
                LogUtils.logDebug(tag, "贴合度检测结束： " + (errorCode == null ? -1 : errorCode));
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }
}
