package com.huawei.productfeature.dora.model;

import java.util.List;

/**
 * The self-listen (short audio) scenario as the scenario service stores it: on/off, the device,
 * and its items (the hold event that starts it and the music it plays).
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

        public static class ScenarioInput {
            private CommandParams commandParams;

            public CommandParams getCommandParams() {
                return commandParams;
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
