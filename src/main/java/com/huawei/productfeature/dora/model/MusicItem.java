package com.huawei.productfeature.dora.model;

import java.io.Serializable;

/**
 * One row of the audio catalog: a source or folder name (no uiType, no value) or a playable item
 * whose value names the channel, and whether it is the chosen one.
 */
public class MusicItem implements Serializable {
    private String name;

    private String uiType;

    private AudioValue value;

    private boolean hasSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUiType() {
        return uiType;
    }

    public AudioValue getValue() {
        return value;
    }

    public boolean isHasSelected() {
        return hasSelected;
    }

    public void setHasSelected(boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    /**
     * The channel that a scenario plays: source column, channel name and music type.
     */
    public static class AudioValue implements Serializable {
        private String columnType;

        private String name;

        private String musicType;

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
    }
}
