/*
 * Mutable holder for wear state, mode, index, scene and related settings, plus result and error
 * codes. getIndex and setIndex route to one of two stored indexes depending on mode. setSence
 * replaces out-of-range scenes with the default.
 */
package com.huawei.accessory.protocol.mbb;

public class ANCInformation {
    private int result = 0;
    /**
     * Both wear states start at 0, which equals WEAR_OFF.
     */
    private int leftWearState=0;
    private int rightWearState=0;
    //1 default mode, 0 terminal mode
    private int mode = 0;
    //terminal mode index
    private int common_index = 0;
    //default mode index
    private int plane_index = 63;
    //scene, valid range 0-9, default 9
    private int scene = 9;
    //voice enhance 
    private int voiceEnhance = 3;
    //smart_index 15
    private int smart_index = 15;
    private int errorCode;

    public static final int WEAR_ON = 1;
    public static final int WEAR_OFF = 0;

    public ANCInformation() {
        
    }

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
    
    public int getCommon_index() {
        return common_index;
    }

    public void setCommon_index(int common_index) {
        this.common_index = common_index;
    }

    public int getPlane_index() {
        return plane_index;
    }

    public void setPlane_index(int plane_index) {
        this.plane_index = plane_index;
    }

    /**
     * Mode 0 selects common_index, and any other mode, not only 1, selects plane_index. With mode
     * 0, setIndex(5) makes getIndex return 5, while an untouched plane_index stays 63.
     */
    public int getIndex() {
        return mode == 0 ? common_index : plane_index;
    }

    /**
     * Reads mode at call time, so setMode must come first; changing mode afterwards makes getIndex
     * read the other index.
     */
    public void setIndex(int index) {
        if(mode == 0) {
            common_index = index;
        }else {
            plane_index = index;
        }
    }

    /**
     * Accepts 0 through 9; anything else, such as 12 or -1, is replaced by 9 rather than rejected.
     */
    public void setSence(int sence) {
        if(sence <0 || sence >9) {
            scene = 9;
        }else {
            scene = sence;
        }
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

    public int getSence() {
        return scene;
    }

    /**
     * Unlike setSence, this stores any value with no range check, and setSmartIndex does the same.
     */
    public void setVoiceEnhance(int voiceEnhance) {
        this.voiceEnhance = voiceEnhance;
    }

    public int getVoiceEnhance() {
        return voiceEnhance;
    }

    public void setSmartIndex(int smart_index) {
        this.smart_index = smart_index;
    }

    public int getSmartIndex() {
        return smart_index;
    }
}
