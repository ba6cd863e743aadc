/*
 * Collects one status record: wear state per side, error and result codes, a mode, several index
 * values, a scene, voice enhancement and further switch values, with getters and setters that
 * other code fills in. The mode field decides which stored index the generic getIndex and setIndex
 * act on, so mode should be set before either is called. Scene writes go through a clamp, and
 * several fields start at non-zero defaults rather than 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class ANCInformation {
    private int leftWearState;
    private int rightWearState;
    private int errorCode;
    /**
     * Stays -1 only until setSence is first called, because setSence never stores a value outside
     * 0 to 9.
     */
    private int scene = -1;

    public void setVoiceEnhance(int voiceEnhance) {
        this.voiceEnhance = voiceEnhance;
    }

    /**
     * Defaults to 3. It is declared after its setter, which has no effect because field
     * initializers run before any method can be called.
     */
    private int voiceEnhance = 3;
    private int intelligentResulut = -1;
    private int tigerSwitch = -1;
    private int result = 0;
    private int mode = 0;
    private int commonIndex = 0;
    /**
     * Because planeIndex and smartIndex have non-zero defaults, a fresh record reports 63 and 15
     * rather than 0 until they are set.
     */
    private int planeIndex = 63;
    private int smartIndex = 15;
    private int ancCsResult = 0;
    private int mcuMode = 0;

    public int getLeftWearState() {
        return leftWearState;
    }

    public void setLeftWearState(int leftWearState) {
        this.leftWearState = leftWearState;
    }

    public int getRightWearState() {
        return rightWearState;
    }

    public void setRightWearState(int rightWearState) {
        this.rightWearState = rightWearState;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCommonIndex() {
        return commonIndex;
    }

    public void setCommonIndex(int commonIndex) {
        this.commonIndex = commonIndex;
    }

    public int getPlaneIndex() {
        return planeIndex;
    }

    public void setPlaneIndex(int planeIndex) {
        this.planeIndex = planeIndex;
    }

    /**
     * Mode 0 selects commonIndex, and any other mode, including a negative one, selects
     * planeIndex; for example, with mode 2 and the default planeIndex this returns 63.
     */
    public int getIndex() {
        if (mode == 0) {
            return commonIndex;
        } else {
            return planeIndex;
        }
    }

    /**
     * Writes the field that getIndex reads for the current mode, so a later mode change makes the
     * value appear only under the other index. The parameter goes to planeIndex whenever mode is
     * non-zero.
     */
    public void setIndex(int commonIndex) {
        if (mode == 0) {
            this.commonIndex = commonIndex;
        } else {
            this.planeIndex = commonIndex;
        }
    }

    /**
     * Values 0 to 9 are stored as given and anything else becomes 9, so both -1 and 12 store 9.
     */
    public void setSence(int scene) {
        if (scene >= 0 && scene <= 9) {
            this.scene = scene;
        } else {
            this.scene = 9;
        }
    }

    public int getIntelligentResulut() {
        return intelligentResulut;
    }

    public void setIntelligentResulut(int intelligentResulut) {
        this.intelligentResulut = intelligentResulut;
    }

    public int getTigerSwitch() {
        return tigerSwitch;
    }

    public void setTigerSwitch(int tigerSwitch) {
        this.tigerSwitch = tigerSwitch;
    }

    public int getMcuMode() {
        return mcuMode;
    }

    public void setMcuMode(int mcuMode) {
        this.mcuMode = mcuMode;
    }

    public int getSence() {
        return scene;
    }

    public int getAncCsResult() {
        return ancCsResult;
    }

    public void setAncCsResult(int ancCsResult) {
        this.ancCsResult = ancCsResult;
    }

    public int getVoiceEnhance() {
        return voiceEnhance;
    }

    public void setSmartIndex(int smartIndex) {
        this.smartIndex = smartIndex;
    }

    public int getSmartIndex() {
        return smartIndex;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ANCInformation{" +
                "result=" + result +
                ", mode=" + mode +
                ", common_index=" + commonIndex +
                ", plane_index=" + planeIndex +
                ", errorCode=" + errorCode +
                ", scene=" + scene +
                ", voiceEnhance=" + voiceEnhance +
                ", smart_index=" + smartIndex +
                ", rightWearState=" + rightWearState +
                ", leftWearState=" + leftWearState +
                ", anc_cs_result=" + ancCsResult +
                ", mcu_mode=" + mcuMode +
                ", intelligent_resulut=" + intelligentResulut +
                ", tiger_switch=" + tigerSwitch +
                '}';
    }
}
