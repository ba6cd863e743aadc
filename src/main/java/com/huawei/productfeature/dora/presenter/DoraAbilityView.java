package com.huawei.productfeature.dora.presenter;

import com.huawei.scenario.aidl.HiscenarioService;

/**
 * Receives results from DoraAbilityPresenter. After unbind the presenter drops this view, so
 * callbacks that arrive later are not delivered.
 */
public interface DoraAbilityView {
    /**
     * Receives the dora ability result reported by the device.
     *
     * @param sportResult result code
     */
    void showSportResult(int sportResult);

    /**
     * Called once the scenario service is connected.
     *
     * @param service service
     */
    void onServiceBound(HiscenarioService service);

    /**
     * showShortAudioState
     *
     * @param support isEnable
     */
    void showShortAudioState(boolean support);

    /**
     * Receives a valid device id.
     *
     * @param hardwareVersion device id
     */
    void showDeviceId(String hardwareVersion);
}
