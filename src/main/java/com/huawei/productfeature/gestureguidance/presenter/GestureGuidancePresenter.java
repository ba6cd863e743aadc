/*
 * Supplies the gesture-guidance screen with two device readings fetched asynchronously through
 * MbbProtocolApi. The first is the wear status of the device whose serial number DeviceInfoManager
 * reports. The second is an integer from queryIntegerValueI, which the view receives as the
 * Bluetooth status. Results reach the attached GestureGuidanceView only when it is not null. The
 * two queries share no state and can be called in any order.
 */
package com.huawei.productfeature.gestureguidance.presenter;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.gestureguidance.view.GestureGuidanceView;

/**
 * Presenter for gesture guidance.
 */
public class GestureGuidancePresenter extends BasePresenter<GestureGuidanceView> {
    private String tag = "GestureGuidancePresenter";

    /**
     * A constructor function
     *
     * @param view view
     */
    public GestureGuidancePresenter(GestureGuidanceView view) {
        super(view);
    }

    /**
     * Query earphone wearing status
     */
    public void queryWearStatus() {
        MbbProtocolApi.getInstance().queryWearDetectionStatus(new ResultCallback<WearDetectionStatus, Integer>() {
            @Override
            public void onSuccess(WearDetectionStatus result) {
                // A null wear status is dropped without a view update, whereas FittingPresenter
                // turns a null answer into a failed flag.
                if (result == null) {
                    return;
                }
                if (view != null) {
                    view.showWearStatus(result);
                }
            }

            @Override
            public void onError(Integer errorCode) {
                LogUtils.logInfo(tag, "佩戴检测状态查询： " + (errorCode == null ? -1 : errorCode));
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    /**
     * Query the main Bluetooth status.
     */
    public void queryBtMainStatus() {
        // Here the serial number is the first argument and the callback the second, the reverse
        // order of queryWearDetectionStatus.
        MbbProtocolApi.getInstance().queryIntegerValueI(DeviceInfoManager.getInstance().getDeviceSn(),
                new ResultCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        // showBtStatus takes an int, so the Integer is unboxed on the way and this
                        // path expects a non-null result.
                        notifyBtStatus(result);
                    }

                    private void notifyBtStatus(Integer result) {
                        if (view != null) {
                            view.showBtStatus(result);
                        }
                    }

                    @Override
                    public void onError(Integer errorCode) {
                        LogUtils.logInfo(tag, "getBtMainStatus： " + (errorCode == null ? -1 : errorCode));
                        // On error the view is still updated with -1, the same value logged for a
                        // null error code, so the screen is not left without a status.
                        if (view != null) {
                            view.showBtStatus(-1);
                        }
                    }
                });
    }
}
