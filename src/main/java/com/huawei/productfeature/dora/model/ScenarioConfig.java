package com.huawei.productfeature.dora.model;

import java.util.List;

/**
 * A scenario as the scenario service stores it: on/off, the device, and its items. The self-listen
 * (short audio) scenario has the hold event that starts it and the music it plays; the morning
 * greeting has one item per part of the greeting (tone, greeting text, weather with its location,
 * schedule, music).
 */
public class ScenarioConfig {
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

        /**
         * Trigger parameters: the headset address and the events (earbud sides) that start it.
         */
        public static class ScenarioParams {
            private ParamValue<String> address;

            private ParamValue<List<String>> eventList;

            public ParamValue<String> getAddress() {
                return address;
            }

            public ParamValue<List<String>> getEventList() {
                return eventList;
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
            private CommandParams commandParams;

            private String text;

            public CommandParams getCommandParams() {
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

    /**
     * A parameter with its value.
     *
     * @param <T> value type
     */
    public static class ParamValue<T> {
        private T defaultValue;

        public T getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * What a playMusicDeeplink action plays.
     */
    public static class CommandParams {
        private String columnType;

        private String name;

        private String musicType;

        private String showPlayer;

        public String getColumnType() {
            return columnType;
        }

        public void setColumnType(String columnType) {
            this.columnType = columnType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMusicType() {
            return musicType;
        }

        public void setMusicType(String musicType) {
            this.musicType = musicType;
        }

        public void setShowPlayer(String showPlayer) {
            this.showPlayer = showPlayer;
        }
    }
}
