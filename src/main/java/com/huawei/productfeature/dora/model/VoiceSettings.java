/*
 * Holds a set of on/off voice options plus one greeting string as a mutable, serializable bean
 * with no logic of its own. The constructor fixes six flags at creation, while the tone flag, the
 * greeting flag and the greeting text start as false, false and null until their setters run.
 */
package com.huawei.productfeature.dora.model;

import java.io.Serializable;

public class VoiceSettings implements Serializable {

    private boolean isSwitchEnable;
    private boolean isSelectedWeather;
    private boolean isSelectedSchedule;
    private boolean isSelectedAudio;
    private boolean isToneSelected;
    private boolean isHelloStringSelected;
    private boolean isLeftSelected;
    private boolean isRightSelected;
    /**
     * Null until setHelloString is called; nothing here ties it to isHelloStringSelected, so
     * callers keep the flag and the text in step themselves.
     */
    private String helloString;

    /**
     * Arguments run switch, weather, schedule, audio, left, right; all are booleans, so a swapped
     * pair still compiles, e.g. new VoiceSettings(true, false, false, true, true, false) turns on
     * only the switch, audio and left.
     */
    public VoiceSettings(boolean isSwitchEnable, boolean isSelectedWeather, boolean isSelectedSchedule, boolean isSelectedAudio, boolean isLeftSelected, boolean isRightSelected) {
        this.isSwitchEnable = isSwitchEnable;
        this.isSelectedWeather = isSelectedWeather;
        this.isSelectedSchedule = isSelectedSchedule;
        this.isSelectedAudio = isSelectedAudio;
        this.isLeftSelected=isLeftSelected;
        this.isRightSelected=isRightSelected;
    }
    public boolean isToneSelected() {
        return isToneSelected;
    }

    public void setToneSelected(boolean toneSelected) {
        isToneSelected = toneSelected;
    }

    public boolean isHelloStringSelected() {
        return isHelloStringSelected;
    }

    public void setHelloStringSelected(boolean helloStringSelected) {
        isHelloStringSelected = helloStringSelected;
    }

    public String getHelloString() {
        return helloString;
    }

    public void setHelloString(String helloString) {
        this.helloString = helloString;
    }

    /**
     * Assigns the same field as the constructor's fourth argument.
     */
    public void setSelectedAudio(boolean selectedAudio) {
        isSelectedAudio = selectedAudio;
    }

    public boolean isLeftSelected() {
        return isLeftSelected;
    }

    public void setLeftSelected(boolean leftSelected) {
        isLeftSelected = leftSelected;
    }

    public boolean isSwitchEnable() {
        return isSwitchEnable;
    }

    public void setSwitchEnable(boolean switchEnable) {
        isSwitchEnable = switchEnable;
    }

    public boolean isSelectedWeather() {
        return isSelectedWeather;
    }

    public void setSelectedWeather(boolean selectedWeather) {
        isSelectedWeather = selectedWeather;
    }

    public boolean isSelectedSchedule() {
        return isSelectedSchedule;
    }

    public void setSelectedSchedule(boolean selectedSchedule) {
        isSelectedSchedule = selectedSchedule;
    }

    public boolean isSelectedAudio() {
        return isSelectedAudio;
    }

    /**
     * Writes isSelectedAudio, the same field setSelectedAudio writes, so either call has the same
     * effect.
     */
    public void setSelectedAudi(boolean selectedAudio) {
        isSelectedAudio = selectedAudio;
    }

    public boolean isRightSelected() {
        return isRightSelected;
    }

    public void setRightSelected(boolean rightSelected) {
        isRightSelected = rightSelected;
    }
}
