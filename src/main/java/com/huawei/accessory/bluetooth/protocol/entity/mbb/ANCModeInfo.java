/*
 * Records an ANC mode, a result and a set of per-scene values, each starting at -1 to mean not yet
 * set. The smart brain setter and every scene setter take three separate inputs and store them as
 * one packed byte built by dataConvert. The getters therefore return the packed form, and callers
 * must unpack the bits themselves to recover the parts.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class ANCModeInfo {
    private int ancMode = -1;
    private int result = -1;
    /**
     * Holds -1 until set. Any packed value lies in 0 to 255, so -1 can only mean the setter was
     * never called.
     */
    private int smartBrainSwitch = -1;
    private int intelligentPlaneScene = -1;
    private int intelligentSubwayScene = -1;
    private int intelligentHsrailScene = -1;
    private int intelligentNoisyScene = -1;
    private int intelligentSilenceScene = -1;
    private int intelligentIndoorRunningScene = -1;
    private int intelligentOutdoorRunningScene = -1;
    private int intelligentMotorcarScene = -1;
    private int intelligentGeneralScene = -1;
    private int intelligentWalkingScene = -1;

    public int getANCMode(){
        return ancMode;
    }

    public void setANCMode(int ancMode){
        this.ancMode = ancMode;
    }

    public int getResult(){
        return result;
    }

    public void setResult(int result){
        this.result = result;
    }

    public int getSmartBrainSwitch() {
        return smartBrainSwitch;
    }

    /**
     * The three arguments are not stored separately but packed into one value; dataConvert gives
     * the layout and an example.
     */
    public void setSmartBrainSwitch(int left, int right, int initiative) {
        this.smartBrainSwitch = dataConvert(left, right, initiative);
    }

    public int getIntelligentPlaneScene() {
        return intelligentPlaneScene;
    }

    public void setIntelligentPlaneScene(int left, int right, int initiative) {
        this.intelligentPlaneScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentSubwayScene() {
        return intelligentSubwayScene;
    }

    public void setIntelligentSubwayScene(int left, int right, int initiative) {
        this.intelligentSubwayScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentHsrailScene() {
        return intelligentHsrailScene;
    }

    public void setIntelligentHsrailScene(int left, int right, int initiative) {
        this.intelligentHsrailScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentNoisyScene() {
        return intelligentNoisyScene;
    }

    public void setIntelligentNoisyScene(int left, int right, int initiative) {
        this.intelligentNoisyScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentSilenceScene() {
        return intelligentSilenceScene;
    }

    public void setIntelligentSilenceScene(int left, int right, int initiative) {
        this.intelligentSilenceScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentIndoorRunningScene() {
        return intelligentIndoorRunningScene;
    }

    public void setIntelligentIndoorRunningScene(int left, int right, int initiative) {
        this.intelligentIndoorRunningScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentOutdoorRunningScene() {
        return intelligentOutdoorRunningScene;
    }

    public void setIntelligentOutdoorRunningScene(int left, int right, int initiative) {
        this.intelligentOutdoorRunningScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentGeneralScene() {
        return intelligentGeneralScene;
    }

    public void setIntelligentGeneralScene(int left, int right, int initiative) {
        this.intelligentGeneralScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentMotorcarScene() {
        return intelligentMotorcarScene;
    }

    public void setIntelligentMotorcarScene(int left, int right, int initiative) {
        this.intelligentMotorcarScene = dataConvert(left, right, initiative);
    }

    public int getIntelligentWalkingScene() {
        return intelligentWalkingScene;
    }

    public void setIntelligentWalkingScene(int left, int right, int initiative) {
        this.intelligentWalkingScene = dataConvert(left, right, initiative);
    }

    // Packs the values: bits 0-1 first, bits 2-3 second, bits 4-7 third
    public int dataConvert(int left, int right, int initiative) {
        // Each input is masked before shifting, so excess bits are dropped rather than spilling
        // into a neighbouring field: a left value of 5 keeps only 1, and negative inputs are
        // masked the same way. Example: left 1, right 2, initiative 5 gives 80 | 8 | 1 = 89. The
        // largest possible result is 255.
        return ((initiative&15)<<4)|((right&3)<<2)|(left&3);
    }
}
