package com.huawei.productfeature.findmydevice.contract;

import com.huawei.commonutils.mvp.presenter.IPresenter;
import com.huawei.commonutils.mvp.view.BaseView;

/**
 * Contract between the find-my-device screen and its presenter.
 */
public interface DeviceContract {
    /**
     * Actions the find-my-device screen asks of its presenter. FindDevicePresenter implements this
     * interface.
     */
    interface DeviceView extends IPresenter {

        /**
         * connect the bound device
         */
        void unregisterListener();

        /**
         * @param side headset side to address
         */
        void startHeadsetSound(int side);

        /**
         * @param side  headset side to address
         * @param state requested sound state
         */
        void setHeadsetSound(int side, int state);

        /**
         * bind the presenter to a device address
         */
        void bindDevice(String address);

        /**
         * query the wear state of the given side
         *
         * @param side 0 for the left side, otherwise the right side
         */
        void onSideSelected(int side);

        /**
         * @param address device address
         * @return whether the device is connected
         */
        boolean isDeviceConnected(String address);

        void queryHeadsetSoundState();

        void startSoundMode();

        /**
         * FindDevicePresenter implements this as the single-argument sound request with side 2.
         */
        void stopHeadsetSound();

        void stopSoundMode();
    }

    /**
     * Results pushed from the presenter to the screen.
     */
    interface DeviceConnectionView extends BaseView {

        /**
         * @param side    headset side
         * @param result  result of the sound set request
         */
        void showHeadsetSoundSetResult(int side, int result);

        /**
         * @param side   headset side
         * @param isWorn whether that side is worn
         */
        void showWearState(int side, boolean isWorn);

        /**
         * A failed query arrives here as 1.
         */
        void showIntegerValueB(int value);

        /**
         * @param side  headset side
         * @param state current sound state
         */
        void showHeadsetSoundState(int side, int state);

        /**
         * @param code inner connection state
         */
        void showSoundResult(int code);

        /**
         * @param state connection state of the device
         */
        void showConnectState(int state);

        /**
         * A failed query arrives here as -1.
         */
        void showIntegerValueC(int value);
    }
}
