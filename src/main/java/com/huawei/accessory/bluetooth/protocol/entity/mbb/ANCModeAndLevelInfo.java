/*
 * Carries a mode, two index values, fly_mode, scene, voice and noise values and two further result
 * codes. Each starts at -1, so an unset field can be told apart from a reported 0. getIndex and
 * setIndex route to common_index when mode is 0 and to plane_index otherwise, so mode must be set
 * first.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class ANCModeAndLevelInfo {
    private int result = -1;
    private int mode = -1;
    private int common_index = -1;
    private int plane_index = -1;
    private int fly_mode = -1;
    private int mode_scene = -1;
    private int mode_voice = -1;
    private int mode_noise = -1;
    private int cs_result = -1;
    private int mcu_mode = -1;

    public int getCsResult() {
        return cs_result;
    }

    public void setCsResult(int cs_result) {
        this.cs_result = cs_result;
    }

    public int getMcuMode() {
        return mcu_mode;
    }

    public void setMcuMode(int mcu_mode) {
        this.mcu_mode = mcu_mode;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCommonIndex() {
        return common_index;
    }

    public void setCommonIndex(int common_index) {
        this.common_index = common_index;
    }

    public int getPlaneIndex() {
        return plane_index;
    }

    public void setPlaneIndex(int plane_index) {
        this.plane_index = plane_index;
    }

    /**
     * With the default mode of -1 this reads plane_index, which is also -1 until it is set.
     */
    public int getIndex() {
        if (mode == 0) {
            return common_index;
        } else {
            return plane_index;
        }
    }

    /**
     * Chooses the target field by the current mode, so setMode must come before this call for the
     * value to land in common_index.
     */
    public void setIndex(int common_index) {
        if (mode == 0) {
            this.common_index = common_index;
        } else {
            this.plane_index = common_index;
        }
    }

    public int getFlyMode() {
        return fly_mode;
    }

    public void setFlyMode(int fly_mode) {
        this.fly_mode = fly_mode;
    }

    public int getModeScene() {
        return mode_scene;
    }

    public void setModeScene(int mode_scene) {
        this.mode_scene = mode_scene;
    }

    public int getModeVoice() {
        return mode_voice;
    }

    public void setModeVoice(int mode_voice) {
        this.mode_voice = mode_voice;
    }

    public int getModeNoise() {
        return mode_noise;
    }

    public void setModeNoise(int mode_noise) {
        this.mode_noise = mode_noise;
    }

    /**
     * Lists mode, both indexes, fly_mode and the three mode_* values. result, cs_result and
     * mcu_mode are reachable only through their getters.
     */
    @Override
    public String toString() {
        return "ANCModeAndLevelInfo{" +
                "mode=" + mode +
                ", common_index=" + common_index +
                ", plane_index=" + plane_index +
                ", fly_mode=" + fly_mode +
                ", mode_scene=" + mode_scene +
                ", mode_voice=" + mode_voice +
                ", mode_noise=" + mode_noise +
                '}';
    }
}
