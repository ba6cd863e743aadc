/*
 * Holds the closing scenario. Setters fill in on/off and the device, getConfig exposes the items,
 * and CloseInput.setScenarioId fills in the id of the scenario to stop.
 */
package com.huawei.productfeature.dora.model;

import java.util.List;

/**
 * The scenario that stops a running morning greeting: its stopExecuteScenario item names the
 * scenario to stop.
 */
public class MorningGreetCloseConfig {
    private String type;

    private boolean enable;

    private String deviceId;

    /**
     * getConfig returns this list itself, so changes to its items change this config. It stays
     * null until filled.
     */
    private List<CloseConfigItem> config;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<CloseConfigItem> getConfig() {
        return config;
    }

    public static class CloseConfigItem {
        private String actionType;

        /**
         * Reuses the trigger parameter type of the greeting scenario items, with the headset
         * address and event list.
         */
        private MorningGreetConfig.ScenarioConfigItem.ScenarioParams params;

        private List<CloseInput> input;

        public String getActionType() {
            return actionType;
        }

        public MorningGreetConfig.ScenarioConfigItem.ScenarioParams getParams() {
            return params;
        }

        public List<CloseInput> getInput() {
            return input;
        }
    }

    public static class CloseInput {
        private String scenarioId;

        public void setScenarioId(String scenarioId) {
            this.scenarioId = scenarioId;
        }
    }
}
