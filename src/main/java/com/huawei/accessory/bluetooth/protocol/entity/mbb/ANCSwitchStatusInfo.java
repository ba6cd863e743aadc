/*
 * Holds a snapshot of switch and status values: initiative state, fly_mode, smart brain switch, a
 * result code, an intelligent mode, and scene, voice and noise values. Each starts at -1 so an
 * unset field differs from a reported 0, and toString prints them all on one line for logging.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class ANCSwitchStatusInfo {
    private int anc_initiative_state = -1;
    private int fly_mode = -1;
    private int smart_brain_switch = -1;
    private int anc_cs_result = -1;
    private int intelligent_mode = -1;
    private int mode_scene = -1;
    private int mode_voice = -1;
    private int mode_noise = -1;

    public int getAncInitiativeState() {
        return anc_initiative_state;
    }

    public void setAncInitiativeState(int anc_initiative_state) {
        this.anc_initiative_state = anc_initiative_state;
    }

    public int getAncCsResult() {
        return anc_cs_result;
    }

    public void setAncCsResult(int anc_cs_result) {
        this.anc_cs_result = anc_cs_result;
    }

    public int getSmartBrainSwitch() {
        return smart_brain_switch;
    }

    /**
     * Stores the value as given. Unlike ANCModeInfo, nothing here packs or masks it, so any int is
     * kept, including values above 255.
     */
    public void setSmartBrainSwitch(int smart_brain_switch) {
        this.smart_brain_switch = smart_brain_switch;
    }

    public int getIntelligentMode() {
        return intelligent_mode;
    }

    public void setIntelligentMode(int intelligent_mode) {
        this.intelligent_mode = intelligent_mode;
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

    @Override
    public String toString() {
        // The initiative state is labelled initiative_state in this output, so log searches for
        // anc_initiative_state will not match it.
        return "ANCSwitchStatusInfo{" +
                "  initiative_state=" + anc_initiative_state +
                ", fly_mode=" + fly_mode +
                ", intelligent_mode=" + intelligent_mode +
                ", smart_brain_switch=" + smart_brain_switch +
                ", anc_cs_result=" + anc_cs_result +
                ", mode_scene=" + mode_scene +
                ", mode_voice=" + mode_voice +
                ", mode_noise=" + mode_noise +
                '}';
    }
}
