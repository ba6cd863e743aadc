package com.huawei.productfeature.findmydevice.model;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.commonutils.mvp.model.BaseModel;

/**
 * Headset sound and wear detection requests for find-my-device.
 */
public interface HeadsetSoundPresenter extends BaseModel {

    /**
     * No result callback in HeadsetSoundView belongs to this request.
     */
    void requestDeviceMode();

    /**
     * @param side headset side to address
     */
    void sendHeadsetSound(int side);

    /**
     * @param side  headset side to address
     * @param state requested sound state
     */
    void sendHeadsetSound(int side, int state);

    /**
     * register the headset sound listeners for the device
     */
    void bindDevice(String address);

    /**
     * The result arrives through onIntegerValueCResult.
     */
    void requestIntegerValueC();

    /**
     * query the wear detection state
     */
    void queryWearDetection();

    /**
     * unregister the headset sound listeners
     */
    void unbindDevice();

    /**
     * The result arrives through onIntegerValueBResult.
     */
    void requestIntegerValueB();

    /**
     * Receives the results of the requests above.
     */
    interface HeadsetSoundView {
        /**
         * query result of the wear detection state
         */
        void onWearDetectionStatus(WearDetectionStatus wearDetectionStatus);

        /**
         * Called only for successful set replies. Failed replies produce no call.
         */
        void onHeadsetSoundSetResult(int side, int result);

        void onIntegerValueCResult(int value);

        /**
         * Called only for successful get replies. Failed replies produce no call.
         */
        void onHeadsetSoundStateGetResult(int side, int state);

        /**
         * @param errorCode error of the wear detection query
         */
        void onWearDetectionFailed(int errorCode);

        void onIntegerValueBResult(int value);
    }
}
