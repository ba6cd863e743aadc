package com.huawei.productfeature.dora.model;

/**
 * Arguments of a queryScenario command: the device and the scenario type ("morningHello",
 * "selfListen").
 */
public class ScenarioRequest {
    private String deviceId;

    private String type;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
