package com.huawei.productfeature.dora.model;

import java.util.List;

/**
 * The morning greeting scenario as the scenario service stores it: on/off, the device, and one
 * item per part of the greeting (tone, greeting text, weather with its location, schedule, music).
 */
public class MorningGreetConfig {
    private String type;

    private boolean enable;

    private String deviceId;

    private List<ScenarioConfigItem> config;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<ScenarioConfigItem> getConfig() {
        return config;
    }

    public static class ScenarioConfigItem {
        private String actionType;

        private boolean enabled;

        private ScenarioParams params;

        private List<ScenarioAction> actions;

        private List<ScenarioInput> input;

        public String getActionType() {
            return actionType;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public ScenarioParams getParams() {
            return params;
        }

        public List<ScenarioAction> getActions() {
            return actions;
        }

        public List<ScenarioInput> getInput() {
            return input;
        }

        public static class ScenarioParams {
            private ScenarioConfig.ParamValue<String> address;

            public ScenarioConfig.ParamValue<String> getAddress() {
                return address;
            }
        }

        /**
         * The weather action; its input holds the location as three entries (province, city,
         * district).
         */
        public static class ScenarioAction {
            private List<LocationInfo> input;

            public List<LocationInfo> getInput() {
                return input;
            }

            public static class LocationInfo {
                private String province;

                private String city;

                private String district;

                public String getProvince() {
                    return province;
                }

                public void setProvince(String province) {
                    this.province = province;
                }

                public String getCity() {
                    return city;
                }

                public void setCity(String city) {
                    this.city = city;
                }

                public String getDistrict() {
                    return district;
                }

                public void setDistrict(String district) {
                    this.district = district;
                }
            }
        }

        /**
         * Input of a music action (commandParams) or of the spoken greeting (text).
         */
        public static class ScenarioInput {
            private ScenarioConfig.CommandParams commandParams;

            private String text;

            public ScenarioConfig.CommandParams getCommandParams() {
                return commandParams;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
